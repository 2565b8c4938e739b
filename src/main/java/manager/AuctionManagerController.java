/*
 * Connects the live auction kept by AuctionManagerAdapter to the auction server through an
 * AuctionInterface. run opens the connection, and connectionEstablished sends the login.
 * operationSucceeded for that login marks the session logged in and either requests the auction's
 * lots or resends the current lot. The adapter's actions become LiveEvents with map payloads, all
 * going through send, which drops them until logged in. Incoming events reach the handlers named
 * in the static block and are passed to the adapter on the Swing event thread through later.
 */
package manager;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import model.protocol.AuctionAuthenticationListener;
import model.protocol.AuctionEvent;
import model.protocol.AuctionInterface;
import model.protocol.AuctionInterfaceImpl;
import model.protocol.AuctionInterfaceListener;
import model.protocol.AuctionServerListener;
import model.protocol.LiveEvents;
import model.serializable.AmAuthenticationRequest;
import model.serializable.AuctionObject;
import model.serializable.Empty;
import model.serializable.LeftBid;
import model.serializable.LiveBidder;
import model.serializable.Lot;
import model.serializable.OperationStatus;
import model.util.Debug;

/**
 * Joins the live auction to the online auction server. It logs in as the Auction Manager, tells
 * the server every change the adapter makes, and hands the web bidders' actions to the adapter.
 * A lost connection is opened again until close.
 */
