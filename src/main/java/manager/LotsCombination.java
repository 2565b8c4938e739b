package manager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lots sold together. A lot read from FileMaker first knows only the numbers it is combined
 * with; ManagerAuction fills in the lots when it forms the group. Lots and numbers are kept in
 * the auction's lot order.
 */
public class LotsCombination {
    private List<String> lotNumbers = new ArrayList<String>();
    private List<ManagerLot> lots = new ArrayList<ManagerLot>();

    public LotsCombination(List lotNumbers) {
        this.lotNumbers.addAll(lotNumbers);
    }

    void setLots(List<ManagerLot> lots) {
        this.lots = new ArrayList<ManagerLot>(lots);
        lotNumbers.clear();
        for (ManagerLot lot : lots) {
            lotNumbers.add(lot.getNumber());
        }
    }

    public List<ManagerLot> getLots() {
        return lots;
    }

    public List<String> getLotNumbers() {
        return lotNumbers;
    }

    /**
     * The first count lot numbers, e.g. 2 of 5,6,7 gives 5,6.
     */
    public List<String> getLotNumbers(int count) {
        return new ArrayList<String>(lotNumbers.subList(0, Math.min(count, lotNumbers.size())));
    }

    public String getFormattedDisplayLotNumbers() {
        List<String> numbers = new ArrayList<String>();
        for (ManagerLot lot : lots) {
            numbers.add(lot.getDisplayLotNumber());
        }
        return String.join(", ", numbers);
    }

    public String getFormattedLotNumbers(String separator) {
        return String.join(separator, lotNumbers);
    }

    public String getFormattedControlNumbers(String separator) {
        List<String> numbers = new ArrayList<String>();
        for (ManagerLot lot : lots) {
            numbers.add(lot.getControlNumber() != null ? lot.getControlNumber() : "");
        }
        return String.join(separator, numbers);
    }

    public boolean contains(ManagerLot lot) {
        return lot != null && lotNumbers.contains(lot.getNumber());
    }

    /**
     * The lot numbers of this combination that are not in the other one.
     */
    public List<String> minus(LotsCombination other) {
        List<String> numbers = new ArrayList<String>(lotNumbers);
        numbers.removeAll(other.lotNumbers);
        return numbers;
    }

    /**
     * Copies the bidding state of the given lot to every other lot of the combination.
     */
    public void propagate(ManagerLot lot) {
        for (Iterator<ManagerLot> i = lots.iterator(); i.hasNext();) {
            ManagerLot other = i.next();
            if (other != lot) {
                other.copyAuctionData(lot);
            }
        }
    }
}
