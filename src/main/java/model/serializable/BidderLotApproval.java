package model.serializable;

import java.io.Serializable;

/**
 * A lot an internet bidder is approved to bid on, up to an amount, or as buy-it-now.
 */
public class BidderLotApproval implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String mLotNumber;
	private double mAmount;
	private boolean mBuyItNow;

	public BidderLotApproval()
	{
	}

	public String getLotNumber()
	{
		return mLotNumber;
	}

	public void setLotNumber(String value)
	{
		mLotNumber = value;
	}

	public double getAmount()
	{
		return mAmount;
	}

	public void setAmount(double value)
	{
		mAmount = value;
	}

	public boolean isBuyItNow()
	{
		return mBuyItNow;
	}

	public void setBuyItNow(boolean value)
	{
		mBuyItNow = value;
	}
}
