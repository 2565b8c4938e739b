/*
 * ManagerLot keeps the live state of one auction lot: its catalogue data, the asking, current and
 * maximum bids, the high bidder, the status and type, and its absentee ("left") and live bids.
 * Most mutators round money values, check them against lowestBid, then call propagateAuctionData
 * so a combination can copy the state to its member lots. They then call changed(what), which
 * reports the change to the owning ManagerAuction with a tag naming what changed. Absentee bids
 * are converted to the lot's current type and quantity by rewriteBids, which runs Bid.getBid
 * against a saved snapshot each time the type, quantity or bid list changes. When a lot closes,
 * createSalesRecords builds one FMSalesDataDAO per lot, or one per member of a combination. All
 * bid comparisons flip direction when down bidding is on.
 */
package manager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import model.fm8.FMSalesDataDAO;
import model.util.Debug;

public class ManagerLot {

	/**
	 * Owning auction: every changed() call goes to it, and it supplies the increment table,
	 * alternating increment pairs, back prices and sale options.
	 */
	private ManagerAuction auction;

	private double serialNumber;
	private String number;
	private String controlNumber;
	private String title;
	/**
	 * Reference quantity; setStatus restores quantityAvailable to it when a lot leaves Sold with
	 * nothing left.
	 */
	private int originalQuantity;
	private String imageName;
	private byte[] imageData;
	private double startBid;
	private double fixedPrice;
	private double reservePrice;
	private double surcharge;
	private boolean downBidding;
	/**
	 * Besides making the price a percentage, this switches round() to three decimals and makes pay
	 * amounts and sales records use fixedPrice.
	 */
	private boolean biddingInPercentage;
	/**
	 * Floor for current and asking bids, enforced by validateBid and validateNewBid in every bid
	 * setter.
	 */
	private double lowestBid;
	private boolean alternateBidding;
	private int quantityAvailable;

	private double currentBid;
	/**
	 * Asking bid: the current bid moved one increment in the bidding direction, or the start bid
	 * when there is no bidder.
	 */
	private double newBid;
	private double maxBid;
	private double bidIncrement;
	private ManagerBidder highBidder;
	private double backPrice;
	private String previousType;
	private String type;
	/**
	 * Type that restoreLastNonCombinedType goes back to; setType keeps it pointing at the last
	 * non-combined type.
	 */
	private String lastNonCombinedType;
	/**
	 * Only ever holds Sold or Passed, so resetStatus can undo a status change made after a lot
	 * closed.
	 */
	private String previousStatus;
	private String status;

	private String combinedId;
	private LotsCombination combination = null;
	/**
	 * Snapshot of leftBids taken by the first rewriteBids call. Null means no snapshot yet.
	 * setLeftBids, clearLeftBids and continueAfterPartialSold reset it, so the next rewrite starts
	 * from the new list.
	 */
	private List<Bid> originalLeftBids = null;
	/**
	 * Absentee bids as converted for the current type and quantity. rewriteBids replaces this list
	 * rather than editing it.
	 */
	private List<Bid> leftBids = new ArrayList<>();
	private List<Bid> liveBids = new ArrayList<>();
	/**
	 * Live bids not yet collected. getNewLiveBids drains it, while liveBids keeps every live bid.
	 */
	private List<Bid> newLiveBids = new ArrayList<>();

	/**
	 * History of accepted current bids. Each successful setCurrentBid or setCurrentBidAndIncrement
	 * adds one entry, and rollbackCurrentBid removes entries from the end.
	 */
	private List<Bid> bids = new ArrayList<>();

	/**
	 * Quantity a buyer takes. updateQuantity subtracts it, and sales records report it.
	 */
	private int quantityChosen;
	private List choiceLotsChosen;

	/**
	 * Remote high bid data is only stored and announced here; no bid logic in this class reads it.
	 */
	private ManagerBidder currentRemoteHighBidder;
	private double currentRemoteHighBid;
	private double currentRemoteMaxBid;

	private String sellerNumber;

	/**
	 * leftBidsCleared goes back to false in setLeftBids, while leftBidsOnceCleared stays true
	 * after the first clearLeftBids.
	 */
	private boolean leftBidsCleared;
	private boolean leftBidsOnceCleared;
	
	private boolean cowboyCattleAuction;
	private boolean requestAbsenteeBidOnStart;
	private double estimatesHigh;
	private double estimatesLow;

	/**
	 * Starts the lot with status Live, no high bidder and zero current and max bids. The start bid
	 * and increment are rounded, and the increment is registered with the auction.
	 */
	public ManagerLot(ManagerAuction auction, double serialNumber, String number, String controlNumber,
			String imageName, byte[] imageData, String title, int quantityAvailable, double startBid,
			double estimatesHigh, double estimatesLow, double backPrice, double bidIncrement, String type,
			String combinedId, List combinedWithNumbers, double fixedPrice, double reservePrice, double surcharge,
			boolean downBidding, boolean biddingInPercentage, double lowestBid, boolean alternateBidding,
			String sellerNumber, boolean cowboyCattleAuction, boolean requestAbsenteeBidOnStart) {
		this.auction = auction;
		this.serialNumber = serialNumber;
		/* Strip leading zeros from the lot number and control number,
		 * leaving a single zero when the value is all zeros
		*/this.number=number!=null?number.replaceFirst("^0+(?!$)", ""):null;
		// The lookahead stops the match before the last character, so "0042" becomes "42" and
		// "000" becomes "0".
		this.controlNumber = controlNumber!=null?controlNumber.replaceFirst("^0+(?!$)", ""):null;
		this.imageName = imageName;
		this.imageData = imageData;
		this.title = title;
		// Both quantities start equal; later sales reduce only quantityAvailable.
		originalQuantity = quantityAvailable;
		this.quantityAvailable = quantityAvailable;
		this.startBid = round(startBid);
		this.estimatesHigh = estimatesHigh;
		this.estimatesLow = estimatesLow;
		this.backPrice = backPrice;
		this.fixedPrice = fixedPrice;
		this.reservePrice = reservePrice;
		this.surcharge = surcharge;
		this.downBidding = downBidding;
		this.biddingInPercentage = biddingInPercentage;
		this.lowestBid = lowestBid;
		this.alternateBidding = alternateBidding;
		// The increment is rounded before it is registered, so the auction's table holds exactly
		// the value that pickValidIncrement later looks for with ==.
		this.bidIncrement = round(bidIncrement);
		this.auction.addBidIncrement(this.bidIncrement);
		previousType = type;
		this.type = type;
		this.combinedId = combinedId;
		// A combination is built only when member numbers are given; otherwise combination stays
		// null until setCombination.
		if (combinedWithNumbers != null) {
			combination = new LotsCombination(combinedWithNumbers);
		}
		status = "Live";
		currentBid = 0.0;
		maxBid = 0.0;
		highBidder = null;

		this.sellerNumber = sellerNumber;

		leftBidsCleared = false;
		leftBidsOnceCleared = false;

		this.cowboyCattleAuction = cowboyCattleAuction;
		this.requestAbsenteeBidOnStart = requestAbsenteeBidOnStart;

		// A lot typed as combined, with no combinedId and not listed among its own member numbers,
		// is treated as a plain One Lot.
		if (isCombined()) { // combined lot
			if (combinedId == null && (combinedWithNumbers == null || combinedWithNumbers.isEmpty()
					|| !combinedWithNumbers.contains(this.number))) {
				this.type = "One Lot";
				previousType = "One Lot";
				combinedWithNumbers = new ArrayList<String>();
			}
			// For combined lots, the type restored later is One Lot.
			lastNonCombinedType = "One Lot";
		} else {
			lastNonCombinedType = type;
		}
	}

