package model.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import lujohns.shared.model.Lot;

/**
 * Reads one lot of live_items. Lots are looked up by item_number, the row's own id.
 */
public class LotDAO extends ObjectDAO
{
	/**
	 * Every column of the current row, by its label, so joined columns (the auction's, a bid's)
	 * come along with the lot's own.
	 */
	public static Lot readFromResultSet(ResultSet rs) throws SQLException
	{
		Lot lot = new Lot();
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++)
			lot.setAttribute(md.getColumnLabel(i), rs.getObject(i));
		return lot;
	}

	/**
	 * A running silent lot with its highest bid so far (high_bid, null before the first bid) and
	 * its number of bids (bids_count).
	 */
	public static Lot selectLiveSilentDataByLotId(Connection con, int lotId) throws SQLException
	{
		return selectLot(con, lotId,
			"SELECT I.*, MAX(B.bid_amount) AS high_bid, COUNT(B.bid_id) AS bids_count " +
			"FROM live_items I LEFT JOIN live_bids B " +
			"ON B.live_auction_id = I.live_auction_id AND B.live_item_id = I.item_number " +
			"WHERE I.item_number = ? GROUP BY I.item_number");
	}

	/**
	 * A closed silent lot with its sale: the highest bid (sold_price), the earliest of equal ones,
	 * and its bidder's user id (buyer); both null when nobody bid.
	 */
	public static Lot selectClosedSilentDataByLotId(Connection con, int lotId) throws SQLException
	{
		return selectLot(con, lotId,
			"SELECT I.*, B.bid_amount AS sold_price, BD.bidder_user_id AS buyer " +
			"FROM live_items I LEFT JOIN live_bids B " +
			"ON B.live_auction_id = I.live_auction_id AND B.live_item_id = I.item_number " +
			"LEFT JOIN live_bidders BD ON BD.bidder_id = B.bidder_id " +
			"WHERE I.item_number = ? ORDER BY B.bid_amount DESC, B.bid_id LIMIT 1");
	}

	private static Lot selectLot(Connection con, int lotId, String sql) throws SQLException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, lotId);
			rs = stmt.executeQuery();
			return rs.next() ? readFromResultSet(rs) : null;
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(stmt);
		}
	}
}
