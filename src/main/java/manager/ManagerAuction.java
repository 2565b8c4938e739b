package manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/**
 * The live auction: its lots in catalogue order, the current lot, bid increments, back prices and
 * the bidders. The adapter and the window observe it; every change is announced with a
 * ChangeEvent saying what changed.
 */
public class ManagerAuction extends Observable {
    private static final LotNumberComparator NUMBER_COMPARATOR = new LotNumberComparator();

    private String auctionId;
    private String dataAuctionId;
    private String timeZone;
    private boolean autoCutOff;
    private boolean useControlNumbers;
    private boolean salesAsPending;
    private boolean executeAbsBidsInAM;

    private List<ManagerLot> lots = new ArrayList<ManagerLot>();
    private ManagerLot currentLot = null;
    /** Where the current lot stands in the list; kept for moving on when it has been deleted. */
    private int currentIndex = -1;

    private double[] bidIncrements = new double[0];
    private List<double[]> alternatingBidIncrements = new ArrayList<double[]>();
    private Set<Double> backPrices = new TreeSet<Double>();

    private Map<String, ManagerBidder> bidders = new HashMap<String, ManagerBidder>();
    private Map<String, Set<String>> connectedBidders = new LinkedHashMap<String, Set<String>>();
    private Set<String> disabledBidders = new HashSet<String>();
    private int interestedBiddersCount = 0;
    private Random random = new Random();

    /**
     * The name, currency and all-bids-at-max flag are given by both callers but play no part in
     * running the sale here.
     */
    public ManagerAuction(String auctionId, String dataAuctionId, String name, String currency, String timeZone,
            boolean autoCutOff, boolean useControlNumbers, boolean salesAsPending, boolean allBidsAtMax,
            boolean executeAbsBidsInAM) {
        this.auctionId = auctionId;
        this.dataAuctionId = dataAuctionId;
        this.timeZone = timeZone;
        this.autoCutOff = autoCutOff;
        this.useControlNumbers = useControlNumbers;
        this.salesAsPending = salesAsPending;
        this.executeAbsBidsInAM = executeAbsBidsInAM;
    }

    /**
     * What changed on a lot, as ManagerLot.changed(what) names it; the flags tell the adapter
     * which values to send on. They are set only for the current lot, whose values the adapter
     * reads.
     */
    public static class ChangeEvent {
        private String what;
        private boolean current;

        public ChangeEvent(String what, boolean current) {
            this.what = what;
            this.current = current;
        }

        private boolean is(String... names) {
            return current && what != null && Arrays.asList(names).contains(what);
        }

        public boolean isIncrementChanged() {
            return is("increment", "currentBidAndIncrement", "newBidAndIncrement", "newBidLoweredAndIncrement");
        }

        public boolean isCurrentBidChanged() {
            return is("currentBid", "currentBidAndIncrement");
        }

        /**
         * The asking bid: set by the operator, or reset when the lot becomes current.
         */
        public boolean isNewBidChanged() {
            return is("newBid", "newBidLowered", "newBidAndIncrement", "newBidLoweredAndIncrement", "info");
        }

        public boolean isCurrentRemoteHighBidChanged() {
            return is("currentRemoteHighBid");
        }

        public boolean isBackPriceChanged() {
            return is("backPrice");
        }

        public String toString() {
            return "ChangeEvent[" + what + (current ? ", current lot]" : "]");
        }
    }

    void changed(ManagerLot lot, String what) {
        setChanged();
        notifyObservers(new ChangeEvent(what, lot != null && lot == currentLot));
    }

    public String getAuctionId() {
        return auctionId;
    }