	/**
	 * Refreshes catalogue data. Unlike the constructor, it keeps number and control number as
	 * given, updates only originalQuantity (not quantityAvailable), and does not register the
	 * increment with the auction.
	 */
	public void updateInfo(double serialNumber, String number, String controlNumber, String imageName, byte[] imageData,
			String title, int quantityAvailable, double startBid, double bidIncrement, double estimatesHigh,
		double estimatesLow, double backPrice, double fixedPrice, double reservePrice, double surcharge,
			boolean downBidding, boolean biddingInPercentage, double lowestBid, boolean alternateBidding,
			String sellerNumber, String combinedId) {
		this.serialNumber = serialNumber;
		this.number = number;
		this.controlNumber = controlNumber;
		this.imageName = imageName;
		this.imageData = imageData;
		this.title = title;
		originalQuantity = quantityAvailable;
		this.startBid = round(startBid);
		this.bidIncrement = round(bidIncrement);
		this.fixedPrice = fixedPrice;
		this.reservePrice = reservePrice;
		this.surcharge = surcharge;
		this.downBidding = downBidding;
		this.biddingInPercentage = biddingInPercentage;
		this.lowestBid = lowestBid;
		this.alternateBidding = alternateBidding;
		this.sellerNumber = sellerNumber;
		this.estimatesHigh = estimatesHigh;
		this.estimatesLow = estimatesLow;
		this.backPrice = backPrice;
		this.combinedId = combinedId;

		changed("liveinfo");
		changed("backPrices");
		changed("backPrice");
	}

	/**
	 * Copies bid, bidder, type and status state from another lot. Under Combined as One Lot the
	 * current bid is set to zero instead of being copied.
	 */
	public void copyAuctionData(ManagerLot aLot) {
		if (!isCombinedAsOneLot()) {
			currentBid = aLot.currentBid;
		} else {
			currentBid = 0.0;
		}
		newBid = aLot.newBid;
		maxBid = aLot.maxBid;
		bidIncrement = aLot.bidIncrement;
		highBidder = aLot.highBidder;

		previousType = aLot.previousType;
		type = aLot.type;
		previousStatus = aLot.previousStatus;
		status = aLot.status;
	}

	/**
	 * Runs only for a combined type that has a combination; for any other lot the mutators' calls
	 * to it do nothing.
	 */
	public void propagateAuctionData() {
		if (isCombined() && combination != null) {
			combination.propagate(this);
		}
	}

	public void setAuction(ManagerAuction auction) {
		this.auction = auction;
	}

	public double getSerialNumber() {
		return serialNumber;
	}

	/**
	 * A null bidder stands for "no bid", so any real bid beats no bid. With down bidding the
	 * smaller amount wins: 90 beats 100. When both bidders are null, only the amounts are
	 * compared, which is how setNewBid uses it.
	 */
	public boolean isBidHigher(double bid, ManagerBidder bidder, double anotherBid, ManagerBidder anotherBidder) {
		if (bidder == null && anotherBidder != null) {
			return false;
		} else if (bidder != null && anotherBidder == null) {
			return true;
		}
		return isDownBidding() ? bid < anotherBid : bid > anotherBid;
	}

	public boolean isBidHigherOrEqual(double bid, ManagerBidder bidder, double anotherBid,
			ManagerBidder anotherBidder) {
		if (bidder == null && anotherBidder != null) {
			return false;
		} else if (bidder != null && anotherBidder == null) {
			return true;
		}
		return isDownBidding() ? bid <= anotherBid : bid >= anotherBid;
	}

	/**
	 * Mirror of isBidHigher: no bid is lower than any real bid, and with down bidding a larger
	 * amount counts as lower.
	 */
	public boolean isBidLower(double bid, ManagerBidder bidder, double anotherBid, ManagerBidder anotherBidder) {
		if (bidder == null && anotherBidder != null) {
			return true;
		} else if (bidder != null && anotherBidder == null) {
			return false;
		}
		return isDownBidding() ? bid > anotherBid : bid < anotherBid;
	}

	public boolean isBidLowerOrEqual(double bid, ManagerBidder bidder, double anotherBid, ManagerBidder anotherBidder) {
		if (bidder == null && anotherBidder != null) {
			return true;
		} else if (bidder != null && anotherBidder == null) {
			return false;
		}
		return isDownBidding() ? bid >= anotherBid : bid <= anotherBid;
	}

	/**
	 * Checks the asking bid that would follow this bid. Example: down bidding, bid 105, increment
	 * 10, lowestBid 100 gives 95, which fails; bidding upward, any bid at or above lowestBid
	 * passes.
	 */
	public boolean validateNewBid(double bid, double increment) {
		return calculateNewBid(bid, increment) >= lowestBid;
	}

	public boolean validateBid(double bid) {
		return (bid >= lowestBid);
	}

	/**
	 * The increment is subtracted under down bidding and added otherwise.
	 */
	public double calculateNewBid(double bid, double increment) {
		return bid + (isDownBidding() ? -1 * increment : increment);
	}

	/**
	 * Resets bid state when the lot becomes current. bids gets a new list, so the rollback history
	 * starts empty.
	 */
	public void updateAsCurrent(boolean useStartBidAsNewBid) {
		if (useStartBidAsNewBid) {
			newBid = round(startBid);
		} else {
			newBid = 0.0;
		}
		currentBid = 0.0;
		maxBid = 0.0;
		highBidder = null;
		leftBids.clear();
		liveBids.clear();
		newLiveBids.clear();
		bids = new ArrayList<>();

		propagateAuctionData();

		changed("info");
	}

