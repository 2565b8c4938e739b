package model.serializable;

import java.io.Serializable;

/**
 * One lot's sale (or pass), uploaded from FileMaker's Sales Data or computed by the online auction
 * server for a sales data download. The price is 0 for a lot with no bid; combinedWithNumbers lists
 * the other lots of its combined group, or is null.
 */
public class FMSalesData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int mAuctionId;
	private String mLotId;
	private String mTitle;
	private String mAuctionType;
	private String mCombinedType;
	private String[] mCombinedWithNumbers;
	private int mQuantity;
	private double mPrice;
	private double mReserve;
	private double mSurcharge;
	private String mBidder;
	private String mBidderNumber;
	private String mStatus;

	public FMSalesData()
	{
	}

	public void setAuctionId(int value)
	{
		mAuctionId = value;
	}

	public String getLotId()
	{
		return mLotId;
	}

	public void setLotId(String value)
	{
		mLotId = value;
	}

	public void setTitle(String value)
	{
		mTitle = value;
	}

	public String getAuctionType()
	{
		return mAuctionType;
	}

	public void setAuctionType(String value)
	{
		mAuctionType = value;
	}

	public void setCombinedType(String value)
	{
		mCombinedType = value;
	}

	public String[] getCombinedWithNumbers()
	{
		return mCombinedWithNumbers;
	}

	public void setCombinedWithNumbers(String[] value)
	{
		mCombinedWithNumbers = value;
	}

	public int getQuantity()
	{
		return mQuantity;
	}

	public void setQuantity(int value)
	{
		mQuantity = value;
	}

	public double getPrice()
	{
		return mPrice;
	}

	public void setPrice(double value)
	{
		mPrice = value;
	}

	public double getReserve()
	{
		return mReserve;
	}

	public void setReserve(double value)
	{
		mReserve = value;
	}

	public void setSurcharge(double value)
	{
		mSurcharge = value;
	}

	public String getBidder()
	{
		return mBidder;
	}

	public void setBidder(String value)
	{
		mBidder = value;
	}

	public String getBidderNumber()
	{
		return mBidderNumber;
	}

	public void setBidderNumber(String value)
	{
		mBidderNumber = value;
	}

	public void setStatus(String value)
	{
		mStatus = value;
	}
}
