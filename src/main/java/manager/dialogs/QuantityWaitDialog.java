package manager.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Modal wait for the high bidder's answer to a quantity request. The answer is put in with
 * setQuantity and close; Cancel leaves the quantity at 0. With autoClose the dialog also closes
 * when the request's seconds have run out.
 */
public class QuantityWaitDialog extends JDialog {
    private int quantity = 0;
    private int secondsLeft;
    private final Timer timer;

    public QuantityWaitDialog(Frame owner, int seconds, final boolean autoClose) {
        super(owner, "Waiting for Quantity", true);
        secondsLeft = seconds;
        final JLabel label = new JLabel(text());
        label.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> close());
        add(label, BorderLayout.CENTER);
        add(cancel, BorderLayout.SOUTH);
        timer = new Timer(1000, e -> {
            secondsLeft--;
            label.setText(text());
            if (secondsLeft <= 0) {
                ((Timer)e.getSource()).stop();
                if (autoClose) {
                    close();
                }
            }
        });
        timer.start();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
    }

    private String text() {
        return "Waiting for the high bidder to choose a quantity: " + Math.max(secondsLeft, 0) + " s left";
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void close() {
        timer.stop();
        dispose();
    }
}
