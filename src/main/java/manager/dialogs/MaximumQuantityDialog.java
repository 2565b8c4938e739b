package manager.dialogs;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Tells the operator that the buyer's credit allows less than the whole quantity (or fewer lots),
 * and lets the operator confirm or change that limit. Returns -1 when cancelled.
 */
public class MaximumQuantityDialog {

    public static int display(Component parent, int quantity, int allowedQuantity, double creditAvailable) {
        JTextField field = new JTextField(String.valueOf(allowedQuantity), 6);
        String message = "The bidder's available credit of " + creditAvailable + " allows " + allowedQuantity
                + " of " + quantity + ". Maximum quantity:";
        while (true) {
            int answer = JOptionPane.showOptionDialog(parent, new Object[] {message, field}, "Maximum Quantity",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new Object[] {"OK", "Cancel"}, "OK");
            if (answer != 0) {
                return -1;
            }
            try {
                return Integer.parseInt(field.getText().trim());
            } catch (NumberFormatException e) {
                field.selectAll();
            }
        }
    }
}
