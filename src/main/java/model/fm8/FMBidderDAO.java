/*
 * Maps one auction's rows in the Bidders table onto the attribute get/set calls inherited from the
 * base class, and converts between a row and the serializable Bidder object. The static retrieve
 * methods build a SELECT from the fields list and bind the auction's registration-data id. They
 * make one object per row, attach lot approvals from FMBidderLotApprovalDAO and pass each bidder
 * to the auction through addBidder. The Bidder constructor fills attributes for writing, and
 * toSerializable reads them back but needs setAuction called first. isChanged and revalidate
 * compare a stored row with an incoming one and copy some stored values onto the incoming one.
 */
package model.fm8;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import model.serializable.Bidder;

public class FMBidderDAO extends FM8ObjectDAO
{
	/**
	 * Accepts the serial as either a String or any Number; null or any other type gives 0.0, and
	 * non-numeric text throws NumberFormatException.
	 */
	public double getRecordSerial()
	{
		Object o = getAttribute("zk.RecordSerial");
		if (o instanceof String)
		{
			return Double.parseDouble((String) o);
		}
		else if (o instanceof Number)
		{
			return ((Number) o).doubleValue();
		}
		return 0.0;
	}

	/**
	 * Lot approvals attached by the retrieve methods; left null when nothing was set, which
	 * toSerializable checks before converting.
	 */
	private List mLotApprovals;

	public String getInternetBidderId()
	{
		// Lower-cased to match the ids that the Bidder constructor writes; the Unaltered getter
		// below returns the stored case.
		String id = getString("InternetBidderID");
		return id != null ? id.toLowerCase() : null;
	}

	public String getInternetBidderIdUnaltered()
	{
		return getString("InternetBidderID");
	}

	public void setInternetBidderId(String value)
	{
		setString("InternetBidderID", value);
	}

	public String getBidderLocation()
	{
		return getString("BidderLocation");
	}

	public void setBidderLocation(String value)
	{
		setString("BidderLocation", value);
	}

	public boolean isInternetBidder()
	{
		// Exact, case-sensitive match against the location values that the Bidder constructor
		// writes.
		return "Internet".equals(getBidderLocation());
	}

	public boolean isOnsiteBidder()
	{
		return "Onsite".equals(getBidderLocation());
	}

	/**
	 * Shows up to four decimals with no trailing zeros, so 1234.0 formats as "1234" and 12.5 as
	 * "12.5".
	 */
	public static NumberFormat sBidderNumberFormat = new DecimalFormat("#.####");

	public String getBidderNumber()
	{
		Number n = (Number) getAttribute("BidderNumber");
		double bn = n != null ? n.doubleValue() : 0.0;
		// A missing, zero or negative number is reported as null, which isChanged treats as no
		// bidder number.
		return bn > 0.0 ? sBidderNumberFormat.format(bn) : null;
	}

	/**
	 * Stores the text as a double only when it parses to a positive value; null, empty,
	 * non-numeric or non-positive text clears the attribute, so "42" stores 42.0 while "-3" and
	 * "abc" store null.
	 */
	public void setBidderNumber(String bidderNumber)
	{
		if (bidderNumber == null || "".equals(bidderNumber))
		{
			setAttribute("BidderNumber", null);
		}
		else
		{
			try
			{
				double bn = Double.parseDouble(bidderNumber);
				if (bn > 0.0)
				{
					setDouble("BidderNumber", bn);
				}
				else
				{
					setAttribute("BidderNumber", null);
				}
			}
			catch (Exception e)
			{
				setAttribute("BidderNumber", null);
			}
		}
	}

	public String getPassword()
	{
		return getString("Password");
	}

	public String getFirstName()
	{
		return getString("FirstName");
	}

	public String getLastName()
	{
		return getString("LastName");
	}

	public String getAddress()
	{
		return getString("Address");
	}

	public String getCity()
	{
		return getString("City");
	}

	public String getState()
	{
		return getString("State");
	}

	public String getZip()
	{
		return getString("PostalCode");
	}

	public String getCountry()
	{
		return getString("Country");
	}

	public String getPhone()
	{
		return getString("Phone");
	}

	public String getPhoneCell()
	{
		return getString("PhoneCell");
	}

	public String getFax()
	{
		return getString("Fax");
	}

	public String getEmail()
	{
		return getString("Email");
	}

