package model.fm8;

import java.sql.Date;

import model.serializable.FMInvoice;
import model.serializable.FMInvoicePayment;

/**
 * A payment against an invoice, made online and downloaded into FileMaker's Payments table.
 */
public class FMPaymentDAO extends FM8ObjectDAO
{
	public FMPaymentDAO()
	{
	}

	/**
	 * One payment for what the online server reports as paid on the invoice, dated today.
	 */
	public void fromSerializable(FMInvoice invoice)
	{
		setInt("InvoiceID", invoice.getInvoiceId());
		setInt("zk.AuctionID.t", invoice.getAuctionId());
		setDouble("Amount", invoice.getBalancePaid());
		setDate("PaymentDate", new Date(System.currentTimeMillis()));
		setString("Source", "Bidder Central");
	}

	public void fromSerializable(FMInvoice invoice, FMInvoicePayment payment)
	{
		setInt("InvoiceID", invoice.getInvoiceId());
		setInt("zk.AuctionID.t", invoice.getAuctionId());
		setDouble("Amount", payment.getAmount());
		setDate("PaymentDate", new Date((payment.getDate() != null ? payment.getDate() : new java.util.Date()).getTime()));
		setString("Method", payment.getMethod());
		setString("Reference", payment.getReference());
		setString("Source", "Bidder Central");
	}

	@Override
	protected String getPrimaryKey()
	{
		return "zk.RecordSerial";
	}

	@Override
	protected String getTableName()
	{
		return "Payments";
	}
}
