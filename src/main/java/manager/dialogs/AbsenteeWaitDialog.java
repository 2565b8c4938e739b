package manager.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Modal wait, after bidding starts, for the absentee bids requested from the server. The operator
 * goes on with Continue; with autoClose the dialog also closes when the seconds have run out.
 */
public class AbsenteeWaitDialog extends JDialog {
    private int secondsLeft;

    public AbsenteeWaitDialog(Frame owner, int seconds, final boolean autoClose) {
        super(owner, "Waiting for Absentee Bids", true);
        secondsLeft = seconds;
        final JLabel label = new JLabel(text());
        label.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        final Timer timer = new Timer(1000, null);
        timer.addActionListener(e -> {
            secondsLeft--;
            label.setText(text());
            if (secondsLeft <= 0) {
                timer.stop();
                if (autoClose) {
                    dispose();
                }
            }
        });
        JButton proceed = new JButton("Continue");
        proceed.addActionListener(e -> {
            timer.stop();
            dispose();
        });
        add(label, BorderLayout.CENTER);
        add(proceed, BorderLayout.SOUTH);
        timer.start();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
    }

    private String text() {
        return "Waiting for absentee bids: " + Math.max(secondsLeft, 0) + " s left";
    }
}
