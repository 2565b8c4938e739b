/*
 * Reads rows of the lot-approvals table and converts each one to a serializable BidderLotApproval;
 * a capability flag picks the table name. One retrieve method loads the approvals for a single
 * bidder serial. The other loads every approval in an auction, which FMBidderDAO then groups by
 * getBidderSerial.
 */
package model.fm8;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import model.serializable.BidderLotApproval;

public class FMBidderLotApprovalDAO extends FM8ObjectDAO
{
	/**
	 * Uses the same String-or-Number handling as the bidder's record serial, so the two serials
	 * can be matched as doubles; null or any other type gives 0.0.
	 */
	public double getBidderSerial()
	{
		double value = 0.0;
		Object serial = getAttribute("zk.RecordSerial_Bidder");
		if (serial instanceof String)
		{
			value = Double.parseDouble((String) serial);
		}
		else if (serial instanceof Number)
		{
			value = ((Number) serial).doubleValue();
		}
		return value;
	}
	private String getLotNumber()
	{
		return getString("LotNumber");
	}
	private double getAmount()
	{
		return getDouble("Amount");
	}
	private boolean getBuyItNow()
	{
		// Any positive stored value means buy-it-now; zero or negative means not.
		return getDouble("BuyItNow") > 0.0;
	}
	/**
	 * Fixed SELECT column order; every entry is non-null, so getSelectSQL needs no null checks.
	 */
	private static String[] fields = new String[]{ "zk.RecordSerial_Bidder", "LotNumber", "Amount", "BuyItNow" };
	public FMBidderLotApprovalDAO()
	{
	}
	public FMBidderLotApprovalDAO(ResultSet rs) throws SQLException
	{
		super(rs);
	}
	private static String getSelectSQL(String where)
	{
		String sql = "SELECT ";
		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i].indexOf('.') != -1 || fields[i].indexOf(' ') != -1)
			{
				sql += "\"";
			}
			sql += fields[i];
			if (fields[i].indexOf('.') != -1 || fields[i].indexOf(' ') != -1)
			{
				sql += "\"";
			}
			if (i != fields.length - 1)
				sql += ", ";
		}
		// The same capability check as getTableName, so reads and base-class operations address
		// the same table.
		sql += " FROM " + (FMCapabilities.getInstance().isSupportFixCustomerTableNames() ? "Cust_LotsApproved" : "Custume_LotsApproved") + " WHERE " + where;
		return sql;
	}
	public static List retrieveBidderLotApprovals(Connection connection, FMAuctionDAO auction, double bidderRecordSerial) throws SQLException
	{
		List bidderLAs = new ArrayList();
		String sql = getSelectSQL("\"zk.AuctionID.t\" = ? AND \"zk.RecordSerial_Bidder\" = ?");
		PreparedStatement st = null;
		st = connection.prepareStatement(sql);
		try
		{
			st.setString(1, auction.getRegistrationDataAuctionId());
			// Bound as a double, matching the value that getRecordSerial returns.
			st.setDouble(2, bidderRecordSerial);
			ResultSet rs = st.executeQuery();
			while (rs.next())
			{
				FMBidderLotApprovalDAO bidderLA = new FMBidderLotApprovalDAO(rs);
				bidderLAs.add(bidderLA);
			}
			rs.close();
			return bidderLAs;
		}
		finally
		{
			st.close();
		}
	}
	public static List retrieveBidderLotApprovals(Connection connection, FMAuctionDAO auction) throws SQLException
	{
		List bidderLAs = new ArrayList();
		String sql = getSelectSQL("\"zk.AuctionID.t\" = ?");
		PreparedStatement st = null;
		st = connection.prepareStatement(sql);
		try
		{
			st.setString(1, auction.getRegistrationDataAuctionId());
			ResultSet rs = st.executeQuery();
			while (rs.next())
			{
				FMBidderLotApprovalDAO bidderLA = new FMBidderLotApprovalDAO(rs);
				bidderLAs.add(bidderLA);
			}
			rs.close();
			return bidderLAs;
		}
		finally
		{
			st.close();
		}
	}
	@Override
	protected String getPrimaryKey()
	{
		return "InternetBidderID";
	}
	@Override
	protected String getTableName()
	{
		return (FMCapabilities.getInstance().isSupportFixCustomerTableNames() ? "Cust_LotsApproved" : "Custume_LotsApproved");
	}
	public BidderLotApproval toSerializable()
	{
		BidderLotApproval bidderLotApproval = new BidderLotApproval();
		bidderLotApproval.setLotNumber(getLotNumber());
		bidderLotApproval.setAmount(getAmount());
		bidderLotApproval.setBuyItNow(getBuyItNow());
		return bidderLotApproval;
	}
}
