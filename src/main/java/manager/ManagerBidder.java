package manager;

import model.serializable.LiveBidder;

/**
 * A bidder in the live auction: an internet bidder known by its unique id (the username), or a
 * floor bidder. FLOOR is the floor without a bidder number; floor(number) is a floor bidder whose
 * number is known. Two bidders are the same when their unique ids are.
 */
public class ManagerBidder {
    public static final ManagerBidder FLOOR = floor(null);

    private String uniqueId;
    private boolean floorBidder;
    private String label = "Floor";
    private String username;
    private String bidderNumber;
    private String city;
    private String state;
    private String country;
    private String sellerNumber;
    private double creditAvailable;

    public ManagerBidder(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public static ManagerBidder floor(String bidderNumber) {
        ManagerBidder bidder = new ManagerBidder(bidderNumber != null ? "FLOOR-" + bidderNumber : "FLOOR");
        bidder.floorBidder = true;
        bidder.bidderNumber = bidderNumber;
        return bidder;
    }

    /**
     * A bidder on the telephone, bidding through the floor under the given label, e.g. "Phone 3".
     */
    static ManagerBidder phone(String label) {
        ManagerBidder bidder = new ManagerBidder(label.toUpperCase());
        bidder.floorBidder = true;
        bidder.label = label;
        return bidder;
    }

    public void update(LiveBidder bidder) {
        username = bidder.getUsername();
        bidderNumber = bidder.getBidderNumber();
        city = bidder.getCity();
        state = bidder.getState();
        country = bidder.getCountry();
        sellerNumber = bidder.getSellerNumber();
        creditAvailable = bidder.getCreditAvailable();
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public boolean isFloor() {
        return floorBidder;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBidderNumber() {
        return bidderNumber;
    }

    public void setBidderNumber(String bidderNumber) {
        this.bidderNumber = bidderNumber;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * The seller numbers the bidder also sells under, as a comma list.
     */
    public String getSellerNumber() {
        return sellerNumber;
    }

    public void setSellerNumber(String sellerNumber) {
        this.sellerNumber = sellerNumber;
    }

    public double getCreditAvailable() {
        return creditAvailable;
    }

    /**
     * How the bidder is shown to the operator: "Floor" or "Floor #12", or the username with the
     * bidder number and the place when known, e.g. "jsmith #12 (Tulsa, OK, US)".
     */
    public String getDisplay() {
        StringBuilder s = new StringBuilder(floorBidder ? label : String.valueOf(username));
        if (bidderNumber != null) {
            s.append(" #").append(bidderNumber);
        }
        StringBuilder place = new StringBuilder();
        for (String part : new String[] {city, state, country}) {
            if (part != null && part.trim().length() > 0) {
                place.append(place.length() > 0 ? ", " : "").append(part.trim());
            }
        }
        if (place.length() > 0) {
            s.append(" (").append(place).append(")");
        }
        return s.toString();
    }

    public boolean equals(Object o) {
        return o instanceof ManagerBidder && uniqueId != null && uniqueId.equals(((ManagerBidder) o).uniqueId);
    }

    public int hashCode() {
        return uniqueId != null ? uniqueId.hashCode() : 0;
    }

    public String toString() {
        return getDisplay();
    }
}
