/*
 * Carries the auction the server sends as LiveEvents.AUCTION in answer to AUCTION_REQUEST, before
 * the lots. Its size tells the receiver how many lots the LOTS batches that follow hold in all, so
 * reading stops once that many have arrived.
 */
package model.serializable;

import java.io.Serializable;
import java.util.Currency;

/**
 * The auction as the server sends it for a live auction run on naked inventory. size is the
 * number of lots that follow.
 */
public class AuctionObject implements Serializable
{
	/**
	 * Fixed so both ends agree on the class when it is deserialized.
	 */
	private static final long serialVersionUID = 1L;

	private String auctionId;
	private String title;
	private Currency currency;
	private String timeZone;
	private boolean autoCutOffOverCreditBidders;
	private boolean allBidsAtMax;
	/**
	 * Total lots across all following LOTS batches, not per batch; 0 means none follow.
	 */
	private int size;

	public AuctionObject(String auctionId, String title, Currency currency, String timeZone,
			boolean autoCutOffOverCreditBidders, boolean allBidsAtMax, int size)
	{
		this.auctionId = auctionId;
		this.title = title;
		this.currency = currency;
		this.timeZone = timeZone;
		this.autoCutOffOverCreditBidders = autoCutOffOverCreditBidders;
		this.allBidsAtMax = allBidsAtMax;
		this.size = size;
	}

	public String getAuctionId()
	{
		return auctionId;
	}

	public String getTitle()
	{
		return title;
	}

	public Currency getCurrency()
	{
		return currency;
	}

	public String getTimeZone()
	{
		return timeZone;
	}

	public boolean isAutoCutOffOverCreditBidders()
	{
		return autoCutOffOverCreditBidders;
	}

	public boolean isAllBidsAtMax()
	{
		return allBidsAtMax;
	}

	public int getSize()
	{
		return size;
	}

	public String toString()
	{
		return "auction " + auctionId + " '" + title + "', " + size + " lots";
	}
}
