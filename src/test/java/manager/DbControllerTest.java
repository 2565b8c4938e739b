/*
 * Checks single DbController calls against a database that fm starts fresh for each test, reading
 * the results back with direct SQL through fm.value. start puts fm's port into the options as
 * FileMakerPort before openDb, then initializes the controller and its capabilities and loads
 * auction 100, which every test uses. stop destroys the controller before stopping fm. Some saves
 * reach the table only later, so those checks poll through awaitValue instead of reading once.
 */
package manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import manager.db.DbController;
import model.fm8.FMAuctionDAO;
import model.fm8.FMBidderDAO;
import model.fm8.FMLeftBidDAO;
import support.FileMakerStandIn;

/**
 * DbController's calls that no batch operation makes, against the FileMaker stand-in with the
 * sample auction 100.
 */
public class DbControllerTest {
    private FileMakerStandIn fm;
    /**
     * The singleton is shared by all tests, so each start reopens it and each stop destroys it.
     */
    private DbController db = DbController.getInstance();
    private FMAuctionDAO auction;

    @Before
    public void start() throws Exception {
        fm = FileMakerStandIn.start();
        // Must be set before openDb so that the controller connects to the database fm has just
        // started.
        Options.getInstance().setProperty("FileMakerPort", String.valueOf(fm.port()));
        db.openDb();
        db.initialize(Console.getInstance());
        // The clearDownloadBiddersFlag test calls this again after dropping AMFunction, because
        // what the controller can do depends on the tables it finds.
        db.initializeCapabilities();
        auction = db.getAuction("100");
    }

    @After
    public void stop() {
        db.destroy();
        fm.stop();
    }

    /** Waits for a pooled save to show. */
    private void awaitValue(String expected, String sql) throws Exception {
        // Polls up to 100 times, 50 ms apart (about five seconds), and stops early once the value
        // matches; if it never does, the assertEquals below reports the last value read.
        for (int i = 0; i < 100 && !expected.equals(fm.value(sql)); i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, fm.value(sql));
    }

    private FMBidderDAO bidder(String internetId) throws Exception {
        FMBidderDAO bidder = db.loadBidder(auction, internetId);
        bidder.setAuction(auction);
        return bidder;
    }

    @Test
    public void saveBidderAddsNewBiddersAndReplacesExistingOnesOnlyWhenAsked() throws Exception {
        FMBidderDAO jsmith = bidder("jsmith");
        jsmith.setBidderNumber("777");
        // With both flags false the existing jsmith row is left as it is: its number stays 501
        // even though 777 was set locally.
        db.saveBidder(jsmith, false, false);
        assertEquals("501.0", fm.value("SELECT BidderNumber FROM Bidders WHERE InternetBidderID = 'jsmith'"));

        FMBidderDAO newcomer = new FMBidderDAO();
        newcomer.setAuctionId("100");
        newcomer.setInternetBidderId("newcomer");
        newcomer.setBidderNumber("503");
        // A bidder that has no row yet is inserted even with both flags false.
        db.saveBidder(newcomer, false, false);
        assertEquals("503.0", fm.value("SELECT BidderNumber FROM Bidders WHERE InternetBidderID = 'newcomer'"));

        // With both flags true the existing row is replaced, but the write lands later, so the
        // check polls.
        db.saveBidder(jsmith, true, true);
        awaitValue("777.0", "SELECT BidderNumber FROM Bidders WHERE InternetBidderID = 'jsmith'");
    }

