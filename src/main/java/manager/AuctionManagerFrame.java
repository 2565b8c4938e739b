/*
 * Swing window through which the operator runs the live auction. The constructor lays out the
 * current-lot panel, the absentee and live bid lists, the connected bidders and a grid of buttons,
 * each calling AuctionManagerAdapter.getInstance() when it is pressed. setAuction attaches the
 * ManagerAuction, fills the increment choices and opens the window. From then on, every
 * notification of the auction, from whatever thread, queues refresh on the event thread, which
 * redraws everything from the auction's current lot. Closing the window and the Close Auction
 * button both go through closeAuction, which the adapter may refuse.
 */
package manager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The operator's window of the live auction. It shows the current lot, its absentee and live
 * bids and the connected bidders, follows every change of the auction, and has one control for
 * each action of the AuctionManagerAdapter.
 */
public class AuctionManagerFrame extends JFrame implements Observer {
    /**
     * changeType offers these names, and the combined list for a combined lot; the string chosen
     * goes to the adapter as is.
     */
    private static final String[] TYPES = {"One Lot", "Quantity x Price", "Choice"};
    private static final String[] COMBINED_TYPES = {
        "Combined as One Lot", "Combined as Quantity x Price", "Combined as Choice", "Combined as Privilege"
    };

    private final Version version;
    private final boolean showBidderNumbers;
    /**
     * Null until setAuction; refresh and the bidder renderer check for that.
     */
    private ManagerAuction auction;

    private final JLabel lotLabel = big("");
    private final JLabel imageLabel = new JLabel("No image", SwingConstants.CENTER);
    private final JLabel typeLabel = new JLabel();
    private final JLabel statusLabel = new JLabel();
    private final JLabel quantityLabel = new JLabel();
    private final JLabel askingLabel = big("");
    private final JLabel incrementLabel = new JLabel();
    private final JLabel currentBidLabel = big("");
    private final JLabel highBidderLabel = new JLabel();
    private final JLabel interestedLabel = new JLabel();
    private final JList<ManagerLot.Bid> absenteeBids = list(b -> text((ManagerLot.Bid)b));
    private final JList<ManagerLot.Bid> liveBids = list(b -> text((ManagerLot.Bid)b));
    /**
     * Rendered per cell from the auction's state, so an enable change shows on repaint without
     * changing the list model.
     */
    private final JList<ManagerBidder> bidderList = list(b -> name((ManagerBidder)b)
            + (auction != null && !auction.isBidderEnabled((ManagerBidder)b) ? " (disabled)" : ""));
    private final JTextField amountField = new JTextField(8);
    private final JComboBox<Object> incrementBox = new JComboBox<Object>();
    /**
     * Kept so refresh can enable them for each lot.
     */
    private JButton soldButton;
    private JButton uncombineButton;
    /**
     * The last image bytes and lot shown. refresh compares them by reference, to skip rescaling
     * and to reset the increment only on a new lot.
     */
    private byte[] shownImage;
    private ManagerLot shownLot;

