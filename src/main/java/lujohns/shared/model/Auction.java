package lujohns.shared.model;

import java.util.Date;

/**
 * An auction of the web site. A ring auction shows lots kept in another auction's inventory:
 * inventoryDataAuctionId names that auction, or equals id when the auction keeps its own lots.
 */
public class Auction
{
	private int id;
	private int inventoryDataAuctionId;
	private int lotsCount;
	private Date silentLotsStartAt;
	private Date silentLotsEndAt;

	public Auction(int id, int inventoryDataAuctionId)
	{
		this.id = id;
		this.inventoryDataAuctionId = inventoryDataAuctionId;
	}

	public int getId()
	{
		return id;
	}

	public int getInventoryDataAuctionId()
	{
		return inventoryDataAuctionId;
	}

	public int getLotsCount()
	{
		return lotsCount;
	}

	public void setLotsCount(int lotsCount)
	{
		this.lotsCount = lotsCount;
	}

	public Date getSilentLotsStartAt()
	{
		return silentLotsStartAt;
	}

	public void setSilentLotsStartAt(Date silentLotsStartAt)
	{
		this.silentLotsStartAt = silentLotsStartAt;
	}

	public Date getSilentLotsEndAt()
	{
		return silentLotsEndAt;
	}

	public void setSilentLotsEndAt(Date silentLotsEndAt)
	{
		this.silentLotsEndAt = silentLotsEndAt;
	}
}