    @Test
    public void updateBidderNumberAndCreditLimitChangeOnlyThatField() throws Exception {
        FMBidderDAO jsmith = bidder("jsmith");
        jsmith.setBidderNumber("888");
        jsmith.setRequested(9000);
        // Only the number is written: Requested stays 5000 although 9000 was set, and FirstName is
        // untouched.
        db.updateBidderNumber(jsmith);
        awaitValue("888.0 5000.0 John", "SELECT BidderNumber || ' ' || Requested || ' ' || FirstName FROM Bidders WHERE InternetBidderID = 'jsmith'");
        // The credit limit then writes Requested as 9000 and keeps the 888 written before.
        db.updateBidderCreditLimit(jsmith);
        awaitValue("888.0 9000.0 John", "SELECT BidderNumber || ' ' || Requested || ' ' || FirstName FROM Bidders WHERE InternetBidderID = 'jsmith'");
    }

    @Test
    public void saveLeftBidUpdatesALoadedBidAndInsertsANewOne() throws Exception {
        // The first of lot 1's absentee bids is changed and saved in place, so lot 1's row then
        // reads 2700.
        List bids = db.loadLeftBids(auction, "1");
        FMLeftBidDAO bid = (FMLeftBidDAO) bids.get(0);
        bid.setDouble("BidAmount", 2700);
        db.saveLeftBid(bid);
        assertEquals("2700.0", fm.value("SELECT BidAmount FROM AbsenteeBids WHERE LotNumber = '1'"));

        // A bid built from scratch has no row, so saveLeftBid inserts it; the auction is given
        // through its key field zk.AuctionID.t.
        FMLeftBidDAO newBid = new FMLeftBidDAO();
        newBid.setDouble("zk.AuctionID.t", 100);
        newBid.setString("LotNumber", "3");
        newBid.setString("InternetBidderID", "mjones");
        newBid.setDouble("BidAmount", 45);
        db.saveLeftBid(newBid);
        assertEquals("mjones 45.0", fm.value("SELECT InternetBidderID || ' ' || BidAmount FROM AbsenteeBids WHERE LotNumber = '3'"));
    }

    @Test
    public void updateProjectionDataSetsTheProjectedLotAndImage() throws Exception {
        // The projected lot is stored as auction id and lot number joined by " - " (here "100 -
        // 15A"), next to the image name.
        db.updateProjectionData("100", "15A", "lot15.jpg");
        assertEquals("100 - 15A lot15.jpg", fm.value("SELECT \"zk.ProjectionAuIDLotNo.t\" || ' ' || \"zk.ProjectionImgName.t\" FROM Settings"));
    }

    @Test
    public void clearDownloadBiddersFlagClearsOnlyInFilesWithoutAMFunction() throws Exception {
        // While AMFunction exists, the clear leaves this flag at Yes.
        fm.sql("INSERT INTO Resource VALUES ('Yes')");
        db.clearDownloadBiddersFlag();
        assertEquals("Yes", fm.value("SELECT zc_FlagSendToList_t FROM Resource"));

        fm.sql("DROP TABLE AMFunction");
        // Capabilities must be re-read after the drop, or the controller would still act as if
        // AMFunction existed.
        db.initializeCapabilities();
        db.clearDownloadBiddersFlag();
        assertEquals("", fm.value("SELECT zc_FlagSendToList_t FROM Resource"));
    }

    @Test
    public void deleteAuctionCompleteClearsTheAuctionsUploadTimestamps() throws Exception {
        // Every existing row of auction 100 gets a timestamp, and one row of auction 200 gets one
        // too.
        fm.sql("UPDATE Inventory SET zc_UploadTS = CURRENT_TIMESTAMP");
        fm.sql("INSERT INTO Inventory (\"zk.AuctionID.t\", LotNumber, zc_UploadTS) VALUES (200, '1', CURRENT_TIMESTAMP)");
        // Only auction 100's timestamps are cleared, so the auction 200 row is the one non-null
        // timestamp left.
        db.deleteAuctionComplete(100);
        assertNull(fm.value("SELECT MAX(zc_UploadTS) FROM Inventory WHERE \"zk.AuctionID.t\" = 100"));
        assertEquals("1", fm.value("SELECT COUNT(*) FROM Inventory WHERE zc_UploadTS IS NOT NULL"));
    }
}
