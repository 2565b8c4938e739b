/*
 * Exercises ManagerAuction and ManagerLot in memory, with no database, server or window. Each test
 * builds an auction, adds lots through lot, and calls sortLots before walking with nextLot and
 * previousLot, since the walk follows the sorted order. Combination tests check that lots of one
 * combination share one LotsCombination object and that the walk passes over all but its first
 * lot. Bid tests feed setCurrentBid and read back getNewBid to trace increments and rollbacks.
 * Observer tests read the ChangeEvent passed with each change.
 */
package manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.Test;

public class ManagerAuctionTest {

    private static ManagerAuction auction(boolean useControlNumbers) {
        // The seventh argument switches control numbers on; the other flags are false.
        return new ManagerAuction("A1", null, "Sale", "USD", "US/Central", false, useControlNumbers, false, false, false);
    }

    private static ManagerLot lot(ManagerAuction auction, String number, String control, String type, List combinedWith,
            String combinedId) {
        // Every lot is built from the same fixed figures; only number, control number, type,
        // combined id and combined-with list vary, and the lot is added to the auction at once.
        ManagerLot lot = new ManagerLot(auction, 0.0, number, control, null, null, "Lot " + number, 1, 100.0, 0.0, 0.0,
                0.0, 50.0, type, combinedId, combinedWith, 0.0, 0.0, 0.0, false, false, 0.0, false, null, false, false);
        auction.addManagerLot(lot);
        return lot;
    }

    private static List<String> numbers(List<ManagerLot> lots) {
        List<String> numbers = new ArrayList<String>();
        for (ManagerLot lot : lots) {
            numbers.add(lot.getNumber());
        }
        return numbers;
    }

    /**
     * The lot numbers met moving through the auction from its first lot.
     */
    private static List<String> walk(ManagerAuction auction) {
        List<String> numbers = new ArrayList<String>();
        // A new auction has no current lot, so the first nextLot lands on the first lot, and the
        // loop ends when nextLot returns false after the last.
        while (auction.nextLot()) {
            numbers.add(auction.currentLot().getNumber());
        }
        return numbers;
    }

    private static ManagerAuction auctionOf(String... numbers) {
        ManagerAuction auction = auction(false);
        for (String number : numbers) {
            lot(auction, number, null, "One Lot", null, null);
        }
        auction.sortLots();
        return auction;
    }

    @Test
    public void lotsAreSortedAndWalkedInCatalogueOrder() {
        ManagerAuction auction = auctionOf("10", "2", "10A", "1");
        // Digit runs compare by value, so 2 precedes 10 and 10A follows 10.
        assertEquals(Arrays.asList("1", "2", "10", "10A"), walk(auction));
        assertTrue(auction.setCurrentLot("1"));
        assertFalse(auction.previousLot());
        assertTrue(auction.setCurrentLot("10A"));
        assertTrue(auction.previousLot());
        assertEquals("10", auction.currentLot().getNumber());
        assertFalse(auction.setCurrentLot("99"));

        ManagerLot current = auction.currentLot();
        // The deleted lot stays current, and nextLot goes on from its old place to 10A.
        auction.deleteManagerLot("10");
        assertTrue(auction.isCurrent(current));
        assertTrue(auction.nextLot());
        assertEquals("10A", auction.currentLot().getNumber());
    }

    @Test
    public void controlNumbersAreShownFoundAndSortedWhenTheAuctionUsesThem() {
        ManagerAuction auction = auction(true);
        lot(auction, "1", "0300", "One Lot", null, null);
        lot(auction, "2", "100", "One Lot", null, null);
        lot(auction, "3", " ", "One Lot", null, null);
        auction.sortLots();
        // Lot 3's blank control number falls back to its lot number 3, so the order by shown
        // number is 3, 100, then 0300 as 300.
        assertEquals(Arrays.asList("3", "2", "1"), walk(auction));
        assertEquals("300", auction.getLot("1").getDisplayLotNumber());
        assertEquals("1", auction.getLotNumberByDisplayLotNumber("300"));
        assertEquals("3", auction.getLotNumberByDisplayLotNumber("3"));
        // Lot 1 is shown as 300, so looking up 1 finds nothing.
        assertNull(auction.getLotNumberByDisplayLotNumber("1"));
        // The range 100-300 matches the shown numbers 100 and 300, giving lots 2 and 1 in walk
        // order; lot 3, shown as 3, is outside.
        assertEquals(Arrays.asList("2", "1"), auction.getLotNumbersByDisplayLotNumbers(new LotNumbersSetList("100-300")));
    }

