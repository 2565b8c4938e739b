package model.fm8;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * A web link shown with a lot (a video, a pedigree page, ...): its Title and URL.
 */
public class FMLinkDAO extends FM8ObjectDAO
{
	public FMLinkDAO(ResultSet rs) throws SQLException
	{
		super(rs);
	}

	public double getLotSerialNumber()
	{
		return getDouble("zk.RecordSerial_LotInv");
	}

	public String getTitle()
	{
		return getString("Title");
	}

	public String getURL()
	{
		return getString("URL");
	}

	/**
	 * Title and URL, as the upload sends a link.
	 */
	public String[] toSerializable()
	{
		return new String[] { getTitle(), getURL() };
	}

	/**
	 * Reads the links of the auction's inventory and gives each of the lots its own.
	 */
	public static void loadLotsLinks(Connection connection, FMAuctionDAO auction, List lots) throws SQLException
	{
		PreparedStatement st = connection.prepareStatement("SELECT * FROM Inventory_Links WHERE \"zk.AuctionID.t\" = ?");
		st.setString(1, auction.getInventoryDataAuctionId());
		ResultSet rs = st.executeQuery();
		while (rs.next())
		{
			FMLinkDAO link = new FMLinkDAO(rs);
			for (Iterator i = lots.iterator(); i.hasNext();)
			{
				FMLotDAO lot = (FMLotDAO) i.next();
				if (lot.getSerialNumber() == link.getLotSerialNumber())
				{
					lot.addLink(link);
				}
			}
		}
		rs.close();
		st.close();
	}

	@Override
	protected String getPrimaryKey()
	{
		return "zk.RecordSerial";
	}

	@Override
	protected String getTableName()
	{
		return "Inventory_Links";
	}
}
