package manager;

import java.util.Comparator;

/**
 * Orders lot numbers the way a catalogue does: runs of digits are compared as numbers and the
 * rest as text, so 2 < 10 < 10A < 11. A null number comes first.
 */
public class LotNumberComparator implements Comparator<String> {

    public int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            int iEnd = chunkEnd(a, i);
            int jEnd = chunkEnd(b, j);
            String ca = a.substring(i, iEnd);
            String cb = b.substring(j, jEnd);
            int result;
            if (Character.isDigit(ca.charAt(0)) && Character.isDigit(cb.charAt(0))) {
                String na = ca.replaceFirst("^0+(?!$)", "");
                String nb = cb.replaceFirst("^0+(?!$)", "");
                result = na.length() != nb.length() ? na.length() - nb.length() : na.compareTo(nb);
            } else {
                result = ca.compareToIgnoreCase(cb);
            }
            if (result != 0) {
                return result;
            }
            i = iEnd;
            j = jEnd;
        }
        if (i < a.length() || j < b.length()) {
            return i < a.length() ? 1 : -1;
        }
        return a.compareTo(b);
    }

    /**
     * The end of the run of digits, or of other characters, that starts at from.
     */
    private static int chunkEnd(String s, int from) {
        boolean digits = Character.isDigit(s.charAt(from));
        int end = from + 1;
        while (end < s.length() && Character.isDigit(s.charAt(end)) == digits) {
            end++;
        }
        return end;
    }
}