    @Test
    public void combineAndUncombineByDisplayNumbers() {
        ManagerAuction auction = auctionOf("1", "2", "3", "4");
        // Lot 3 gets its own type so that uncombining can be seen to restore it.
        auction.getLot("3").setType("Quantity x Price");
        auction.setCurrentLot("1");
        List<ManagerLot> changed = auction.combineLotsByDisplayNumber(new LotNumbersSetList("2-3"), "Combined as Choice");
        assertEquals(Arrays.asList("2", "3"), numbers(changed));
        LotsCombination c = auction.getLot("2").getCombination();
        assertSame(c, auction.getLot("3").getCombination());
        assertEquals("Combined as Choice", auction.getLot("3").getType());
        assertEquals("2, 3", c.getFormattedDisplayLotNumbers());
        assertTrue(c.contains(auction.getLot("3")) && !c.contains(auction.getLot("4")));

        assertTrue(auction.nextLot());
        assertTrue(auction.nextLot());
        // From 1, the first nextLot goes to 2 and the second passes over 3, which shares 2's
        // combination, to 4.
        assertEquals("the other lots of the combination are passed over", "4", auction.currentLot().getNumber());
        assertTrue(auction.previousLot());
        // previousLot from 4 lands on the combination's first lot 2, not on 3.
        assertEquals("2", auction.currentLot().getNumber());

        auction.uncombineLots(c.getLots());
        assertEquals("One Lot", auction.getLot("2").getType());
        assertEquals("Quantity x Price", auction.getLot("3").getType());
        assertNull(auction.getLot("3").getCombination());
    }

    @Test
    public void partOfACombinationIsTakenOutAndPutBack() {
        ManagerAuction auction = auctionOf("1", "2", "3", "4", "5");
        auction.combineLots(Arrays.asList("4", "1", "2", "3"), "Combined as Choice");
        LotsCombination original = auction.getLot("1").getCombination();
        // The numbers were given as 4, 1, 2, 3 but the combination lists them sorted.
        assertEquals(Arrays.asList("1", "2", "3", "4"), original.getLotNumbers());
        assertEquals(Arrays.asList("1", "2"), original.getLotNumbers(2));

        // Combining 2 and 3 with a null type takes them out of their combination; the changed list
        // gives the remaining lots 1 and 4 first, then 2 and 3, and 1 keeps the choice type.
        List<ManagerLot> changed = auction.combineLots(Arrays.asList("2", "3"), null);
        assertEquals(Arrays.asList("1", "4", "2", "3"), numbers(changed));
        assertEquals(Arrays.asList("1", "4"), auction.getLot("4").getCombination().getLotNumbers());
        assertEquals("Combined as Choice", auction.getLot("1").getType());
        // minus gives the original's numbers not in the new combination: [1, 2, 3, 4] without [2,
        // 3] is [1, 4].
        assertEquals(Arrays.asList("1", "4"), original.minus(auction.getLot("2").getCombination()));
        // The original combination object still lists all four lots after the split.
        assertEquals("1,2,3,4", original.getFormattedLotNumbers(","));

        // Combining the original four numbers again with a null type joins them back into one
        // combination; lot 5 is left alone.
        auction.combineLots(original.getLotNumbers(), null);
        assertEquals(Arrays.asList("1", "2", "3", "4"), auction.getLot("4").getCombination().getLotNumbers());
        assertEquals("One Lot", auction.getLot("5").getType());
    }

