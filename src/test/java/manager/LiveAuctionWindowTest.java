/*
 * Drives the whole program as an operator would, through the live auction window for auction 100.
 * start records the log sizes, starts a fresh database through fm and an AuctionServer, writes
 * both ports into Options and runs AuctionManager.run on its own thread, returning only once the
 * frame shows lot 1 and the server has received CURRENT_LOT_SET. Tests press buttons with click,
 * answer the dialogs that follow with fill and Dialogs.press, and wait with await, which checks
 * its condition on the event thread. Results are read from SalesData rows, from the bytes the logs
 * gained and from the commands the server recorded for auction 100. stop closes the program if it
 * is still open, disposes every window and stops both servers.
 */
package manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import manager.db.DbController;
import org.junit.After;
import org.junit.Test;

import auctionserver.AuctionServer;
import support.Dialogs;
import support.FileMakerStandIn;

/**
 * The operator's jobs in the live auction window, as the start runs the sample auction 100
 * against the FileMaker stand-in and the auction server stand-in: each job is done with the
 * window's controls and the dialogs they open, and sales and passes are checked in FileMaker's
 * SalesData.
 */
public class LiveAuctionWindowTest {
    private FileMakerStandIn fm;
    private AuctionServer server;
    private Thread program;
    private AuctionManagerAdapter adapter;
    /**
     * Each log's size at start, so that logged returns only what this test appended; a missing
     * file counts as 0.
     */
    private final Map<String, Long> logSizes = new HashMap<String, Long>();
    /**
     * Dialogs fill has already used, so that a later dialog with the same title is not mistaken
     * for one still showing; weak keys let disposed dialogs be collected.
     */
    private final Set<Window> filled = Collections.newSetFromMap(new WeakHashMap<Window, Boolean>());

    @Test
    public void floorAndPhoneBidsIncrementsAndRollback() throws Exception {
        start();
        assertTrue(frame().getTitle().endsWith("Auction 100"));
        click("Floor Bid");
        // The first floor bid opens lot 1 at 1000 and starts the bidding.
        await(() -> lot().getCurrentBid() == 1000 && lot().isBidding());
        click("Phone Bid");
        // The phone bid adds the increment of 100, giving 1100, and FLOOR is no longer the high
        // bidder.
        await(() -> lot().getCurrentBid() == 1100 && !ManagerBidder.FLOOR.equals(lot().getHighBidder()));
        click("Rollback Bid");
        // Rollback returns the lot to 1000, with FLOOR as the high bidder again.
        await(() -> lot().getCurrentBid() == 1000 && ManagerBidder.FLOOR.equals(lot().getHighBidder()));
        type(JComboBox.class, "50");
        click("Set Increment");
        // With the increment set to 50, the next bid is 1000 + 50 = 1050.
        await(() -> lot().getNewBid() == 1050);
        type(JTextField.class, "1200");
        click("Set Asking Bid");
        // The typed asking bid replaces the computed next bid.
        await(() -> lot().getNewBid() == 1200);

        // Lot 2 bids with the alternating pair 25/50.
        click("Next Lot >");
        await(() -> "2".equals(lot().getNumber()));
        click("Floor Bid");
        // Lot 2 opens at 500, so the first step of 50 gives 550; the next floor bid takes it, and
        // the step of 25 then gives 575.
        await(() -> lot().getNewBid() == 550);
        click("Floor Bid");
        await(() -> lot().getNewBid() == 575);

        // A lot whose lowest allowed bid is 900 refuses 800 once it has a high bidder.
        ManagerLot low = new ManagerLot(adapter.getManagerAuction(), 0, "9", null, null, null, null, 1, 1000, 0, 0, 0, 100,
                "One Lot", null, null, 0, 0, 0, false, false, 900, false, null, false, false);
        // Both bids run on the event thread as one step; 800 is under the lot's lowest allowed bid
        // of 900, so a message appears and the current bid stays 1000.
        SwingUtilities.invokeAndWait(() -> {
            low.setCurrentBid(1000, 0, ManagerBidder.FLOOR);
            low.setCurrentBid(800, 0, ManagerBidder.FLOOR);
        });
        assertTrue(Dialogs.press("OK").contains("below the lowest allowed bid"));
        assertEquals(1000, low.getCurrentBid(), 0);
    }

