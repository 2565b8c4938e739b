/*
 * Runs the real live-auction program end to end against a local database server (fm) and an
 * AuctionServer, and plays the web side by typing commands into server.command. Each test calls
 * start, which points Options at both servers, runs AuctionManager on its own thread and waits for
 * its first CURRENT_LOT_SET. Results are checked through AuctionManagerAdapter and through the
 * lines the server-side sale has received. Every read of or action on the adapter goes through
 * onEventThread, and await polls such a condition on the Swing event thread until it holds.
 * Dialogs opened by sold() are answered with Dialogs.press, and stop puts back every setting
 * changed through set.
 */
package manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import auctionserver.AuctionServer;
import auctionserver.Live;
import support.Dialogs;
import support.FileMakerStandIn;

/**
 * The live auction with internet bidders, as the start runs it against the FileMaker stand-in and
 * the auction server stand-in; the web side's actions are typed on the server's console.
 */
public class LiveInternetBiddersTest {
    private FileMakerStandIn fm;
    private AuctionServer server;
    /**
     * Server-side record of auction 100's live sale; its received lines, lotNumber and disabled
     * set show what the program sent.
     */
    private Live.Sale sale;
    private Thread program;
    private AuctionManagerAdapter adapter;
    /**
     * Handed to every AuctionServer built here, so a server rebuilt after a stop gets the same
     * account as the first.
     */
    private Properties account = new Properties();
    /**
     * Value each setting had before its first change through set, keyed by name, for stop to put
     * back.
     */
    private Map<String, String> options = new HashMap<String, String>();

    @Test
    public void internetBiddersJoinAndTheirBidsReachTheCurrentLot() throws Exception {
        start(false);
        join("jsmith");
        // The 100 in every command is the auction number that start opens; this bid names no
        // amount, and the program records it as 1000.
        server.command("livebid 100 jsmith");
        await(() -> adapter.currentLot().getLiveBids().size() == 1);
        ManagerLot.Bid bid = (ManagerLot.Bid) adapter.currentLot().getLiveBids().get(0);
        assertEquals("jsmith", bid.bidder.getUsername());
        assertEquals(1000, bid.bid, 0);

        // The absentee bid on lot 1 must appear among the current lot's left bids, and the cancel
        // command must remove it again.
        server.command("absentee 100 1 mjones 1500");
        await(() -> bidders(adapter.currentLot().getLeftBids()).contains("mjones"));
        server.command("cancel 100 1 mjones");
        await(() -> !bidders(adapter.currentLot().getLeftBids()).contains("mjones"));

        // Only one bidder joined, so after leaving the connected list must be empty.
        server.command("leave 100 jsmith");
        await(() -> adapter.getManagerAuction().getConnectedBidders().isEmpty());
    }

    @Test
    public void choiceSaleAsksTheInternetBidderForTheQuantity() throws Exception {
        start(false);
        join("jsmith");
        bidOn("3", 20);
        // sold() opens modal dialogs, so it is queued with invokeLater; invokeAndWait would block
        // this thread until they closed, and nothing could press them.
        SwingUtilities.invokeLater(() -> adapter.sold());
        Dialogs.press("OK");
        await(() -> received().contains("QUANTITY_REQUEST {username=jsmith, quantity=3"));
        server.command("quantity 100 2");
        Dialogs.press("Sold");
        await(() -> received().contains("PARTIAL_SOLD jsmith"));
        // The request offered 3 units and the bidder took 2, so the lot is left with 3 - 2 = 1.
        assertEquals(1, adapter.currentLot().getQuantity());
    }

    @Test
    public void combinedAsChoiceSaleAsksTheInternetBidderForLots() throws Exception {
        jsmithChoosesLot4();
        Dialogs.press("Sold");
        await(() -> received().contains("SOLD Empty"));
        // Lot 4 is sold on its own, and the sale moves on to 5, the other lot of the pair.
        assertEquals("Sold", adapter.getManagerAuction().getLot("4").getStatus());
        assertEquals("5", adapter.currentLot().getNumber());
    }

    @Test
    public void cancellingTheBuyersNumberOfAFloorInternetBidderRestoresTheCombination() throws Exception {
        set("floorBidders", "jsmith");
        set("floorBiddersSellFloor", "true");
        // Both settings are changed before jsmithChoosesLot4 starts the program.
        jsmithChoosesLot4();
        // Choosing lot 4 leaves lot 5 alone in its combination; the test waits for that before
        // cancelling the dialog that asks for a bidder number.
        await(() -> adapter.getManagerAuction().getLot("5").getCombination().getLotNumbers().size() == 1);
        assertTrue(Dialogs.press("Cancel").startsWith("Bidder Number"));
        await(() -> "Bidding".equals(adapter.currentLot().getStatus()));
        // Cancelling puts lot 4 back to bidding with the pair 4 and 5 combined again.
        assertEquals("[4, 5]", adapter.currentLot().getCombination().getLotNumbers().toString());
    }