    @Test
    public void combinedLotsAreGroupedByTheirNumbersOrTheirCombinedId() {
        ManagerAuction auction = auction(false);
        lot(auction, "1", null, "Combined as One Lot", Arrays.asList("1", "2"), null);
        lot(auction, "2", null, "Combined as One Lot", Arrays.asList("1", "2"), null);
        lot(auction, "7", null, "Combined as Choice", null, "c9");
        lot(auction, "5", null, "Combined as Choice", null, "c9");
        lot(auction, "6", null, "One Lot", null, null);
        auction.sortLots();
        // Lots 1 and 2 are grouped by their shared combined-with list, and 5 and 7 by the shared
        // combined id; 7 was added before 5, yet the group reads [5, 7].
        auction.processCombinedLots();
        assertEquals(Arrays.asList("1", "2"), auction.getLot("2").getCombination().getLotNumbers());
        assertEquals(Arrays.asList("5", "7"), auction.getLot("7").getCombination().getLotNumbers());
        assertNull(auction.getLot("6").getCombination());
    }

    @Test
    public void bidIncrementsAreSortedAndAlternatingPairsTakeTurns() {
        ManagerAuction auction = auction(false);
        auction.setBidIncrements(new double[] {100.0, 10.0});
        auction.addBidIncrement(25.0);
        auction.addBidIncrement(10.0);
        // The increments come back sorted, and adding 10 a second time adds no duplicate.
        assertTrue(Arrays.equals(new double[] {10.0, 25.0, 100.0}, auction.getBidIncrements()));

        auction.setAlternatingBidIncrement(50.0, 100.0, true);
        auction.setAlternatingBidIncrement(5.0, 10.0, false);
        assertEquals(100.0, auction.getOtherAlternatingBidIncrement(50.0), 0.0);
        assertEquals(50.0, auction.getOtherAlternatingBidIncrement(100.0), 0.0);
        // The pair set with true answers each value with the other; the pair set with false gives
        // 0.0.
        assertEquals(0.0, auction.getOtherAlternatingBidIncrement(5.0), 0.0);

        ManagerLot lot = lot(auction, "1", null, "One Lot", null, null);
        // 50 from the pair set with true now appears among the increments, while 5 from the pair
        // set with false does not.
        assertTrue(Arrays.equals(new double[] {10.0, 25.0, 50.0, 100.0}, auction.getBidIncrements()));
        lot.setCurrentBid(1000.0, 0.0, ManagerBidder.FLOOR);
        assertEquals(1100.0, lot.getNewBid(), 0.0);
        lot.setCurrentBid(1100.0, 0.0, ManagerBidder.FLOOR);
        // From 1000 the next bid is 1000 + 100 = 1100, and from 1100 it is 1100 + 50 = 1150, the
        // pair 50 and 100 taking turns.
        assertEquals(1150.0, lot.getNewBid(), 0.0);
        lot.rollbackCurrentBid();
        assertEquals(1000.0, lot.getCurrentBid(), 0.0);
        // The rollback restores both the earlier bid 1000 and the next bid 1100 that went with it.
        assertEquals(1100.0, lot.getNewBid(), 0.0);
        lot.rollbackCurrentBid();
        assertEquals("the start bid is asked again", 100.0, lot.getNewBid(), 0.0);
    }

    @Test
    public void rollingBackTheOnlyBidAsksTheStartBidAgain() {
        ManagerLot lot = auctionOf("1").getLot("1");
        lot.setCurrentBid(100.0, 0.0, ManagerBidder.FLOOR);
        lot.rollbackCurrentBid();
        assertNull(lot.getHighBidder());
        assertEquals(100.0, lot.getNewBid(), 0.0);
    }

    @Test
    public void aBidWithABidderIsNotLowerThanOneWithout() {
        ManagerLot lot = auctionOf("1").getLot("1");
        // A floor bid of 100 is not lower than 200 with no bidder, while 200 with no bidder counts
        // as lower or equal to a floor bid of 100.
        assertFalse(lot.isBidLower(100.0, ManagerBidder.FLOOR, 200.0, null));
        assertFalse(lot.isBidLowerOrEqual(100.0, ManagerBidder.FLOOR, 200.0, null));
        assertTrue(lot.isBidLowerOrEqual(200.0, null, 100.0, ManagerBidder.FLOOR));
    }

