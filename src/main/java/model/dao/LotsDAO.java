/*
 * Runs static queries against the live_items table to count, page, filter and list the lots of an
 * auction. Most methods filter by live_auction_id = dataAuctionId and, when auctionId differs,
 * also by ring_auction_id = auctionId, so a ring auction reads its lots from another auction's
 * inventory. Rows become Lot objects through LotDAO.readFromResultSet or through one LotDAO lookup
 * per item_number. createWhereClause builds the optional title, category and flag filter that
 * several queries append. Each method opens its own statement and closes the result set and
 * statement in finally; the caller owns the Connection.
 */
package model.dao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import lujohns.shared.model.Auction;
import lujohns.shared.model.Lot;

import model.util.Debug;
import model.util.Util;

/**
 * Declared abstract and holds only static methods and constants, so callers use it through the
 * class name.
 */
public abstract class LotsDAO extends ObjectDAO
{
	/**
	 * These are bit masks combined with OR into the flags argument of createWhereClause. For
	 * example, flagFeatured|flagArrow = 257 requires both feature_flag and arrow_flag to be
	 * 'True'. flagNone (0) adds no flag condition.
	 */
	public final static int flagFeatured = 1;
	public final static int flagBold = 16;
	public final static int flagArrow = 256;
	public final static int flagNone = 0;

	public final static int noAuctionId = -1;

	/**
	 *	Gets first and last lot id of each partition
	 */
	public static List getCatalogPartitionLotIds(Connection con, int auctionId, int dataAuctionId, int size) throws SQLException
	{
		PreparedStatement stmt = null;
		ResultSet rss = null;
		// Holds alternating first and last item_id values, in item_id_order, for consecutive
		// partitions of size lots; size must be positive, since zero throws ArithmeticException
		// from the modulo.
		List result = new ArrayList();
		
		try
		{
			stmt = con.prepareStatement(
				"select item_id, item_id_order from live_items where live_auction_id = ?"
				+(auctionId == dataAuctionId ? "" : " and ring_auction_id = ?")
				+" order by item_id_order");
			stmt.setInt(1, dataAuctionId);
			if (auctionId != dataAuctionId)
				stmt.setInt(2, auctionId);
			rss = stmt.executeQuery();
			int count = 0;
			String lotId = null;
			String previousLotId = null;
			while (rss.next())
			{
				lotId = rss.getString("item_id");
				// Trace with size 3 and lots A to E: A starts a partition; at D (count 3) C is
				// added as the end of the first partition, then D; the final add after the loop
				// gives [A, C, D, E].
				if (0 == count%size)
				{
					// partition start
					if (null != previousLotId)
					{
						result.add(previousLotId); // add as ending in previous partition
					}
					result.add(lotId);
				}
				previousLotId = lotId;
				count++;
			}
			// Closes the last partition; lotId stays null only when no rows came back, so an empty
			// auction yields an empty list. A last partition of one lot repeats it, e.g. [A, C, D,
			// D] for four lots.
			if (null != lotId)
			{
				result.add(lotId);
			}
			return result;
		}
		finally
		{
			closeResultSet(rss);
			closeStatement(stmt);
		}
	}

	public static int getLotsCount(Connection con, int auctionId) throws SQLException
	{
		// Passing the same id as the data id leaves out the ring_auction_id condition.
		return getLotsCount(con, auctionId, auctionId);
	}

	public static int getLotsCount(Connection con, int auctionId, int dataAuctionId) throws SQLException
	{
		PreparedStatement stmt = null;
		ResultSet rss = null;
		
		try
		{
			stmt = con.prepareStatement("select count(*) as lots_count from live_items where live_auction_id = ?"
					+(auctionId == dataAuctionId ? "" : " and ring_auction_id = ?")+
				"");
			stmt.setInt(1, dataAuctionId);
			if (auctionId != dataAuctionId)
				stmt.setInt(2, auctionId);
			rss = stmt.executeQuery();
			// The guard returns 0 if the count query yields no row at all.
			if (!rss.next())
				return 0;
			return rss.getInt("lots_count");
		}
		finally
		{
			closeResultSet(rss);
			closeStatement(stmt);
		}
	}