    @Test
    public void anAbsenteePrivilegeBuyerWithoutTheGroupsFirstLotIsNotLeftSold() throws Exception {
        start(false);
        join("jsmith");
        // Lots 1 to 3 become one privilege group and the sale moves to lot 2, so the absentee
        // buyer bids on a lot that is not the group's first.
        onEventThread(() -> adapter.getManagerAuction().combineLots(Arrays.asList("1", "2", "3"), "Combined as Privilege"));
        onEventThread(() -> adapter.goToLot("2", false, false));
        server.command("absentee 100 2 jsmith 2000");
        await(() -> bidders(adapter.currentLot().getLeftBids()).contains("jsmith"));
        onEventThread(() -> adapter.setCurrentBid(600, 600, adapter.getManagerBidder(null, "jsmith")));
        SwingUtilities.invokeLater(() -> adapter.sold());
        Dialogs.press("OK");
        // The second dialog refuses the sale; afterwards the lot must still be bidding.
        assertTrue(Dialogs.press("OK").contains("Cannot sell lots"));
        await(() -> "Bidding".equals(adapter.currentLot().getStatus()));
    }

    @Test
    public void disablingABidderAndMessagesReachTheServer() throws Exception {
        start(false);
        join("jsmith");
        onEventThread(() -> adapter.changeBidderStatus(adapter.getManagerBidder(null, "jsmith"), false));
        // The {lotNumber} placeholder is filled with the current lot's number before sending, so
        // the server receives "Lot 1 is next".
        onEventThread(() -> adapter.sendMessage("Lot {lotNumber} is next", null));
        await(() -> received().contains("BIDDER_STATUS {username=jsmith, enabled=false}"));
        await(() -> received().contains("MESSAGE {message=Lot 1 is next, username=null}"));
        assertTrue(sale.disabled.contains("jsmith"));
    }

    @Test
    public void nakedInventoryComesFromTheUploadedAuction() throws Exception {
        start(true);
        await(() -> adapter.isAuctionDownloaded());
        // The server's copy of the uploaded auction gives the lot numbers that the manager must
        // know, here 1 to 5 with 4 and 5 combined.
        List<String> uploaded = new ArrayList<String>(server.auction(100).lots.keySet());
        List<String> numbers = new ArrayList<String>();
        for (ManagerLot lot : adapter.getManagerAuction().getLots(uploaded)) {
            numbers.add(lot.getNumber());
        }
        assertEquals("[1, 2, 3, 4, 5]", numbers.toString());
        assertEquals("[4, 5]", adapter.getManagerAuction().getLot("5").getCombination().getLotNumbers().toString());
        assertEquals("1", adapter.currentLot().getNumber());
    }

    @Test
    public void aLostConnectionIsShownUntilTheControllerIsBack() throws Exception {
        start(false);
        // The port is kept so that the rebuilt server listens where the program reconnects.
        int port = server.getPort();
        server.stop();
        await(() -> showing("Connection Lost"));
        server = new AuctionServer(port, account);
        server.start();
        // The sale is fetched again because received() reads sale, and the old sale object
        // belonged to the stopped server.
        sale = server.live.sale(100);
        await(() -> received().contains("CURRENT_LOT_SET {lotNumber=1"));
        await(() -> !showing("Connection Lost"));
    }

    /**
     * Starts the stand-ins and the live auction of the sample auction 100, and waits until it
     * has sent the server its current lot. With naked inventory the auction is uploaded first.
     */
    private void start(boolean naked) throws Exception {
        fm = FileMakerStandIn.start();
        account.setProperty("customerNumber", Options.getInstance().getProperty("customerNumber"));
        // Port 0 is passed, and the real port is read back with getPort to tell the program.
        server = new AuctionServer(0, account);
        server.start();
        sale = server.live.sale(100);
        set("FileMakerPort", String.valueOf(fm.port()));
        set("serverPort", String.valueOf(server.getPort()));
        set("nakedInventory", String.valueOf(naked));
        if (naked) {
            // With naked inventory a first, blocking run of AuctionManager does the upload chosen
            // in Admin.Java_Function and must return true before the live run starts.
            fm.connection().createStatement().executeUpdate("UPDATE Admin SET Java_Function = 'Upload Without Images'");
            assertTrue(AuctionManager.run());
        }
        fm.connection().createStatement().executeUpdate("UPDATE Admin SET Java_Function = 'Live Auction'");
        // The live run stays up until the adapter is closed, so it gets its own thread.
        program = new Thread(AuctionManager::run);
        program.start();
        // This wait reads only the server's lines, because adapter is fetched only after the
        // program has announced its current lot.
        await(() -> received().contains("CURRENT_LOT_SET"));
        adapter = AuctionManagerAdapter.getInstance();
    }