    /**
     * The auction whose inventory data the sales belong to; the auction itself when none is set.
     */
    public String getDataAuctionId() {
        return dataAuctionId != null ? dataAuctionId : auctionId;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public boolean isAutoCutOff() {
        return autoCutOff;
    }

    public boolean useControlNumberAsLotNumber() {
        return useControlNumbers;
    }

    public boolean isSalesAsPending() {
        return salesAsPending;
    }

    public boolean isExecuteAbsBidsInAM() {
        return executeAbsBidsInAM;
    }

    // ---- lots

    /**
     * Adds a lot not yet in the list; sortLots() puts it in its place.
     */
    public synchronized void addManagerLot(ManagerLot lot) {
        if (!lots.contains(lot)) {
            lots.add(lot);
        }
        changed(lot, "lots");
    }

    public synchronized ManagerLot deleteManagerLot(String lotNumber) {
        ManagerLot lot = getLot(lotNumber);
        if (lot != null) {
            lots.remove(lot);
            changed(lot, "lots");
        }
        return lot;
    }

    /**
     * Catalogue order of the numbers shown to the operator (control numbers when the auction
     * uses them), by LotNumberComparator.
     */
    public synchronized void sortLots() {
        Collections.sort(lots, new Comparator<ManagerLot>() {
            public int compare(ManagerLot a, ManagerLot b) {
                int result = NUMBER_COMPARATOR.compare(a.getDisplayLotNumber(), b.getDisplayLotNumber());
                return result != 0 ? result : NUMBER_COMPARATOR.compare(a.getNumber(), b.getNumber());
            }
        });
        if (currentLot != null && lots.contains(currentLot)) {
            currentIndex = lots.indexOf(currentLot);
        }
        changed(null, "lots");
    }

    public synchronized ManagerLot getLot(String lotNumber) {
        if (lotNumber == null) {
            return null;
        }
        for (ManagerLot lot : lots) {
            if (lotNumber.equals(lot.getNumber())) {
                return lot;
            }
        }
        return null;
    }

    /**
     * The lots with the given numbers, in the order given; unknown numbers are left out.
     */
    public synchronized List<ManagerLot> getLots(List lotNumbers) {
        List<ManagerLot> found = new ArrayList<ManagerLot>();
        for (Object number : lotNumbers) {
            ManagerLot lot = getLot((String) number);
            if (lot != null) {
                found.add(lot);
            }
        }
        return found;
    }

    public synchronized ManagerLot getLotBySerialNumber(double serialNumber) {
        for (ManagerLot lot : lots) {
            if (lot.getSerialNumber() == serialNumber) {
                return lot;
            }
        }
        return null;
    }

    /**
     * The number of the lot shown to the operator under the given number (its control number
     * when the auction uses them); null when there is none. Leading zeros do not count.
     */
    public synchronized String getLotNumberByDisplayLotNumber(String displayLotNumber) {
        if (displayLotNumber == null) {
            return null;
        }
        String number = displayLotNumber.trim().replaceFirst("^0+(?!$)", "");
        for (ManagerLot lot : lots) {
            if (number.equals(lot.getDisplayLotNumber())) {
                return lot.getNumber();
            }
        }
        return null;
    }

    /**
     * The numbers of the lots whose display numbers the list holds, in catalogue order.
     */
    public synchronized List<String> getLotNumbersByDisplayLotNumbers(LotNumbersSetList displayLotNumbers) {
        List<String> numbers = new ArrayList<String>();
        for (ManagerLot lot : lots) {
            if (displayLotNumbers.contains(lot.getDisplayLotNumber())) {
                numbers.add(lot.getNumber());
            }
        }
        return numbers;
    }

    // ---- the current lot

    public synchronized ManagerLot currentLot() {
        return currentLot;
    }

    public synchronized boolean hasCurrentLot() {
        return currentLot != null;
    }

    public synchronized boolean isCurrent(ManagerLot lot) {
        return lot != null && lot == currentLot;
    }

    public synchronized boolean setCurrentLot(String lotNumber) {
        ManagerLot lot = getLot(lotNumber);
        if (lot == null) {
            return false;
        }
        setCurrent(lot);
        return true;
    }

    private void setCurrent(ManagerLot lot) {
        currentLot = lot;
        currentIndex = lots.indexOf(lot);
        changed(lot, "currentLot");
    }

    /**
     * Moves to the lot after the current one, past the other lots of the current combination;
     * the first lot when there is no current lot yet. False at the end of the list.
     */
    public synchronized boolean nextLot() {
        int index;
        if (currentLot == null) {
            index = 0;
        } else if (lots.contains(currentLot)) {
            index = lots.indexOf(currentLot) + 1;
        } else {
            // the current lot was deleted: the lot that took its place comes next
            index = currentIndex;
        }
        while (index < lots.size() && inCurrentCombination(lots.get(index))) {
            index++;
        }
        if (index < 0 || index >= lots.size()) {
            return false;
        }
        setCurrent(lots.get(index));
        return true;
    }

    /**
     * Moves to the lot before the current one, past the other lots of the current combination;
     * a lot of another combination is entered at that combination's first lot. False at the
     * start of the list.
     */
    public synchronized boolean previousLot() {
        int index = (currentLot != null && lots.contains(currentLot)) ? lots.indexOf(currentLot) - 1 : currentIndex - 1;
        while (index >= 0 && inCurrentCombination(lots.get(index))) {
            index--;
        }
        if (index < 0 || index >= lots.size()) {
            return false;
        }
        ManagerLot lot = lots.get(index);
        if (lot.isCombined() && lot.getCombination() != null && !lot.getCombination().getLots().isEmpty()) {
            lot = lot.getCombination().getLots().get(0);
        }
        setCurrent(lot);
        return true;
    }

    private boolean inCurrentCombination(ManagerLot lot) {
        return currentLot != null && currentLot.isCombined() && currentLot.getCombination() != null
                && currentLot.getCombination().contains(lot);
    }

    // ---- combinations

    /**
     * Forms the combinations of the lots read as combined: by the numbers each lot is combined
     * with, or else by the combined id they share.
     */
    public synchronized void processCombinedLots() {
        Set<ManagerLot> done = new HashSet<ManagerLot>();
        for (ManagerLot lot : new ArrayList<ManagerLot>(lots)) {
            if (!lot.isCombined() || done.contains(lot)) {
                continue;
            }
            List<String> numbers = new ArrayList<String>();
            if (lot.getCombination() != null && !lot.getCombination().getLotNumbers().isEmpty()) {
                numbers.addAll(lot.getCombination().getLotNumbers());
            } else if (lot.getCombinedId() != null) {
                for (ManagerLot other : lots) {
                    if (other.isCombined() && lot.getCombinedId().equals(other.getCombinedId())) {
                        numbers.add(other.getNumber());
                    }
                }
            }
            done.addAll(combineLots(numbers, null));
        }
    }

    /**
     * Combines the lots with the given numbers as the given type; a null type keeps the type of
     * the first of them that is combined. The lots left behind in a combination the lots are
     * taken from stay combined among themselves, as when a buyer of a Combined as Choice group
     * takes some of its lots and bidding goes on for the rest. Returns every lot whose
     * combination changed.
     */
    public synchronized List<ManagerLot> combineLots(List lotNumbers, String type) {
        List<ManagerLot> combined = getLots(lotNumbers);
        List<ManagerLot> changedLots = new ArrayList<ManagerLot>();
        if (combined.isEmpty()) {
            return changedLots;
        }
        Collections.sort(combined, new Comparator<ManagerLot>() {
            public int compare(ManagerLot a, ManagerLot b) {
                return lots.indexOf(a) - lots.indexOf(b);
            }
        });
        for (int i = 0; type == null && i < combined.size(); i++) {
            if (combined.get(i).isCombined()) {
                type = combined.get(i).getType();
            }
        }
        List<LotsCombination> previous = new ArrayList<LotsCombination>();
        for (ManagerLot lot : combined) {
            if (lot.isCombined() && lot.getCombination() != null && !previous.contains(lot.getCombination())) {
                previous.add(lot.getCombination());
            }
        }
        for (LotsCombination c : previous) {
            List<ManagerLot> rest = new ArrayList<ManagerLot>(c.getLots());
            rest.removeAll(combined);
            if (!rest.isEmpty()) {
                LotsCombination restCombination = new LotsCombination(new ArrayList());
                restCombination.setLots(rest);
                for (ManagerLot lot : rest) {
                    lot.setCombination(restCombination);
                }
                changedLots.addAll(rest);
            }
        }
        LotsCombination combination = new LotsCombination(new ArrayList());
        combination.setLots(combined);
        for (ManagerLot lot : combined) {
            lot.setCombination(combination);
            if (!type.equals(lot.getType())) {
                lot.setType(type);
            }
        }
        changedLots.addAll(combined);
        return changedLots;
    }

    public synchronized List<ManagerLot> combineLotsByDisplayNumber(LotNumbersSetList displayLotNumbers, String type) {
        return combineLots(getLotNumbersByDisplayLotNumbers(displayLotNumbers), type);
    }

    /**
     * The lots go back to the types they had before being combined.
     */
    public synchronized void uncombineLots(List lotsToUncombine) {
        for (Object o : new ArrayList(lotsToUncombine)) {
            ManagerLot lot = (ManagerLot) o;
            lot.restoreLastNonCombinedType();
            lot.setCombination(null);
        }
    }

    // ---- increments and back prices

    public synchronized double[] getBidIncrements() {
        return bidIncrements;
    }

    /**
     * The increments to choose from, in ascending order.
     */
    public synchronized void setBidIncrements(double[] increments) {
        bidIncrements = increments.clone();
        Arrays.sort(bidIncrements);
        changed(null, "bidIncrements");
    }

    /**
     * Adds an increment a lot uses to the list, keeping it sorted. Zero is no increment.
     */
    public synchronized void addBidIncrement(double increment) {
        if (increment <= 0.0) {
            return;
        }
        for (double i : bidIncrements) {
            if (i == increment) {
                return;
            }
        }
        double[] increments = Arrays.copyOf(bidIncrements, bidIncrements.length + 1);
        increments[bidIncrements.length] = increment;
        Arrays.sort(increments);
        bidIncrements = increments;
        changed(null, "bidIncrements");
    }

    /**
     * A pair of increments that bidding alternates between; a pair not in use is left out.
     */
    public synchronized void setAlternatingBidIncrement(double increment1, double increment2, boolean use) {
        if (use) {
            alternatingBidIncrements.add(new double[] {increment1, increment2});
        }
    }

    /**
     * The partner of the increment in an alternating pair, 0.0 when it has none.
     */
    public synchronized double getOtherAlternatingBidIncrement(double increment) {
        for (double[] pair : alternatingBidIncrements) {
            if (pair[0] == increment) {
                return pair[1];
            }
            if (pair[1] == increment) {
                return pair[0];
            }
        }
        return 0.0;
    }

    public synchronized void addBackPrice(double backPrice) {
        backPrices.add(backPrice);
    }

    // ---- absentee bids

    /**
     * Clears the absentee bids of the lot and of the other lots of its combination.
     */
    public synchronized void clearLeftBids(ManagerLot lot) {
        if (lot.isCombined() && lot.getCombination() != null) {
            for (ManagerLot other : lot.getCombination().getLots()) {
                if (other != lot) {
                    other.clearLeftBids();
                }
            }
        }
        lot.clearLeftBids();
    }

    // ---- bidders

    public synchronized ManagerBidder getManagerBidder(String uniqueId) {
        return bidders.get(uniqueId);
    }

    /**
     * A bidder may be connected from several web sessions at once.
     */
    public synchronized void addConnectedBidder(ManagerBidder bidder, String webSessionId) {
        bidders.put(bidder.getUniqueId(), bidder);
        Set<String> sessions = connectedBidders.get(bidder.getUniqueId());
        if (sessions == null) {
            sessions = new HashSet<String>();
            connectedBidders.put(bidder.getUniqueId(), sessions);
        }
        sessions.add(webSessionId);
        changed(null, "bidders");
    }

    /**
     * The bidder stays connected while another of its sessions is.
     */
    public synchronized void removeConnectedBidder(ManagerBidder bidder, String webSessionId) {
        Set<String> sessions = connectedBidders.get(bidder.getUniqueId());
        if (sessions != null) {
            sessions.remove(webSessionId);
            if (sessions.isEmpty()) {
                connectedBidders.remove(bidder.getUniqueId());
            }
        }
        changed(null, "bidders");
    }

    public synchronized List<ManagerBidder> getConnectedBidders() {
        List<ManagerBidder> connected = new ArrayList<ManagerBidder>();
        for (String id : connectedBidders.keySet()) {
            connected.add(bidders.get(id));
        }
        return connected;
    }

    public synchronized void updateBidder(ManagerBidder bidder) {
        bidders.put(bidder.getUniqueId(), bidder);
        changed(null, "bidders");
    }

    public synchronized void changeBidderStatus(ManagerBidder bidder, boolean enable) {
        if (enable) {
            disabledBidders.remove(bidder.getUniqueId());
        } else {
            disabledBidders.add(bidder.getUniqueId());
        }
        changed(null, "bidders");
    }

    public synchronized boolean isBidderEnabled(ManagerBidder bidder) {
        return !disabledBidders.contains(bidder.getUniqueId());
    }

    /**
     * A bidder on one of the house's nine telephones, bidding through the floor; never the
     * current high bidder, so a phone bid always shows as a new bidder.
     */
    public synchronized ManagerBidder randomPhoneBidder(ManagerBidder highBidder) {
        ManagerBidder bidder;
        do {
            bidder = ManagerBidder.phone("Phone " + (1 + random.nextInt(9)));
        } while (bidder.equals(highBidder));
        return bidder;
    }

    public synchronized int getInterestedBiddersCount() {
        return interestedBiddersCount;
    }

    public synchronized void setInterestedBiddersCount(int count) {
        interestedBiddersCount = count;
        changed(null, "interestedBidders");
    }

    /**
     * Ends the auction: no more observers, lots or bidders.
     */
    public synchronized void destroy() {
        deleteObservers();
        lots.clear();
        currentLot = null;
        currentIndex = -1;
        bidders.clear();
        connectedBidders.clear();
        disabledBidders.clear();
    }
}
