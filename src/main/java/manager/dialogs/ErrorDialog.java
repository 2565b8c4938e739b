package manager.dialogs;

import java.awt.Component;

import javax.swing.JOptionPane;

import model.util.Debug;

/**
 * Shows an error to the operator and waits until it is dismissed: a heading, and below it the
 * detail or the exception. Both are logged too.
 */
public class ErrorDialog {
    public static void display(Component parent, String heading, String detail) {
        Debug.error(heading + ": " + detail);
        JOptionPane.showMessageDialog(parent,
                "<html><b>" + heading + "</b><br/><br/>" + String.valueOf(detail).replace("\n", "<br/>") + "</html>",
                "Error", JOptionPane.ERROR_MESSAGE);
    }

    public static void display(Component parent, String heading, Throwable e) {
        display(parent, heading, String.valueOf(e));
    }
}