    @Test
    public void oneLotAndQuantityTimesPriceAreSoldToFloorBidders() throws Exception {
        start();
        sellToFloor("101");
        // One Lot sells once, at the 1000 asking bid, to bidder 101, and the window then moves on
        // to lot 2.
        await(() -> sales("1").equals("[Sold 1 1000.0 101 One Lot]"));
        await(() -> "2".equals(lot().getNumber()) && lot().isBidding());
        sellToFloor("102");
        // Lot 2 records its quantity of 10 at the unit price of 500.
        await(() -> sales("2").equals("[Sold 10 500.0 102 Quantity x Price]"));
        assertTrue(logged("SalesLog_100.log").contains("102"));
        assertTrue(logged("AuctionLog_100.log").contains("Lot 2 sold to Floor"));
    }

    @Test
    public void anAbsenteeBidIsTakenAtTheAskingBidAndSoldAfterConfirmation() throws Exception {
        start();
        // The absentee bids arrive after the lot shows, so the test waits for them before
        // selecting from list 0.
        await(() -> !lot().getLeftBids().isEmpty());
        pick(0);
        click("Accept Selected Bid");
        // Accepting places the absentee bid at the asking bid of 1000.
        await(() -> lot().getCurrentBid() == 1000 && lot().isHighBidAbsentee());
        click("SOLD");
        // The first OK confirms the price; the next dialog already names absentee bidder 501, so
        // no bidder number is asked.
        Dialogs.press("OK");
        assertTrue(Dialogs.press("Sold").contains("Sold to bidder 501"));
        await(() -> sales("1").equals("[Sold 1 1000.0 501 One Lot]"));
    }

    @Test
    public void anUnansweredQuantityRequestTimesOutAndBiddingGoesOn() throws Exception {
        // Shortened to one second so that the request expires during the test; finally puts back
        // 60.
        Options.getInstance().setProperty("quantityRequestExpiresInSeconds", "1");
        try {
            start();
            // Registers jsmith for auction 100 on the server so that its live bid can reach the
            // window.
            server.command("join 100 jsmith 5000");
            goToLot("3");
            // The server must know that lot 3 is current before a live bid for it is sent.
            await(() -> "3".equals(server.live.sale(100).lotNumber));
            server.command("livebid 100 jsmith 20");
            await(() -> !lot().getLiveBids().isEmpty());
            // List 1 holds the live bids.
            pick(1);
            click("Accept Selected Bid");
            await(() -> lot().getHighBidder() != null && "jsmith".equals(lot().getHighBidder().getUsername()));
            await(() -> received().contains("ACCEPT_LIVE_BID {username=jsmith"));
            click("SOLD");
            Dialogs.press("OK");
            // Nobody answers the quantity request, so after one second it is cancelled, the lot
            // goes on bidding and nothing is written to SalesData.
            await(() -> received().contains("QUANTITY_REQUEST_CANCEL"));
            assertEquals("Bidding", lot().getStatus());
            assertEquals("[]", sales("3"));
        } finally {
            Options.getInstance().setProperty("quantityRequestExpiresInSeconds", "60");
        }
    }

    @Test
    public void biddingStartsAgainWhenTheWaitForAbsenteeBidsTimesOut() throws Exception {
        Options.getInstance().setProperty("requestAbsenteeBidOnStart", "true");
        // Bidding asks for absentee bids on start and waits at most one second for them.
        Options.getInstance().setProperty("requestAbsenteeBidOnStartTimeout", "1");
        try {
            start();
            click("Start Bidding");
            await(() -> received().contains("requestAbsenteeBids=true"));
            // The flag is sent as true when the wait starts and as false once it has timed out.
            await(() -> received().contains("requestAbsenteeBids=false"));
        } finally {
            Options.getInstance().setProperty("requestAbsenteeBidOnStart", "false");
        }
    }

