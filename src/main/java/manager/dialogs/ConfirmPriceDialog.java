package manager.dialogs;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Asks the operator to confirm, or correct, the price a lot sells for. Closing the dialog keeps
 * the price given.
 */
public class ConfirmPriceDialog {

    public static double display(Component parent, double price) {
        JTextField field = new JTextField(String.valueOf(price), 10);
        while (true) {
            int answer = JOptionPane.showOptionDialog(parent, new Object[] {"Sale price:", field}, "Confirm Price",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, new Object[] {"OK"}, "OK");
            if (answer != 0) {
                return price;
            }
            try {
                return Double.parseDouble(field.getText().trim());
            } catch (NumberFormatException e) {
                field.selectAll();
            }
        }
    }
}
