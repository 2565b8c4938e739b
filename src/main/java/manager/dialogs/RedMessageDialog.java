package manager.dialogs;

import java.awt.Color;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * A non-modal window with a message in red, shown until the caller disposes of it (status, lost
 * connection, no ping, database errors).
 */
public class RedMessageDialog extends JDialog {

    private RedMessageDialog(Frame owner, String title, String message) {
        super(owner, title, false);
        JLabel label = new JLabel("<html><b>" + message + "</b></html>");
        label.setForeground(Color.RED);
        label.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        add(label);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
    }

    public static RedMessageDialog showDialog(Frame owner, String title, String message) {
        RedMessageDialog dialog = new RedMessageDialog(owner, title, message);
        dialog.setVisible(true);
        return dialog;
    }
}
