/*
 * Reads an auction's invoices from the Invoices table, sorted by InvoiceID, and hands the list it
 * read to the auction through setInvoices. Each row can be turned into an FMInvoice for sending,
 * which reads the ids as ints. getInvoiceId gives the id as text instead.
 */
package model.fm8;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import model.serializable.FMInvoice;

/**
 * A bidder's invoice for the auction. The invoices read are kept by the auction.
 */
public class FMInvoiceDAO extends FM8ObjectDAO
{
	public FMInvoiceDAO(ResultSet rs) throws SQLException
	{
		super(rs);
	}

	/**
	 * The whole-number text of the id, as String.valueOf gives a downloaded invoice's id.
	 */
	public String getInvoiceId()
	{
		return getStringOrInt("InvoiceID");
	}

	public double getBalanceDue()
	{
		return getDouble("BalanceDue");
	}

	public FMInvoice toSerializable()
	{
		FMInvoice invoice = new FMInvoice();
		// Both ids are read as ints here, while getInvoiceId returns text.
		invoice.setInvoiceId(getInt("InvoiceID"));
		invoice.setAuctionId(getInt("zk.AuctionID.t"));
		String bidderId = getString("InternetBidderID");
		// The bidder id is lower-cased; a null id stays null.
		invoice.setBidderId(bidderId != null ? bidderId.toLowerCase() : null);
		invoice.setBidderNumber(getStringOrInt("BidderNumber"));
		invoice.setBidderName(getString("BidderName"));
		invoice.setInvoiceDate(getDate("InvoiceDate"));
		invoice.setTotal(getDouble("Total"));
		invoice.setBalanceDue(getBalanceDue());
		return invoice;
	}

	/**
	 * Passing a null invoiceId drops the id filter, so every invoice of the auction is read.
	 */
	public static List retrieveInvoices(Connection connection, FMAuctionDAO auction) throws SQLException
	{
		return retrieveInvoices(connection, auction, null);
	}

	/**
	 * The auction's invoices, or the one with invoiceId when it is not null.
	 */
	public static List retrieveInvoices(Connection connection, FMAuctionDAO auction, String invoiceId) throws SQLException
	{
		List invoices = new ArrayList();
		// The id clause and its second parameter are added together, so the placeholders always
		// match the values bound below.
		PreparedStatement st = connection.prepareStatement("SELECT * FROM Invoices WHERE \"zk.AuctionID.t\" = ?" + (invoiceId != null ? " AND InvoiceID = ?" : "") + " ORDER BY InvoiceID");
		st.setString(1, auction.getAuctionId());
		if (invoiceId != null)
		{
			st.setString(2, invoiceId);
		}
		ResultSet rs = st.executeQuery();
		while (rs.next())
		{
			invoices.add(new FMInvoiceDAO(rs));
		}
		rs.close();
		st.close();
		// The auction is given whatever was read, so a lookup of one invoice hands it a list of at
		// most that invoice.
		auction.setInvoices(invoices);
		return invoices;
	}

	@Override
	protected String getPrimaryKey()
	{
		// Invoice rows are keyed by InvoiceID rather than by a record serial.
		return "InvoiceID";
	}

	@Override
	protected String getTableName()
	{
		return "Invoices";
	}
}