    @Test
    public void aChoiceLotIsSoldInPartAndTheRestPassed() throws Exception {
        start();
        goToLot("3");
        click("Floor Bid");
        await(() -> lot().getCurrentBid() == 20);
        click("SOLD");
        Dialogs.press("OK");
        // Bidder 103 takes 2 of lot 3's 3 units.
        fill("Bidder Number", "103", "2");
        Dialogs.press("OK");
        await(() -> sales("3").equals("[Sold 2 20.0 103 Choice]"));
        // The one unit left stays on lot 3, open for bidding.
        await(() -> "3".equals(lot().getNumber()) && lot().getQuantity() == 1 && lot().isBidding());
        click("PASS");
        // The pass records the last unit with no bidder, and the window moves on to lot 4.
        await(() -> sales("3").equals("[Sold 2 20.0 103 Choice, Passed 1 0.0 null Choice]"));
        assertEquals("4", lot().getNumber());
    }

    @Test
    public void combinedAsOneLotIsSoldAndPassedAsAGroup() throws Exception {
        start();
        goToLot("4");
        // Lots 4 and 5 are combined in the sample auction 100.
        assertEquals("[4, 5]", lot().getCombination().getLotNumbers().toString());
        click("PASS");
        // Lots 4 to 5 are the last, so passing shows the "Last lot reached" message.
        assertTrue(Dialogs.press("OK").contains("Last lot reached"));
        // Each lot of the group gets its own Passed row.
        await(() -> sales("4").equals("[Passed 1 0.0 null Combined]") && sales("5").equals("[Passed 1 0.0 null Combined]"));
        goToLot("4");
        sellToFloor("104");
        // The group's price is recorded on its first lot.
        await(() -> sales("4").equals("[Passed 1 0.0 null Combined, Sold 1 100.0 104 Combined]")
                && sales("5").equals("[Passed 1 0.0 null Combined, Sold 1 0.0 104 Combined]"));
    }

    @Test
    public void combinedAsQuantityTimesPriceIsSoldWhole() throws Exception {
        start();
        combine("1-2", "Combined as Quantity x Price");
        // Combining lots 1 and 2 as Quantity x Price marks the current lot accordingly.
        assertTrue(lot().isCombinedAsQxP());
        sellToFloor("105");
        // The whole group is sold: both lots record 1000 to bidder 105.
        await(() -> sales("1").equals("[Sold 1 1000.0 105 Combined]") && sales("2").equals("[Sold 1 1000.0 105 Combined]"));
    }

    @Test
    public void combinedAsChoiceWithPassOutSellsTheRestToTheSameBuyer() throws Exception {
        start();
        combine("1-3", "Combined as Choice");
        click("Floor Bid");
        await(() -> lot().getCurrentBid() == 1000);
        click("SOLD");
        Dialogs.press("OK");
        // The bidder number comes first, then the check boxes in dialog order: the first and
        // fourth ticked, the second and third cleared.
        fill("Bidder Number", "106", true, false, false, true);
        Dialogs.press("OK");
        await(() -> sales("1").equals("[Sold 1 1000.0 106 Combined]"));
        // The pass-out round asks again for the buyer and the lots left.
        fill("Bidder Number", "106", true, true, true);
        Dialogs.press("OK");
        await(() -> sales("2").equals("[Sold 1 1000.0 106 Combined]") && sales("3").equals("[Sold 1 1000.0 106 Combined]"));
    }

    @Test
    public void combinedAsPrivilegeSellsTheNumberOfLotsTaken() throws Exception {
        start();
        combine("1-3", "Combined as Privilege");
        click("Floor Bid");
        await(() -> lot().getCurrentBid() == 1000);
        click("SOLD");
        Dialogs.press("OK");
        fill("Bidder Number", "107", "2");
        Dialogs.press("OK");
        // Bidder 107 takes 2 of the 3 lots, recorded on lots 1 and 2, each at 1000.
        await(() -> sales("2").equals("[Sold 1 1000.0 107 Combined]") && sales("1").equals("[Sold 1 1000.0 107 Combined]"));
        // Lot 3 goes back to bidding with an asking bid of 1000 and no sale.
        await(() -> "3".equals(lot().getNumber()) && lot().isBidding() && lot().getNewBid() == 1000);
        assertEquals("[]", sales("3"));
    }

