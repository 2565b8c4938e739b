/*
 * One payment as a plain serialisable bean with a getter and setter per field;
 * downloadInvoicesSavesThePayments expects its amount, method and reference to reach FileMaker's
 * Payments table.
 */
package model.serializable;

import java.io.Serializable;
import java.util.Date;

/**
 * One payment recorded on the online auction server against an invoice.
 */
public class FMInvoicePayment implements Serializable
{
	private static final long serialVersionUID = 1L;

	private double mAmount;
	/**
	 * Kept by reference, so a caller that changes the Date changes this record.
	 */
	private Date mDate;
	private String mMethod;
	private String mReference;

	public FMInvoicePayment()
	{
	}

	public double getAmount()
	{
		return mAmount;
	}

	public void setAmount(double value)
	{
		mAmount = value;
	}

	public Date getDate()
	{
		return mDate;
	}

	public void setDate(Date value)
	{
		mDate = value;
	}

	public String getMethod()
	{
		return mMethod;
	}

	public void setMethod(String value)
	{
		mMethod = value;
	}

	public String getReference()
	{
		return mReference;
	}

	public void setReference(String value)
	{
		mReference = value;
	}
}
