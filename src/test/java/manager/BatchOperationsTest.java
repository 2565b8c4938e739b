/*
 * Drives AuctionManager.run end to end. Each test writes an operation into FileMaker's Admin row
 * through SQL, runs it while an operator thread presses dialog buttons in the given order, and
 * then checks what reached auction 100 on the AuctionServer and what was written back to
 * FileMaker. Setup starts a FileMakerStandIn and an AuctionServer for each test and points the
 * shared Options singleton at both. Teardown restores the two options that tests change. Tests
 * that call run more than once depend on the server keeping its state between runs.
 */
package manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import auctionserver.Auction;
import auctionserver.AuctionServer;
import manager.db.DbController;
import support.Dialogs;
import support.FileMakerStandIn;

/**
 * Each operation as FileMaker starts it: the Admin row set in the FileMaker stand-in, the start
 * run in-process against the auction server stand-in, dialogs answered as the operator would.
 * Runs on the sample auction 100 (lots 1-6, serials 1001-1006; 6 is offline).
 */
public class BatchOperationsTest {
    /**
     * Caps each test at 90 seconds, so a run left waiting on a dialog ends the test instead of
     * stalling the build.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(90);

    private FileMakerStandIn fm;
    private AuctionServer server;
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test; it
     * grows across all runs of one test, so said.get(0) stays the text of the first dialog pressed
     * in that test.
     */
    private List<String> said = new ArrayList<String>();

