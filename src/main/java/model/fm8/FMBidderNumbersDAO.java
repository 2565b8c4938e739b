/*
 * Looks up the first bidder number reserved for Bidder Central in an auction's number range. A
 * capability flag decides whether the match is on the Source column or the Location column.
 */
package model.fm8;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class FMBidderNumbersDAO
{
	public static int loadInternetStartingBidderNumber(Connection connection, FMAuctionDAO auction) throws SQLException
	{
		int n = 0;
		String sql =
			"SELECT * FROM Auction_BidderNumberRange WHERE " +
			"zk_AuctionID = ? AND " +
			(FMCapabilities.getInstance().isBidderNumbersLocationSourceSwitched() ? "Source = ?" : "Location = ?");
		PreparedStatement st = connection.prepareStatement(sql);
		try
		{
			st.setString(1, auction.getAuctionId());
			st.setString(2, "Bidder Central");
			ResultSet rs = st.executeQuery();
			if (rs.next())
			{
				// Gives 0 when no range row matches; a fractional begin value is truncated.
				n = (int)rs.getDouble("NumberBegin");
			}
			rs.close();
			return n;
		}
		finally
		{
			st.close();
		}
	}
}
