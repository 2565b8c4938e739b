package manager.dialogs;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Asks for a lot's quantity, showing the current one. Without cancelable there is only OK, and
 * closing the dialog keeps the current quantity; with it, Cancel returns -1.
 */
public class EnterQuantityDialog {

    public static int display(Component parent, boolean cancelable, int quantity) {
        JTextField field = new JTextField(String.valueOf(quantity), 6);
        Object[] buttons = cancelable ? new Object[] {"OK", "Cancel"} : new Object[] {"OK"};
        while (true) {
            int answer = JOptionPane.showOptionDialog(parent, new Object[] {"Quantity:", field}, "Enter Quantity",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, "OK");
            if (answer != 0) {
                return cancelable ? -1 : quantity;
            }
            try {
                return Integer.parseInt(field.getText().trim());
            } catch (NumberFormatException e) {
                field.selectAll();
            }
        }
    }
}
