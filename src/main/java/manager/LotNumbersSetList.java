package manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Display lot numbers as the operator types them in the combine dialog: single numbers and
 * ranges separated by commas, e.g. "5-8, 12". A range holds every number that
 * LotNumberComparator places between its ends, both included.
 */
public class LotNumbersSetList {
    private static final LotNumberComparator COMPARATOR = new LotNumberComparator();

    private String text;
    private List<String[]> ranges = new ArrayList<String[]>();

    public LotNumbersSetList(String text) {
        this.text = text;
        if (text == null) {
            return;
        }
        String[] tokens = text.split(",");
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i].trim();
            if (token.length() == 0) {
                continue;
            }
            int dash = token.indexOf('-', 1);
            if (dash > 0 && dash < token.length() - 1) {
                ranges.add(new String[] {strip(token.substring(0, dash)), strip(token.substring(dash + 1))});
            } else {
                ranges.add(new String[] {strip(token), strip(token)});
            }
        }
    }

    private static String strip(String number) {
        return number.trim().replaceFirst("^0+(?!$)", "");
    }

    public boolean contains(String lotNumber) {
        if (lotNumber == null) {
            return false;
        }
        for (String[] range : ranges) {
            if (COMPARATOR.compare(range[0], lotNumber) <= 0 && COMPARATOR.compare(lotNumber, range[1]) <= 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return ranges.isEmpty();
    }

    public String toString() {
        return text;
    }
}
