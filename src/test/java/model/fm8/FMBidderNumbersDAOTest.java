/*
 * Checks FMBidderNumbersDAO.loadInternetStartingBidderNumber, which returns the NumberBegin of one
 * Auction_BidderNumberRange row. Whether it matches on Source or on Location depends on
 * FMCapabilities, so each test initializes capabilities only after shaping the table.
 */
package model.fm8;

import static org.junit.Assert.*;

import java.sql.Connection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import support.FileMakerStandIn;

public class FMBidderNumbersDAOTest {
    private FileMakerStandIn fm;
    private Connection c;

    @Before
    public void start() throws Exception {
        fm = FileMakerStandIn.start();
        c = fm.connection();
        c.createStatement().executeUpdate("INSERT INTO Auction (Auction_ID) VALUES (9101), (9102)");
    }

    @After
    public void stop() {
        fm.stop();
    }

    private int startingNumber(String auctionId) throws Exception {
        return FMBidderNumbersDAO.loadInternetStartingBidderNumber(c, FMAuctionDAO.retrieveAuction(c, auctionId));
    }

    @Test
    public void internetStartingNumberIsTheBidderCentralRangesBegin() throws Exception {
        FMCapabilities.getInstance().initialize(c);
        // Source and Location hold each other's values across the two rows; 5000 is expected, so
        // the current layout matches on Source.
        c.createStatement().executeUpdate("INSERT INTO Auction_BidderNumberRange (zk_AuctionID, Source, Location, NumberBegin)"
            + " VALUES (9101, 'Onsite', 'Bidder Central', 100), (9101, 'Bidder Central', 'Onsite', 5000)");
        assertEquals(5000, startingNumber("9101"));
        // An auction with no range rows gives 0.
        assertEquals(0, startingNumber("9102"));
    }

    @Test
    public void olderFileNamesTheRangeInLocation() throws Exception {
        // The column is dropped before initialize so that the capabilities see the older layout,
        // where the match falls on Location and gives 7000.
        c.createStatement().executeUpdate("ALTER TABLE Auction_BidderNumberRange DROP COLUMN Source");
        FMCapabilities.getInstance().initialize(c);
        c.createStatement().executeUpdate("INSERT INTO Auction_BidderNumberRange (zk_AuctionID, Location, NumberBegin)"
            + " VALUES (9101, 'Onsite', 100), (9101, 'Bidder Central', 7000)");
        assertEquals(7000, startingNumber("9101"));
    }
}