    @Test
    public void changesOfTheCurrentLotAreFlaggedForTheAdapter() {
        ManagerAuction auction = auctionOf("1", "2");
        final List<ManagerAuction.ChangeEvent> events = new ArrayList<ManagerAuction.ChangeEvent>();
        auction.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                events.add((ManagerAuction.ChangeEvent) arg);
            }
        });
        auction.setCurrentLot("1");
        auction.getLot("2").setCurrentBid(500.0, 0.0, ManagerBidder.FLOOR);
        // A bid on lot 2, which is not current, sends an event without the current-bid flag.
        assertFalse(events.get(events.size() - 1).isCurrentBidChanged());

        ManagerLot lot = auction.currentLot();
        lot.setCurrentBid(500.0, 0.0, ManagerBidder.FLOOR);
        ManagerAuction.ChangeEvent e = events.get(events.size() - 1);
        // Each change sets only its own flag, so the setters below can be told apart by which
        // flags are on.
        assertTrue(e.isCurrentBidChanged() && !e.isIncrementChanged() && !e.isNewBidChanged());
        lot.setNewBidAndIncrement(600.0, 100.0);
        e = events.get(events.size() - 1);
        assertTrue(e.isNewBidChanged() && e.isIncrementChanged() && !e.isCurrentBidChanged());
        lot.setBackPrice(20.0);
        assertTrue(events.get(events.size() - 1).isBackPriceChanged());
        lot.setCurrentRemoteHighBid(ManagerBidder.FLOOR, 600.0, 700.0);
        assertTrue(events.get(events.size() - 1).isCurrentRemoteHighBidChanged());
    }

    @Test
    public void biddersConnectByWebSessionAndCanBeDisabled() {
        ManagerAuction auction = auction(false);
        ManagerBidder bidder = new ManagerBidder("jsmith");
        auction.addConnectedBidder(bidder, "s1");
        auction.addConnectedBidder(bidder, "s2");
        auction.removeConnectedBidder(bidder, "s1");
        assertEquals(Arrays.asList(bidder), auction.getConnectedBidders());
        auction.removeConnectedBidder(bidder, "s2");
        // One bidder connected through two web sessions stays listed until both sessions are
        // removed.
        assertTrue(auction.getConnectedBidders().isEmpty());
        // After the last session is removed the bidder can still be found by name.
        assertSame(bidder, auction.getManagerBidder("jsmith"));

        auction.changeBidderStatus(bidder, false);
        // A separate ManagerBidder with the same username reads as disabled, so the status does
        // not belong to the object that was changed.
        assertFalse(auction.isBidderEnabled(new ManagerBidder("jsmith")));
        auction.changeBidderStatus(bidder, true);
        assertTrue(auction.isBidderEnabled(bidder));

        ManagerBidder phone = auction.randomPhoneBidder(null);
        assertTrue(phone.isFloor());
        // The pick is random, so it is repeated 30 times to check that it never returns the bidder
        // passed in.
        for (int i = 0; i < 30; i++) {
            assertFalse(phone.equals(auction.randomPhoneBidder(phone)));
        }
    }

    @Test
    public void clearingAbsenteeBidsClearsTheWholeCombination() {
        ManagerAuction auction = auctionOf("1", "2");
        auction.combineLots(Arrays.asList("1", "2"), "Combined as Choice");
        for (String number : new String[] {"1", "2"}) {
            auction.getLot(number).addLeftBid(new ManagerLot.Bid(new ManagerBidder("b" + number), 100.0, 100.0, 1,
                    "One Lot", null, number, false, 0.0), false);
        }
        // Asked on lot 1, the bids for bidding include lot 2's as well, since both lots share one
        // combination.
        assertEquals(2, auction.getLot("1").getAllLeftBidsForBidding().size());
        auction.clearLeftBids(auction.getLot("1"));
        assertTrue(auction.getLot("2").getLeftBids().isEmpty());
        assertTrue(auction.getLot("1").isLeftBidsCleared());
    }
}
