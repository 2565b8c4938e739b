/*
 * Gathers a floor buyer's answers in one option dialog whose message list mixes labels with a
 * number field, an optional quantity field and, for a choice, one checkbox per lot plus the
 * pass-out box. Every pass of the loop shows the same components again, so what was typed stays
 * until the answers check out or the dialog is cancelled.
 */
package manager.dialogs;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import manager.ManagerLot;

/**
 * Asks for the bidder number of a floor buyer and, as the sale needs, the quantity taken or the
 * lots chosen out of a combination with the pass-out flag. Returns null when cancelled; otherwise
 * "number" (String), "quantity" (Integer, when asked), "choiceLots" (the chosen lot numbers, when
 * asked) and "passOut" (Boolean).
 */
public class BidderNumberDialog {

    public static HashMap display(Component parent, boolean askQuantity, boolean askChoiceLots, List lots, boolean passOutDefault) {
        List<Object> message = new ArrayList<Object>();
        JTextField number = new JTextField(10);
        message.add("Bidder number:");
        message.add(number);
        // Created even when it is not shown, so its default "1" still parses and the result
        // carries quantity 1.
        JTextField quantity = new JTextField("1", 6);
        if (askQuantity) {
            message.add("Quantity:");
            message.add(quantity);
        }
        List<JCheckBox> lotBoxes = new ArrayList<JCheckBox>();
        JCheckBox passOut = new JCheckBox("Pass out the remaining lots to this buyer", passOutDefault);
        if (askChoiceLots) {
            message.add("Lots chosen:");
            Iterator i = lots.iterator();
            while (i.hasNext()) {
                ManagerLot lot = (ManagerLot)i.next();
                JCheckBox box = new JCheckBox("Lot " + lot.getDisplayLotNumber() + (lot.getTitle() != null ? " - " + lot.getTitle() : ""));
                // The name carries the lot number, so ticked boxes map back to lots whatever their
                // label says.
                box.setName(lot.getNumber());
                lotBoxes.add(box);
                message.add(box);
            }
            message.add(passOut);
        }
        while (true) {
            int answer = JOptionPane.showOptionDialog(parent, message.toArray(), "Bidder Number",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new Object[] {"OK", "Cancel"}, "OK");
            // Cancel gives 1 and closing the window gives -1; both return null.
            if (answer != 0) {
                return null;
            }
            HashMap data = new HashMap();
            data.put("number", number.getText().trim());
            // True only when the lot choice, and so this box, was shown.
            data.put("passOut", Boolean.valueOf(askChoiceLots && passOut.isSelected()));
            List chosen = new ArrayList();
            for (JCheckBox box : lotBoxes) {
                if (box.isSelected()) {
                    chosen.add(box.getName());
                }
            }
            data.put("choiceLots", chosen);
            try {
                data.put("quantity", Integer.valueOf(quantity.getText().trim()));
            } catch (NumberFormatException e) {
                // A quantity such as "2x" reopens the dialog without a message.
                continue;
            }
            // A blank number, or no lot ticked when lots were asked for, also reopens it.
            if (!"".equals(data.get("number")) && (!askChoiceLots || !chosen.isEmpty())) {
                return data;
            }
        }
    }
}