	/**
	 * Runs one count query per auction, reading from that auction's inventory data auction.
	 */
	public static void setLotsCounts(List auctions, Connection con) throws SQLException
	{
		for (Iterator i = auctions.iterator(); i.hasNext();)
		{
			Auction auction = (Auction)i.next();
			auction.setLotsCount(getLotsCount(con, auction.getId(), auction.getInventoryDataAuctionId()));
		}
	}

	/**
	 * Runs two queries per auction: the earliest start_date_time and the latest end_date_time of
	 * its lots.
	 */
	public static void setSilentTimes(List auctions, Connection con) throws SQLException
	{
		for (Iterator i = auctions.iterator(); i.hasNext();)
		{
			Auction auction = (Auction)i.next();
			auction.setSilentLotsStartAt(getSilentLotsStartAt(con, auction.getId(), auction.getInventoryDataAuctionId()));
			auction.setSilentLotsEndAt(getSilentLotsEndAt(con, auction.getId(), auction.getInventoryDataAuctionId()));
		}
	}

	public static boolean hasPreviousLot(Connection con, int auctionId, int dataAuctionId, String lotId) throws SQLException
	{
		ResultSet rss = null;
		PreparedStatement stmt = null;
		// The lot id is turned into the numeric item_id_order so the comparison follows catalog
		// order rather than string order.
		BigDecimal itemIdOrder = Lot.toItemIdOrder(lotId);
			
		try
		{
			String sql = "select count(*) as cc from live_items where live_auction_id = ?"
					+(auctionId == dataAuctionId ? "" : " and ring_auction_id = ?")+
					" and item_id_order < ?";
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, dataAuctionId);
			// The item_id_order parameter shifts from index 2 to 3 when the ring_auction_id
			// placeholder is present.
			if (auctionId != dataAuctionId)
			{
				stmt.setInt(2, auctionId);
				stmt.setBigDecimal(3, itemIdOrder);
			}
			else
				stmt.setBigDecimal(2, itemIdOrder);
			rss = stmt.executeQuery();
			if (!rss.next())
				return false;
			// true means at least one lot sorts before this one, so it is not the first lot of the
			// auction.
			return (rss.getInt("cc") > 0);
		}
		finally
		{
			closeResultSet(rss);
			closeStatement(stmt);
		}
	}
		
	public static boolean hasPreviousLot(Connection con, int auctionId, int dataAuctionId, String lotId, String filter, int flags, int categoryId) throws SQLException
	{
		ResultSet rss = null;
		PreparedStatement stmt = null;
		BigDecimal itemIdOrder = Lot.toItemIdOrder(lotId);
		// Counts only lots matching the filter, so the first lot of a filtered view reports false
		// even when unfiltered lots precede it. The clause is either empty or starts with " and ",
		// so it can follow "item_id_order < ?" directly.
		String whereClause = createWhereClause(filter, flags, categoryId);
			
		try
		{
			String sql = "select count(*) as cc from live_items where live_auction_id = ?"
					+(auctionId == dataAuctionId ? "" : " and ring_auction_id = ?")+
					" and item_id_order < ?"+whereClause;
				stmt = con.prepareStatement(sql);
				stmt.setInt(1, dataAuctionId);
				if (auctionId != dataAuctionId)
				{
					stmt.setInt(2, auctionId);
					stmt.setBigDecimal(3, itemIdOrder);
				}
				else stmt.setBigDecimal(2, itemIdOrder);
				rss = stmt.executeQuery();
				if (!rss.next())
					return false;
				return (rss.getInt("cc") > 0);
			}
		finally
		{
			closeResultSet(rss);
			closeStatement(stmt);
		}
	}

	public static List getAllLots(Connection con, int auctionId, int dataAuctionId) throws SQLException
	{
		// The ids are ints concatenated into the SQL, and the lots come back in catalog order.
		String sql = "SELECT I.* FROM live_items I WHERE I.live_auction_id = "+dataAuctionId+(auctionId == dataAuctionId ? "" : (" AND I.ring_auction_id = "+auctionId))+" ORDER BY I.item_id_order";
		return getFromRS(con, sql);
	}


	public static List getLotsFilteredAndLimited(Connection con, int auctionId, int dataAuctionId, int limit, String startLotId, String filter, int flags, int categoryId, boolean next) throws SQLException
	{
		ResultSet rss = null;
		PreparedStatement stmt = null;
		BigDecimal itemIdOrder = Lot.toItemIdOrder(startLotId);
		String whereClause = createWhereClause(filter, flags, categoryId);

		// For a backward page, this first query takes up to limit matching lots at or before the
		// start lot, newest first. The loop leaves itemIdOrder at the lowest of them. Example:
		// limit 3, matching orders 1, 2, 5, 7 and a start of 7 give 7, 5, 2, so itemIdOrder
		// becomes 2. With no rows, it keeps the start lot's order.
		if (!next)
		{
			String sql = "select * from live_items where live_auction_id = ?"
					+(auctionId == dataAuctionId ? "" : " and ring_auction_id = ?")+
					" and item_id_order <= ?"+whereClause+" order by item_id_order desc limit "+limit;
			try
			{

				stmt = con.prepareStatement(sql);
				stmt.setInt(1, dataAuctionId);
				if (auctionId != dataAuctionId)
				{
					stmt.setInt(2, auctionId);
					stmt.setBigDecimal(3, itemIdOrder);
				}
				else stmt.setBigDecimal(2, itemIdOrder);
				rss = stmt.executeQuery();
				while (rss.next())
				{
					itemIdOrder = rss.getBigDecimal("item_id_order");
				}
			}
			finally
			{
				closeResultSet(rss);
				closeStatement(stmt);
			}
		}

		// Reads the page forward from itemIdOrder inclusive. In the example above it returns 2, 5,
		// 7, ending at the start lot; for a forward page it begins at the start lot itself.
		String sql = "select * from live_items where live_auction_id = ?"
				+(auctionId == dataAuctionId ? "" : " and ring_auction_id = ?")+
				" and item_id_order >= ?"+whereClause+" order by item_id_order "+" limit "+limit;
		try
		{
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, dataAuctionId);
			if (auctionId != dataAuctionId)
			{
				stmt.setInt(2, auctionId);
				stmt.setBigDecimal(3, itemIdOrder);
			}
			else stmt.setBigDecimal(2, itemIdOrder);
			rss = stmt.executeQuery();
			List lots = new Vector();
			while (rss.next())
				lots.add(LotDAO.readFromResultSet(rss));
			return lots;
		}
		finally
		{
			closeResultSet(rss);
			closeStatement(stmt);
		}
	}

	public static List getLotsFilteredAndLimited(Connection con, int auctionId, int dataAuctionId, int start, int limit, String filter, int flags, int categoryId) throws SQLException
	{
		String whereClause = createWhereClause(filter, flags, categoryId);
		// Offset paging: "limit start, limit" skips start rows, so start 20 and limit 10 return
		// the 21st to 30th matching lots.
		String sql = "select * from live_items where live_auction_id = "+dataAuctionId
				+(auctionId == dataAuctionId ? "" : (" and ring_auction_id = "+auctionId))
					+whereClause+
				" order by item_id_order limit "+start+", "+limit;

		return getFromRS(con, sql);
	}

	public static int getListLotsFilteredAndLimitedCount(Connection con, int auctionId, int dataAuctionId, String filter, int flags, int categoryId) throws SQLException
	{
		ResultSet rss = null;
		Statement stmt = null;
		String whereClause = createWhereClause(filter, flags, categoryId);
		String sql = "select count(*) from live_items where live_auction_id = "+dataAuctionId
				+(auctionId == dataAuctionId ? "" : (" and ring_auction_id = "+auctionId))
					+whereClause;
		try
		{
			stmt = con.createStatement();
			rss = stmt.executeQuery(sql);
			// count(*) always yields one row, so the result of next() is not checked.
			rss.next();
			return rss.getInt(1);
		}
		finally
		{
			closeResultSet(rss);
			closeStatement(stmt);
		}
	}

	/**
	 * Runs a complete SQL string on a plain Statement and maps every row through
	 * LotDAO.readFromResultSet, keeping the query's order.
	 */
	protected static List getFromRS(Connection con, String sql) throws SQLException
	{
		Statement stmt = null;
		ResultSet rss = null;
		try
		{
			stmt = con.createStatement();
			rss = stmt.executeQuery(sql);
			List lots = new Vector();
			while (rss.next())
				lots.add(LotDAO.readFromResultSet(rss));
			return lots;
		}
		finally
		{
			closeResultSet(rss);
			closeStatement(stmt);
		}
	}

	/**
	 * Each space-separated filter token becomes a "title like" test, and the tokens are ORed
	 * inside parentheses. Category and flag conditions are then ANDed on, and a leading " and " is
	 * added when anything was written. For example, filter "red vase", category 4 and flagBold
	 * give " and ( title like '%red%'  or  title like '%vase%' ) and  category_id = 4 and
	 * bold_flag = 'True'". A null or empty filter, category -1 and flags 0 give "".
	 */
	protected static String createWhereClause(String filter, int flags, int categoryId)
	{
		StringBuffer whereClause = new StringBuffer();
		if (filter != null && !"".equals(filter))
		{
			StringTokenizer st = new StringTokenizer(filter, " ");
			boolean bFirst = true;
			whereClause.append("(");
			while (st.hasMoreElements())
			{
				if (bFirst)
					bFirst = false;
				else whereClause.append(" or ");
				// Each token goes through Util.getSQLSafeParam before it is placed between the
				// quotes.
				whereClause.append(" title like '%"+Util.getSQLSafeParam(st.nextToken())+"%' ");
			}
			whereClause.append(")");
		}
		if (categoryId != -1)
		{
			if (whereClause.length() > 0)
				whereClause.append(" and ");
			whereClause.append(" category_id = "+categoryId);
		}
		if ((flags & flagFeatured) != flagNone)
		{
			if (whereClause.length() > 0)
				whereClause.append(" and ");
			whereClause.append(" feature_flag = 'True'");
		}
		if ((flags & flagBold) != flagNone)
		{
			if (whereClause.length() > 0)
				whereClause.append(" and ");
			whereClause.append(" bold_flag = 'True'");
		}
		if ((flags & flagArrow) != flagNone)
		{
			if (whereClause.length() > 0)
				whereClause.append(" and ");
			whereClause.append(" arrow_flag = 'True'");
		}
		if (whereClause.length() > 0)
			whereClause.insert(0, " and ");

		return whereClause.toString();
	}

	/**
	 * Collects item_number values as Integers, and the set drops duplicates. An SQLException is
	 * logged through Debug.error rather than thrown, so the caller gets whatever was read before
	 * the failure, possibly an empty set.
	 */
	public static Set getLotIds(Connection con, int auctionId, int dataAuctionId)
	{
		Set lotIds = new HashSet();
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = con.createStatement();
		  	rs = stmt.executeQuery("select item_number, item_id from live_items where live_auction_id = "+dataAuctionId+(auctionId == dataAuctionId ? "" : (" and ring_auction_id = "+auctionId)));
		  	while (rs.next())
				lotIds.add(new Integer(rs.getInt("item_number")));
	  	}
	  	catch (SQLException ex)
		{
			Debug.error(ex);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(stmt);
		}
		return lotIds;
	}

	public static final List getSilentLots(
	  final Connection connection,
	  final int auctionId,
	  final int dataAuctionId,
	  final String timeAdd)
	throws SQLException
	{
		PreparedStatement stmt = null;
	  	ResultSet rs = null;
	  	List lots = new ArrayList();
	  	// Selects lots that have started and whose end is no earlier than now minus timeAdd, so
	  	// lots that ended within that window are still listed. timeAdd is passed as a string to
	  	// MySQL SUBTIME.
	  	String sql =
	  	"SELECT item_number " +
	  	"FROM live_items " +
	  	"WHERE live_auction_id = ? " +
	  	(auctionId == dataAuctionId ? "" : " AND ring_auction_id = ? ") +
	  	"AND start_date_time <= NOW() AND end_date_time >= SUBTIME(NOW(), ?) " +
	  	"ORDER BY start_date_time, item_id_order";
	  	try
	  	{
	  		stmt = connection.prepareStatement(sql);
	  		stmt.setInt(1, dataAuctionId);
	  		// Without the ring placeholder, timeAdd is the second parameter; with it, timeAdd
	  		// moves to the third.
	  		if (auctionId == dataAuctionId)
	  		{
	  			stmt.setString(2, timeAdd);
	  		}
	  		else
	  		{
	  			stmt.setInt(2, auctionId);
	  			stmt.setString(3, timeAdd);
	  		}
	  		rs = stmt.executeQuery();
	  		while (rs.next())
	  		{
	  			// Issues a separate LotDAO lookup per item_number on the same connection while
	  			// this result set is still open.
	  			lots.add(LotDAO.selectLiveSilentDataByLotId(connection, rs.getInt(1)));
	  		}
	  		return lots;
	  	}
	  	finally
	  	{
	  		closeResultSet(rs);
	  	  	closeStatement(stmt);
	  	}
	}

	public static final List getSilentSales(
	  final Connection connection,
	  final int auctionId,
	  final int dataAuctionId,
	  final String lotNumberFrom,
	  final String lotNumberTo)
	throws SQLException
	{
	  	PreparedStatement stmt = null;
	  	ResultSet rs = null;
	  	List sales = new ArrayList();
	  	// Selects lots that have ended or are marked sold, within an item_id_order range, in
	  	// catalog order.
	  	String sql =
	  	"SELECT item_number " +
	  	"FROM live_items " +
	  	"WHERE live_auction_id = ? " +
	  	(auctionId == dataAuctionId ? "" : "AND ring_auction_id = ? ") +
	  	"AND (end_date_time <= NOW() OR status = 'sold') AND (item_id_order BETWEEN ? AND ?) " +
	  	"ORDER BY item_id_order";
	  	try
	  	{
	  		stmt = connection.prepareStatement(sql);
	  		stmt.setInt(1, dataAuctionId);
	  		if (auctionId != dataAuctionId)
	  		{
	  			stmt.setInt(2, auctionId);
	  		}
	  		double idOrderFrom = 0d;
	  		double idOrderTo = Double.MAX_VALUE;
	  		// Both bounds must be non-empty to narrow the range; otherwise 0 to Double.MAX_VALUE
	  		// keeps every matching lot. The bounds are compared as doubles.
	  		if (lotNumberFrom != null && lotNumberTo != null && !"".equals(lotNumberFrom) && !"".equals(lotNumberTo))
	  		{
	  			idOrderFrom = Lot.toItemIdOrder(lotNumberFrom).doubleValue();
				idOrderTo = Lot.toItemIdOrder(lotNumberTo).doubleValue();
	  		}
	  		// range parameters follow the optional ring auction parameter
	  		int rangeIndex = (auctionId != dataAuctionId) ? 3 : 2;
	  		stmt.setDouble(rangeIndex, idOrderFrom);
	  		stmt.setDouble(rangeIndex + 1, idOrderTo);
	  		rs = stmt.executeQuery();
	  		while (rs.next())
	  		{
	  			// Each sale is loaded through its own LotDAO.selectClosedSilentDataByLotId call.
	  			sales.add(LotDAO.selectClosedSilentDataByLotId(connection, rs.getInt(1)));
	  		}
	  		return sales;
	  	}
	  	finally
	  	{
	  		closeResultSet(rs);
	  	  	closeStatement(stmt);
	  	}
	}

	public static final List getTrackedLots(
	  final Connection connection,
	  final int auctionId,
	  final int dataAuctionId,
  	  final String login)
	throws SQLException
	{
  		PreparedStatement stmt = null;
  		ResultSet rs = null;
  		List lots = new ArrayList();
		try
		{
	  		// Joins the member's tracked items with their lots and auctions. An auctionId of 0 or
	  		// less leaves out both auction conditions and lists tracked lots across all auctions.
	  		// The ring condition applies only when auctionId is positive and differs from
	  		// dataAuctionId. "0+I.item_id" sorts item ids numerically.
	  		stmt = connection.prepareStatement(
				"SELECT I.*, A.short_desc, A.auction_status, A.silent_online_proxy_bidding " +
				"FROM live_auctions A, live_items I, member_items MI " +
				"WHERE A.id_number = I.live_auction_id AND " +
				"I.live_auction_id = MI.auction_id AND " +
				"      I.item_number = MI.item_id AND " +
				"      MI.member_id = ?" + (auctionId > 0 ? " AND I.live_auction_id = ? " : " ") + (auctionId > 0 && auctionId != dataAuctionId ? " AND I.ring_auction_id = ? " : " ") +
				"ORDER BY I.live_auction_id, 0+I.item_id");
	  		// The login is matched against member_items.member_id.
	  		stmt.setString(1, login);
			if (auctionId > 0)
			{
				stmt.setInt(2, dataAuctionId);
				if (auctionId != dataAuctionId)
				{
					stmt.setInt(3, auctionId);
				}
			}
	  		rs = stmt.executeQuery();
	  		while (rs.next())
	  		{
	  			lots.add(LotDAO.readFromResultSet(rs));
	  		}
	  		return lots;
		}
		finally
		{
	  		closeResultSet(rs);
	  		closeStatement(stmt);
		}
	}

	public static final List getBidOnLots(
	  final Connection connection,
	  final int auctionId,
	  final int dataAuctionId,
  	  final String login)
	throws SQLException
	{
  		PreparedStatement stmt = null;
  		ResultSet rs = null;
  		List lots = new ArrayList();
		try
		{
	  		// A lot with several bids by the same user would appear once per bid, so DISTINCT
	  		// reduces the rows to one per lot. The login is matched through
	  		// live_bidders.bidder_user_id.
	  		stmt = connection.prepareStatement(
				"SELECT DISTINCT I.*, A.short_desc, A.auction_status, A.silent_online_proxy_bidding " +
				"FROM live_auctions A, live_items I, live_bids B, live_bidders BD " +
				"WHERE A.id_number = I.live_auction_id AND " +
				"I.live_auction_id = B.live_auction_id AND " +
				"      I.item_number = B.live_item_id AND " +
				"      B.bidder_id = BD.bidder_id AND " +
				"BD.bidder_user_id = ?" + (auctionId > 0 ? " AND I.live_auction_id = ? " : " ") + (auctionId > 0 && auctionId != dataAuctionId ? " AND I.ring_auction_id = ? " : " ") +
				"ORDER BY I.live_auction_id, 0+I.item_id");
	  		stmt.setString(1, login);
			if (auctionId > 0)
			{
				stmt.setInt(2, dataAuctionId);
				if (auctionId != dataAuctionId)
				{
					stmt.setInt(3, auctionId);
				}
			}
	  		rs = stmt.executeQuery();
	  		while (rs.next())
	  		{
	  			lots.add(LotDAO.readFromResultSet(rs));
	  		}
	  		return lots;
		}
		finally
		{
	  		closeResultSet(rs);
	  		closeStatement(stmt);
		}
	}

	public static Date getSilentLotsStartAt(Connection con, int auctionId, int dataAuctionId) throws SQLException
	{
		PreparedStatement stmt = null;
	  	ResultSet rs = null;
		try
		{
	  		// MIN over no matching rows still returns one row holding NULL, so getTimestamp yields
	  		// null there. The returned Timestamp is a java.util.Date.
	  		stmt = con.prepareStatement("SELECT MIN(start_date_time) FROM live_items WHERE live_auction_id = ?"
				+(auctionId == dataAuctionId ? "" : " AND ring_auction_id = ?"));
	  		stmt.setInt(1, dataAuctionId);
			if (auctionId != dataAuctionId)
				stmt.setInt(2, auctionId);
	  		rs = stmt.executeQuery();
	  		if (!rs.next())
				return null;
			return rs.getTimestamp(1);
		}
		finally
		{
	  		closeResultSet(rs);
	  		closeStatement(stmt);
		}
	}

	public static Date getSilentLotsEndAt(Connection con, int auctionId, int dataAuctionId) throws SQLException
	{
		PreparedStatement stmt = null;
  		ResultSet rs = null;
		try
		{
	  		// Mirrors getSilentLotsStartAt with MAX(end_date_time), returning null when the
	  		// auction has no lots.
	  		stmt = con.prepareStatement("SELECT MAX(end_date_time) FROM live_items WHERE live_auction_id = ?"
				+(auctionId == dataAuctionId ? "" : " AND ring_auction_id = ?"));
	  		stmt.setInt(1, dataAuctionId);
			if (auctionId != dataAuctionId)
				stmt.setInt(2, auctionId);
	  		rs = stmt.executeQuery();
	  		if (!rs.next())
				return null;
			return rs.getTimestamp(1);
		}
		finally
		{
	  		closeResultSet(rs);
	  		closeStatement(stmt);
		}
	}
}
