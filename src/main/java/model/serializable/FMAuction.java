/*
 * Carries an auction's settings from FileMaker to the online auction server as a serialisable bean
 * with no logic of its own. Each field is filled through its setter, but only some have getters,
 * so the id, start date, location, description, bidder number, proxy flag, increment tables,
 * documents and resize size are write-only on this side. Setters keep the given objects by
 * reference, so later changes a caller makes to an array, list or Date show in the object until it
 * is serialised.
 */
package model.serializable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * An auction's settings as uploaded to the online auction server: bid increments as {from, increment}
 * rows, alternate increments as {increment1, increment2} pairs, the logo and photo, and documents.
 */
public class FMAuction implements Serializable
{
	/**
	 * The receiving side must declare the same value, or reading the stream throws
	 * InvalidClassException; change it only together with the server's copy of the class.
	 */
	private static final long serialVersionUID = 1L;

	private int mAuctionId;
	private String mName;
	private String mCurrency;
	private String mTimeZone;
	private Date mStartDate;
	private String mLocation;
	private String mDescription;
	private int mStartingInternetBidderNumber;
	private boolean mSilentOnlineProxyBidding;
	private boolean mAutoCutoff;
	private boolean mAllBidsToMax;
	/**
	 * Each inner array is one two-value row as the class comment gives it, e.g. {{0, 10}, {1000,
	 * 50}} is two rows of from and increment; the shape is not checked here.
	 */
	private double[][] mBidIncrements;
	private double[][] mBidIncrementsAlt;
	private FMFile mLogo;
	private FMFile mPhoto;
	/**
	 * A raw List, so the compiler checks no element type; every element must itself be
	 * Serializable or sending the auction throws NotSerializableException.
	 */
	private List mDocuments;
	private int mResizeImageMaxSize;

	public FMAuction()
	{
	}

	public void setAuctionId(int value)
	{
		mAuctionId = value;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String value)
	{
		mName = value;
	}

	public String getCurrency()
	{
		return mCurrency;
	}

	public void setCurrency(String value)
	{
		mCurrency = value;
	}

	public String getTimeZone()
	{
		return mTimeZone;
	}

	public void setTimeZone(String value)
	{
		mTimeZone = value;
	}

	public void setStartDate(Date value)
	{
		mStartDate = value;
	}

	public void setLocation(String value)
	{
		mLocation = value;
	}

	public void setDescription(String value)
	{
		mDescription = value;
	}

	public void setStartingInternetBidderNumber(int value)
	{
		mStartingInternetBidderNumber = value;
	}

	public void setSilentOnlineProxyBidding(boolean value)
	{
		mSilentOnlineProxyBidding = value;
	}

	public boolean isAutoCutoff()
	{
		return mAutoCutoff;
	}

	public void setAutoCutoff(boolean value)
	{
		mAutoCutoff = value;
	}

	public boolean isAllBidsToMax()
	{
		return mAllBidsToMax;
	}

	public void setAllBidsToMax(boolean value)
	{
		mAllBidsToMax = value;
	}

	public void setBidIncrements(double[][] value)
	{
		mBidIncrements = value;
	}

	public void setBidIncrementsAlt(double[][] value)
	{
		mBidIncrementsAlt = value;
	}

	public FMFile getLogo()
	{
		return mLogo;
	}

	public void setLogo(FMFile value)
	{
		mLogo = value;
	}

	public FMFile getPhoto()
	{
		return mPhoto;
	}

	public void setPhoto(FMFile value)
	{
		mPhoto = value;
	}

	public void setDocuments(List value)
	{
		mDocuments = value;
	}

	public void setResizeImageMaxSize(int value)
	{
		mResizeImageMaxSize = value;
	}
}