    @Test
    public void typeAndQuantityChangesThenCombineAndUncombine() throws Exception {
        start();
        click("Change Type...");
        // Changing the type to Quantity x Price next asks for the quantity.
        fill("Change Type", "Quantity x Price");
        Dialogs.press("OK");
        fill("Enter Quantity", "4");
        Dialogs.press("OK");
        await(() -> lot().isQuantityXPrice() && lot().getQuantity() == 4);
        click("Change Quantity...");
        fill("Enter Quantity", "6");
        Dialogs.press("OK");
        await(() -> lot().getQuantity() == 6);

        combine("1-3", "Combined as Choice");
        assertEquals("[1, 2, 3]", lot().getCombination().getLotNumbers().toString());
        click("Uncombine");
        // Uncombine splits the group again: both lot 1 and lot 3 must lose the combination.
        await(() -> !lot().isCombined() && !adapter.getManagerAuction().getLot("3").isCombined());
        // Each lot keeps its own type: lot 1 its changed Quantity x Price, lot 3 Choice.
        assertEquals("Quantity x Price", lot().getType());
        assertEquals("Choice", adapter.getManagerAuction().getLot("3").getType());
    }

    @Test
    public void addAndGoToLotsAndCloseEndsTheProgram() throws Exception {
        start();
        click("Add Lot...");
        fill("Input", "7");
        Dialogs.press("OK");
        // Lot 7 is new, so it is added and becomes the current lot.
        await(() -> "7".equals(lot().getNumber()));
        click("Add Lot...");
        fill("Input", "2");
        Dialogs.press("OK");
        // Lot 2 already exists, so a message is shown and the current lot stays 7.
        assertTrue(Dialogs.press("OK").contains("2 already exists"));
        assertEquals("7", lot().getNumber());
        goToLot("2");
        click("< Previous Lot");
        await(() -> "1".equals(lot().getNumber()));
        click("Close Auction");
        // Closing ends the program thread, which is given 10 seconds to finish.
        program.join(10000);
        assertFalse(program.isAlive());
        assertTrue(frame() == null);
        // Cleared so that stop does not close the program a second time.
        adapter = null;
    }

    @Test
    public void nakedSalesStayOutOfFileMaker() throws Exception {
        // With nakedSales on, sales reach the sales log but not SalesData.
        Options.getInstance().setProperty("nakedSales", "true");
        try {
            start();
            sellToFloor("108");
            await(() -> "2".equals(lot().getNumber()));
            assertTrue(logged("SalesLog_100.log").contains("108"));
            // Gives a delayed write a second to appear before checking that none was made.
            Thread.sleep(1000);
            assertEquals("[]", sales("1"));
        } finally {
            Options.getInstance().setProperty("nakedSales", "false");
        }
    }

