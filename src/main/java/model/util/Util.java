package model.util;

public class Util
{
	/**
	 * Makes text safe inside a quoted MySQL string literal: backslashes are escaped and single
	 * quotes doubled, so "O'Brien" gives "O''Brien".
	 */
	public static String getSQLSafeParam(String param)
	{
		if (param == null)
		{
			return null;
		}
		return param.replace("\\", "\\\\").replace("'", "''");
	}
}
