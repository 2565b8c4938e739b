package lujohns.shared.model;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

/**
 * A lot of the web site: the columns of its live_items row, and of whatever a query joins to it,
 * by name (case-insensitive).
 */
public class Lot
{
	private Map<String, Object> attributes = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	public Object getAttribute(String name)
	{
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value)
	{
		attributes.put(name, value);
	}

	/**
	 * The item_id_order of a lot number: its leading digits, plus a following letter's place in
	 * the alphabet in hundredths, so "12" gives 12, "12A" 12.01 and "12B" 12.02, all before 13.
	 */
	public static BigDecimal toItemIdOrder(String lotNumber)
	{
		String s = lotNumber.trim();
		int i = 0;
		while (i < s.length() && Character.isDigit(s.charAt(i)))
			i++;
		BigDecimal order = (i == 0) ? BigDecimal.ZERO : new BigDecimal(s.substring(0, i));
		if (i < s.length() && Character.isLetter(s.charAt(i)))
			order = order.add(BigDecimal.valueOf(Character.toUpperCase(s.charAt(i)) - 'A' + 1, 2));
		return order;
	}
}