    private void start() throws Exception {
        // Sizes are taken before the program writes anything, so logged sees only this test's
        // bytes.
        for (String log : new String[] {"SalesLog_100.log", "AuctionLog_100.log"}) {
            logSizes.put(log, Files.exists(Paths.get(log)) ? Files.size(Paths.get(log)) : 0L);
        }
        fm = FileMakerStandIn.start();
        Properties account = new Properties();
        // The server's account carries the same customerNumber that the program reads from
        // Options.
        account.setProperty("customerNumber", Options.getInstance().getProperty("customerNumber"));
        server = new AuctionServer(0, account);
        server.start();
        Options.getInstance().setProperty("FileMakerPort", String.valueOf(fm.port()));
        DbController.getInstance().openDb();
        Options.getInstance().setProperty("serverPort", String.valueOf(server.getPort()));
        Options.getInstance().setProperty("nakedInventory", "false");
        // Written before the program thread starts, so that the program finds Live Auction in
        // Admin.
        fm.connection().createStatement().executeUpdate("UPDATE Admin SET Java_Function = 'Live Auction'");
        // The program runs off the test thread so that the test can drive its windows; stop and
        // the close test join this thread.
        program = new Thread(AuctionManager::run);
        program.start();
        await(() -> frame() != null && frame().isShowing());
        adapter = AuctionManagerAdapter.getInstance();
        await(() -> lot() != null && "1".equals(lot().getNumber()));
        // Waiting for CURRENT_LOT_SET means that every test begins with the server already told
        // that lot 1 is current.
        await(() -> received().contains("CURRENT_LOT_SET"));
    }

    @After
    public void stop() throws Exception {
        // adapter is null if start failed before the window showed, or if the close test already
        // ended the program.
        if (adapter != null) {
            SwingUtilities.invokeAndWait(() -> adapter.close());
            program.join(10000);
        }
        // Disposing every window keeps dialogs left open out of the next test's window searches.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        server.stop();
        fm.stop();
    }

    private String received() {
        // Holds the server's lock while joining auction 100's recorded commands, one per line.
        synchronized (server) {
            return String.join("\n", server.live.sale(100).received);
        }
    }

    /** What the log file got since the start. */
    private String logged(String log) throws Exception {
        byte[] all = Files.readAllBytes(Paths.get(log));
        // Decodes only the bytes past the start size: a log of 300 bytes that had 200 at start
        // gives its last 100.
        return new String(all, logSizes.get(log).intValue(), all.length - logSizes.get(log).intValue());
    }

    private ManagerLot lot() {
        return adapter.currentLot();
    }

    /** Floor bid at the asking bid, sold, the price confirmed and the buyer's number given. */
    private void sellToFloor(String bidderNumber) throws Exception {
        click("Floor Bid");
        await(() -> lot().getHighBidder() != null);
        click("SOLD");
        Dialogs.press("OK");
        fill("Bidder Number", bidderNumber);
        Dialogs.press("OK");
    }

    private void goToLot(String number) throws Exception {
        click("Go to Lot...");
        fill("Input", number);
        Dialogs.press("OK");
        await(() -> number.equals(lot().getNumber()));
    }

    private void combine(String numbers, String type) throws Exception {
        click("Combine Lots...");
        fill("Combine Lots", numbers, type);
        Dialogs.press("OK");
        await(() -> lot().isCombined() && lot().getCombination().getLotNumbers().size() > 1);
    }

