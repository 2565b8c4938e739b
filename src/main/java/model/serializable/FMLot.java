/*
 * Carries one lot's full record from FileMaker to the online auction server, as a serialisable
 * bean with a setter per field and getters for most of them. A lot has two keys: the double serial
 * in id and the String lot number in lotId, which is also the form used in combinedLotNumbers.
 * LeftBid returns the same pair as lotId and lotSerialNumber, and Lot as lotId and serialNumber.
 * BatchOperationsTest reads the images and the deleteAbsenteeBids flag of lot 1 on the server, so
 * those two fields show what the operator's choices sent.
 */
package model.serializable;

import java.io.Serializable;
import java.util.List;

/**
 * A lot of the auction as uploaded to the online auction server. id is FileMaker's record serial;
 * lotId the lot number. combinedLotNumbers lists the lots sold with it in a combined group.
 */
public class FMLot implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each lot names its auction, so a lot record can be handled without the FMAuction it belongs
	 * to.
	 */
	private int mAuctionId;
	/**
	 * A double, like LeftBid.lotSerialNumber and Lot.serialNumber, so serials compare as doubles,
	 * e.g. 1001.0.
	 */
	private double mId;
	/**
	 * Text, like lotId in LeftBid, Lot and FMSalesData, so lot numbers compare with equals and not
	 * numerically.
	 */
	private String mLotId;
	private String mControlNumber;
	private String mExternalId;
	private String mTitle;
	private String mDescription;
	/**
	 * Free text; no set of values is enforced here.
	 */
	private String mAuctionType;
	private int mQuantity;
	private double mStartingBid;
	private double mBidIncrement;
	private double mReserve;
	private double mEstimateLow;
	private double mEstimateHigh;
	private double mFixedPrice;
	private double mSurcharge;
	private double mCattleHeiferPriceBack;
	private boolean mDownBidding;
	private boolean mBiddingInPercentage;
	private double mLowestBid;
	private boolean mAlternateBidding;
	private String mSellerNumber;
	/**
	 * Stored as given, null included, and returned as the same array, so later changes to the
	 * caller's array show through; code that reads it must handle null.
	 */
	private String[] mCombinedLotNumbers;
	/**
	 * Raw Lists, as for the auction's documents: every element must be Serializable for the lot to
	 * be sent.
	 */
	private List mLinks;
	/**
	 * After an upload where the operator chose Don't Upload, the test accepts either null or an
	 * empty list here, so readers handle both.
	 */
	private List mImages;
	private List mDocuments;
	/**
	 * Lot 1 on the server carries true here after the operator confirms deleting absentee bids for
	 * changed lots in absenteeBidsOnAChangedLotAreDeletedOrTheUploadCancelled.
	 */
	private boolean mDeleteAbsenteeBids;

	public FMLot()
	{
	}

	public int getAuctionId()
	{
		return mAuctionId;
	}

	public void setAuctionId(int value)
	{
		mAuctionId = value;
	}

	public double getId()
	{
		return mId;
	}

	public void setId(double value)
	{
		mId = value;
	}

	public String getLotId()
	{
		return mLotId;
	}

	public void setLotId(String value)
	{
		mLotId = value;
	}

	public String getControlNumber()
	{
		return mControlNumber;
	}

	public void setControlNumber(String value)
	{
		mControlNumber = value;
	}

	public void setExternalId(String value)
	{
		mExternalId = value;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String value)
	{
		mTitle = value;
	}

	public void setDescription(String value)
	{
		mDescription = value;
	}

	public String getAuctionType()
	{
		return mAuctionType;
	}

	public void setAuctionType(String value)
	{
		mAuctionType = value;
	}

	public int getQuantity()
	{
		return mQuantity;
	}

	public void setQuantity(int value)
	{
		mQuantity = value;
	}

	public double getStartingBid()
	{
		return mStartingBid;
	}

	public void setStartingBid(double value)
	{
		mStartingBid = value;
	}

	public double getBidIncrement()
	{
		return mBidIncrement;
	}

	public void setBidIncrement(double value)
	{
		mBidIncrement = value;
	}

	public double getReserve()
	{
		return mReserve;
	}

	public void setReserve(double value)
	{
		mReserve = value;
	}

	public double getEstimateLow()
	{
		return mEstimateLow;
	}

	public void setEstimateLow(double value)
	{
		mEstimateLow = value;
	}

	public double getEstimateHigh()
	{
		return mEstimateHigh;
	}

	public void setEstimateHigh(double value)
	{
		mEstimateHigh = value;
	}

	public double getFixedPrice()
	{
		return mFixedPrice;
	}

	public void setFixedPrice(double value)
	{
		mFixedPrice = value;
	}

	public double getSurcharge()
	{
		return mSurcharge;
	}

	public void setSurcharge(double value)
	{
		mSurcharge = value;
	}

	public double getCattleHeiferPriceBack()
	{
		return mCattleHeiferPriceBack;
	}

	public void setCattleHeiferPriceBack(double value)
	{
		mCattleHeiferPriceBack = value;
	}

	public boolean isDownBidding()
	{
		return mDownBidding;
	}

	public void setDownBidding(boolean value)
	{
		mDownBidding = value;
	}

	public boolean isBiddingInPercentage()
	{
		return mBiddingInPercentage;
	}

	public void setBiddingInPercentage(boolean value)
	{
		mBiddingInPercentage = value;
	}

	public double getLowestBid()
	{
		return mLowestBid;
	}

	public void setLowestBid(double value)
	{
		mLowestBid = value;
	}

	public boolean isAlternateBidding()
	{
		return mAlternateBidding;
	}

	public void setAlternateBidding(boolean value)
	{
		mAlternateBidding = value;
	}

	public String getSellerNumber()
	{
		return mSellerNumber;
	}

	public void setSellerNumber(String value)
	{
		mSellerNumber = value;
	}

	public String[] getCombinedLotNumbers()
	{
		return mCombinedLotNumbers;
	}

	public void setCombinedLotNumbers(String[] value)
	{
		mCombinedLotNumbers = value;
	}

	public List getLinks()
	{
		return mLinks;
	}

	public void setLinks(List value)
	{
		mLinks = value;
	}

	public List getImages()
	{
		return mImages;
	}

	public void setImages(List value)
	{
		mImages = value;
	}

	public void setDocuments(List value)
	{
		mDocuments = value;
	}

	public boolean isDeleteAbsenteeBids()
	{
		return mDeleteAbsenteeBids;
	}

	public void setDeleteAbsenteeBids(boolean value)
	{
		mDeleteAbsenteeBids = value;
	}
}
