/*
 * Checks lot-number ordering and parsing: LotNumberComparator compares digit runs by value, so 9A
 * comes before 10 and 007 before 8, and a number led by a letter sorts last; LotNumbersSetList
 * reads ranges and single numbers, skipping empty entries and leading zeros.
 */
package manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class LotNumbersTest {

    @Test
    public void comparatorOrdersNumericPartsAsNumbers() {
        List<String> numbers = new ArrayList<String>(Arrays.asList("10A", "B2", "2", "100", "10", "9b", "9A", "1"));
        Collections.sort(numbers, new LotNumberComparator());
        assertEquals(Arrays.asList("1", "2", "9A", "9b", "10", "10A", "100", "B2"), numbers);
        assertEquals(0, new LotNumberComparator().compare("12", "12"));
        assertTrue(new LotNumberComparator().compare("007", "8") < 0);
    }

    @Test
    public void setListHoldsRangesAndSingleNumbers() {
        LotNumbersSetList list = new LotNumbersSetList("5-8, 12,,003");
        for (String in : new String[] {"5", "6", "7A", "8", "12", "3"}) {
            // 7A falls inside 5-8 while 8A, past its top, does not; the single 12 matches only 12,
            // not 12A.
            assertTrue(in, list.contains(in));
        }
        for (String out : new String[] {"4", "8A", "9", "11", "12A", "30"}) {
            assertFalse(out, list.contains(out));
        }
        assertTrue(new LotNumbersSetList(" , ").isEmpty());
    }
}