    public AuctionManagerFrame(Version version, boolean showBidderNumbers) {
        super("Auction Manager " + version);
        this.version = version;
        this.showBidderNumbers = showBidderNumbers;
        // The window never closes by itself: windowClosing goes through closeAuction, which can
        // refuse while sales are being saved.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeAuction();
            }
        });

        JPanel info = new JPanel(new GridLayout(0, 2, 8, 2));
        info.setBorder(BorderFactory.createTitledBorder("Current lot"));
        row(info, "Type", typeLabel);
        row(info, "Status", statusLabel);
        row(info, "Quantity", quantityLabel);
        row(info, "Asking bid", askingLabel);
        row(info, "Increment", incrementLabel);
        row(info, "Current bid", currentBidLabel);
        row(info, "High bidder", highBidderLabel);
        imageLabel.setPreferredSize(new Dimension(220, 220));
        JPanel lotPanel = new JPanel(new BorderLayout(8, 8));
        lotPanel.add(lotLabel, BorderLayout.NORTH);
        lotPanel.add(imageLabel, BorderLayout.WEST);
        lotPanel.add(info, BorderLayout.CENTER);

        JPanel bids = new JPanel(new GridLayout(1, 2, 8, 0));
        bids.add(titled("Absentee bids", absenteeBids));
        bids.add(titled("Live bids", liveBids));

        JPanel center = new JPanel(new BorderLayout(8, 8));
        center.add(lotPanel, BorderLayout.NORTH);
        center.add(bids, BorderLayout.CENTER);

        JPanel bidderPanel = new JPanel(new BorderLayout(4, 4));
        bidderPanel.add(interestedLabel, BorderLayout.NORTH);
        bidderPanel.add(titled("Bidders", bidderList), BorderLayout.CENTER);
        JPanel bidderButtons = new JPanel(new GridLayout(0, 1, 2, 2));
        bidderButtons.add(button("Message All Bidders...", () -> sendMessage(null)));
        bidderButtons.add(button("Message Selected Bidder...", () -> sendMessage(bidderList.getSelectedValue())));
        bidderButtons.add(button("Enable/Disable Bidder", this::toggleBidder));
        bidderPanel.add(bidderButtons, BorderLayout.SOUTH);
        bidderPanel.setPreferredSize(new Dimension(260, 300));

        incrementBox.setEditable(true);
        // Six columns, filled row by row in add order: five rows of six. The two blank labels pad
        // the last row so Close Auction falls in its last column, and inserting a control shifts
        // every one that follows.
        JPanel controls = new JPanel(new GridLayout(0, 6, 4, 4));
        controls.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
        // The adapter is looked up each time a button is pressed, not when the button is made.
        controls.add(button("< Previous Lot", () -> adapter().returnToPreviousLot()));
        controls.add(button("Next Lot >", () -> adapter().advanceToNextLot()));
        controls.add(button("Go to Lot...", this::goToLot));
        controls.add(button("Add Lot...", this::addLot));
        controls.add(button("Start Bidding", () -> adapter().startBidding()));
        controls.add(button("Rollback Bid", () -> adapter().rollbackCurrentBid()));
        controls.add(new JLabel("Amount (empty: asking bid):", SwingConstants.RIGHT));
        controls.add(amountField);
        // A floor bid takes the amount with a maximum of 0 and the FLOOR bidder.
        controls.add(button("Floor Bid", () -> adapter().setCurrentBid(amount(), 0, ManagerBidder.FLOOR)));
        controls.add(button("Phone Bid", () -> adapter().acceptPhoneBid(amount())));
        controls.add(button("Set Asking Bid", () -> adapter().setNewBid(amount())));
        controls.add(button("Accept Selected Bid", this::acceptBid));
        controls.add(new JLabel("Increment:", SwingConstants.RIGHT));
        controls.add(incrementBox);
        controls.add(button("Set Increment", this::setIncrement));
        controls.add(button("Any Further Advances", () -> adapter().changeLotStatus("Any Further Advances")));
        controls.add(button("Fair Warning", () -> adapter().changeLotStatus("Fair Warning")));
        controls.add(button("Clear Absentee Bids", () -> adapter().clearLeftBids()));
        controls.add(soldButton = button("SOLD", () -> adapter().sold()));
        controls.add(button("PASS", () -> adapter().pass()));
        controls.add(button("Change Type...", this::changeType));
        controls.add(button("Change Quantity...", () -> adapter().changeQuantity()));
        controls.add(button("Combine Lots...", () -> adapter().combine()));
        controls.add(uncombineButton = button("Uncombine", () -> adapter().uncombine()));
        controls.add(button("Start Timer...", this::startTimer));
        controls.add(button("Cancel Timer", () -> adapter().cancelTimer()));
        controls.add(button("Clear Live Bids", () -> adapter().clearLiveBids()));
        controls.add(new JLabel());
        controls.add(new JLabel());
        controls.add(button("Close Auction", this::closeAuction));

        JPanel content = new JPanel(new BorderLayout(8, 8));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(center, BorderLayout.CENTER);
        content.add(bidderPanel, BorderLayout.EAST);
        content.add(controls, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
    }

    /**
     * Shows the auction and follows its changes; the window opens here.
     */
    public void setAuction(ManagerAuction auction) {
        this.auction = auction;
        setTitle("Auction Manager " + version + " - Auction " + auction.getAuctionId());
        // The observer is added before the first refresh, so no change made in between is missed.
        auction.addObserver(this);
        for (double increment : auction.getBidIncrements()) {
            incrementBox.addItem(increment);
        }
        // refresh runs before setVisible, so the window opens already showing the current lot.
        refresh();
        setVisible(true);
    }

    public void update(Observable o, Object arg) {
        // Notifications may come from any thread. refresh always runs on the event thread, and
        // each notification queues its own full redraw.
        SwingUtilities.invokeLater(this::refresh);
    }

    private void refresh() {
        ManagerLot lot = auction != null ? auction.currentLot() : null;
        // With no current lot the window keeps what it last showed.
        if (lot == null) {
            return;
        }
        // A combined lot shows its combination's formatted numbers where a single lot shows its
        // display number; the title follows when present.
        lotLabel.setText("Lot " + (lot.isCombined() ? lot.getCombination().getFormattedDisplayLotNumbers() : lot.getDisplayLotNumber())
                + (lot.getTitle() != null ? " - " + lot.getTitle() : ""));
        typeLabel.setText(lot.getType());
        statusLabel.setText(lot.getStatus());
        quantityLabel.setText(String.valueOf(lot.getQuantity()));
        askingLabel.setText(money(lot.getNewBid()));
        incrementLabel.setText(money(lot.getBidIncrement()));
        // Without a high bidder no current bid is shown, only a dash.
        currentBidLabel.setText(lot.getHighBidder() != null ? money(lot.getCurrentBid()) : "-");
        highBidderLabel.setText(lot.getHighBidder() != null ? name(lot.getHighBidder()) + (lot.isHighBidAbsentee() ? " (absentee)" : "") : "-");
        // The increment box is reset only when the current lot changes, so a refresh does not
        // overwrite an increment being typed.
        if (lot != shownLot) {
            shownLot = lot;
            incrementBox.setSelectedItem(lot.getBidIncrement());
        }
        // A new array is rescaled even if its bytes are the same, while the same array is not. The
        // image is scaled to 200 pixels high, with -1 letting the width follow the aspect ratio.
        if (lot.getImageData() != shownImage) {
            shownImage = lot.getImageData();
            imageLabel.setText(shownImage == null ? "No image" : "");
            imageLabel.setIcon(shownImage == null ? null
                    : new ImageIcon(new ImageIcon(shownImage).getImage().getScaledInstance(-1, 200, Image.SCALE_SMOOTH)));
        }
        // The three lists are rebuilt on every refresh; fill keeps their selections.
        fill(absenteeBids, lot.getAllLeftBidsForBidding());
        fill(liveBids, lot.getLiveBids());
        fill(bidderList, auction.getConnectedBidders());
        interestedLabel.setText("Interested bidders: " + auction.getInterestedBiddersCount());
        // SOLD is enabled only for a lot that has a high bidder and is not yet sold; Uncombine
        // only for a combined lot.
        soldButton.setEnabled(lot.getHighBidder() != null && !lot.isSold());
        uncombineButton.setEnabled(lot.isCombined());
    }

    /**
     * Shows the items, keeping the one selected.
     */
    private static <T> void fill(JList<T> list, List items) {
        // Read before clear, which drops the selection. The same item, found by equals, is
        // selected again, and nothing is selected if it is gone.
        T selected = list.getSelectedValue();
        DefaultListModel<T> model = (DefaultListModel<T>)list.getModel();
        model.clear();
        for (Object item : items) {
            model.addElement((T)item);
        }
        list.setSelectedValue(selected, false);
    }

    private String text(ManagerLot.Bid bid) {
        // Amount and bidder, then the quantity only when above 1, then the cancelled and
        // over-credit marks when set.
        return money(bid.bid) + "  " + name(bid.bidder) + (bid.quantity > 1 ? "  qty " + bid.getDisplayQuantity() : "")
                + (bid.cancelled ? "  (cancelled)" : "") + (bid.rejected ? "  (over credit)" : "");
    }

    private String name(ManagerBidder bidder) {
        if (bidder == null) {
            return "";
        }
        // getDisplay is used when showBidderNumbers is set, and always for the floor bidder;
        // otherwise the username.
        return showBidderNumbers || bidder.isFloor() ? bidder.getDisplay() : bidder.getUsername();
    }

    /**
     * The amount typed, or the asking bid when none is.
     */
    private double amount() {
        String text = amountField.getText().trim();
        // The field is emptied on every read, so each typed amount serves one button press only.
        amountField.setText("");
        // "1500" gives 1500.0, and empty gives the current lot's asking bid. Text that is not a
        // number throws NumberFormatException, with the field already emptied.
        return text.isEmpty() ? adapter().currentLot().getNewBid() : Double.parseDouble(text);
    }

    /**
     * The live bid selected becomes the current bid; the absentee bid selected is taken at the
     * asking bid, or at its amount when that is less, with its amount as the bidder's maximum.
     */
    private void acceptBid() {
        ManagerLot lot = adapter().currentLot();
        ManagerLot.Bid bid = liveBids.getSelectedValue();
        // A selected live bid wins over a selected absentee bid; with neither selected nothing is
        // set.
        if (bid != null) {
            adapter().setCurrentBid(bid.bid, bid.maxBid, bid.bidder);
            // tells the internet bidder the bid was taken
            lot.setCurrentRemoteHighBid(bid.bidder, bid.bid, bid.maxBid);
        } else if ((bid = absenteeBids.getSelectedValue()) != null) {
            double amount = lot.getBidAmount(bid);
            // With asking 500 and an absentee amount of 700, if isBidHigher finds 700 above 500
            // the bid is set at 500 with 700 as the maximum. With an amount of 400 it is set at
            // 400.
            adapter().setCurrentBid(lot.isBidHigher(amount, null, lot.getNewBid(), null) ? lot.getNewBid() : amount, amount, bid.bidder);
        }
        // Both selections are cleared so a second press cannot accept the same bid.
        liveBids.clearSelection();
        absenteeBids.clearSelection();
    }

    private void setIncrement() {
        // The box is editable, so the item may be typed text or a listed Double. Either one is
        // read through its string form, and non-numeric text throws.
        double increment = Double.parseDouble(String.valueOf(incrementBox.getSelectedItem()).trim());
        ManagerLot lot = adapter().currentLot();
        // With a current bid, the asking bid is recalculated from it and the new increment;
        // without one, the asking bid stays and only the increment changes.
        adapter().setNewBidAndIncrement(lot.hasCurrentBid() ? lot.calculateNewBid(lot.getCurrentBid(), increment) : lot.getNewBid(), increment);
    }

    private void goToLot() {
        String number = JOptionPane.showInputDialog(this, "Go to lot number:");
        // Cancel gives null and blank input is ignored; otherwise the trimmed number goes to the
        // adapter.
        if (number != null && !number.trim().isEmpty()) {
            adapter().goToLot(number.trim(), true, true);
        }
    }

    private void addLot() {
        String number = JOptionPane.showInputDialog(this, "Number of the new lot:");
        if (number != null && !number.trim().isEmpty()) {
            adapter().addLot(number.trim());
        }
    }

    private void changeType() {
        ManagerLot lot = adapter().currentLot();
        Object type = JOptionPane.showInputDialog(this, "Auction type of lot " + lot.getDisplayLotNumber() + ":", "Change Type",
                JOptionPane.QUESTION_MESSAGE, null, lot.isCombined() ? COMBINED_TYPES : TYPES, lot.getType());
        if (type != null) {
            adapter().auctionTypeChanged((String)type);
        }
    }

    private void sendMessage(ManagerBidder to) {
        String message = JOptionPane.showInputDialog(this, "Message to " + (to != null ? name(to) : "all bidders") + ":");
        if (message != null && !message.trim().isEmpty()) {
            adapter().sendMessage(message, to);
        }
    }

    private void toggleBidder() {
        ManagerBidder bidder = bidderList.getSelectedValue();
        if (bidder != null) {
            // The repaint redraws the "(disabled)" mark, which the renderer reads from the
            // auction, not from the model.
            adapter().changeBidderStatus(bidder, !auction.isBidderEnabled(bidder));
            bidderList.repaint();
        }
    }

    private void startTimer() {
        JTextField message = new JTextField(20);
        JTextField seconds = new JTextField("10", 4);
        int answer = JOptionPane.showConfirmDialog(this, new Object[] {"Message:", message, "Seconds:", seconds}, "Start Timer",
                JOptionPane.OK_CANCEL_OPTION);
        if (answer == JOptionPane.OK_OPTION) {
            // seconds defaults to 10; text that is not an integer throws NumberFormatException and
            // no timer starts.
            adapter().startTimer(message.getText(), Integer.parseInt(seconds.getText().trim()));
        }
    }

    private void closeAuction() {
        // On refusal nothing is torn down and the window stays open.
        if (!adapter().canClose()) {
            JOptionPane.showMessageDialog(this, "Sales are still being saved to FileMaker, please try again in a moment.",
                    "Close", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The observer is removed before dispose, so later auction changes queue no more
        // refreshes; the adapter closes last.
        auction.deleteObserver(this);
        dispose();
        adapter().close();
    }

    private static AuctionManagerAdapter adapter() {
        return AuctionManagerAdapter.getInstance();
    }

    private static String money(double amount) {
        // Two decimals with grouping in the default locale: 1234.5 gives 1,234.50 in English
        // locales.
        return String.format("%,.2f", amount);
    }

    private static JLabel big(String text) {
        JLabel label = new JLabel(text);
        label.setFont(label.getFont().deriveFont(Font.BOLD, 18f));
        return label;
    }

    private static void row(JPanel panel, String name, JLabel value) {
        panel.add(new JLabel(name + ":"));
        panel.add(value);
    }

    private static <T> JList<T> list(Function<Object, String> text) {
        // Each list gets a DefaultListModel, which fill casts its model to.
        JList<T> list = new JList<T>(new DefaultListModel<T>());
        list.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
                // The renderer draws the text function's result instead of the item's toString.
                return super.getListCellRendererComponent(l, text.apply(value), index, selected, focus);
            }
        });
        return list;
    }

    private static JScrollPane titled(String title, JList<?> list) {
        JScrollPane pane = new JScrollPane(list);
        pane.setBorder(BorderFactory.createTitledBorder(title));
        pane.setPreferredSize(new Dimension(300, 160));
        return pane;
    }

    private static JButton button(String label, Runnable action) {
        JButton button = new JButton(label);
        // The action runs on the event thread when the button is pressed.
        button.addActionListener(e -> action.run());
        return button;
    }
}
