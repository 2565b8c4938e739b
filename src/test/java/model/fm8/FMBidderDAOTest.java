/*
 * Checks how FMBidderDAO reads bidders and their lot approvals, and how a Bidder from the web is
 * turned back into a database row. Each test builds its own database holding auction 9101, a
 * bidder-number range beginning at 5000, four 9101 bidders that differ in location, login and
 * number, one 9102 bidder sharing a user id, and three lot approvals. Web updates follow a fixed
 * order: wrap the Bidder in an FMBidderDAO with the auction id, compare it with isChanged, call
 * revalidate with the stored bidder, then save with getAttributeNames.
 */
package model.fm8;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import model.serializable.Bidder;
import model.serializable.BidderLotApproval;
import support.FileMakerStandIn;

public class FMBidderDAOTest {
    private FileMakerStandIn fm;
    private Connection c;
    private FMAuctionDAO auction;

    @Before
    public void start() throws Exception {
        fm = FileMakerStandIn.start();
        c = fm.connection();
        FMCapabilities.getInstance().initialize(c);
        c.createStatement().executeUpdate("INSERT INTO Auction (Auction_ID) VALUES (9101)");
        c.createStatement().executeUpdate("INSERT INTO Auction_BidderNumberRange (zk_AuctionID, Source, NumberBegin) VALUES (9101, 'Bidder Central', 5000)");
        c.createStatement().executeUpdate("INSERT INTO Bidders (\"zk.RecordSerial\", \"zk.AuctionID.t\", InternetBidderID, BidderLocation,"
            + " BidderNumber, Password, FirstName, LastName, Status, TaxExempt, Source) VALUES"
            + " (1, 9101, 'ann', 'Internet', 5001, 'pw', 'Ann', 'Lee', 'OK', 'Yes', 'Office'),"
            + " (2, 9101, 'bob', 'Internet', NULL, 'pw', 'Bob', 'Ray', 'OK', 'No', 'Office'),"
            + " (3, 9101, 'cat', 'Onsite', 12, 'pw', 'Cat', 'Ng', 'OK', 'No', 'Office'),"
            + " (4, 9101, NULL, 'Internet', 13, NULL, 'No', 'Login', 'OK', 'No', 'Office'),"
            + " (5, 9102, 'ann', 'Internet', 7, 'pw', 'Ann', 'Other', 'OK', 'No', 'Office')");
        c.createStatement().executeUpdate("INSERT INTO Cust_LotsApproved (\"zk.AuctionID.t\", \"zk.RecordSerial_Bidder\", LotNumber, Amount, BuyItNow)"
            + " VALUES (9101, 1, '3', 500, 0), (9101, 1, '4A', 0, 1), (9102, 5, '9', 100, 0)");
        auction = FMAuctionDAO.retrieveAuction(c, "9101");
    }

    @After
    public void stop() {
        fm.stop();
    }

    @Test
    public void retrievesOneInternetBidderWithItsLotApprovals() throws Exception {
        FMBidderDAO ann = FMBidderDAO.retrieveBidder(c, auction, "ann");
        assertEquals("Lee", ann.getLastName());
        // Only the two 9101 approvals count; the 9102 row for the same user id is excluded.
        assertEquals(2, ann.getLotApprovals().size());
        // This user id belongs to an Onsite bidder, and no bidder is returned for it.
        assertNull(FMBidderDAO.retrieveBidder(c, auction, "cat"));
    }

    @Test
    public void retrievesAllBiddersWithTheirLotApprovals() throws Exception {
        // With true, only the two Internet rows that have a user id come back; false widens this
        // to three rows, and passing a user id narrows it to one.
        FMBidderDAO.retrieveBidders(c, auction, true);
        assertEquals(2, auction.getBidders().size());
        // A bidder without approval rows keeps null, not an empty list.
        assertNull(auction.getBidder("bob").getLotApprovals());

        Bidder ann = auction.getBidder("ann").toSerializable();
        // The name joins first and last name with a space, and the starting number is the 5000
        // NumberBegin of the auction's range.
        assertEquals("Ann Lee", ann.getName());
        assertEquals("5001", ann.getBidderNumber());
        assertEquals("5000", ann.getStartingBidderNumber());
        List approvals = ann.getLotApprovals();
        assertEquals(2, approvals.size());
        BidderLotApproval lot3 = (BidderLotApproval) approvals.get(0);
        BidderLotApproval lot4A = (BidderLotApproval) approvals.get(1);
        assertEquals("3", lot3.getLotNumber());
        assertEquals(500.0, lot3.getAmount(), 0.0);
        assertFalse(lot3.isBuyItNow());
        assertEquals("4A", lot4A.getLotNumber());
        assertTrue(lot4A.isBuyItNow());

        // Clearing first makes each count reflect only the call that follows.
        auction.getBidders().clear();
        FMBidderDAO.retrieveBidders(c, auction, false);
        assertEquals(3, auction.getBidders().size());

        auction.getBidders().clear();
        FMBidderDAO.retrieveBidders(c, auction, "bob");
        assertEquals(1, auction.getBidders().size());
    }