	public String getDriversLicense()
	{
		return getString("DriversLicense");
	}

	public Date getDOB()
	{
		return getDate("DOB");
	}

	public double getRequested()
	{
		return getDouble("Requested");
	}

	public void setRequested(double value)
	{
		setDouble("Requested", value);
	}

	public String getAuctionId()
	{
		// The id can be an Integer after setAuctionId or a Double after the Bidder constructor;
		// both become whole-number text, so 17.0 gives "17". Any other type is read as a String.
		Object o = getAttribute("zk.AuctionID.t");
		if (o instanceof Integer)
		{
			return String.valueOf(getInt("zk.AuctionID.t"));
		}
		else if (o instanceof Double)
		{
			return String.valueOf((int) getDouble("zk.AuctionID.t"));
		}
		else
		{
			return getString("zk.AuctionID.t");
		}
	}

	public void setAuctionId(String value)
	{
		// Non-integer text such as "17.5", or null, throws NumberFormatException.
		setInt("zk.AuctionID.t", Integer.parseInt(value));
	}

	public String getStatus()
	{
		return getString("Status");
	}

	public String getNotes()
	{
		return getString("Notes");
	}

	public String getCompany()
	{
		return getString("Company");
	}

	public String getTaxId()
	{
		return getString("TaxID");
	}

	public boolean getTaxExempt()
	{
		return getBoolean("TaxExempt");
	}
	
	public String getSellerNumber()
	{
		return getStringOrInt("zk.SellerNumber.t");
	}

	public String getBuyStatus()
	{
		return getString("BuyStatus");
	}
	
	public int getApprovedNumberOfLots()
	{
		// Truncates toward zero, so a stored 3.9 yields 3.
		return (int)getDouble("ApprovedNumberOfLots");
	}

	public List getLotApprovals()
	{
		return mLotApprovals;
	}

	public void setLotApprovals(List lotApprovals)
	{
		mLotApprovals = lotApprovals;
	}

	/**
	 * The array order is the SELECT column order. The last entry is null when seller numbers are
	 * unsupported, and getSelectSQL skips it. The array is rebuilt on each call, so the capability
	 * flag is read at query time.
	 */
	private static String[] fields()
	{
		return new String[]
		{
			"zk.RecordSerial",
			"InternetBidderID",
			"BidderNumber",
			"Password",
			"FirstName",
			"LastName",
			"Address",
			"City",
			"State",
			"PostalCode",
			"Country",
			"Phone",
			"PhoneCell",
			"Fax",
			"Email",
			"Source",
			"DriversLicense",
			"DOB",
			"Requested",
			"zk.AuctionID.t",
			"Status",
			"Notes",
			"Company",
			"TaxID",
			"TaxExempt",
			"BuyStatus",
			"ApprovedNumberOfLots",
			"zk.SellerID.t",
			FMCapabilities.getInstance().isSupportSellerNumber() ? "zk.SellerNumber.t" : null
		};
	}

	public FMBidderDAO()
	{
	}

	public FMBidderDAO(ResultSet rs) throws SQLException
	{
		super(rs);
	}

	private FMAuctionDAO auction;

	public void setAuction(FMAuctionDAO auction)
	{
		this.auction = auction;
	}

	public FMAuctionDAO getAuction()
	{
		return auction;
	}

