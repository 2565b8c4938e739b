package model.fm8;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.serializable.FMSalesData;

/**
 * A lot's sale (or pass) in FileMaker's SalesData table. FileMaker keeps a combined lot's type as
 * LotAuctionType "Combined" with the way it is combined in CombinedType ("One Lot", "Quantity x
 * Price", "Choice", "Privilege"); the Auction Manager and the web site use one name, such as
 * "Combined as Choice". The sales data read are kept by the auction.
 */
public class FMSalesDataDAO extends FM8ObjectDAO
{
	/**
	 * A new sales record is a sale until its status is set otherwise (or cleared, for a lot sold
	 * combined with others).
	 */
	public FMSalesDataDAO()
	{
		setLotStatus("Sold");
	}

	public FMSalesDataDAO(ResultSet rs) throws SQLException
	{
		super(rs);
	}

	public String getAuctionId()
	{
		return getStringOrInt("zk.AuctionID.t");
	}

	public void setAuctionId(String value)
	{
		setString("zk.AuctionID.t", value);
	}

	public String getLotNumber()
	{
		return getStringOrInt("LotNumber");
	}

	public void setLotNumber(String value)
	{
		setString("LotNumber", value);
	}

	public String getLotAuctionType()
	{
		return getString("LotAuctionType");
	}

	public String getCombinedType()
	{
		return getString("CombinedType");
	}

	/**
	 * Splits an Auction Manager type into FileMaker's pair: "Combined as Q x P" gives "Combined" and
	 * "Quantity x Price". With sellCombinedQuantityAsQxP, a combined lot sold for a quantity above 1
	 * is recorded as "Quantity x Price", keeping the way it was combined.
	 */
	public void setTranslatedAuctionType(String type, int quantity, boolean sellCombinedQuantityAsQxP)
	{
		if (type != null && type.startsWith("Combined as "))
		{
			String combinedType = type.substring("Combined as ".length());
			if ("Q x P".equals(combinedType))
			{
				combinedType = "Quantity x Price";
			}
			setString("LotAuctionType", sellCombinedQuantityAsQxP && quantity > 1 ? "Quantity x Price" : "Combined");
			setString("CombinedType", combinedType);
		}
		else
		{
			setString("LotAuctionType", type);
			setString("CombinedType", null);
		}
	}

	/**
	 * The lot numbers of the combined group, as FileMaker keeps them: "5, 6, 7".
	 */
	public String getCombinedWith()
	{
		return getString("CombinedWith");
	}

	public void setCombinedWith(List lotNumbers)
	{
		StringBuilder sb = new StringBuilder();
		for (Iterator i = lotNumbers.iterator(); i.hasNext();)
		{
			sb.append(sb.length() > 0 ? ", " : "").append(i.next());
		}
		setString("CombinedWith", sb.toString());
	}

	public void setCombinedGroupId(String value)
	{
		setString("CombinedGroupID", value);
	}

	public void setLotTitle(String value)
	{
		setString("LotTitle", value);
	}

	public void setFlagBidDown(boolean value)
	{
		setBooleanYesNo("Flag_BidDown", value);
	}

	public void setFlagPercentBid(boolean value)
	{
		setBooleanYesNo("Flag_PercentBid", value);
	}

	public String getLotBidderId()
	{
		return getString("LotBidderID");
	}

	public void setLotBidderId(String value)
	{
		setString("LotBidderID", value);
	}

	public String getLotBidderNumber()
	{
		return getStringOrInt("LotBidderNumber");
	}

	public void setLotBidderNumber(String value)
	{
		setString("LotBidderNumber", value);
	}

	public double getLotPrice()
	{
		return getDouble("LotPrice");
	}

	public void setLotPrice(double value)
	{
		setDouble("LotPrice", value);
	}

	public void setPercentBid(double value)
	{
		setDouble("PercentBid", value);
	}

	public void setSurcharge(double value)
	{
		setDouble("Surcharge", value);
	}

	public int getLotQuantity()
	{
		return getInt("LotQuantity");
	}

	public void setLotQuantity(int value)
	{
		setInt("LotQuantity", value);
	}

	public void setLotStatus(String value)
	{
		setString("LotStatus", value);
	}

	/**
	 * Only records marked PostToInternet are sent to the web site.
	 */
	public boolean postToInternet()
	{
		return getBoolean("PostToInternet");
	}

	public FMSalesData toSerializable()
	{
		FMSalesData data = new FMSalesData();
		data.setAuctionId(getInt("zk.AuctionID.t"));
		data.setLotId(getLotNumber());
		data.setTitle(getString("LotTitle"));
		data.setAuctionType("Combined".equals(getLotAuctionType()) ? "Combined as " + getCombinedType() : getLotAuctionType());
		data.setCombinedType(getCombinedType());
		if (getCombinedWith() != null && !"".equals(getCombinedWith()))
		{
			data.setCombinedWithNumbers(getCombinedWith().split("\\s*,\\s*"));
		}
		data.setQuantity(getLotQuantity());
		data.setPrice(getLotPrice());
		data.setSurcharge(getDouble("Surcharge"));
		data.setBidder(getLotBidderId());
		data.setBidderNumber(getLotBidderNumber());
		data.setStatus(getString("LotStatus"));
		return data;
	}

	public static List retrieveSalesData(Connection connection, FMAuctionDAO auction) throws SQLException
	{
		List sales = new ArrayList();
		PreparedStatement st = connection.prepareStatement("SELECT * FROM SalesData WHERE \"zk.AuctionID.t\" = ?");
		st.setString(1, auction.getAuctionId());
		ResultSet rs = st.executeQuery();
		while (rs.next())
		{
			sales.add(new FMSalesDataDAO(rs));
		}
		rs.close();
		st.close();
		auction.setSalesData(sales);
		return sales;
	}

	@Override
	protected String getPrimaryKey()
	{
		return "zk.RecordSerial";
	}

	@Override
	protected String getTableName()
	{
		return "SalesData";
	}
}
