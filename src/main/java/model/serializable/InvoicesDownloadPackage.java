package model.serializable;

import java.io.Serializable;

/**
 * A request for an auction's invoices and their payments: the one invoice, or all when invoiceId
 * is null.
 */
public class InvoicesDownloadPackage implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int auctionId;
	private String invoiceId;

	public InvoicesDownloadPackage(int auctionId, String invoiceId)
	{
		this.auctionId = auctionId;
		this.invoiceId = invoiceId;
	}

	public int getAuctionId()
	{
		return auctionId;
	}

	public String getInvoiceId()
	{
		return invoiceId;
	}
}