	private static String getSelectSQL(String where)
	{
		String sql = "SELECT ";
		String[] fields = fields();
		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i] == null)
				continue;
			// Names with a dot or space are double-quoted so that SQL reads them as one
			// identifier, e.g. "zk.RecordSerial".
			if (fields[i].indexOf('.') != -1 || fields[i].indexOf(' ') != -1)
			{
				sql += "\"";
			}
			sql += fields[i];
			if (fields[i].indexOf('.') != -1 || fields[i].indexOf(' ') != -1)
			{
				sql += "\"";
			}
			// A comma is added only when the next entry is non-null, so a trailing null entry
			// leaves no dangling comma; this holds only while null can appear last.
			if (i != fields.length - 1 && fields[i + 1] != null)
				sql += ", ";
		}

		// The caller's where text is appended unchanged; the values it needs are bound later as
		// parameters.
		sql += " FROM Bidders WHERE " + where;

		return sql;
	}

	/**
	 * Returns the first Internet bidder row that matches the auction and the id as given (it is
	 * not lower-cased here), or null if none match. A second query keyed on the row's record
	 * serial fetches its lot approvals.
	 */
	public static FMBidderDAO retrieveBidder(Connection connection, FMAuctionDAO auction, String bidderId) throws SQLException
	{
		String sql = getSelectSQL("\"zk.AuctionID.t\" = ? AND InternetBidderID = ? AND \"BidderLocation\" = ?");
	
		PreparedStatement st = null;
	
		// Prepared before the try, so the finally block only closes a statement that was created.
		st = connection.prepareStatement(sql);
		try
		{
			st.setString(1, auction.getRegistrationDataAuctionId());
			st.setString(2, bidderId);
			st.setString(3, "Internet");
	
			ResultSet rs = st.executeQuery();
	
			FMBidderDAO bidder = null;
			if (rs.next())
			{
				bidder = new FMBidderDAO(rs);
				bidder.setLotApprovals(FMBidderLotApprovalDAO.retrieveBidderLotApprovals(connection, auction, bidder.getRecordSerial()));
			}
			rs.close();
			return bidder;
		}
		finally
		{
			st.close();
		}
	}

	/**
	 * Runs the same query as retrieveBidder but adds every matching row to the auction instead of
	 * returning one. Rows with a null InternetBidderID are skipped, and each added bidder costs
	 * one more approval query.
	 */
	public static void retrieveBidders(Connection connection, FMAuctionDAO auction, String bidderId) throws SQLException
	{
		String sql = getSelectSQL("\"zk.AuctionID.t\" = ? AND InternetBidderID = ? AND \"BidderLocation\" = ?");
	
		PreparedStatement st = null;
	
		st = connection.prepareStatement(sql);
		try
		{
			st.setString(1, auction.getRegistrationDataAuctionId());
			st.setString(2, bidderId);
			st.setString(3, "Internet");
	
			ResultSet rs = st.executeQuery();
			while (rs.next())
			{
				FMBidderDAO bidder = new FMBidderDAO(rs);
				if (bidder.getInternetBidderId() != null)
				{
					bidder.setLotApprovals(FMBidderLotApprovalDAO.retrieveBidderLotApprovals(connection, auction, bidder.getRecordSerial()));
					auction.addBidder(bidder);
				}
			}
			rs.close();
		}
		finally
		{
			st.close();
		}
	}

	/**
	 * Loads all of the auction's approvals in one query and groups them by bidder serial before
	 * reading bidders, instead of querying per bidder. When internetOnly is false, rows from every
	 * location are included.
	 */
	public static void retrieveBidders(Connection connection, FMAuctionDAO auction, boolean internetOnly) throws SQLException
	{
		HashMap bidderBidderLotApprovals = new HashMap();
		List bidderLotApprovals = FMBidderLotApprovalDAO.retrieveBidderLotApprovals(connection, auction);
		Iterator i = bidderLotApprovals.iterator();
		while (i.hasNext())
		{
			FMBidderLotApprovalDAO approval = (FMBidderLotApprovalDAO) i.next();
			// Keys are boxed Double serials, and Double.equals compares exact values, so a bidder
			// serial of 5.0 finds only approvals whose serial is also 5.0.
			List approvals = (List)bidderBidderLotApprovals.get(new Double(approval.getBidderSerial()));
			if (approvals == null)
			{
				approvals = new ArrayList();
				bidderBidderLotApprovals.put(new Double(approval.getBidderSerial()), approvals);
			}
			approvals.add(approval);
		}
		
		// The location condition and its second bind are added under the same flag, so the number
		// of placeholders always matches the bindings below.
		String sql = getSelectSQL("\"zk.AuctionID.t\" = ? " + (internetOnly ? "AND \"BidderLocation\" = ? " : ""));
	
		PreparedStatement st = null;
	
		st = connection.prepareStatement(sql);
		try
		{
			st.setString(1, auction.getRegistrationDataAuctionId());
			if (internetOnly)
			{
				st.setString(2, "Internet");
			}
	
			ResultSet rs = st.executeQuery();
			while (rs.next())
			{
				// A row that fails to convert is printed and skipped, so the remaining rows still
				// load.
				try
				{
					FMBidderDAO bidder = new FMBidderDAO(rs);
					if (bidder.getInternetBidderId() != null)
					{
						// A bidder with no grouped approvals gets null here, not an empty list.
						bidder.setLotApprovals((List)bidderBidderLotApprovals.get(new Double(bidder.getRecordSerial())));
						auction.addBidder(bidder);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			rs.close();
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
		return "Bidders";
	}

	@Override
	protected String getAdditionalWhere()
	{
		// Extra condition handed to the base class with the key and table name; the id from
		// getAuctionId goes in as unquoted text, e.g. "zk.AuctionID.t" = 17.
		return "\"zk.AuctionID.t\" = " + getAuctionId() + "";
	}

	/**
	 * Builds a row for writing from an incoming Bidder; the user id is lower-cased to match
	 * getInternetBidderId.
	 */
	public FMBidderDAO(Bidder bidder, String auctionId) throws Exception
	{
		setString("InternetBidderID", bidder.getUserId().toLowerCase());
		setString("Password", bidder.getPassword());
		// An "On Site" status becomes location Onsite with status Not Approved; any other status
		// marks an Internet bidder and is kept as is.
		if ("On Site".equals(bidder.getStatus()))
		{
			setBidderLocation("Onsite");
			setString("Status", "Not Approved");
		}
		else
		{
			setBidderLocation("Internet");
			setString("Status", bidder.getStatus());
		}
		if (bidder.getBidderNumber() != null && !"".equals(bidder.getBidderNumber()))
		{
			setBidderNumber(bidder.getBidderNumber());
		}
		String firstName = "";
		String lastName = "";
		String name = bidder.getName();
		// Splits at the last space, so "Mary Ann Smith" gives first name "Mary Ann" and last name
		// "Smith"; a name with no space becomes the last name, with an empty first name.
		int space = name.lastIndexOf(" ");
		if (space != -1)
		{
			firstName = name.substring(0, space);
			lastName = name.substring(space + 1, name.length());
		}
		else
		{
			// no last name
			lastName = name;
		}
		setString("FirstName", firstName);
		setString("LastName", lastName);
		setString("Address", bidder.getAddress());
		setString("City", bidder.getCity());
		setString("State", bidder.getState());
		setString("PostalCode", bidder.getZip());
		setString("Country", bidder.getCountry());
		setString("Phone", bidder.getPhone());
		setString("PhoneCell", bidder.getPhone2());
		setString("Fax", bidder.getFax());
		setString("Email", bidder.getEmail());
		setString("DriversLicense", bidder.getLicenseNumber());
		if (bidder.getBirthDate() != null)
		{
			setDate("DOB", new java.sql.Date(bidder.getBirthDate().getTime()));
		}
		setDouble("Requested", bidder.getCreditRequested());
		// auctionId is parsed as a double, so non-numeric text throws and the constructor fails.
		setDouble("zk.AuctionID.t", Double.parseDouble(auctionId));
		setString("Notes", bidder.getNotes());
		setString("Company", bidder.getCompany());
		setString("TaxID", bidder.getTaxId());
		setBooleanYesNo("TaxExempt", bidder.isTaxExempt());
		// A null, empty or "0" seller id leaves the seller number unset.
		if (bidder.getSellerId() != null && !"".equals(bidder.getSellerId()) && !"0".equals(bidder.getSellerId()))
		{
			setString("zk.SellerNumber.t", bidder.getSellerId());
		}
		setString("Source", "Bidder Central");
		if (FMCapabilities.getInstance().isSupportXChargeFields())
		{
			setString("XCharge_CardType", bidder.getPaymentProfileCardType());
			String expires = bidder.getPaymentProfileExpires();
			// The expiry text is split at "/" into a month part and a year part; a null expiry
			// gives two empty parts.
			String[] expiry = (expires != null ? expires.split("/") : new String[]{ "", ""});
			if (FMCapabilities.getInstance().isSupportNewXChargeFields())
			{
				setString("XCharge_SafeID", bidder.getPaymentProfileId());
				setString("XCharge_ExpMonth", expiry[0]);
				setString("XCharge_ExpYear", expiry[1]);
			}
			else
			{
				setString("XCharge_VaultID", bidder.getPaymentProfileId());
				// The older field layout stores month and year joined together without the slash.
				setString("XCharge_Expiry", expiry[0] + expiry[1]);
			}
			setString("XCharge_LastFour", bidder.getPaymentProfileLastFour());
		}
	}

	/**
	 * Builds the transport object. The credit limit is set to the requested amount and credit used
	 * to zero. The name is rejoined with one space, so an empty first name yields a leading space.
	 */
	public Bidder toSerializable()
	{
		Bidder bidder = new Bidder();
		bidder.setId(0);
		bidder.setUserId(getInternetBidderId());
		bidder.setPassword(getPassword());
		bidder.setBidderNumber(getBidderNumber());
		bidder.setName(getFirstName() + " " + getLastName());
		bidder.setAddress(getAddress());
		bidder.setCity(getCity());
		bidder.setState(getState());
		bidder.setZip(getZip());
		bidder.setCountry(getCountry());
		bidder.setPhone(getPhone());
		bidder.setPhone2(getPhoneCell());
		bidder.setFax(getFax());
		bidder.setEmail(getEmail());
		bidder.setLicenseNumber(getDriversLicense());
		bidder.setBirthDate(getDOB());
		bidder.setCreditRequested(getRequested());
		bidder.setCreditLimit(getRequested());
		bidder.setCreditUsed(0.0);
		bidder.setStatus(getStatus());
		bidder.setNotes(getNotes());
		bidder.setCompany(getCompany());
		bidder.setTaxId(getTaxId());
		bidder.setTaxExempt(getTaxExempt());
		bidder.setSellerId(getSellerNumber());
		// FMAuction must be set first
		bidder.setStartingBidderNumber(String.valueOf(auction.getStartingInternetBidderNumber()));
		bidder.setBuyStatus(getBuyStatus());
		bidder.setApprovedNumberOfLots(getApprovedNumberOfLots());
		// setLotApprovals is called only when a list was attached; each entry is converted through
		// its own toSerializable.
		if (mLotApprovals != null)
		{
			List approvals = new ArrayList();
			Iterator i = mLotApprovals.iterator();
			while (i.hasNext())
			{
				FMBidderLotApprovalDAO approval = (FMBidderLotApprovalDAO) i.next();
				approvals.add(approval.toSerializable());
			}
			bidder.setLotApprovals(approvals);
		}
		return bidder;
	}

	/**
	 * Called on the stored row with the incoming one; it reports whether an update is needed and
	 * also adjusts newBidder. A new or different bidder number, a changed password or a newly set
	 * tax exemption counts as a change.
	 */
	public boolean isChanged(FMBidderDAO newBidder)
	{
		boolean changed = false;
		changed = !getStatus().equals(newBidder.getStatus());
		// Stops an incoming Not Approved from undoing a stored OK, and clears any change flagged
		// by the status comparison above.
		if ("Not Approved".equals(newBidder.getStatus()) && "OK".equals(getStatus()))
		{
			newBidder.setString("Status", "OK");
			changed = false;
		}
		// Copies the stored bidder number onto an incoming row that has none, so a missing number
		// does not count as a change.
		if (getBidderNumber() != null && newBidder.getBidderNumber() == null)
		{
			newBidder.setBidderNumber(getBidderNumber());
		}
		if (getBidderNumber() == null && newBidder.getBidderNumber() == null)
		{
			newBidder.setBidderNumber(null);
		}
		if (getBidderNumber() == null && newBidder.getBidderNumber() != null)
		{
			changed = true;
		}
		if (getBidderNumber() != null && newBidder.getBidderNumber() != null && !getBidderNumber().equals(newBidder.getBidderNumber()))
		{
			changed = true;
		}
		if (!newBidder.getPassword().equals(getPassword()))
		{
			changed = true;
		}
		// Only a switch to tax-exempt counts as a change; a lost exemption is restored by
		// revalidate instead.
		if (newBidder.getTaxExempt() && !getTaxExempt())
		{
			changed = true;
		}
		return changed;
	}

	/**
	 * Called on the incoming row with the stored one: a stored tax exemption is kept even if the
	 * incoming row lacks it, and Source is copied from the stored row over the value the
	 * constructor set.
	 */
	public void revalidate(FMBidderDAO oldBidder)
	{
		// set the source to old value
		if (oldBidder.getTaxExempt() && !getTaxExempt())
		{
			setBooleanYesNo("TaxExempt", true);
		}
		setString("Source", oldBidder.getString("Source"));
	}
}
