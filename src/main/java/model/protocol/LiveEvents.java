package model.protocol;

/**
 * Event ids of the live auction, shared by the Auction Manager's controller and the server.
 * Ids 0xD0xx go from the Auction Manager to the server; 0xD1xx come from the server. Payloads
 * are named after each id: "map" is a HashMap of the named values.
 */
public interface LiveEvents
{
	// Auction Manager -> server
	/** map: lotNumber, lotNumbers (List: the lots combined with it), displayLotNumber, title, auctionType, quantity, newBid, increment, status */
	int CURRENT_LOT_SET = 53248;
	/** map: cowboyCattleAuction, requestAbsenteeBids */
	int START_BIDDING = 53249;
	/** map: bid, backPrice, username, bidderNumber, country, newBid, maxBid */
	int CURRENT_BID_SET = 53250;
	/** map: bid, backPrice */
	int NEW_BID_SET = 53251;
	/** Double increment */
	int INCREMENT_SET = 53252;
	/** String status */
	int LOT_STATUS_CHANGED = 53253;
	/** map: username, bidderNumber, bid, backPrice, maxBid, increment */
	int ACCEPT_LIVE_BID = 53254;
	/** Empty */
	int SOLD = 53255;
	/** String username */
	int PARTIAL_SOLD = 53256;
	/** List of maps: lotNumber, auctionType, combinedWith (List) */
	int AUCTION_TYPE_CHANGED = 53257;
	/** map: lotNumber, quantity */
	int QUANTITY_CHANGED = 53258;
	/** map: username, quantity, expiresInSeconds, autoSubmit */
	int QUANTITY_REQUEST = 53259;
	/** String username */
	int QUANTITY_REQUEST_CANCEL = 53260;
	/** map: username, lotNumbers (List), maxLots, expiresInSeconds, autoSubmit */
	int LOTS_REQUEST = 53261;
	/** map: username, lotNumbers (List) */
	int LOTS_REQUEST_CANCEL = 53262;
	/** map: message, username (null: all bidders) */
	int MESSAGE = 53263;
	/** map: username, enabled */
	int BIDDER_STATUS = 53264;
	/** Empty */
	int CLEAR_LIVE_BIDS = 53265;
	/** map: message, seconds */
	int START_TIMER = 53266;
	/** Empty */
	int CANCEL_TIMER = 53267;
	/** map: auctionId, after (null: the auction and all its lots; else the lots after that lotIdOrder), for naked inventory */
	int AUCTION_REQUEST = 53268;

	// server -> Auction Manager
	/** List of LiveBidder: the bidders connected, sent with the first current lot of a session */
	int LIVE_BIDDERS = 53504;
	/** LiveBidder */
	int BIDDER_CONNECTED = 53505;
	/** LiveBidder */
	int BIDDER_DISCONNECTED = 53506;
	/** LiveBidder */
	int BIDDER_UPDATED = 53507;
	/** map: lotNumber, username, bid, backPrice, rejected, serverRejectsBids, creditAvailable */
	int INTERNET_BID = 53508;
	/** map: lotNumber, bids (List of LeftBid): the absentee bids of a lot as it becomes current */
	int LEFT_BIDS = 53509;
	/** LeftBid */
	int LEFT_BID_PLACED = 53510;
	/** LeftBid */
	int LEFT_BID_CANCELLED = 53511;
	/** Integer quantity */
	int QUANTITY_CHOSEN = 53512;
	/** List of lot numbers */
	int LOTS_CHOSEN = 53513;
	/** Integer */
	int INTERESTED_COUNT = 53514;
	/** List of usernames */
	int WINNING_BIDDERS = 53515;
	/** map: oldLotId, lotId, lot (Lot, null when deleted), deleted */
	int LOT_UPDATED = 53516;
	/** AuctionObject, answers AUCTION_REQUEST; LOTS follow until getSize() lots have come */
	int AUCTION = 53517;
	/** List of Lot, a batch of the auction's lots, in lotIdOrder */
	int LOTS = 53518;
}