    @After
    public void stop() throws Exception {
        if (adapter != null) {
            // The adapter is closed on the event thread, and the program thread is given at most
            // 10 seconds to end.
            onEventThread(() -> adapter.close());
            program.join(10000);
        }
        // Leftover windows are disposed so that showing and Dialogs.press in the next test do not
        // find them.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        for (String name : options.keySet()) {
            Options.getInstance().setProperty(name, options.get(name));
        }
        server.stop();
        fm.stop();
    }

    /**
     * Changes a setting until the test ends.
     */
    private void set(String name, String value) {
        // putIfAbsent keeps the value from before the first change, so changing one name twice
        // still restores the original.
        options.putIfAbsent(name, Options.getInstance().getProperty(name));
        Options.getInstance().setProperty(name, value);
    }

    private void join(String username) throws Exception {
        // Each test joins one bidder, so a count of 1 connected bidders means this join has
        // arrived.
        server.command("join 100 " + username + " 5000");
        await(() -> adapter.getManagerAuction().getConnectedBidders().size() == 1);
    }

    /**
     * Sells lot 4, combined as choice with lot 5, to jsmith's live bid; jsmith chooses lot 4.
     */
    private void jsmithChoosesLot4() throws Exception {
        start(false);
        join("jsmith");
        onEventThread(() -> adapter.goToLot("4", false, false));
        // Turning lot 4 into a choice sale pairs it with lot 5, which is why the request below
        // lists [4, 5].
        onEventThread(() -> adapter.auctionTypeChanged("Combined as Choice"));
        bidOn("4", 100);
        SwingUtilities.invokeLater(() -> adapter.sold());
        Dialogs.press("OK");
        await(() -> received().contains("LOTS_REQUEST {username=jsmith, lotNumbers=[4, 5], maxLots=2"));
        // The bidder answers with lot 4 only; each caller then presses the next dialog itself.
        server.command("lots 100 4");
    }

    /**
     * Makes the lot current and has the bidder's bid at amount accepted by the operator.
     */
    private void bidOn(String lotNumber, double amount) throws Exception {
        onEventThread(() -> adapter.goToLot(lotNumber, false, false));
        // Waits until the server has seen the lot change, so the live bid lands on this lot.
        await(() -> lotNumber.equals(sale.lotNumber));
        server.command("livebid 100 jsmith " + amount);
        await(() -> adapter.currentLot().getLiveBids().size() == 1);
        onEventThread(() -> adapter.setCurrentBid(amount, amount, adapter.getManagerBidder(null, "jsmith")));
    }

    private static boolean showing(String title) {
        for (Window w : Window.getWindows()) {
            // Only a showing Dialog whose title equals the given one counts; frames and hidden
            // dialogs are ignored.
            if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
                return true;
            }
        }
        return false;
    }

    private String received() {
        synchronized (server) {
            // Lines are joined with newlines, so tests match a message by its name and leading
            // fields as a substring.
            return String.join("\n", sale.received);
        }
    }

    private static List<String> bidders(List<ManagerLot.Bid> bids) {
        List<String> usernames = new ArrayList<String>();
        for (ManagerLot.Bid bid : bids) {
            usernames.add(bid.bidder.getUsername());
        }
        return usernames;
    }

    private void await(Callable<Boolean> condition) throws Exception {
        // Deadline of 20 seconds, polled every 50 ms; on timeout the error shows all lines the
        // server received.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Boolean.TRUE.equals treats a null result as not yet.
            if (Boolean.TRUE.equals(onEventThread(condition))) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Timed out; the server received:\n" + received());
    }

    private static <T> T onEventThread(Callable<T> c) throws Exception {
        // A one-element array carries the result out of the lambda, which cannot assign a local.
        Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = c.call();
            } catch (Exception e) {
                // An exception is caught on the event thread and rethrown on the calling thread as
                // itself, instead of wrapped in the InvocationTargetException that invokeAndWait
                // would throw.
                result[0] = e;
            }
        });
        if (result[0] instanceof Exception) {
            throw (Exception) result[0];
        }
        return (T) result[0];
    }

    private static void onEventThread(Runnable r) throws Exception {
        // An exception thrown by r reaches the caller wrapped in an InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }
}
