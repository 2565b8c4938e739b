/*
 * A request built whole by its constructor, asking for sales from one lot number to another, both
 * given as Strings. silentOnlineProxyBidding has no getter, so this side never reads it back and
 * it travels only in the serialised object.
 */
package model.serializable;

import java.io.Serializable;

/**
 * A request for the sales of an auction's lots from lotNumberFrom to lotNumberTo.
 */
public class SalesDataDownloadPackage implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int auctionId;
	private String lotNumberFrom;
	private String lotNumberTo;
	private boolean silentOnlineProxyBidding;

	public SalesDataDownloadPackage(int auctionId, String lotNumberFrom, String lotNumberTo, boolean silentOnlineProxyBidding)
	{
		this.auctionId = auctionId;
		this.lotNumberFrom = lotNumberFrom;
		this.lotNumberTo = lotNumberTo;
		this.silentOnlineProxyBidding = silentOnlineProxyBidding;
	}

	public int getAuctionId()
	{
		return auctionId;
	}

	public String getLotNumberFrom()
	{
		return lotNumberFrom;
	}

	public String getLotNumberTo()
	{
		return lotNumberTo;
	}
}
