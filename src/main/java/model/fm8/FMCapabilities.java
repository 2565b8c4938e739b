/*
 * Detects which optional tables and fields the connected FileMaker file has and keeps the answer
 * as a set of flags in one shared instance. initialize must run once, with a live connection,
 * before the flags mean anything; until then every flag is false, the Java default. It lists every
 * table name and every table-and-column pair through JDBC metadata into case-insensitive sets.
 * Each flag is then set by whether one named table or field is present. Calling initialize again
 * overwrites every flag from the new connection.
 */
package model.fm8;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.TreeSet;

import model.util.Debug;

/**
 * What the FileMaker file in use can do. Older files lack some tables and fields; each feature is
 * taken as supported when the table or field it needs exists in the file.
 */
public class FMCapabilities
{
	/**
	 * Created eagerly and shared by all callers through getInstance.
	 */
	private static FMCapabilities sInstance = new FMCapabilities();

	private boolean mSupportAMFunction;
	private boolean mSupportDeleteAbsenteeBids;
	private boolean mSupportExtraUploadFields;
	private boolean mSupportFixCustomerTableNames;
	private boolean mSupportInventoryUploadTimestamp;
	private boolean mSupportXChargeFields;
	private boolean mSupportNewXChargeFields;
	private boolean mSupportSellerNumber;
	private boolean mSupportUploadAllBiddersComplete;
	private boolean mSupportUploadByLotNumbers;
	private boolean mSupportUploadDone;
	private boolean mSupportsFTPUploads;
	private boolean mBidderNumbersLocationSourceSwitched;

	/**
	 * Private so that getInstance is the only way to reach the flags.
	 */
	private FMCapabilities()
	{
	}

	public static FMCapabilities getInstance()
	{
		return sInstance;
	}

	/**
	 * The metadata result sets are read to the end and closed before the next query is opened.
	 */
	public void initialize(Connection connection) throws SQLException
	{
		DatabaseMetaData md = connection.getMetaData();
		// Case-insensitive ordering makes "amfunction" match the "AMFunction" looked up below.
		Set<String> tables = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		// Null catalog and schema, the "%" pattern and a null type list ask for every table of
		// every type.
		ResultSet rs = md.getTables(null, null, "%", null);
		while (rs.next())
		{
			tables.add(rs.getString("TABLE_NAME"));
		}
		rs.close();
		Set<String> fields = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		rs = md.getColumns(null, null, "%", "%");
		while (rs.next())
		{
			// Keys take the form "Table::Column", so column UseFTP of table Auction gives
			// "Auction::UseFTP", the form that fields.contains is checked against below.
			fields.add(rs.getString("TABLE_NAME") + "::" + rs.getString("COLUMN_NAME"));
		}
		rs.close();

		// The first three flags depend on a whole table; the rest depend on a single field.
		mSupportAMFunction = tables.contains("AMFunction");
		mSupportDeleteAbsenteeBids = tables.contains("AbsBidsDelete");
		mSupportFixCustomerTableNames = tables.contains("Cust_LotsApproved");
		mSupportExtraUploadFields = fields.contains("Admin::Java_SN");
		mSupportUploadByLotNumbers = fields.contains("AMFunction::LotNumbers");
		mSupportInventoryUploadTimestamp = fields.contains("Inventory::zc_UploadTS");
		mSupportXChargeFields = fields.contains("Bidders::XCharge_CardType");
		mSupportNewXChargeFields = fields.contains("Bidders::XCharge_SafeID");
		mSupportSellerNumber = fields.contains("Bidders::zk.SellerNumber.t");
		mSupportUploadAllBiddersComplete = fields.contains("Bidders::zk_AMFunctionID");
		mSupportUploadDone = fields.contains("Auction::zc_JavaFunction_UploadComplete");
		mSupportsFTPUploads = fields.contains("Auction::UseFTP");
		mBidderNumbersLocationSourceSwitched = fields.contains("Auction_BidderNumberRange::Source");
		// Only three of the flags are logged.
		Debug.info("FileMaker capabilities: AMFunction=" + mSupportAMFunction + ", UploadByLotNumbers=" + mSupportUploadByLotNumbers + ", FTP=" + mSupportsFTPUploads);
	}

	public boolean isSupportAMFunction()
	{
		return mSupportAMFunction;
	}

	public boolean isSupportDeleteAbsenteeBids()
	{
		return mSupportDeleteAbsenteeBids;
	}

	public boolean isSupportExtraUploadFields()
	{
		return mSupportExtraUploadFields;
	}

	public boolean isSupportFixCustomerTableNames()
	{
		return mSupportFixCustomerTableNames;
	}

	public boolean isSupportInventoryUploadTimestamp()
	{
		return mSupportInventoryUploadTimestamp;
	}

	public boolean isSupportXChargeFields()
	{
		return mSupportXChargeFields;
	}

	public boolean isSupportNewXChargeFields()
	{
		return mSupportNewXChargeFields;
	}

	public boolean isSupportSellerNumber()
	{
		return mSupportSellerNumber;
	}

	public boolean isSupportUploadAllBiddersComplete()
	{
		return mSupportUploadAllBiddersComplete;
	}

	public boolean isSupportUploadByLotNumbers()
	{
		return mSupportUploadByLotNumbers;
	}

	public boolean isSupportUploadDone()
	{
		return mSupportUploadDone;
	}

	public boolean isSupportsFTPUploads()
	{
		return mSupportsFTPUploads;
	}

	public boolean isBidderNumbersLocationSourceSwitched()
	{
		return mBidderNumbersLocationSourceSwitched;
	}
}
