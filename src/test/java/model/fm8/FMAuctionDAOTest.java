/*
 * Reads the sample auction 100 through FMAuctionDAO and its lots through FMLotDAO, and checks bid
 * increments, combined lot groups, offline lots, serialization and absentee bids. One connection
 * is opened for the whole class, and FMCapabilities is initialized from it before any DAO call.
 * retrieveAuction yields the auction object, and FMLotDAO.retrieveLots or addLot fill its lot
 * list, which getLotByNumber, getLotsToUpload and getOfflineLots then query. Every test shares the
 * same database, so the auction 101 row that one test inserts stays for the rest of the class.
 */
package model.fm8;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import model.serializable.FMLot;
import model.util.ImageOptions;
import support.FileMakerStandIn;

/** The sample auction 100 of BC_Auctions.sql: lots 1-3, the group 4-5 and offline lot 6. */
public class FMAuctionDAOTest {
    private static FileMakerStandIn fm;
    private static Connection c;

    @BeforeClass
    public static void start() throws Exception {
        fm = FileMakerStandIn.start();
        c = fm.connection();
        FMCapabilities.getInstance().initialize(c);
    }

    @AfterClass
    public static void stop() {
        fm.stop();
    }

    @Test
    public void retrievesAnAuctionWithItsIncrementsAndInternetLotsWithTheCombinedGroup() throws Exception {
        FMAuctionDAO auction = FMAuctionDAO.retrieveAuction(c, "100");
        assertEquals(3, auction.getBidIncrements().size());
        assertEquals(50.0, ((FMBidIncrementAltDAO) auction.getBidIncrementsAlt().get(0)).getBidIncrement2(), 0.0);
        assertEquals(500, auction.getStartingInternetBidderNumber());

        // The final true leaves offline lot 6 out: five lots load here, while the same call with
        // false loads all six.
        FMLotDAO.retrieveLots(c, auction, false, true);
        assertEquals(5, auction.getLots().size());
        assertNull(auction.getLotByNumber("6"));
        FMLotDAO four = auction.getLotByNumber("4");
        assertEquals("Combined as One Lot", four.getTranslatedAuctionType());
        // The group list starts with lot 4 itself, followed by lot 5.
        assertEquals(Arrays.asList(four, auction.getLotByNumber("5")), four.getCombinedLots());
        // Each link is a String array whose element at index 1 holds the URL.
        assertEquals("http://localhost/lots/1/history.html", ((String[]) auction.getLotByNumber("1").toSerializable(new ImageOptions(), false, false).getLinks().get(0))[1]);

        FMLot lot = four.toSerializable(new ImageOptions(), true, true);
        assertEquals(100, lot.getAuctionId());
        assertEquals(1004.0, lot.getId(), 0.0);
        assertArrayEquals(new String[] { "4", "5" }, lot.getCombinedLotNumbers());
        // A lot outside any group yields null rather than an empty array.
        assertNull(auction.getLotByNumber("1").getCombinedLotsNumbers());
    }

    @Test
    public void keepsOfflineLotsApartWhenTheWholeInventoryIsRead() throws Exception {
        FMAuctionDAO auction = FMAuctionDAO.retrieveAuction(c, "100");
        FMLotDAO.retrieveLots(c, auction, false, false);
        assertEquals(6, auction.getLots().size());
        assertEquals(5, auction.getLotsToUpload().size());
        List offline = auction.getOfflineLots();
        assertEquals(1, offline.size());
        assertEquals("6", ((FMLotDAO) offline.get(0)).getLotNumber());
    }

    @Test
    public void aGroupMemberNotLoadedResolvesToNull() throws Exception {
        FMAuctionDAO auction = FMAuctionDAO.retrieveAuction(c, "100");
        auction.addLot(FMLotDAO.loadLot(c, auction, "4", false));
        // Only lot 4 was added, so the group is resolved from the lots present; lot 5 becomes a
        // null entry that keeps its position in the list.
        auction.processCombinedLots();
        assertEquals(Arrays.asList(auction.getLotByNumber("4"), null), auction.getLotByNumber("4").getCombinedLots());
        assertNull(FMLotDAO.loadLot(c, auction, "99", false));
    }

    @Test
    public void aMissingAuctionIsNullAndAnotherAuctionsInventoryIsUsedWhenNamed() throws Exception {
        assertNull(FMAuctionDAO.retrieveAuction(c, "12345"));
        // Auction 101 names 100 in InventoryDataAuctionID, so its lots come from auction 100 while
        // its registration data stays with 101.
        c.createStatement().executeUpdate("INSERT INTO Auction (Auction_ID, InventoryDataAuctionID) VALUES (101, 100)");
        FMAuctionDAO auction = FMAuctionDAO.retrieveAuction(c, "101");
        FMLotDAO.retrieveLots(c, auction, false, true);
        assertEquals(5, auction.getLots().size());
        assertEquals("101", auction.getRegistrationDataAuctionId());
    }

    @Test
    public void readsAbsenteeBidsOfALotInTheAuctionsTimeZone() throws Exception {
        FMAuctionDAO auction = FMAuctionDAO.retrieveAuction(c, "100");
        List bids = FMLeftBidDAO.retrieveLeftBids(c, auction, "1");
        assertEquals(1, bids.size());
        FMLeftBidDAO bid = (FMLeftBidDAO) bids.get(0);
        assertEquals("jsmith", bid.getUserId());
        assertEquals(2600.0, bid.getBidAmount(), 0.0);
        // 18:30 in Chicago (daylight time) is 23:30 UTC
        assertEquals(java.time.Instant.parse("2027-04-16T23:30:00Z"), bid.getBidPlacedDatetime(auction.getTimeZone()).toInstant());
        // The bid on lot 2 has no web user id and is identified only by its bidder number.
        FMLeftBidDAO floor = (FMLeftBidDAO) FMLeftBidDAO.retrieveLeftBids(c, auction, "2").get(0);
        assertNull(floor.getUserId());
        assertEquals("101", floor.getBidderNumber());
    }
}
