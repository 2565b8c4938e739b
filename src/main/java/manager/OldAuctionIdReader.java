/*
 * Reads the current auction ID and a set of request fields from the Admin table, confirms that the
 * ID exists in the Auction table, and caches the result. getAuctionId does all of the database
 * work on its first successful call and fills every other field as a side effect. Until that call
 * succeeds, the getters for operation, lot numbers, bidder, HTML and the extra upload fields
 * return their defaults (null, 0.0 or false). Methods with no Admin column behind them return
 * fixed values.
 */
package manager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import manager.db.DbController;

import model.fm8.FMCapabilities;
import model.util.Debug;

public class OldAuctionIdReader extends AuctionIdReader
{
    /**
     * Null until both the Admin read and the Auction check have succeeded, so a failed check
     * leaves it null and the next getAuctionId call queries the Admin table again.
     */
    private String auctionId = null;
    private String operation = null;
    private String lotNumber = null;
    private String lotNumberFrom = null;
    private String lotNumberTo = null;
    private String bidder = null;
    private String titleHtml = null;
    private String descHtml = null;
    /**
     * These four fields keep their defaults when FMCapabilities reports no support for the extra
     * upload fields.
     */
    private double lotSerialNumber = 0.0;
    private boolean cattleOversizedLoad = false;
    private String cattleCountry = null;
    private boolean deleteAbsenteeBids = false;

    public OldAuctionIdReader()
    {
    }

    /**
     * This reader has no operation ID source and always answers null.
     */
    public String getOperationId()
    {
        return null;
    }

    /**
     * Only the first Admin row is read and any further rows are ignored. An empty table throws
     * before any field is set.
     */
    public String getAuctionId() throws Exception
    {
        if (auctionId == null)
        {
            Debug.trace("Reading Admin table");
            String SQL = "SELECT * FROM Admin";
            Statement st = DbController.getInstance().getConnection().createStatement();
            ResultSet rs = st.executeQuery(SQL);
            if (!rs.next())
            {
                rs.close();
                st.close();
                throw new Exception("Couldn't read Current Auction ID, ResultSet is empty");
            }

            // The ID column is read as a double and cast to int before it becomes a string, so
            // 1234.0 gives "1234" and 1234.7 also gives "1234".
            String id = String.valueOf((int) rs.getDouble("Java_AuctionID"));
            
            operation = rs.getString("Java_Function");
            lotNumber = rs.getString("Java_LotID");
            lotNumberFrom = rs.getString("Java_LotIDFrom");
            lotNumberTo = rs.getString("Java_LotIDTo");
            bidder = rs.getString("Java_BidderID");
            titleHtml = rs.getString("Java_TitleHTML");
            descHtml = rs.getString("Java_DescHTML");

            // extra upload fields are only present when the database supports them
            if (FMCapabilities.getInstance().isSupportExtraUploadFields())
            {
                // JDBC getDouble returns 0 for SQL NULL, so a null serial number reads as 0.0.
                lotSerialNumber = rs.getDouble("Java_SN");
                cattleCountry = rs.getString("Java_CattleCountry");
                // Any positive value counts as set: 1.0 gives true, while 0, NULL or a negative
                // value gives false. The same rule applies to the delete-bids flag.
                cattleOversizedLoad = rs.getDouble("Java_CattleOversizeLoad") > 0;
                deleteAbsenteeBids = rs.getDouble("Java_DeleteBidsFlag") > 0;
            }
            
            Debug.trace("Admin Java data retrieved, operation = " + operation + ", auctionId = " + id);
            rs.close();
            st.close();

            //Lets make sure that the fm data is valid
            String SQL2 = "SELECT Auction_ID FROM Auction WHERE Auction_ID = ?";
            PreparedStatement ps = DbController.getInstance().getConnection().prepareStatement(SQL2);
            // The ID is bound as the same string that will be cached, so the cached value is
            // exactly the one that was checked.
            ps.setString(1, id);
            rs = ps.executeQuery();
            if (!rs.next())
            {
                rs.close();
                ps.close();
                throw new Exception("Got Auction ID but failed to check it");
            }

            //Lookin ok so lets close things
            rs.close();
            ps.close();
            // The ID is cached only here, after the Auction lookup found a matching row. Later
            // calls skip both queries.
            auctionId = id;
        }
        return auctionId;

    }


    /**
     * Returns null until getAuctionId has read the Admin table.
     */
    public String getOperation() throws Exception
    {
        return operation;
    }

    public String getLotNumber() throws Exception
    {
        return lotNumber;
    }

    public String getLotNumberFrom() throws Exception
    {
        return lotNumberFrom;
    }

    public String getLotNumberTo() throws Exception
    {
        return lotNumberTo;
    }

    public String getBidder() throws Exception
    {
        return bidder;
    }

    public String getTitle() 
    {
        return null;
    }

    public String getDesc() 
    {
        return null;
    }

    public String getTitleHtml()
    {
        return titleHtml;
    }

    public String getDescHtml()
    {
        return descHtml;
    }

    public double getLotSerialNumber()
    {
        return lotSerialNumber;
    }

    public boolean getCattleOversizedLoad()
    {
        return cattleOversizedLoad;
    }

    public String getCattleCountry()
    {
        return cattleCountry;
    }

    public boolean getDeleteAbsenteeBids()
    {
        return deleteAbsenteeBids;
    }

    public boolean isSilentOperations()
    {
        return false;
    }

    /**
     * Lot numbers are always treated as plain lot numbers, and the control-number and external-ID
     * variants below always answer false.
     */
    public boolean isLotNumberLotNumber()
    {
        return true;
    }
    
    public boolean isLotNumberControlNumber()
    {
        return false;
    }
    
    public boolean isLotNumberExternalID()
    {
        return false;
    }

    public String getLotNumbers()
    {
        return null;
    }

    public String getImagesDir()
    {
        return null;
    }

    public void setAMLogFilePath(String amLogFilePath)
    {
    }

    public String getInvoiceId()
    {
        return null;
    }
}
