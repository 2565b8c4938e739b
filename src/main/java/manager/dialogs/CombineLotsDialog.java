package manager.dialogs;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import manager.LotNumbersSetList;

/**
 * Asks which lots to combine, as display numbers and ranges ("5-8, 12"), and the combined type.
 * The type offered first is the current one when the lot is combined, otherwise the default
 * ("Choice" or "Privilege"). Returns "auctionType" (null when cancelled) and "lotNumbers" (a
 * LotNumbersSetList).
 */
public class CombineLotsDialog {
    private static final String[] TYPES = {
        "Combined as One Lot", "Combined as Quantity x Price", "Combined as Choice", "Combined as Privilege"
    };

    public static HashMap display(Component parent, String lotNumbers, String currentType, String defaultCombinedType) {
        JTextField numbers = new JTextField(lotNumbers != null ? lotNumbers : "", 20);
        JComboBox<String> type = new JComboBox<String>(TYPES);
        type.setSelectedItem("Combined as " + defaultCombinedType);
        if (currentType != null && currentType.startsWith("Combined as ")) {
            type.setSelectedItem("Combined as Q x P".equals(currentType) ? "Combined as Quantity x Price" : currentType);
        }
        HashMap data = new HashMap();
        while (true) {
            int answer = JOptionPane.showOptionDialog(parent, new Object[] {"Lots (e.g. 5-8, 12):", numbers, "Combine as:", type},
                    "Combine Lots", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new Object[] {"OK", "Cancel"}, "OK");
            if (answer != 0) {
                return data;
            }
            LotNumbersSetList list = new LotNumbersSetList(numbers.getText());
            if (!list.isEmpty()) {
                data.put("auctionType", type.getSelectedItem());
                data.put("lotNumbers", list);
                return data;
            }
        }
    }
}
