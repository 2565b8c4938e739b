/*
 * Holds one invoice in both directions: FileMaker fills it for an upload, and the server's reply
 * uses the same class with the paid balance and payments filled in. Bidder number, name and date
 * have setters only, so this side never reads them back.
 */
package model.serializable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A bidder's invoice: uploaded from FileMaker, and sent back by the online auction server with the
 * amount paid online and the payments (null when the server keeps no itemised payments).
 */
public class FMInvoice implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * An int here, while InvoicesDownloadPackage takes the invoice id as a String, so a caller
	 * converts between the two.
	 */
	private int mInvoiceId;
	private int mAuctionId;
	private String mBidderId;
	private String mBidderNumber;
	private String mBidderName;
	private Date mInvoiceDate;
	private double mTotal;
	private double mBalanceDue;
	private double mBalancePaid;
	/**
	 * A raw List that may be null, as the class comment says; null-check it before iterating.
	 */
	private List mPayments;

	public FMInvoice()
	{
	}

	public int getInvoiceId()
	{
		return mInvoiceId;
	}

	public void setInvoiceId(int value)
	{
		mInvoiceId = value;
	}

	public int getAuctionId()
	{
		return mAuctionId;
	}

	public void setAuctionId(int value)
	{
		mAuctionId = value;
	}

	public String getBidderId()
	{
		return mBidderId;
	}

	public void setBidderId(String value)
	{
		mBidderId = value;
	}

	public void setBidderNumber(String value)
	{
		mBidderNumber = value;
	}

	public void setBidderName(String value)
	{
		mBidderName = value;
	}

	public void setInvoiceDate(Date value)
	{
		mInvoiceDate = value;
	}

	public double getTotal()
	{
		return mTotal;
	}

	public void setTotal(double value)
	{
		mTotal = value;
	}

	public double getBalanceDue()
	{
		return mBalanceDue;
	}

	public void setBalanceDue(double value)
	{
		mBalanceDue = value;
	}

	public double getBalancePaid()
	{
		return mBalancePaid;
	}

	public void setBalancePaid(double value)
	{
		mBalancePaid = value;
	}

	public List getPayments()
	{
		return mPayments;
	}

	public void setPayments(List value)
	{
		mPayments = value;
	}
}
