/*
 * Reads one auction's bid increment bands from the BidIncrements table, one wrapper per row,
 * exposing each band's starting bid BidFrom and its step Bid. retrieveBidIncrements returns them
 * sorted by BidFrom, so callers can walk the bands from lowest to highest.
 */
package model.fm8;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the auction's bid increment table: from the bid BidFrom on, bids go up by Bid.
 */
public class FMBidIncrementDAO extends FM8ObjectDAO
{
	public FMBidIncrementDAO(ResultSet rs) throws SQLException
	{
		super(rs);
	}

	public double getBidFrom()
	{
		return getDouble("BidFrom");
	}

	public double getBid()
	{
		return getDouble("Bid");
	}

	/**
	 * An auction with no rows gives an empty list.
	 */
	public static List retrieveBidIncrements(Connection connection, String auctionId) throws SQLException
	{
		List increments = new ArrayList();
		// ORDER BY BidFrom sorts the bands ascending, so rows with BidFrom 0 and 100 come back as
		// 0 then 100, whatever order they were stored in.
		PreparedStatement st = connection.prepareStatement("SELECT * FROM BidIncrements WHERE \"zk.AuctionID.t\" = ? ORDER BY BidFrom");
		st.setString(1, auctionId);
		ResultSet rs = st.executeQuery();
		while (rs.next())
		{
			increments.add(new FMBidIncrementDAO(rs));
		}
		rs.close();
		st.close();
		return increments;
	}

	@Override
	protected String getPrimaryKey()
	{
		return "zk.RecordSerial";
	}

	@Override
	protected String getTableName()
	{
		return "BidIncrements";
	}
}
