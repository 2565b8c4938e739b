/*
 * Reads the alternating bid increment rows of one auction from the BidIncrementsAlt table and
 * wraps each row so its two increments and its UseIncrement flag can be read by column name.
 * retrieveBidIncrementsAlt is the only query here; its query has no ORDER BY, so the list keeps
 * whatever row order the database returns.
 */
package model.fm8;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * One pair of alternating bid increments: bidding at BidIncrement1 alternates with BidIncrement2
 * when UseIncrement is set.
 */
public class FMBidIncrementAltDAO extends FM8ObjectDAO
{
	public FMBidIncrementAltDAO(ResultSet rs) throws SQLException
	{
		super(rs);
	}

	public double getBidIncrement1()
	{
		return getDouble("BidIncrement1");
	}

	public double getBidIncrement2()
	{
		return getDouble("BidIncrement2");
	}

	public boolean getUseIncrement()
	{
		return getBoolean("UseIncrement");
	}

	/**
	 * Binds the auction id as text, adds one wrapper per matching row, and returns an empty list
	 * when the auction has no such rows.
	 */
	public static List retrieveBidIncrementsAlt(Connection connection, String auctionId) throws SQLException
	{
		List increments = new ArrayList();
		// The column name is quoted because its dots would otherwise be read as table or schema
		// qualifiers.
		PreparedStatement st = connection.prepareStatement("SELECT * FROM BidIncrementsAlt WHERE \"zk.AuctionID.t\" = ?");
		st.setString(1, auctionId);
		ResultSet rs = st.executeQuery();
		while (rs.next())
		{
			increments.add(new FMBidIncrementAltDAO(rs));
		}
		rs.close();
		st.close();
		return increments;
	}

	@Override
	protected String getPrimaryKey()
	{
		// Rows of this table are keyed by zk.RecordSerial.
		return "zk.RecordSerial";
	}

	@Override
	protected String getTableName()
	{
		return "BidIncrementsAlt";
	}
}