	public boolean isBidding() {
		if (status != null
				&& (status.equals("Bidding") || status.equals("Any Further Advances") || status.equals("Fair Warning"))) {
			return true;
		}
		return false;
	}

	public boolean isAboutToSell() {
		if (status != null && (status.equals("Any Further Advances") || status.equals("Fair Warning"))) {
			return true;
		}
		return false;
	}

	public boolean isSold() {
		return status != null && "Sold".equals(status);
	}

	public boolean isPassed() {
		return status != null && "Passed".equals(status);
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getNumber() {
		return number;
	}

	public String getControlNumber() {
		return controlNumber;
	}

	public String getTitle() {
		return title;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public int getQuantity() {
		return quantityAvailable;
	}

	public double getCurrentBid() {
		return currentBid;
	}

	public double getMaxBid() {
		return maxBid;
	}

	public boolean hasCurrentBid() {
		return (highBidder != null);
	}

	public double getNewBid() {
		return newBid;
	}

	public double getBidIncrement() {
		return bidIncrement;
	}

	public ManagerBidder getHighBidder() {
		return highBidder;
	}

	public String getType() {
		// Maps the long combined form to the short one, so callers see "Combined as Q x P"
		// whichever spelling is stored.
		return ("Combined as Quantity x Price".equals(type)) ? "Combined as Q x P" : type;
	}

	public String getPreviousType() {
		return previousType;
	}

	public double getStartBid() {
		return startBid;
	}

	public double getEstimatesHigh() {
		 return estimatesHigh;
	 }
	public double getEstimatesLow() {
		return estimatesLow;
	}

	public double getFixedPrice() {
		return fixedPrice;
	}

	public double getReservePrice() {
		return reservePrice;
	}

	public boolean isDownBidding() {
		return downBidding;
	}

	public boolean isBiddingInPercentage() {
		return biddingInPercentage;
	}

	public double getLowestBid() {
		return lowestBid;
	}

	public boolean isAlternateBidding() {
		return alternateBidding;
	}

	public String getCombinedId() {
		return combinedId;
	}

	public LotsCombination getCombination() {
		return combination;
	}

	public String getStatus() {
		return status;
	}

	public List<Bid> getLeftBids() {
		return leftBids;
	}

	/**
	 * For Combined as Choice, pools the absentee bids of every member lot. It then drops any bid
	 * whose non-empty bidderSellerNumber equals a member lot's seller number. Privilege uses only
	 * this lot's own bids, other combined types get none, and a plain lot gets a copy of its own
	 * list.
	 */
	public List getAllLeftBidsForBidding() {
		if (isCombined()) {
			if (isCombinedAsChoice()) {
				List bids = new ArrayList<Bid>();
				Iterator i = combination.getLots().iterator();
				while (i.hasNext()) {
					ManagerLot lot = (ManagerLot) i.next();
					bids.addAll(lot.leftBids);
				}
				for (Iterator iBid = bids.iterator(); iBid.hasNext();) {
					Bid bid = (Bid) iBid.next();
					for (Iterator i1 = combination.getLots().iterator(); i1.hasNext();) {
						ManagerLot lot = (ManagerLot) i1.next();
						if (lot.getSellerNumber() != null && !lot.getSellerNumber().equals("")
								&& bid.bidderSellerNumber != null && !bid.bidderSellerNumber.equals("")
								&& lot.getSellerNumber().equals(bid.bidderSellerNumber)) {
							iBid.remove();
							break;
						}
					}
				}
				return bids;
			} else if (isCombinedAsPrivilege()) {
				return new ArrayList<Bid>(leftBids);
			} else {
				return new ArrayList<Bid>();
			}
		} else {
			return new ArrayList<Bid>(leftBids);
		}
	}

	/**
	 * Same pooling and seller filter as getAllLeftBidsForBidding, but Combined as Privilege is
	 * pooled here as well.
	 */
	public List getAllLeftBidsForSelling() {
		if (isCombined()) {
			if (isCombinedAsChoice() || isCombinedAsPrivilege()) {
				List bids = new ArrayList<Bid>();
				Iterator i = combination.getLots().iterator();
				while (i.hasNext()) {
					ManagerLot lot = (ManagerLot) i.next();
					bids.addAll(lot.leftBids);
				}
				for (Iterator iBid = bids.iterator(); iBid.hasNext();) {
					Bid bid = (Bid) iBid.next();
					for (Iterator i1 = combination.getLots().iterator(); i1.hasNext();) {
						ManagerLot lot = (ManagerLot) i1.next();
						if (lot.getSellerNumber() != null && !lot.getSellerNumber().equals("")
								&& bid.bidderSellerNumber != null && !bid.bidderSellerNumber.equals("")
								&& lot.getSellerNumber().equals(bid.bidderSellerNumber)) {
							iBid.remove();
							break;
						}
					}
				}
				return bids;
			} else {
				return new ArrayList<Bid>();
			}
		} else {
			return new ArrayList<Bid>(leftBids);
		}
	}

	public List getLiveBids() {
		return new ArrayList<Bid>(liveBids);
	}

	/**
	 * Synchronized with addLiveBid, so a bid added during a drain is either in the returned copy
	 * or left for the next call.
	 */
	public synchronized List getNewLiveBids() {
		List l = new ArrayList<Bid>(newLiveBids);
		newLiveBids.clear();
		return l;
	}

	public void setOriginalQuantity(int quantity) {
		originalQuantity = quantity;
	}

	/**
	 * Bid.getBid compares bid quantities with quantityAvailable, so absentee bids are rewritten
	 * after every quantity change.
	 */
	public void setQuantity(int quantity) {
		quantityAvailable = quantity;

		changed("quantity");

		rewriteBids(false);
	}

	public int getQuantityAvailable() {
		return quantityAvailable;
	}

	/**
	 * Returns an increment that keeps the next asking bid at or above lowestBid, or 0.0 when none
	 * does. Example: down bidding, lowestBid 100, bid 104, table {1, 5, 10}, increment 10: 94 and
	 * 99 fail, and 1 gives 103, so 1 is returned.
	 */
	private double pickValidIncrement(double bid, double increment) {
		if (validateNewBid(bid, increment)) {
			return increment;
		}

		int incrementIndex = 0;
		for (; incrementIndex < auction.getBidIncrements().length; incrementIndex++) {
			// Exact double match, so an increment that was never registered with the auction ends
			// the search with 0.0.
			if (auction.getBidIncrements()[incrementIndex] == increment) {
				break;
			}
		}
		if (incrementIndex == auction.getBidIncrements().length) {
			return 0.0;
		}

		// Walks from the matched entry towards index 0, taking the first increment whose asking
		// bid passes.
		for (; incrementIndex >= 0; incrementIndex--) {
			if (validateNewBid(bid, auction.getBidIncrements()[incrementIndex])) {
				break;
			}
		}
		if (incrementIndex == -1) { // None of the smaller increments is
									// valid
			if (validateBid(bid)) {
				return increment;
			} else {
				return 0.0;
			}
		}
		return auction.getBidIncrements()[incrementIndex];
	}

	/**
	 * A null bidder clears the current bid (e.g. rolling back the first bid), so the three
	 * lowest-bid checks below apply to every bid that has a bidder, whether or not the lot already
	 * has a high bidder. In every other case, an alternating increment pair takes precedence over
	 * the plain increment.
	 */
	public void setCurrentBid(double currentBid, double maxBid, ManagerBidder bidder) {
		boolean noCurrentBid = bidder == null;
		boolean currentBidValid = validateBid(currentBid);

		// Computed even for a null bidder; only the bidder branches below use it.
		double increment = pickValidIncrement(currentBid, bidIncrement);
		// Both error branches report through the adapter and leave every field unchanged.
		if (!noCurrentBid && !currentBidValid) {
			AuctionManagerAdapter.getInstance().error("Invalid current bid",
					"Cannot accept this bid because it is below the lowest allowed bid");
		} else if (!noCurrentBid && currentBidValid && increment == 0.0) {
			AuctionManagerAdapter.getInstance().error("Invalid new bid",
					"Cannot accept this bid because it will set the asking bid below the lowest allowed bid");
		} else if (!noCurrentBid && currentBidValid && (increment != bidIncrement)) {
			// The increment had to shrink. Passing it on with alternation enabled means its
			// partner, if any, replaces it.
			setCurrentBidAndIncrement(currentBid, maxBid, bidder, increment);
		} else {
			// A positive result is used as the partner increment, unchanged, so consecutive bids
			// can switch between the two members of an alternating pair.
			double otherIncrement = auction.getOtherAlternatingBidIncrement(bidIncrement);
			if (otherIncrement > 0.0) {
				setCurrentBidAndIncrement(currentBid, maxBid, bidder, otherIncrement, false);
			} else {
				this.currentBid = round(currentBid);
				this.maxBid = round(maxBid);
				highBidder = bidder;
				if(bidder != null){
					// With no bidder the asking bid falls back to the start bid, which is how a
					// rollback to no bids reopens the lot.
					newBid = round(calculateNewBid(this.currentBid, bidIncrement));
				}else{
					newBid = round(startBid);
				}

				// Adds the history entry that rollbackCurrentBid later removes; quantity -1 marks
				// it as not being an absentee bid.
				bids.add(new Bid(bidder, currentBid, currentBid, -1, null, null, number, false, 0.0));

				propagateAuctionData();

				changed("currentBid");
			}
		}
	}

	public void setCurrentBidAndIncrement(double currentBid, double maxBid, ManagerBidder bidder, double increment) {
		setCurrentBidAndIncrement(currentBid, maxBid, bidder, increment, true);
	}

	/**
	 * With alternateIncrements true, the given increment is swapped for its alternating partner
	 * when it has one. The swap happens before validation, so the partner is the increment that
	 * gets checked and stored.
	 */
	public void setCurrentBidAndIncrement(double currentBid, double maxBid, ManagerBidder bidder, double increment,
			boolean alternateIncrements) {
		if (alternateIncrements) {
			double otherIncrement = auction.getOtherAlternatingBidIncrement(increment);
			if (otherIncrement > 0.0) {
				increment = otherIncrement;
			}
		}

		// A failed check reports an error and changes nothing, including the stored increment.
		if (!validateNewBid(currentBid, increment)) {
			AuctionManagerAdapter.getInstance().error("Invalid new bid",
					"Cannot accept this bid because it will set the asking bid below the lowest allowed bid");
		} else {
			this.currentBid = round(currentBid);
			this.maxBid = round(maxBid);
			highBidder = bidder;
			bidIncrement = round(increment);
			if(bidder != null){
				newBid = round(calculateNewBid(this.currentBid, bidIncrement));
			}else{
				newBid = round(startBid);
			}

			bids.add(new Bid(bidder, currentBid, currentBid, -1, null, null, number, false, 0.0));

			propagateAuctionData();

			changed("currentBidAndIncrement");
		}
	}

	public void setNewBid(double newBid) {
		if (!validateBid(newBid)) {
			AuctionManagerAdapter.getInstance().error("Invalid new bid",
					"Cannot set the asking bid below the lowest allowed bid");
		} else {
			boolean lowered = false;
			// Uses amounts only, in the bidding direction. Bidding upward, moving the asking bid
			// from 120 to 110 sends "newBidLowered"; under down bidding, moving it from 80 to 90
			// counts as lowered.
			if (isBidHigher(this.newBid, null, newBid, null)) {
				lowered = true;
			}
			this.newBid = round(newBid);

			propagateAuctionData();

			if (!lowered) {
				changed("newBid");
			} else {
				changed("newBidLowered");
			}
		}
	}

	public void setNewBidAndIncrement(double newBid, double increment) {
		if (!validateBid(newBid)) {
			AuctionManagerAdapter.getInstance().error("Invalid new bid",
					"Cannot set the asking bid below the lowest allowed bid");
		} else {
			boolean lowered = false;
			if (isBidHigher(this.newBid, null, newBid, null)) {
				lowered = true;
			}
			this.newBid = round(newBid);
			bidIncrement = round(increment);

			propagateAuctionData();

			if (!lowered) {
				changed("newBidAndIncrement");
			} else {
				changed("newBidLoweredAndIncrement");
			}
		}
	}

	public void setBidIncrement(double bidIncrement) {
		// Checked only when there is a nonzero current bid; before any bid, any increment is
		// accepted.
		if (currentBid != 0.0 && !validateNewBid(currentBid, bidIncrement)) {
			AuctionManagerAdapter.getInstance().error("Invalid new bid",
					"Cannot set this increment because it will set the asking bid below the lowest allowed bid");
		} else {
			this.bidIncrement = round(bidIncrement);
			auction.addBidIncrement(this.bidIncrement);

			// The asking bid is recalculated through setNewBid, which can report its own error or
			// send its own change tag before "increment".
			if (hasCurrentBid()) {
				setNewBid(calculateNewBid(currentBid, this.bidIncrement));
			}

			propagateAuctionData();

			changed("increment");
		}
	}

	public void setHighBidder(ManagerBidder highBidder) {
		this.highBidder = highBidder;

		propagateAuctionData();

		changed("highBidder");
	}

	public void setType(String type) {
		// previousType is overwritten even when the type does not change.
		previousType = this.type;
		if (this.type == null || !this.type.equals(type)) {
			// Leaving a non-combined type records it, and entering a non-combined type records the
			// new one. Example: going from Choice to Combined as Choice leaves lastNonCombinedType
			// as Choice, ready for restoreLastNonCombinedType.
			if (!isCombined()) {
				lastNonCombinedType = this.type;
			}

			this.type = type;

			if (!isCombined()) {
				lastNonCombinedType = type;
			}

			changed("type");
		}
		propagateAuctionData();

		// Runs even when the type is unchanged, so absentee bids are always checked against the
		// lot's current settings.
		rewriteBids(false);
	}

	public void restoreLastNonCombinedType() {
		setType(lastNonCombinedType);
	}

	public void setCombination(LotsCombination combination) {
		this.combination = combination;

		changed("combinedWith");
	}

	public void setStatus(String status) {
		Debug.trace("setStatus() - " + number + " - " + previousStatus + " - " + this.status);
		// Remembers only a closed status, so resetStatus can go back to Sold or Passed after a lot
		// is reopened.
		if ("Sold".equals(this.status) || "Passed".equals(this.status)) {
			previousStatus = this.status;
		}

		// Expects status to be non-null. When a sold-out lot leaves Sold, the full quantity comes
		// back, and setQuantity also rewrites absentee bids and sends "quantity".
		if (this.status.equals("Sold") && quantityAvailable == 0) {
			setQuantity(originalQuantity);
		}

		this.status = status;

		propagateAuctionData();

		changed("status");
	}

	public void resetStatus() {
		Debug.trace("resetStatus() - " + number + " - " + previousStatus + " -> " + status);
		// With no closed status remembered, the lot returns to Live.
		status = (previousStatus != null) ? previousStatus : "Live";

		changed("status");
	}

	public boolean isLeftBidsCleared() {
		return leftBidsCleared;
	}

	public boolean isLeftBidsOnceCleared() {
		return leftBidsOnceCleared;
	}

	public void clearLeftBids() {
		// Dropping the snapshot means a later rewriteBids starts from the now empty list.
		if (originalLeftBids != null) {
			originalLeftBids = null;
		}
		leftBids.clear();

		leftBidsCleared = true;
		leftBidsOnceCleared = true;

		changed("leftBids");
	}

	public void updateLeftBids() {
		changed("leftBids");
	}

	/**
	 * Bids are added without notifying, duplicates for the same bidder and lot are merged, and
	 * then a single rewrite takes a fresh snapshot and sends "leftBids" once.
	 */
	public void setLeftBids(List leftBids) {
		if (originalLeftBids != null) {
			originalLeftBids = null;
		}
		this.leftBids.clear();

		leftBidsCleared = false;

		for (Iterator i = leftBids.iterator(); i.hasNext();) {
			addLeftBid((Bid) i.next(), false);
		}

		rewriteBids(false);
	}

	public void addLeftBid(Bid bid, boolean notify) {
		for (int i = 0; i < leftBids.size(); i++) {
			Bid b = leftBids.get(i);
			// Matches on bidder and lot number. An existing entry is updated only when the amount
			// differs, so a resubmission with the same amount but another quantity is ignored.
			if (b.bidder.equals(bid.bidder) && b.lotNumber.equals(bid.lotNumber)) {
				if (b.bid != bid.bid) {
					b.bid = bid.bid;
					b.quantity = bid.quantity;
					b.auctionType = bid.auctionType;
					if (notify) {
						changed("leftBids");
					}
				}
				return;
			}
		}
		leftBids.add(bid);
		if (notify) {
			changed("leftBids");
		}

	}

	public void deleteLeftBid(Bid bid) {
		for (Iterator i = leftBids.iterator(); i.hasNext();) {
			Bid leftBid = (Bid) i.next();
			// Removes only the first match, and "leftBids" is sent even when nothing matched.
			if (leftBid.bidder.equals(bid.bidder) && leftBid.lotNumber.equals(bid.lotNumber)) {
				i.remove();
				break;
			}
		}
		changed("leftBids");
	}

	public void setLiveBids(List liveBids) {
		this.liveBids = new ArrayList<Bid>(liveBids);
		changed("liveBids");
	}

	public synchronized void addLiveBid(ManagerBidder bidder, double bid, boolean rejected, double creditAvailable) {
		// Two separate Bid objects are created, so draining newLiveBids never touches the entries
		// in liveBids.
		liveBids.add(new Bid(bidder, bid, bid, -1, null, null, number, rejected, creditAvailable));
		newLiveBids.add(new Bid(bidder, bid, bid, -1, null, null, number, rejected, creditAvailable));
		changed("newLiveBids");
	}

	public boolean isHighBidAbsentee() {
		List bids = getAllLeftBidsForBidding();
		for (Iterator i = bids.iterator(); i.hasNext();) {
			Bid bid = (Bid) i.next();
			// True when the high bidder holds a pooled absentee bid that at least matches the
			// current bid in the bidding direction.
			if (bid.bidder.equals(highBidder) && isBidHigherOrEqual(bid.bid, null, currentBid, null)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks only this lot's own absentee bids and returns -1 when none covers the current bid.
	 */
	public int getAbsenteeBidQuantity() {
		for (Iterator i = leftBids.iterator(); i.hasNext();) {
			Bid bid = (Bid) i.next();
			if (bid.bidder.equals(highBidder) && isBidHigherOrEqual(bid.bid, null, currentBid, null)) {
				return bid.quantity;
			}
		}
		return -1;
	}

	/**
	 * Collects the lot numbers where the high bidder holds an uncancelled absentee bid covering
	 * the current bid; Choice and Privilege combinations pool the bids of all member lots.
	 */
	public List getAbsenteeBidLotsForSale() {
		List lots = new ArrayList();

		List bids = getAllLeftBidsForSelling();
		Debug.trace("------ bids: " + bids);
		for (Iterator i = bids.iterator(); i.hasNext();) {
			Bid bid = (Bid) i.next();
			Debug.trace("------ bid : " + bid.bid + " - " + currentBid + " - " + bid.bidder + " - " + bid.cancelled
					+ " - " + bid.rejected);
			if (bid.cancelled == false && bid.bidder.equals(highBidder)
					&& isBidHigherOrEqual(bid.bid, null, currentBid, null)) {
				lots.add(bid.lotNumber);
			}
		}
		Debug.trace("------ lots: " + lots);

		return lots;
	}

	public boolean isOneLot() {
		return "One Lot".equals(type);
	}

	public boolean isQuantityXPrice() {
		return "Quantity x Price".equals(type);
	}

	public boolean isChoice() {
		return "Choice".equals(type);
	}

	/**
	 * Both spellings of the Q x P form count as combined. type must be non-null here.
	 */
	public boolean isCombined() {
		return (type.equals("Combined as One Lot") || type.equals("Combined as Q x P")
				|| type.equals("Combined as Quantity x Price") || type.equals("Combined as Choice")
				|| type.equals("Combined as Privilege"));
	}

	public boolean isCombinedAsChoice() {
		return "Combined as Choice".equals(type);
	}

	public boolean isCombinedAsPrivilege() {
		return "Combined as Privilege".equals(type);
	}

	public boolean isCombinedAsQxP() {
		return ("Combined as Q x P".equals(type) || "Combined as Quantity x Price".equals(type));
	}

	public boolean isCombinedAsOneLot() {
		return "Combined as One Lot".equals(type);
	}

	/**
	 * Plain lots, Choice and Privilege pay the bid, or fixedPrice when bidding in percentage;
	 * Quantity x Price multiplies by the quantity, so 2.50 for 40 units pays 100.00. Other
	 * combined types add one amount per member lot, so 3 lots at 50 pays 150.
	 */
	public double getPayAmount(double bid) {
		if (!isCombined() || isCombinedAsChoice() || isCombinedAsPrivilege()) {
			double bidAmount = isBiddingInPercentage() ? fixedPrice : bid;
			if (isQuantityXPrice()) {
				return round(bidAmount * quantityAvailable);
			}
			return bidAmount;
		}

		double total = 0.0;
		for (Iterator i = combination.getLots().iterator(); i.hasNext();) {
			ManagerLot lot = (ManagerLot) i.next();
			// The percentage flag is read from this lot, but the fixed price from each member lot.
			double bidAmount = isBiddingInPercentage() ? lot.getFixedPrice() : bid;
			total += bidAmount;
		}
		return total;
	}

	/**
	 * Credit of zero or less is treated as no limit. For Choice, 1000 credit at 300 gives 3 units,
	 * capped at quantityAvailable. A zero bid divides to Infinity, which casts to
	 * Integer.MAX_VALUE and is then capped.
	 */
	public int getMaximumQuantity(double bid, double creditAvailable) {
		if (creditAvailable <= 0.0) {
			return quantityAvailable;
		}
		if (isChoice()) {
			int maximumQuantity = (int) (creditAvailable / bid);
			return (maximumQuantity > quantityAvailable) ? quantityAvailable : maximumQuantity;
		}
		return quantityAvailable;
	}

	private void changed(String what) {
		auction.changed(this, what);
	}

	public void refresh() {
		// A null tag goes to the auction in place of a named change.
		changed(null);
	}

	/**
	 * The last history entry is the current bid, so it is removed and the entry before it is
	 * removed and set again, which adds it back. Example: [A, B, C] becomes [A, B] with B current.
	 * With one entry or none, the lot resets to no bidder, and the history then holds one entry
	 * with no bidder.
	 */
	public void rollbackCurrentBid() {
		if (bids.size() > 1) {
			bids.remove(bids.size() - 1);
			Bid b = bids.remove(bids.size() - 1);
			double otherIncrement = auction.getOtherAlternatingBidIncrement(bidIncrement);
			if (otherIncrement > 0.0) {
				setCurrentBidAndIncrement(b.bid, b.maxBid, b.bidder, otherIncrement, false);
			} else {
				setCurrentBid(b.bid, b.maxBid, b.bidder);
			}
		} else {
			bids.clear();
			setCurrentBid(0.0, 0.0, null);
		}
	}

	/**
	 * One bid record, either absentee or live. Its fields are public and are read and edited
	 * directly by ManagerLot.
	 */
	public static class Bid {
		public String lotNumber;

		public ManagerBidder bidder;
		public String bidderSellerNumber;
		public double bid;
		public double maxBid;
		public int quantity;
		public String auctionType;
		public Date dateTime;
		public boolean rejected;
		public double creditAvailable;
		public Bid originalBid;
		public boolean cancelled;
		public boolean inactive;

		private Bid() {
		}

		/**
		 * Copy used by getBid. rejected, cancelled, inactive and originalBid are not copied, and a
		 * non-positive amount falls back to maxBid.
		 */
		private Bid(Bid bid) {
			lotNumber = bid.lotNumber;
			auctionType = bid.auctionType;
			bidder = bid.bidder;
			bidderSellerNumber = bid.bidderSellerNumber;
			dateTime = bid.dateTime;
			creditAvailable = bid.creditAvailable;
			this.bid = ((bid.bid > 0.0) ? bid.bid : bid.maxBid);
			this.maxBid = bid.maxBid;
			this.quantity = bid.quantity;
		}

		public Bid(ManagerBidder bidder, double bid, double maxBid, int quantity, String auctionType, Date dateTime,
				String lotNumber, boolean rejected, double creditAvailable) {
			this(bidder, null, bid, maxBid, quantity, auctionType, dateTime, lotNumber, rejected, creditAvailable);
		}

		public Bid(ManagerBidder bidder, String bidderSellerNumber, double bid, double maxBid, int quantity,
				String auctionType, Date dateTime, String lotNumber, boolean rejected, double creditAvailable) {
			this.lotNumber = lotNumber;
			this.bidder = bidder;
			this.bidderSellerNumber = bidderSellerNumber;
			// An absentee bid given only as a maximum uses that maximum as its amount.
			this.bid = ((bid > 0.0) ? bid : maxBid);
			this.maxBid = maxBid;
			this.quantity = quantity;
			this.auctionType = auctionType;
			this.dateTime = dateTime;
			this.rejected = rejected;
			this.creditAvailable = creditAvailable;
		}

		public int getDisplayQuantity() {
			// Untyped, One Lot and Combined as Choice bids always show a quantity of 1.
			return (auctionType == null || isOneLot() || isCombinedChoice()) ? 1 : quantity;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public boolean isRewritten() {
			return (originalBid != null);
		}

		/**
		 * Converts this bid to the lot's current type and quantity. When the two already fit, it
		 * returns the bid itself; otherwise it returns a copy linked through originalBid, marked
		 * cancelled when no conversion applies. A bid without a type gets one filled in on this
		 * original object.
		 */
		public Bid getBid(ManagerLot lot) {
			Bid newBid = new Bid(this);
			newBid.originalBid = this;
			// For Combined as One Lot or Q x P lots none of the early returns can match, so every
			// result from these lots comes back cancelled.
			if (lot.isCombinedAsOneLot() || lot.isCombinedAsQxP()) {
				newBid.cancelled = true;
			}
			if (auctionType == null) {
				if (quantity > 1) {
					auctionType = lot.getType();
				} else {
					auctionType = "One Lot";
				}
			}

			// Cases that fit as they stand: single-unit types on single-unit lots, Q x P for
			// exactly the lot's quantity, and Choice for no more units than are available.
			if (((isOneLot() || isCombinedChoice()) && (lot.isOneLot() || lot.isCombinedAsChoice()))
					|| ((isQuantityXPrice() && lot.isQuantityXPrice() && isSameQuantity(lot)))
					|| ((isChoice() && lot.isChoice() && !isLowerQuantity(lot)))) {
				return this;
			}

			if (lot.isCombined()) {
				newBid.auctionType = "One Lot";
			} else {
				newBid.auctionType = lot.getType();
			}

			// A One Lot total is spread over the units: 1000 on a 40-unit lot becomes 25 each, for
			// quantity 40.
			if (isOneLot() && (newBid.isQuantityXPrice() || newBid.isChoice())) {
				newBid.quantity = lot.getQuantityAvailable();
				newBid.bid = (bid / lot.getQuantityAvailable());
				newBid.maxBid = (maxBid / lot.getQuantityAvailable());
				return newBid;
			}

			if (isQuantityXPrice()) {
				if (newBid.isOneLot() && isSameQuantity(lot)) {
					// A per-unit price becomes a total: 25 for 40 units on a One Lot lot of 40
					// becomes 1000.
					newBid.bid = (bid * quantity);
					newBid.maxBid = (maxBid * quantity);
					return newBid;
				}
				if (newBid.isChoice() && !isLowerQuantity(lot)) {
					return newBid;
				}
			}

			if (isChoice()) {
				if (newBid.isOneLot() && isSameQuantity(lot)) {
					newBid.bid = (bid * quantity);
					newBid.maxBid = (maxBid * quantity);
					return newBid;
				}
				if (newBid.isQuantityXPrice() && isSameQuantity(lot)) {
					return newBid;
				}
				// Example: a Choice bid for 10 units against 8 available fails this check and
				// every earlier one, so it ends cancelled.
				if (newBid.isChoice() && isHigherQuantity(lot)) {
					return newBid;
				}
			}

			newBid.cancelled = true;
			return newBid;
		}

		public boolean isSameQuantity(ManagerLot lot) {
			return (quantity == lot.getQuantityAvailable());
		}

		/**
		 * True when the bid asks for more units than the lot has available.
		 */
		public boolean isLowerQuantity(ManagerLot lot) {
			return (quantity > lot.getQuantityAvailable());
		}

		/**
		 * True when the bid asks for fewer units than the lot has available.
		 */
		public boolean isHigherQuantity(ManagerLot lot) {
			return (quantity < lot.getQuantityAvailable());
		}

		public boolean isOneLot() {
			return "One Lot".equals(auctionType);
		}

		public boolean isQuantityXPrice() {
			return "Quantity x Price".equals(auctionType);
		}

		public boolean isChoice() {
			return "Choice".equals(auctionType);
		}

		public boolean isCombinedChoice() {
			return "Combined as Choice".equals(auctionType);
		}

		public boolean isCombinedOneLot() {
			return "Combined as One Lot".equals(auctionType);
		}

		public boolean isCombinedPrivilege() {
			return "Combined as Privilege".equals(auctionType);
		}

		public boolean isCombinedQxp() {
			return "Combined as Quantity x Price".equals(auctionType);
		}

		public boolean isCombined() {
			return (isCombinedChoice() || isCombinedOneLot() || isCombinedPrivilege() || isCombinedQxp());
		}

		@Override
		public String toString() {
			return "Bid[" + hashCode() + ", " + bidder + ", " + bidderSellerNumber + ", " + bid + ", " + maxBid + ", "
					+ quantity + ", " + auctionType + ", " + dateTime + ", " + lotNumber + ", " + isRewritten() + ", "
					+ isCancelled() + "]";
		}
	}

	public static Bid createBid(ManagerBidder bidder, String bidderSellerNumber, double bid, double maxBid, int quantity,
			String auctionType, Date dateTime, String lotNumber, boolean rejected, double creditAvailable) {
		return new Bid(bidder, bidderSellerNumber, bid, maxBid, quantity, auctionType, dateTime, lotNumber, rejected,
				creditAvailable);
	}

	public void setQuantityChosen(int quantityChosen) {
		this.quantityChosen = quantityChosen;
	}

	public int getQuantityChosen() {
		return quantityChosen;
	}

	public void setChoiceLotsChosen(List lots) {
		choiceLotsChosen = new ArrayList(lots);
	}

	public List getChoiceLotsChosen() {
		return choiceLotsChosen;
	}

	/**
	 * Subtracts the chosen quantity and clamps at zero. Example: 10 available and 12 chosen leaves
	 * 0 and returns false.
	 */
	public boolean updateQuantity() {
		int quantityLeft = quantityAvailable - quantityChosen;
		if (quantityLeft < 0) {
			quantityLeft = 0;
		}
		quantityAvailable = quantityLeft;

		return (quantityAvailable > 0);
	}

	/**
	 * Reopens bidding on the remaining quantity. It sets the status to Bidding, drops absentee
	 * bids and their snapshot, and makes the current type the previous type.
	 */
	public void continueAfterPartialSold() {
		newBid = round(startBid);
		currentBid = 0.0;
		maxBid = 0.0;
		highBidder = null;
		status = "Bidding";

		if (originalLeftBids != null) {
			originalLeftBids = null;
		}
		leftBids.clear();

		liveBids.clear();

		previousType = type;

		changed("info");
	}

	public void clearLiveBids() {
		liveBids.clear();
		changed("liveBids");
	}

	public List createSalesRecords(String highBidderNumber) {
		List records = new ArrayList();
		if (isCombined()) {
			// All records of one combined sale share a random 4-character group id.
			String combinedGroupId = generatePassword(4, "1234567890abcdefghijklmnopqrstuvwxyz");
			for (Iterator i = getCombination().getLots().iterator(); i.hasNext();) {
				ManagerLot lot = (ManagerLot) i.next();
				records.add(createSalesRecord(lot, highBidderNumber, auction.isSalesAsPending(), combinedGroupId));
			}
		} else {
			records.add(createSalesRecord(this, highBidderNumber, auction.isSalesAsPending()));
		}
		return records;
	}

	private static FMSalesDataDAO createSalesRecord(ManagerLot lot, String highBidderNumber, boolean salesPending) {
		return createSalesRecord(lot, highBidderNumber, salesPending, null);
	}

	/**
	 * Each record is built from the given lot's own fields, so every member of a combination
	 * reports its own number, type, status and quantity.
	 */
	private static FMSalesDataDAO createSalesRecord(ManagerLot lot, String highBidderNumber, boolean salesPending,
			String combinedGroupId) {
		Debug.enter("ManagerLot.createSalesRecord()");

		FMSalesDataDAO sales = new FMSalesDataDAO();

		sales.setAuctionId(lot.auction.getDataAuctionId());

		sales.setLotNumber(lot.number);
		sales.setTranslatedAuctionType(lot.type, lot.quantityChosen,
				Options.getInstance().isSellCombinedQuantityAsQxP());
		if (lot.isCombined()) {
			sales.setCombinedWith(lot.getCombination().getLotNumbers());
		}
		sales.setLotTitle(lot.title);
		sales.setFlagBidDown(lot.isDownBidding());
		sales.setFlagPercentBid(lot.isBiddingInPercentage());

		/* bidder sent as user name instead of bidder id */
		if (lot.highBidder != null) {
			sales.setLotBidderId(lot.highBidder.getUsername());
		}
		sales.setLotBidderNumber(highBidderNumber);

		if (lot.isBiddingInPercentage()) {
			sales.setLotPrice(lot.fixedPrice);
			
			// Stored as a fraction: a current bid of 12.5 is sent as 0.125.
			sales.setPercentBid(lot.currentBid / 100.0);
		} else {
			sales.setLotPrice(lot.currentBid);
		}
		
		sales.setSurcharge(lot.surcharge);

		// Sold records the chosen quantity, or 1 per member of a combination, and is marked
		// Pending when the auction is set to keep sales pending. Passed records the remaining
		// quantity. Any other status sets neither quantity nor status.
		if ("Sold".equals(lot.status)) {
			if (!lot.isCombined()) {
				sales.setLotQuantity(lot.quantityChosen);
			} else {
				sales.setLotQuantity(1);
			}
			if (salesPending) {
				sales.setLotStatus("Pending");
			} else {
				sales.setLotStatus(lot.status);
			}
		} else if ("Passed".equals(lot.status)) {
			sales.setLotQuantity(lot.quantityAvailable);
			sales.setLotStatus(lot.status);
		}

		if (combinedGroupId != null) {
			sales.setCombinedGroupId(combinedGroupId);
		}

		Debug.exit("ManagerLot.createSalesRecord()");
		return sales;
	}

	/**
	 * Rounds half away from zero to cents, or to thousandths when bidding in percentage. 12.346
	 * becomes 12.35, -1.236 becomes -1.24, and 12.3456 in percentage mode becomes 12.346. Zero
	 * goes through the negative branch and still returns 0.0.
	 */
	private double round(double amount) {
		double multiplier = isBiddingInPercentage() ? 1000.0 : 100.0;
		if (amount > 0.0) {
			return (((long) (amount * multiplier + 0.5)) / multiplier);
		} else {
			return (((long) (amount * multiplier - 0.5)) / multiplier);
		}
	}

	public double getCurrentRemoteHighBid() {
		return currentRemoteHighBid;
	}

	public double getCurrentRemoteMaxBid() {
		return currentRemoteMaxBid;
	}

	public void setCurrentRemoteHighBid(ManagerBidder currentRemoteHighBidder, double currentRemoteHighBid,
			double currentRemoteMaxBid) {
		this.currentRemoteHighBid = currentRemoteHighBid;
		this.currentRemoteMaxBid = currentRemoteMaxBid;
		this.currentRemoteHighBidder = currentRemoteHighBidder;

		changed("currentRemoteHighBid");
	}

	public ManagerBidder getCurrentRemoteHighBidder() {
		return currentRemoteHighBidder;
	}

	public String getSellerNumber() {
		return sellerNumber;
	}

	public double getBackPrice() {
		return backPrice;
	}

	public void setBackPrice(double backPrice) {
		this.backPrice = backPrice;

		// The auction is told about every back price set, alongside the lot's own field.
		auction.addBackPrice(backPrice);

		changed("backPrice");
	}

	public String getDisplayLotNumber() {
		// The control number is shown only when the auction asks for it and it is not blank;
		// otherwise the lot number is shown.
		return (auction.useControlNumberAsLotNumber() && controlNumber != null && !"".equals(controlNumber.trim()))
				? controlNumber : number;
	}

	public boolean isCowboyCattleAuction() {
		return cowboyCattleAuction;
	}

	public boolean isRequestAbsenteeBidOnStart() {
		return requestAbsenteeBidOnStart;
	}

	public boolean isAbsenteeBidder(String userId) {
		if (userId != null && leftBids != null) {
			for (Iterator i = leftBids.iterator(); i.hasNext();) {
				Bid bid = (Bid) i.next();
				// Compares the given user id against the usernames of the bidders holding absentee
				// bids on this lot.
				if (userId.equals(bid.bidder.getUsername())) {
					return true;
				}
			}
		}
		return false;
	}

	public double getBidAmount(Bid bid) {
		double amount = bid.bid;

		if (bid.auctionType != null && bid.auctionType.equals(type)) {
		}
		return amount;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;

		// The image change is announced only for the auction's current lot.
		if (auction.isCurrent(this)) {
			changed("image");
		}
	}

	/**
	 * Because every rewrite starts from the snapshot, conversions never stack. A One Lot bid of
	 * 1000 shown as 25 per unit on a 40-unit lot goes back to 1000 when the lot returns to One
	 * Lot.
	 */
	public boolean rewriteBids(boolean testRun) {
		if (originalLeftBids == null) {
			originalLeftBids = new ArrayList<Bid>(leftBids);
		}

		ArrayList bids = new ArrayList();

		boolean cancelled = false;
		for (Iterator i = originalLeftBids.iterator(); i.hasNext();) {
			Bid bid = (Bid) i.next();
			Bid newBid = bid.getBid(this);
			if (newBid.isCancelled()) {
				cancelled = true;
				// A test run returns at the first cancelled bid and leaves leftBids unchanged.
				if (testRun) {
					return true;
				}
			}
			bids.add(newBid);
		}

		if (!testRun) {
			// leftBids is replaced by a new list, so any list obtained earlier from getLeftBids no
			// longer reflects the lot.
			leftBids = bids;

			changed("leftBids");
		}

		return cancelled;
	}

	/**
	 * Picks each character uniformly with java.util.Random. It throws IllegalArgumentException for
	 * a length of zero or less or for a null or empty alphabet.
	 */
	public static final String generatePassword(int length, String alphabet) {
		if (length <= 0) {
			throw new IllegalArgumentException("Length of the password should be greater than 0");
		}
		if (alphabet == null || alphabet.length() == 0) {
			throw new IllegalArgumentException("Alphabet for password generation should not be empty");
		}
		StringBuffer password = new StringBuffer(length);
		Random random = new Random();
		for (int i = 0; i < length; i++) {
			password.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return password.toString();

	}
}
