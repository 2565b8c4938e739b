/*
 * Shows a modal countdown where a Swing timer ticks once a second, lowers secondsLeft, relabels
 * the text and stops at zero, closing the dialog there only with autoClose. The button and close()
 * stop the timer before disposing.
 */
package manager.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Modal wait with a seconds countdown, ended by its button or close(); with autoClose it also
 * closes when the seconds have run out.
 */
public class WaitDialog extends JDialog {
    private final String waiting;
    private int secondsLeft;
    private final Timer timer;

    protected WaitDialog(Frame owner, String title, String waiting, String button, int seconds, final boolean autoClose) {
        // Modal, so the caller's setVisible(true) blocks until the dialog is disposed.
        super(owner, title, true);
        this.waiting = waiting;
        secondsLeft = seconds;
        final JLabel label = new JLabel(text());
        label.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        JButton end = new JButton(button);
        end.addActionListener(e -> close());
        add(label, BorderLayout.CENTER);
        add(end, BorderLayout.SOUTH);
        timer = new Timer(1000, e -> {
            secondsLeft--;
            label.setText(text());
            if (secondsLeft <= 0) {
                ((Timer) e.getSource()).stop();
                if (autoClose) {
                    close();
                }
            }
        });
        // Started before the dialog is shown, so seconds already count down while the caller has
        // not yet made it visible.
        timer.start();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
    }

    private String text() {
        return waiting + ": " + Math.max(secondsLeft, 0) + " s left";
    }

    public void close() {
        timer.stop();
        dispose();
    }
}
