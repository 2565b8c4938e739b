package manager.dialogs;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import manager.ManagerLot;

/**
 * Confirms a sale to a bidder before it is recorded: the bidder number and country, the quantity
 * (when not -1) and the lots (when given). With passOut the operator may also sell and pass out
 * the rest of the combination to the same buyer; passOutDefault makes that the default button.
 */
public class SoldToDialog {
    public static final int SOLD = 0;
    public static final int CANCEL = 1;
    public static final int PASSOUT = 2;

    public static int display(Component parent, String bidderNumber, String country, int quantity, List lots, boolean passOut, boolean passOutDefault) {
        StringBuilder text = new StringBuilder("<html><b>Sold to bidder " + (bidderNumber != null ? bidderNumber : "") + "</b>");
        if (country != null && !"".equals(country)) {
            text.append(" (" + country + ")");
        }
        if (quantity != -1) {
            text.append("<br/>Quantity: " + quantity);
        }
        if (lots != null) {
            text.append("<br/>Lots:");
            Iterator i = lots.iterator();
            while (i.hasNext()) {
                text.append(" " + ((ManagerLot)i.next()).getDisplayLotNumber());
            }
        }
        text.append("</html>");
        List<String> buttons = new ArrayList<String>();
        buttons.add("Sold");
        if (passOut) {
            buttons.add("Sold and Pass Out");
        }
        buttons.add("Cancel");
        String defaultButton = passOut && passOutDefault ? "Sold and Pass Out" : "Sold";
        int answer = JOptionPane.showOptionDialog(parent, text.toString(), "Sold To",
                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons.toArray(), defaultButton);
        if (answer == JOptionPane.CLOSED_OPTION || "Cancel".equals(buttons.get(answer))) {
            return CANCEL;
        }
        return "Sold".equals(buttons.get(answer)) ? SOLD : PASSOUT;
    }
}
