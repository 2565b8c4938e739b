package model.fm8;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.serializable.FMFile;

/**
 * A document (catalogue, terms, health papers, ...) kept in a FileMaker container, belonging to a lot
 * or, with no lot serial, to the auction itself.
 */
public class FMDocumentDAO extends FM8ObjectDAO
{
	public FMDocumentDAO(ResultSet rs) throws SQLException
	{
		super(rs);
	}

	public double getLotSerialNumber()
	{
		return getDouble("zk.RecordSerial_LotInv");
	}

	public String getFileName()
	{
		return getString("FileName");
	}

	public FMFile toSerializable()
	{
		FMFile file = new FMFile();
		file.setName(getFileName());
		file.setData((byte[]) getAttribute("Document"));
		return file;
	}

	/**
	 * The auction's own documents: those with no lot.
	 */
	public static List retrieveAuctionDocuments(Connection connection, FMAuctionDAO auction) throws SQLException
	{
		List documents = new ArrayList();
		PreparedStatement st = connection.prepareStatement("SELECT * FROM Documents WHERE \"zk.AuctionID.t\" = ? AND \"zk.RecordSerial_LotInv\" IS NULL");
		st.setString(1, auction.getAuctionId());
		ResultSet rs = st.executeQuery();
		while (rs.next())
		{
			documents.add(new FMDocumentDAO(rs));
		}
		rs.close();
		st.close();
		return documents;
	}

	/**
	 * Reads the documents of the auction's inventory and gives each of the lots its own.
	 */
	public static void loadLotsDocuments(Connection connection, FMAuctionDAO auction, List lots) throws SQLException
	{
		PreparedStatement st = connection.prepareStatement("SELECT * FROM Documents WHERE \"zk.AuctionID.t\" = ? AND \"zk.RecordSerial_LotInv\" IS NOT NULL");
		st.setString(1, auction.getInventoryDataAuctionId());
		ResultSet rs = st.executeQuery();
		while (rs.next())
		{
			FMDocumentDAO document = new FMDocumentDAO(rs);
			for (Iterator i = lots.iterator(); i.hasNext();)
			{
				FMLotDAO lot = (FMLotDAO) i.next();
				if (lot.getSerialNumber() == document.getLotSerialNumber())
				{
					lot.addDocument(document);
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
		return "Documents";
	}
}
