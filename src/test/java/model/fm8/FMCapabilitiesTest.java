/*
 * FMCapabilities is a singleton whose initialize inspects the connected database's tables and
 * columns and sets feature flags. Each test alters the schema of its own database, initializes
 * again, and checks which flags change. Because the singleton outlives the test, the teardown
 * reinitializes it from an unaltered database.
 */
package model.fm8;

import static org.junit.Assert.*;

import java.sql.Connection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import support.FileMakerStandIn;

public class FMCapabilitiesTest {
    private FileMakerStandIn fm;
    private Connection c;

    @Before
    public void start() throws Exception {
        fm = FileMakerStandIn.start();
        c = fm.connection();
    }

    @After
    public void stop() throws Exception {
        // leave the complete file's capabilities for the tests that follow
        FileMakerStandIn fresh = FileMakerStandIn.start();
        FMCapabilities.getInstance().initialize(fresh.connection());
        fresh.stop();
        // Stopped only after the fresh database has reset the flags.
        fm.stop();
    }

    @Test
    public void featuresOfTheCurrentFileAreSupported() throws Exception {
        FMCapabilities caps = FMCapabilities.getInstance();
        caps.initialize(c);
        assertTrue(caps.isSupportAMFunction());
        assertTrue(caps.isSupportFixCustomerTableNames());
        assertTrue(caps.isSupportInventoryUploadTimestamp());
        assertTrue(caps.isSupportNewXChargeFields());
        // Even the complete file reports upload by lot numbers and FTP uploads as unsupported.
        assertFalse(caps.isSupportUploadByLotNumbers());
        assertTrue(caps.isBidderNumbersLocationSourceSwitched());
        assertFalse(caps.isSupportsFTPUploads());
    }

    @Test
    public void aFileWithoutAFeaturesTableOrFieldDoesNotSupportIt() throws Exception {
        c.createStatement().executeUpdate("DROP TABLE AMFunction");
        // Renaming the approval table clears the customer-table-names flag, and removing one
        // column clears the newer-fields flag while the older-fields flag stays true.
        c.createStatement().executeUpdate("ALTER TABLE Cust_LotsApproved RENAME TO Custume_LotsApproved");
        c.createStatement().executeUpdate("ALTER TABLE Bidders DROP COLUMN XCharge_SafeID");
        // Adding UseFTP to Auction is enough to turn FTP upload support on.
        c.createStatement().executeUpdate("ALTER TABLE Auction ADD COLUMN UseFTP VARCHAR");
        FMCapabilities caps = FMCapabilities.getInstance();
        caps.initialize(c);
        assertFalse(caps.isSupportAMFunction());
        assertFalse(caps.isSupportFixCustomerTableNames());
        assertFalse(caps.isSupportNewXChargeFields());
        assertTrue(caps.isSupportXChargeFields());
        assertTrue(caps.isSupportsFTPUploads());
        // the older lot approval table is read instead
        FMAuctionDAO auction = FMAuctionDAO.retrieveAuction(c, "100");
        assertEquals(2, FMBidderDAO.retrieveBidder(c, auction, "mjones").getLotApprovals().size());
    }
}