public class AuctionManagerController implements Runnable, AuctionAuthenticationListener,
                                                 AuctionServerListener, AuctionInterfaceListener {
    /**
     * Event ids of the login and logout requests; operationSucceeded compares the acknowledged
     * event id against LOGIN.
     */
    private static final int LOGIN = 43520;
    private static final int LOGOUT = 59936;
    /**
     * Milliseconds waited in connectionLost before reopening: 3 seconds.
     */
    private static final long RECONNECT_DELAY = 3000;

    static {
        // The live events from the server, by the listener method written for each.
        AuctionInterfaceImpl.addListenerMethod(LiveEvents.LIVE_BIDDERS, "uploadLiveBidders");
        // Registered once when the class loads, before any instance connects. Each string must
        // stay equal to the name of a public handler below, such as uploadLots for LOTS.
        AuctionInterfaceImpl.addListenerMethod(LiveEvents.BIDDER_CONNECTED, "clientConnected");
        AuctionInterfaceImpl.addListenerMethod(LiveEvents.BIDDER_DISCONNECTED, "clientDisconnected");
        AuctionInterfaceImpl.addListenerMethod(LiveEvents.BIDDER_UPDATED, "updateBidderInfo");
        AuctionInterfaceImpl.addListenerMethod(LiveEvents.INTERNET_BID, "internetBid");
        AuctionInterfaceImpl.addListenerMethod(LiveEvents.LEFT_BIDS, "lotLeftBids");
        AuctionInterfaceImpl.addListenerMethod(LiveEvents.LEFT_BID_PLACED, "leftBidPlaced");
        AuctionInterfaceImpl.addListenerMethod(LiveEvents.LEFT_BID_CANCELLED, "leftBidCancelled");
        AuctionInterfaceImpl.addListenerMethod(LiveEvents.QUANTITY_CHOSEN, "quantityChosen");
        AuctionInterfaceImpl.addListenerMethod(LiveEvents.LOTS_CHOSEN, "lotsChosen");
        AuctionInterfaceImpl.addListenerMethod(LiveEvents.INTERESTED_COUNT, "interestedBiddersCount");
        AuctionInterfaceImpl.addListenerMethod(LiveEvents.WINNING_BIDDERS, "winningBidders");
        AuctionInterfaceImpl.addListenerMethod(LiveEvents.LOT_UPDATED, "lotUpdated");
        AuctionInterfaceImpl.addListenerMethod(LiveEvents.AUCTION, "initAuctionOnClient");
        AuctionInterfaceImpl.addListenerMethod(LiveEvents.LOTS, "uploadLots");
    }

    private String auctionId;
    /**
     * The site details and credentials go only into the login request in connectionEstablished,
     * which is sent again on every reconnect.
     */
    private String website;
    private String stateWebsite;
    private String customerNumber;
    private String login;
    private String password;
    private boolean cowboyCattleAuction;
    private AuctionManagerAdapter adapter;
    private AuctionInterface auctionInterface = null;
    /**
     * volatile because the connection callbacks write these flags while runnables on the event
     * thread read them through send and later.
     */
    private volatile boolean loggedIn = false;
    private volatile boolean closed = false;
    /**
     * Counters for the naked-inventory download, touched only inside later's runnables on the
     * event thread. initAuctionOnClient resets them and uploadLots compares them.
     */
    private int expectedLots = 0;
    private int receivedLots = 0;

    public AuctionManagerController(String auctionId, String website, String stateWebsite, String customerNumber,
            String login, String password, boolean cowboyCattleAuction, AuctionManagerAdapter adapter) {
        this.auctionId = auctionId;
        this.website = website;
        this.stateWebsite = stateWebsite;
        this.customerNumber = customerNumber;
        this.login = login;
        this.password = password;
        this.cowboyCattleAuction = cowboyCattleAuction;
        this.adapter = adapter;
    }

    public void run() {
        // Host and port come from Options; a missing or non-numeric serverPort makes parseInt
        // throw before anything connects.
        auctionInterface = new AuctionInterfaceImpl(
            Options.getInstance().getProperty("serverName"),
            Integer.parseInt(Options.getInstance().getProperty("serverPort"))
        );
        // The listener is registered before open so the first connection callbacks reach this
        // object.
        auctionInterface.addEventListener(this);
        auctionInterface.open();
    }

    /**
     * Logs out and ends the connection; nothing is sent afterwards.
     */
    public void close() {
        // LOGOUT is sent first, while closed is still false; once closed is set, send drops every
        // event.
        send(LOGOUT, Empty.getInstance());
        closed = true;
        loggedIn = false;
        // auctionInterface is still null when close comes before run.
        if (auctionInterface != null) {
            auctionInterface.close();
        }
    }

    /**
     * Events are sent only while logged in; what changes meanwhile reaches the server with the
     * current lot sent after the next login.
     */
    private void send(int id, Serializable payload) {
        // Dropped events are only traced, not queued.
        if (!loggedIn || closed) {
            Debug.trace("Controller: not logged in, event " + id + " not sent");
            return;
        }
        try {
            // A write failure is logged and the event is lost; the session stays logged in.
            auctionInterface.launchAuctionEvent(new AuctionEvent(id, payload));
        } catch (IOException e) {
            Debug.error(e);
        }
    }

    /**
     * A map of the named values, in the order given: name, value, name, value...
     */
    private static LinkedHashMap<String,Object> map(Object... namesAndValues) {
        LinkedHashMap<String,Object> m = new LinkedHashMap<String,Object>();
        // Steps two at a time: map("a", 1, "b", 2) gives {a=1, b=2} in that order. An odd count
        // throws ArrayIndexOutOfBoundsException, and a non-String name throws ClassCastException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            m.put((String)namesAndValues[i],namesAndValues[i + 1]);
        }
        return m;
    }

    private static List<String> lotNumbers(ManagerLot lot) {
        List<String> numbers = new ArrayList<String>();
        // A combined lot lists every number of its combination; a lot that is not combined, or has
        // no combination, gives its own number alone.
        if (lot.isCombined() && lot.getCombination() != null) {
            numbers.addAll(lot.getCombination().getLotNumbers());
        } else {
            numbers.add(lot.getNumber());
        }
        return numbers;
    }

    // The adapter's changes, sent to the server

    public void currentLotSet() {
        // Needs a current lot, since a null one throws at getNumber. The adapter's current lot
        // numbers are copied into a new list so the event carries its own.
        ManagerLot lot = adapter.currentLot();
        send(LiveEvents.CURRENT_LOT_SET, map(
            "lotNumber", lot.getNumber(),
            "lotNumbers", new ArrayList(adapter.currentLotNumbers()),
            "displayLotNumber", lot.getDisplayLotNumber(),
            "title", lot.getTitle(),
            "auctionType", lot.getType(),
            "quantity", lot.getQuantity(),
            "newBid", lot.getNewBid(),
            "increment", lot.getBidIncrement(),
            "status", lot.getStatus()
        ));
    }

    public void startBidding(boolean cowboyCattleAuction, boolean requestAbsenteeBids) {
        send(LiveEvents.START_BIDDING, map("cowboyCattleAuction", cowboyCattleAuction, "requestAbsenteeBids", requestAbsenteeBids));
    }

    public void currentBidSet(double bid, double backPrice, String username, String bidderNumber, String country, double newBid, double maxBid) {
        send(LiveEvents.CURRENT_BID_SET, map(
            "bid", bid, "backPrice", backPrice, "username", username, "bidderNumber", bidderNumber,
            "country", country, "newBid", newBid, "maxBid", maxBid
        ));
    }

    public void newBidSet(double bid, double backPrice) {
        send(LiveEvents.NEW_BID_SET, map("bid", bid, "backPrice", backPrice));
    }

    public void incrementSet(double increment) {
        // The increment goes as a bare value, not a map, as do the status and username payloads
        // below.
        send(LiveEvents.INCREMENT_SET, increment);
    }

    public void changeLotStatus(String status) {
        send(LiveEvents.LOT_STATUS_CHANGED, status);
    }

    public void acceptLiveBid(String username, String bidderNumber, double bid, double backPrice, double maxBid, double nextBidIncrement) {
        send(LiveEvents.ACCEPT_LIVE_BID, map(
            "username", username, "bidderNumber", bidderNumber, "bid", bid, "backPrice", backPrice,
            "maxBid", maxBid, "increment", nextBidIncrement
        ));
    }

    public void sold() {
        send(LiveEvents.SOLD, Empty.getInstance());
    }

    public void partialSold(String username) {
        send(LiveEvents.PARTIAL_SOLD, username);
    }

    /**
     * One entry a lot: its type, and the lot numbers it is combined with, if any.
     */
    public void sendAuctionTypeChanged(List lots) {
        // Each entry is a map whose combinedWith is null for a lot that is not combined, so a
        // single lot's change still names its number and type.
        ArrayList changes = new ArrayList();
        Iterator i = lots.iterator();
        while (i.hasNext()) {
            ManagerLot lot = (ManagerLot)i.next();
            changes.add(map(
                "lotNumber", lot.getNumber(),
                "auctionType", lot.getType(),
                "combinedWith", lot.isCombined() ? lotNumbers(lot) : null
            ));
        }
        send(LiveEvents.AUCTION_TYPE_CHANGED, changes);
    }

    public void sendQuantityChangedRequest(String lotNumber, int quantity) {
        send(LiveEvents.QUANTITY_CHANGED, map("lotNumber", lotNumber, "quantity", quantity));
    }

    public void sendQuantityRequest(String username, int quantity, int expiresInSeconds, boolean autoSubmit) {
        send(LiveEvents.QUANTITY_REQUEST, map(
            "username", username, "quantity", quantity, "expiresInSeconds", expiresInSeconds, "autoSubmit", autoSubmit
        ));
    }

    public void cancelQuantityRequest(String username) {
        send(LiveEvents.QUANTITY_REQUEST_CANCEL, username);
    }

    public void sendChoiceLotsRequest(String username, ManagerLot lot, int maxLots, int expiresInSeconds, boolean autoSubmit) {
        send(LiveEvents.LOTS_REQUEST, map(
            "username", username, "lotNumbers", lotNumbers(lot), "maxLots", maxLots,
            "expiresInSeconds", expiresInSeconds, "autoSubmit", autoSubmit
        ));
    }

    public void cancelLotsRequest(String username, ManagerLot lot) {
        send(LiveEvents.LOTS_REQUEST_CANCEL, map("username", username, "lotNumbers", lotNumbers(lot)));
    }

    public void sendMessage(String message, String username) {
        send(LiveEvents.MESSAGE, map("message", message, "username", username));
    }

    public void changeBidderStatus(String username, boolean enabled) {
        send(LiveEvents.BIDDER_STATUS, map("username", username, "enabled", enabled));
    }

    public void clearLiveBids() {
        send(LiveEvents.CLEAR_LIVE_BIDS, Empty.getInstance());
    }

    public void startTimer(String message, int seconds) {
        send(LiveEvents.START_TIMER, map("message", message, "seconds", seconds));
    }

    public void cancelTimer() {
        send(LiveEvents.CANCEL_TIMER, Empty.getInstance());
    }

    // The connection

    public void connecting(Object o) {
        Debug.info("Connecting to " + o);
    }

    public void connectionEstablished(Object o) {
        Debug.info("Connected to " + o);
        // The interface is enabled and the connection error hidden before the login goes out.
        auctionInterface.setEnabled(true);
        adapter.hideConnectionLostError();
        try {
            // The login bypasses send, which would drop it because loggedIn is still false. A
            // non-numeric auctionId throws NumberFormatException out of this callback.
            auctionInterface.launchAuctionEvent(new AuctionEvent(LOGIN, new AmAuthenticationRequest(
                website, Integer.parseInt(auctionId), stateWebsite, customerNumber, login, password, true, cowboyCattleAuction
            )));
        } catch (IOException e) {
            Debug.error(e);
        }
    }

    /**
     * Shown to the operator; the connection is opened again after a pause, for as long as it
     * takes.
     */
    public void connectionLost(Object o) {
        Debug.error("Connection to the auction server lost: " + o);
        // Cleared first, so send drops events raised during the pause; the current lot goes again
        // after the next login.
        loggedIn = false;
        // After close the loss is expected, and nothing is shown or reopened.
        if (closed) {
            return;
        }
        adapter.showConnectionLostError();
        try {
            // Sleeps on the thread that reported the loss; an interrupt abandons this reconnect
            // attempt.
            Thread.sleep(RECONNECT_DELAY);
        } catch (InterruptedException e) {
            return;
        }
        // closed is checked again because close may have run during the pause.
        if (!closed) {
            auctionInterface.open();
        }
    }

    public void protocolBroken(Object o) {
        Debug.error("Protocol broken: " + o);
    }

    public void internalError(Object o) {
        Debug.error("Internal error: " + o);
        // For a Throwable the stack is logged as well as the message.
        if (o instanceof Throwable) {
            Debug.error((Throwable)o);
        }
    }

    public void pingingReceived(Object o) {
        // The ping warnings are shown and hidden straight from the callback, not through later.
        adapter.hideNoPingError();
    }

    public void noMorePingingDetected(Object o) {
        adapter.showNoPingError();
    }

    // The server's answers and the web side's actions, handed to the adapter on the event
    // thread: after the operator's action under way, such as making a lot current, and in the
    // order they came; none after close.

    private void later(final Runnable r) {
        // closed is tested when the runnable runs, not when it is queued, so events already queued
        // at close are dropped too.
        SwingUtilities.invokeLater(() -> {
            if (!closed) {
                r.run();
            }
        });
    }


    public void amAuthenticateRequest(AuctionEvent ae) {
    }

    public void clientAuthenticateRequest(AuctionEvent ae) {
    }

    public void authenticateFailed(AuctionEvent ae) {
        // Reported straight to the adapter; loggedIn stays false, so send keeps dropping events.
        adapter.error("Cannot join the live auction", "The auction server refused the login: " + ae.getSource());
    }

    /**
     * After the login: with naked inventory the auction is requested until it has all come,
     * from the last lot received on; otherwise the current lot is sent, and the server answers
     * with the bidders and the lot's absentee bids.
     */
    public void operationSucceeded(AuctionEvent ae) {
        // Successes of other requests are ignored; only the login's acknowledgment changes state.
        if (((OperationStatus)ae.getSource()).getEventId() != LOGIN) {
            return;
        }
        Debug.info("Logged in to the live auction " + auctionId);
        // Set before the runnable is queued, so the sends it makes pass the login check.
        loggedIn = true;
        later(() -> {
            // A first login with naked inventory sends after=null and receives the whole auction.
            // If the connection drops once lots up to 57 have come, the next login sends
            // after=57.0. When getManagerAuction is null, after is null.
            if (Options.getInstance().isNakedInventory() && !adapter.isAuctionDownloaded()) {
                send(LiveEvents.AUCTION_REQUEST, map(
                    "auctionId", auctionId,
                    "after", adapter.getManagerAuction() != null ? Double.valueOf(adapter.getLastLotReceived()) : null
                ));
            } else if (adapter.getManagerAuction() != null && adapter.getManagerAuction().hasCurrentLot()) {
                currentLotSet();
            }
        });
    }

    public void operationFailed(AuctionEvent ae) {
        adapter.error("Auction server error", String.valueOf(ae.getSource()));
    }

    public void uploadLiveBidders(AuctionEvent ae) {
        later(() -> adapter.setLiveBidders((List)ae.getSource()));
    }

    public void clientConnected(AuctionEvent ae) {
        later(() -> adapter.addLiveBidder((LiveBidder)ae.getSource()));
    }

    public void clientDisconnected(AuctionEvent ae) {
        later(() -> adapter.removeLiveBidder((LiveBidder)ae.getSource()));
    }

    public void updateBidderInfo(AuctionEvent ae) {
        later(() -> adapter.updateLiveBidder((LiveBidder)ae.getSource()));
    }

    public void internetBid(AuctionEvent ae) {
        // The map is read here, but its values are unboxed in the runnable, so a missing key
        // throws NullPointerException there, on the event thread. getManagerBidder receives this
        // controller along with the username.
        final Map m = (Map)ae.getSource();
        later(() -> adapter.newInternetBid(
            (String)m.get("lotNumber"),
            adapter.getManagerBidder(this,(String)m.get("username")),
            ((Double)m.get("bid")).doubleValue(),
            ((Double)m.get("backPrice")).doubleValue(),
            ((Boolean)m.get("rejected")).booleanValue(),
            ((Boolean)m.get("serverRejectsBids")).booleanValue(),
            ((Double)m.get("creditAvailable")).doubleValue()
        ));
    }

    public void lotLeftBids(AuctionEvent ae) {
        final Map m = (Map)ae.getSource();
        later(() -> adapter.setLeftBids((String)m.get("lotNumber"),(List)m.get("bids")));
    }

    /**
     * Not registered in the static block; the handler stays empty.
     */
    public void uploadLeftBids(AuctionEvent ae) {
    }

    public void leftBidPlaced(AuctionEvent ae) {
        later(() -> adapter.newLeftBid((LeftBid)ae.getSource()));
    }

    public void leftBidCancelled(AuctionEvent ae) {
        later(() -> adapter.cancelLeftBid((LeftBid)ae.getSource()));
    }

    public void quantityChosen(AuctionEvent ae) {
        later(() -> adapter.quantityChosen(((Integer)ae.getSource()).intValue()));
    }

    public void lotsChosen(AuctionEvent ae) {
        later(() -> adapter.choiceLotsChosen((List)ae.getSource()));
    }

    public void interestedBiddersCount(AuctionEvent ae) {
        later(() -> adapter.setInterestedBiddersCount(((Integer)ae.getSource()).intValue()));
    }

    public void winningBidders(AuctionEvent ae) {
        later(() -> adapter.setWinningBidders((List)ae.getSource()));
    }

    public void lotUpdated(AuctionEvent ae) {
        final Map m = (Map)ae.getSource();
        // deleted is unboxed, so the map must always carry it. The adapter receives both the old
        // and the new lot id.
        later(() -> adapter.updateLot((String)m.get("oldLotId"),(String)m.get("lotId"),(Lot)m.get("lot"),((Boolean)m.get("deleted")).booleanValue()));
    }

    /**
     * The auction, for naked inventory; its lots follow.
     */
    public void initAuctionOnClient(AuctionEvent ae) {
        final AuctionObject auction = (AuctionObject)ae.getSource();
        later(() -> {
            adapter.initializeAuction(auction);
            // getSize gives the number of lots to expect; counting restarts at 0 each time an
            // auction arrives, as after a reconnect.
            expectedLots = auction.getSize();
            receivedLots = 0;
            // An empty auction is marked downloaded at once, since uploadLots is the only other
            // place that does it.
            if (expectedLots == 0) {
                adapter.auctionDownloaded();
            }
        });
    }

    public void uploadLots(AuctionEvent ae) {
        later(() -> {
            Iterator i = ((List)ae.getSource()).iterator();
            while (i.hasNext()) {
                adapter.initializeLot((Lot)i.next());
                // Counted per lot, so the auction may arrive in several LOTS events.
                receivedLots++;
            }
            // getSize 120 arriving as batches of 50, 50 and 20 reaches 120 on the third batch,
            // which marks the auction downloaded. >= also covers extra lots, and the
            // isAuctionDownloaded test keeps later batches from calling auctionDownloaded again.
            if (receivedLots >= expectedLots && !adapter.isAuctionDownloaded()) {
                adapter.auctionDownloaded();
            }
        });
    }

    /**
     * These server events are not registered in the static block; their handlers stay empty.
     */
    public void updateServerState(AuctionEvent ae) {
    }

    public void auctionStopped(AuctionEvent ae) {
    }

    public void pleaseDisconnect(AuctionEvent ae) {
    }

    public void downloadSalesDataResponse(AuctionEvent ae) {
    }

    public void downloadInvoicesResponse(AuctionEvent ae) {
    }
}