    @Before
    public void startStandIns() throws Exception {
        fm = FileMakerStandIn.start();
        Properties account = new Properties();
        account.setProperty("customerNumber", "1001");
        // Port 0 lets the server take any free port, read back below with getPort;
        // refusedLoginEndsTheRun shows that a client sending a customer number other than the 1001
        // given here is refused.
        server = new AuctionServer(0, account);
        server.start();
        // Set before openDb so the new connection reaches this test's FileMaker database and not
        // an earlier test's.
        Options.getInstance().setProperty("FileMakerPort", String.valueOf(fm.port()));
        // replaces a connection an earlier test may have left to its stand-in
        DbController.getInstance().openDb();
        Options.getInstance().setProperty("serverName", "localhost");
        Options.getInstance().setProperty("serverPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopStandIns() throws Exception {
        // Options persists across tests, so the two values that refusedLoginEndsTheRun and
        // uploadAllGoesOnlyWhenTheOptionsAllowIt change are put back here, which @After does even
        // when the test failed.
        Options.getInstance().setProperty("customerNumber", "1001");
        Options.getInstance().setProperty("uploadAllAllowed", "true");
        server.stop();
        fm.stop();
    }

    private void admin(String function, String from, String to, String bidder) throws Exception {
        // Every Java_ column is written each time and Java_LotID is cleared, so nothing from an
        // earlier operation in the same test carries into this one.
        fm.sql("UPDATE Admin SET Java_Function = '" + function + "', Java_LotIDFrom = " + quote(from) + ", Java_LotIDTo = " + quote(to)
                + ", Java_BidderID = " + quote(bidder) + ", Java_LotID = NULL");
    }

    /** An invoice operation: the invoice, if one, in Java_LotID. */
    private void invoices(String function, String invoiceId) throws Exception {
        // admin clears Java_LotID, so the invoice id has to be written after it, not before.
        admin(function, null, null, null);
        fm.sql("UPDATE Admin SET Java_LotID = " + quote(invoiceId));
    }

    private static String quote(String s) {
        // null becomes the bare SQL keyword: quote(null) gives NULL, quote("2") gives '2'.
        return s == null ? "NULL" : "'" + s + "'";
    }

    /**
     * Runs the start while the buttons are pressed in turn ("close:TITLE" closes that dialog's
     * window); said gets what each dialog said.
     */
    private boolean run(String... buttons) throws Throwable {
        // An array because the lambda can only capture effectively final locals; its one slot
        // hands the operator's failure back to this thread.
        final Throwable[] failure = new Throwable[1];
        Thread operator = new Thread(() -> {
            try {
                for (String button : buttons) {
                    // One dialog per entry, in the order given, and each result is that dialog's
                    // text, which later assertions search; "close:Confirm".substring(6) gives the
                    // title "Confirm".
                    said.add(button.startsWith("close:") ? Dialogs.close(button.substring(6)) : Dialogs.press(button));
                }
            } catch (Throwable t) {
                // Kept rather than thrown, since a throw would end only the operator thread; it is
                // rethrown below after the join.
                failure[0] = t;
            }
        });
        operator.start();
        // Runs the operation on this thread while the other answers its dialogs. It returns false
        // when the operation is not started, as with an unknown function or a forbidden Upload
        // All, but true even when the login is refused, the connection is lost or the database
        // errors, as the last tests show.
        boolean started = AuctionManager.run();
        // join makes the operator thread's additions to said and to failure visible here before
        // they are read.
        operator.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        return started;
    }

    private Auction held() {
        // Callers read the returned auction's settings, lots, bidders, salesData and invoices
        // fields directly.
        return server.auction(100);
    }

    @Test
    public void uploadSettingsOnlySendsNoLotsAndMarksTheAuctionComplete() throws Throwable {
        admin("Upload Without Images", null, null, null);
        assertTrue(run());
        assertEquals("Spring Farm Equipment & Cattle Sale", held().settings.getName());
        assertTrue(held().lots.isEmpty());
        assertEquals("1.0", fm.value("SELECT zc_JavaFunction_UploadComplete FROM Auction WHERE Auction_ID = 100"));
    }

    @Test
    public void uploadRangeSendsItsLotsWithTheirCombinedLotsAndStampsThem() throws Throwable {
        // A range of 2 to 4, yet four lots are expected, 2 through 5; the stamp count over serials
        // 1002-1005 agrees, and serial 1001, outside the range, stays unstamped.
        admin("Upload", "2", "4", null);
        // Upload, unlike Upload Without Images, stops at a dialog; "Just Upload" is the answer
        // used here.
        assertTrue(run("Just Upload"));
        assertEquals(Arrays.asList("2", "3", "4", "5"), new ArrayList<String>(held().lots.keySet()));
        assertEquals("4", fm.value("SELECT COUNT(*) FROM Inventory WHERE zc_UploadTS IS NOT NULL AND \"zk.RecordSerial\" BETWEEN 1002 AND 1005"));
        assertNull(fm.value("SELECT zc_UploadTS FROM Inventory WHERE \"zk.RecordSerial\" = 1001"));

        // a FileMaker file that can upload by lot numbers takes the range alike
        fm.sql("ALTER TABLE AMFunction ADD COLUMN LotNumbers VARCHAR");
        // Cleared so the next assertion sees only what the second run sent.
        held().lots.clear();
        assertTrue(run("Just Upload"));
        assertEquals(Arrays.asList("2", "3", "4", "5"), new ArrayList<String>(held().lots.keySet()));
    }

    @Test
    public void uploadImagesFollowTheOperatorsChoice() throws Throwable {
        // A 40 by 30 black JPEG made in memory gives lot 1 (serial 1001) an image without any file
        // on disk.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", jpeg);
        try (java.sql.PreparedStatement ps = fm.connection().prepareStatement(
                "INSERT INTO Inventory_Images (\"zk.AuctionID.t\", \"zk.RecordSerial_LotInv\", Sequence, ImageName, Image) VALUES (100, 1001, 1, 'tractor.jpg', ?)")) {
            ps.setBytes(1, jpeg.toByteArray());
            ps.executeUpdate();
        }
        admin("Upload", "1", "1", null);
        // With "Don't Upload" the lot arrives without images; the second run answers "Re-Process"
        // and the image is sent.
        assertTrue(run("Don't Upload"));
        assertTrue(held().lots.get("1").getImages() == null || held().lots.get("1").getImages().isEmpty());
        assertTrue(run("Re-Process"));
        assertFalse(held().lots.get("1").getImages().isEmpty());
    }

    @Test
    public void uploadAllGoesOnlyWhenTheOptionsAllowIt() throws Throwable {
        admin("Upload Without Images", "All", null, null);
        // Set after the Admin row and before run; @After puts it back to true.
        Options.getInstance().setProperty("uploadAllAllowed", "false");
        // Not started, so the server never receives the settings and they stay null.
        assertFalse(run("OK"));
        assertTrue(said.get(0).contains("Upload All is Not Allowed!"));
        assertNull(held().settings);

        Options.getInstance().setProperty("uploadAllAllowed", "true");
        // Five of the six sample lots reach the server; lot 6 is not among them.
        assertTrue(run());
        assertEquals(5, held().lots.size());
        // the offline lot is marked as uploaded without a timestamp
        assertEquals("1.0", fm.value("SELECT Done FROM AbsBidsDelete WHERE LotNumber = '6'"));
    }

    @Test
    public void absenteeBidsOnAChangedLotAreDeletedOrTheUploadCancelled() throws Throwable {
        admin("Upload Without Images", "1", "2", null);
        assertTrue(run());
        // Commands read absentee, auction, lot, bidder, amount, quantity, then an optional type:
        // jsmith bids 2600 for 1 on lot 1 as Choice, and mjones bids 950 for 4 on lot 2.
        server.command("absentee 100 1 jsmith 2600 1 Choice");
        server.command("absentee 100 2 mjones 950 4");
        // With every upload stamp cleared, the next upload brings up the absentee-bid dialog for
        // lots 1 and 2.
        fm.sql("UPDATE Inventory SET zc_UploadTS = NULL");

        assertTrue(run("Cancel Upload"));
        // Each affected lot shows its type or, lacking one, its quantity: "1 - Choice" and "2 -
        // 4".
        assertTrue(said.get(0).contains("1 - Choice"));
        assertTrue(said.get(0).contains("2 - 4"));
        // Cancelling leaves no lot stamped and both bids still on the server.
        assertNull(fm.value("SELECT MAX(zc_UploadTS) FROM Inventory"));
        assertTrue(held().toString().contains("absentee bids: [lot 1 jsmith 2600.0 x1 Choice, lot 2 mjones 950.0 x4]"));
        // closing the confirmation's window cancels too
        assertTrue(run("Delete All Absentee Bids for affected Lots", "close:Confirm"));
        assertNull(fm.value("SELECT MAX(zc_UploadTS) FROM Inventory"));
        assertTrue(held().toString().contains("absentee bids: [lot 1 jsmith 2600.0 x1 Choice, lot 2 mjones 950.0 x4]"));

        // Only the confirmed path deletes: both lots get a Done row in AbsBidsDelete, lot 1 goes
        // up flagged, the server's bid list is emptied and lot 1 is stamped.
        assertTrue(run("Delete All Absentee Bids for affected Lots", "Yes, delete all bids"));
        assertEquals("2", fm.value("SELECT COUNT(*) FROM AbsBidsDelete WHERE Done = 1 AND \"zk.RecordSerial_LotInv\" IN (1001, 1002)"));
        assertTrue(held().lots.get("1").isDeleteAbsenteeBids());
        assertTrue(held().toString().contains("absentee bids: []"));
        assertNotNull(fm.value("SELECT zc_UploadTS FROM Inventory WHERE \"zk.RecordSerial\" = 1001"));
    }

    @Test
    public void uploadBiddersSendsAllOrOneAndReportsAMissingInternetId() throws Throwable {
        // An Internet bidder with an empty InternetBidderID is reported by its number, 502, while
        // jsmith and mjones are still sent.
        fm.sql("INSERT INTO Bidders (\"zk.AuctionID.t\", InternetBidderID, BidderLocation, BidderNumber) VALUES (100, '', 'Internet', 502)");
        admin("Upload Bidders", null, null, null);
        assertTrue(run("OK"));
        assertTrue(said.get(0).contains("Bidder number 502 is marked Internet but is missing an Internet Bidder ID"));
        assertEquals(Arrays.asList("jsmith", "mjones"), new ArrayList<String>(held().bidders.keySet()));

        held().bidders.clear();
        // A value in Java_BidderID sends only that bidder, so the cleared map then holds mjones
        // alone.
        admin("Upload Bidders", null, null, "mjones");
        assertTrue(run());
        assertEquals(Arrays.asList("mjones"), new ArrayList<String>(held().bidders.keySet()));
    }

    @Test
    public void uploadSalesDataSendsTheRecordsPostedToInternet() throws Throwable {
        // A record marked PostToInternet 'No' is left out; the one record sent is the sample
        // data's lot 6 at 35.
        fm.sql("INSERT INTO SalesData (\"zk.AuctionID.t\", LotNumber, LotPrice, PostToInternet) VALUES (100, '1', 99, 'No')");
        admin("Upload Sales Data", null, null, null);
        assertTrue(run());
        assertEquals(1, held().salesData.size());
        assertEquals("6", held().salesData.get(0).getLotId());
        assertEquals(35.0, held().salesData.get(0).getPrice(), 0.001);
    }

    @Test
    public void downloadSalesDataSavesNewLotsAndAsksAboutExistingOnes() throws Throwable {
        admin("Upload Without Images", "1", "3", null);
        assertTrue(run());
        // bid takes auction, lot, bidder, amount and an optional quantity; lot 3 gets no bid and
        // comes back Passed.
        server.command("bid 100 1 jsmith 2600");
        server.command("bid 100 2 mjones 950 4");
        fm.sql("UPDATE Auction SET Check_DownloadAsPending = 'Yes'");
        admin("Download Sales Data", "1", "3", null);
        assertTrue(run());
        assertEquals("Sold 2600.0 jsmith 501", fm.value("SELECT LotStatus || ' ' || LotPrice || ' ' || LotBidderID || ' ' || LotBidderNumber FROM SalesData WHERE LotNumber = '1'"));
        assertEquals("Pending 4.0", fm.value("SELECT LotStatus || ' ' || LotQuantity FROM SalesData WHERE LotNumber = '2'"));
        assertEquals("Passed", fm.value("SELECT LotStatus FROM SalesData WHERE LotNumber = '3'"));

        String count = "SELECT COUNT(*) FROM SalesData WHERE LotNumber IN ('1', '2', '3')";
        // Lots 1 to 3 now have records, so each later run asks about them: Skip Existing and
        // Cancel both leave three records, while Create Duplicates makes six.
        assertTrue(run("Skip Existing"));
        assertTrue(said.get(0).contains("1, 2, 3"));
        assertEquals("3", fm.value(count));
        assertTrue(run("Cancel"));
        assertEquals("3", fm.value(count));
        // Switched off before Create Duplicates, so lot 2's second record is Sold where its first
        // was Pending.
        fm.sql("UPDATE Auction SET Check_DownloadAsPending = 'No'");
        assertTrue(run("Create Duplicates"));
        assertEquals("6", fm.value(count));
        assertEquals("Pending Sold", fm.value("SELECT LISTAGG(LotStatus, ' ') WITHIN GROUP (ORDER BY \"zk.RecordSerial\") FROM SalesData WHERE LotNumber = '2'"));
    }

    @Test
    public void uploadInvoicesSendsAllOneOrDeletesOne() throws Throwable {
        invoices("Upload Invoices", null);
        assertTrue(run());
        // Sample invoices 1 and 2 arrive as int keys; for a delete or a single upload, Java_LotID
        // carries the invoice id.
        assertEquals(Arrays.asList(1, 2), new ArrayList<Integer>(held().invoices.keySet()));
        invoices("Delete Invoices", "2");
        assertTrue(run());
        assertEquals(Arrays.asList(1), new ArrayList<Integer>(held().invoices.keySet()));
        held().invoices.clear();
        invoices("Upload Invoices", "2");
        assertTrue(run());
        assertEquals(Arrays.asList(2), new ArrayList<Integer>(held().invoices.keySet()));
    }

    @Test
    public void downloadInvoicesSavesThePayments() throws Throwable {
        invoices("Upload Invoices", null);
        assertTrue(run());
        // payment takes auction, invoice, amount, method and reference; the download writes them
        // into FileMaker's Payments table.
        server.command("payment 100 1 500 Check 1234");
        invoices("Download Invoices", null);
        assertTrue(run());
        assertEquals("1.0 500.0 Check 1234", fm.value("SELECT InvoiceID || ' ' || Amount || ' ' || Method || ' ' || Reference FROM Payments"));
    }

    @Test
    public void aDatabaseErrorAfterTheLoginEndsTheRun() throws Throwable {
        // A non-numeric invoice id still lets run return true.
        invoices("Download Invoices", "A12");
        assertTrue(run());
        // With the table renamed, the sales query errors after login; run still returns true, and
        // nothing reaches the server.
        fm.sql("ALTER TABLE SalesData RENAME TO Sales");
        admin("Upload Sales Data", null, null, null);
        assertTrue(run());
        assertTrue(held().salesData.isEmpty());
    }

    @Test
    public void liveAuctionRunsUntilTheAdapterCloses() throws Throwable {
        admin("Live Auction", null, null, null);
        List<java.awt.Window> before = Arrays.asList(java.awt.Window.getWindows());
        Thread window = new Thread(() -> {
            try {
                // Waits for an AuctionManagerFrame that was not open before this test, so a frame
                // left by an earlier test does not count, then closes the adapter a second later,
                // which lets run return.
                while (!Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof AuctionManagerFrame && w.isShowing() && !before.contains(w))) {
                    Thread.sleep(100);
                }
                Thread.sleep(1000);
                AuctionManagerAdapter.getInstance().close();
            } catch (InterruptedException e) {
            }
        });
        window.start();
        assertTrue(run());
    }

    @Test
    public void unknownOperationIsReported() throws Throwable {
        // An operation name that is not known: run returns false and the dialog names it.
        admin("Upload Everything", null, null, null);
        assertFalse(run("OK"));
        assertTrue(said.get(0).contains("Upload Everything"));
    }

    @Test
    public void refusedLoginEndsTheRun() throws Throwable {
        // 999 differs from the customer number 1001 the server was given in setup.
        Options.getInstance().setProperty("customerNumber", "999");
        admin("Upload Sales Data", null, null, null);
        assertTrue(run("OK"));
        assertTrue(said.get(0).contains("Login refused"));
        assertTrue(held().salesData.isEmpty());
    }

    @Test
    public void lostConnectionEndsTheRun() throws Throwable {
        // The server is stopped before run, so the connection cannot be made; run still returns
        // true and no bidders arrive.
        server.stop();
        admin("Upload Bidders", null, null, null);
        assertTrue(run());
        assertTrue(held().bidders.isEmpty());
    }
}
