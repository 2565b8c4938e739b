/*
 * Brings an absentee bid from the server back to FileMaker: the bidder as a LiveBidder, and the
 * lot both by number and by the double serial that FMLot.id and Lot.serialNumber also use. Every
 * field has a getter; rejected has no setter, so it stays false on any LeftBid built and filled in
 * this program, while a received object carries whatever value the sender set.
 */
package model.serializable;

import java.io.Serializable;
import java.util.Date;

/**
 * An absentee bid left on the online auction server before the live auction: the bidder, the lot
 * (number and FileMaker serial), amount, quantity and the auction type it was placed under.
 */
public class LeftBid implements Serializable
{
	private static final long serialVersionUID = 1L;

	private LiveBidder mBidder;
	private String mLotId;
	private double mLotSerialNumber;
	private double mAmount;
	private int mQuantity;
	private String mAuctionType;
	private Date mBidPlacedDatetime;
	private boolean mRejected;
	/**
	 * Stored apart from the bidder's own creditAvailable in LiveBidder; nothing here keeps the two
	 * equal.
	 */
	private double mCreditAvailable;

	public LeftBid()
	{
	}

	public LiveBidder getBidder()
	{
		return mBidder;
	}

	public void setBidder(LiveBidder value)
	{
		mBidder = value;
	}

	public String getLotId()
	{
		return mLotId;
	}

	public void setLotId(String value)
	{
		mLotId = value;
	}

	public double getLotSerialNumber()
	{
		return mLotSerialNumber;
	}

	public void setLotSerialNumber(double value)
	{
		mLotSerialNumber = value;
	}

	public double getAmount()
	{
		return mAmount;
	}

	public void setAmount(double value)
	{
		mAmount = value;
	}

	public int getQuantity()
	{
		return mQuantity;
	}

	public void setQuantity(int value)
	{
		mQuantity = value;
	}

	public String getAuctionType()
	{
		return mAuctionType;
	}

	public void setAuctionType(String value)
	{
		mAuctionType = value;
	}

	public Date getBidPlacedDatetime()
	{
		return mBidPlacedDatetime;
	}

	public void setBidPlacedDatetime(Date value)
	{
		mBidPlacedDatetime = value;
	}

	public boolean isRejected()
	{
		return mRejected;
	}

	public double getCreditAvailable()
	{
		return mCreditAvailable;
	}

	public void setCreditAvailable(double value)
	{
		mCreditAvailable = value;
	}
}