    /** The lot's rows in FileMaker's SalesData: status, quantity, price, bidder number, type. */
    private String sales(String lotNumber) throws Exception {
        List<String> rows = new ArrayList<String>();
        try (PreparedStatement st = fm.connection().prepareStatement(
                "SELECT LotStatus, LotQuantity, LotPrice, LotBidderNumber, LotAuctionType FROM SalesData WHERE LotNumber = ? ORDER BY \"zk.RecordSerial\"")) {
            st.setString(1, lotNumber);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                // Each row becomes "status quantity price bidder type"; a null bidder prints as
                // null, and a null quantity or price prints as 0.
                rows.add(rs.getString(1) + " " + rs.getInt(2) + " " + rs.getDouble(3) + " " + rs.getString(4) + " " + rs.getString(5));
            }
        }
        return rows.toString();
    }

    private static AuctionManagerFrame frame() {
        for (Window w : Window.getWindows()) {
            // Only a displayable frame counts, so after close or dispose this returns null.
            if (w instanceof AuctionManagerFrame && w.isDisplayable()) {
                return (AuctionManagerFrame) w;
            }
        }
        return null;
    }

    /** Presses a control of the window, as the operator does; what it opens is answered after. */
    private void click(String label) throws Exception {
        AbstractButton button = find(frame(), AbstractButton.class, label);
        // Queued with invokeLater, not invokeAndWait, so the test thread stays free to answer a
        // modal dialog the click opens; a label that is not found leaves button null, and the
        // method reference then throws NullPointerException here.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Selects the first bid of the window's absentee (0) or live (1) bids. */
    private void pick(int list) throws Exception {
        List<Component> lists = new ArrayList<Component>();
        // The lists are found depth first, so 0 is the frame's first JList and 1 its second.
        collect(frame(), JList.class, lists);
        SwingUtilities.invokeAndWait(() -> ((JList<?>) lists.get(list)).setSelectedIndex(0));
    }

    /** Types into the window's amount field (JTextField) or increment box (JComboBox). */
    private void type(Class<?> field, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // A null text makes find return the first component of that class, searched depth
            // first.
            Object c = find(frame(), field, null);
            if (c instanceof JComboBox) {
                ((JComboBox<?>) c).setSelectedItem(text);
            } else {
                ((JTextField) c).setText(text);
            }
        });
    }

    /**
     * Waits for the dialog titled title, and fills its text fields, lists and check boxes in
     * order with values (a String or a Boolean each).
     */
    private void fill(String title, Object... values) throws Exception {
        Window dialog = null;
        // Polls for up to 20 seconds; if several matching dialogs show, the last one in getWindows
        // order is taken.
        long end = System.currentTimeMillis() + 20000;
        while (dialog == null && System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()) && !filled.contains(w)) {
                    dialog = w;
                }
            }
            Thread.sleep(50);
        }
        assertTrue("no dialog " + title, dialog != null);
        // Marked as used at once, so that a later fill with the same title waits for a new dialog.
        filled.add(dialog);
        List<Component> inputs = new ArrayList<Component>();
        // Inputs come in depth-first order; more values than inputs throws
        // IndexOutOfBoundsException, and fewer leave the remaining inputs unchanged.
        inputs(dialog, inputs);
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < values.length; i++) {
                Component c = inputs.get(i);
                // A value's type must suit its input: a Boolean for a check box and a String for a
                // text field, while a combo box takes the value as its selected item.
                if (c instanceof JCheckBox) {
                    ((JCheckBox) c).setSelected((Boolean) values[i]);
                } else if (c instanceof JComboBox) {
                    ((JComboBox<?>) c).setSelectedItem(values[i]);
                } else {
                    ((JTextField) c).setText((String) values[i]);
                }
            }
        });
    }

    private static void inputs(Container container, List<Component> inputs) {
        collect(container, JTextField.class, inputs);
    }

    /** The components of kind (text fields stand for all inputs: check boxes and lists too). */
    private static void collect(Container container, Class<?> kind, List<Component> found) {
        for (Component c : container.getComponents()) {
            // && binds tighter than ||, so only when kind is JTextField are check boxes and combo
            // boxes also taken; the children of a matched component are not searched, which keeps
            // a combo box's own editor field out.
            if (kind.isInstance(c) || kind == JTextField.class && (c instanceof JCheckBox || c instanceof JComboBox)) {
                found.add(c);
            } else if (c instanceof Container) {
                collect((Container) c, kind, found);
            }
        }
    }

    private static <T> T find(Container container, Class<T> kind, String text) {
        for (Component c : container.getComponents()) {
            // Once text is given, every component of kind is cast to AbstractButton, so a text may
            // only be given for button kinds.
            if (kind.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
                return kind.cast(c);
            }
            // Depth first: a component's children are searched before its later siblings.
            if (c instanceof Container) {
                T found = find((Container) c, kind, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Boolean[] ok = new Boolean[1];
            // Each check runs on the event thread so the condition reads Swing state in step with
            // the window; an exception, such as lot() throwing before the adapter has a lot,
            // counts as not yet.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    ok[0] = condition.call();
                } catch (Exception e) {
                    ok[0] = false;
                }
            });
            if (ok[0]) {
                return;
            }
            Thread.sleep(50);
        }
        // Reached only when the condition has not held within 20 seconds.
        throw new AssertionError("Timed out");
    }
}
