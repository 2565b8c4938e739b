package model.fm8;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * An absentee bid taken by the auction house and kept in FileMaker: an internet bidder's (by user id)
 * or a floor bidder's (by bidder number only).
 */
public class FMLeftBidDAO extends FM8ObjectDAO
{
	public FMLeftBidDAO()
	{
	}

	public FMLeftBidDAO(ResultSet rs) throws SQLException
	{
		super(rs);
	}

	public String getLotNumber()
	{
		return getStringOrInt("LotNumber");
	}

	/**
	 * Null when the bid is a floor bidder's.
	 */
	public String getUserId()
	{
		String id = getString("InternetBidderID");
		return id == null || "".equals(id) ? null : id.toLowerCase();
	}

	public String getBidderNumber()
	{
		return getStringOrInt("BidderNumber");
	}

	public double getBidAmount()
	{
		return getDouble("BidAmount");
	}

	public int getQuantity()
	{
		return getInt("Quantity");
	}

	/**
	 * FileMaker keeps the time the bid was placed as the auction's local time; it is read in the
	 * auction's time zone (the machine's when null).
	 */
	public Date getBidPlacedDatetime(String timeZone)
	{
		Object o = getAttribute("BidPlaced");
		if (!(o instanceof Timestamp))
		{
			return null;
		}
		TimeZone zone = timeZone != null ? TimeZone.getTimeZone(timeZone) : TimeZone.getDefault();
		return Date.from(((Timestamp) o).toLocalDateTime().atZone(zone.toZoneId()).toInstant());
	}

	public static List retrieveLeftBids(Connection connection, FMAuctionDAO auction, String lotNumber) throws SQLException
	{
		List bids = new ArrayList();
		PreparedStatement st = connection.prepareStatement("SELECT * FROM AbsenteeBids WHERE \"zk.AuctionID.t\" = ? AND LotNumber = ? ORDER BY BidPlaced");
		st.setString(1, auction.getAuctionId());
		st.setString(2, lotNumber);
		ResultSet rs = st.executeQuery();
		while (rs.next())
		{
			bids.add(new FMLeftBidDAO(rs));
		}
		rs.close();
		st.close();
		return bids;
	}

	@Override
	protected String getPrimaryKey()
	{
		return "zk.RecordSerial";
	}

	@Override
	protected String getTableName()
	{
		return "AbsenteeBids";
	}
}