    @Test
    public void webBidderUpdatesTheFileMakerBidderItChanges() throws Exception {
        FMBidderDAO old = FMBidderDAO.retrieveBidder(c, auction, "ann");
        Bidder web = new Bidder();
        // The upper-case id still reaches the stored lower-case bidder.
        web.setUserId("ANN");
        web.setPassword("new");
        web.setStatus("Not Approved");
        // The last word becomes the last name and the rest the first name, giving "Ann Marie" and
        // "Lee".
        web.setName("Ann Marie Lee");
        web.setCreditRequested(2500);
        web.setPaymentProfileId("safe-1");
        // Stored split into month "07" and year "27".
        web.setPaymentProfileExpires("07/27");
        FMBidderDAO dao = new FMBidderDAO(web, "9101");

        assertTrue(old.isChanged(dao));
        // revalidate carries stored values over the web copy: the status stays OK, and the number
        // 5001, tax exemption and Source are kept.
        dao.revalidate(old);
        dao.save(c, dao.getAttributeNames());

        FMBidderDAO saved = FMBidderDAO.retrieveBidder(c, auction, "ann");
        assertEquals("Ann Marie", saved.getFirstName());
        assertEquals("Lee", saved.getLastName());
        assertEquals("new", saved.getPassword());
        assertEquals("OK", saved.getStatus());
        assertEquals("5001", saved.getBidderNumber());
        assertTrue(saved.getTaxExempt());
        assertEquals("Office", saved.getString("Source"));
        assertEquals(2500.0, saved.getRequested(), 0.0);
        // Ordered by auction id, so the 9101 row comes first, and the 9102 row with the same user
        // id is checked to be untouched.
        ResultSet rs = c.createStatement().executeQuery("SELECT LastName, XCharge_SafeID, XCharge_ExpMonth, XCharge_ExpYear"
            + " FROM Bidders WHERE InternetBidderID = 'ann' ORDER BY \"zk.AuctionID.t\"");
        rs.next();
        assertEquals("safe-1", rs.getString(2));
        assertEquals("07", rs.getString(3));
        assertEquals("27", rs.getString(4));
        rs.next();
        assertEquals("Other", rs.getString(1));
    }

    @Test
    public void unchangedWebBidderIsNotChanged() throws Exception {
        FMBidderDAO old = FMBidderDAO.retrieveBidder(c, auction, "ann");
        Bidder web = new Bidder();
        web.setUserId("ann");
        web.setPassword("pw");
        // The status differs from the stored OK, yet isChanged reports no change; the id, password
        // and name all match.
        web.setStatus("Not Approved");
        web.setName("Ann Lee");
        assertFalse(old.isChanged(new FMBidderDAO(web, "9101")));
    }

    @Test
    public void onSiteSignUpIsSavedAsANewOnsiteBidderToApprove() throws Exception {
        Bidder web = new Bidder();
        web.setUserId("Dan");
        web.setPassword("pw");
        // "On Site" makes the new bidder Onsite with status Not Approved.
        web.setStatus("On Site");
        web.setName("Dan");
        web.setSellerId("0");
        FMBidderDAO dao = new FMBidderDAO(web, "9101");
        assertTrue(dao.isNew(c));
        dao.save(c, dao.getAttributeNames());

        ResultSet rs = c.createStatement().executeQuery("SELECT BidderLocation, Status, FirstName, LastName, Source, \"zk.SellerNumber.t\","
            + " \"zk.RecordSerial\" FROM Bidders WHERE InternetBidderID = 'dan'");
        // A one-word name becomes the last name with an empty first name; Source takes the range's
        // Source value, seller id "0" is stored as null, and a positive record serial is assigned.
        assertTrue(rs.next());
        assertEquals("Onsite", rs.getString(1));
        assertEquals("Not Approved", rs.getString(2));
        assertEquals("", rs.getString(3));
        assertEquals("Dan", rs.getString(4));
        assertEquals("Bidder Central", rs.getString(5));
        assertNull(rs.getString(6));
        assertTrue(rs.getDouble(7) > 0);
    }
}
