package model.fm8;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One row of a FileMaker table: its fields by name, read from a ResultSet or set one by one, and
 * saved back by getPrimaryKey (narrowed by getAdditionalWhere) into getTableName. Field names are
 * matched without regard to case, as FileMaker does.
 */
public abstract class FM8ObjectDAO
{
	private Map<String, Object> mAttributes = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	public FM8ObjectDAO()
	{
	}

	/**
	 * Reads every column of the current row. Numbers come back as Double, containers as byte[].
	 */
	public FM8ObjectDAO(ResultSet rs) throws SQLException
	{
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++)
		{
			Object value = rs.getObject(i);
			if (value instanceof Number && !(value instanceof Double))
			{
				value = Double.valueOf(((Number) value).doubleValue());
			}
			else if (value instanceof Blob)
			{
				Blob blob = (Blob) value;
				value = blob.getBytes(1, (int) blob.length());
			}
			else if (value instanceof Clob)
			{
				Clob clob = (Clob) value;
				value = clob.getSubString(1, (int) clob.length());
			}
			else if (value instanceof java.sql.Timestamp && "DATE".equalsIgnoreCase(md.getColumnTypeName(i)))
			{
				value = new Date(((java.sql.Timestamp) value).getTime());
			}
			mAttributes.put(md.getColumnLabel(i), value);
		}
	}

	protected abstract String getPrimaryKey();

	protected abstract String getTableName();

	/**
	 * A condition ANDed to the primary-key match on save and isNew, or null for none.
	 */
	protected String getAdditionalWhere()
	{
		return null;
	}

	public Object getAttribute(String name)
	{
		return mAttributes.get(name);
	}

	public void setAttribute(String name, Object value)
	{
		mAttributes.put(name, value);
	}

	public List<String> getAttributeNames()
	{
		return new ArrayList<String>(mAttributes.keySet());
	}

	public String getString(String name)
	{
		Object o = getAttribute(name);
		return o != null ? o.toString() : null;
	}

	/**
	 * Text holding a whole number, or a number, is returned as the whole number's text: 12.0 and
	 * "12" give "12"; other text is returned as it is.
	 */
	public String getStringOrInt(String name)
	{
		Object o = getAttribute(name);
		if (o instanceof Number)
		{
			return String.valueOf(((Number) o).intValue());
		}
		return o != null ? o.toString() : null;
	}

	/**
	 * Absent, empty or unparsable text gives 0.
	 */
	public double getDouble(String name)
	{
		Object o = getAttribute(name);
		if (o instanceof Number)
		{
			return ((Number) o).doubleValue();
		}
		if (o instanceof String)
		{
			try
			{
				return Double.parseDouble(((String) o).trim());
			}
			catch (NumberFormatException e)
			{
				return 0.0;
			}
		}
		return 0.0;
	}

	public int getInt(String name)
	{
		return (int) getDouble(name);
	}

	public Date getDate(String name)
	{
		Object o = getAttribute(name);
		if (o instanceof java.util.Date)
		{
			return new Date(((java.util.Date) o).getTime());
		}
		return null;
	}

	/**
	 * FileMaker keeps a flag as "Yes"/"No" text or as a number: "Yes", "true" and any number
	 * above 0 are true.
	 */
	public boolean getBoolean(String name)
	{
		Object o = getAttribute(name);
		if (o instanceof Boolean)
		{
			return ((Boolean) o).booleanValue();
		}
		if (o instanceof Number)
		{
			return ((Number) o).doubleValue() > 0.0;
		}
		if (o instanceof String)
		{
			String s = ((String) o).trim();
			return s.equalsIgnoreCase("Yes") || s.equalsIgnoreCase("true") || getDouble(name) > 0.0;
		}
		return false;
	}

	public void setString(String name, String value)
	{
		setAttribute(name, value);
	}

	public void setDouble(String name, double value)
	{
		setAttribute(name, Double.valueOf(value));
	}

	public void setInt(String name, int value)
	{
		setAttribute(name, Integer.valueOf(value));
	}

	public void setDate(String name, Date value)
	{
		setAttribute(name, value);
	}

	public void setBooleanYesNo(String name, boolean value)
	{
		setAttribute(name, value ? "Yes" : "No");
	}

	private static String quote(String name)
	{
		return "\"" + name + "\"";
	}

	private String getKeyWhere()
	{
		String where = quote(getPrimaryKey()) + " = ?";
		if (getAdditionalWhere() != null)
		{
			where += " AND " + getAdditionalWhere();
		}
		return where;
	}

	/**
	 * True when no row of the table has this row's primary key (within getAdditionalWhere).
	 */
	public boolean isNew(Connection connection) throws SQLException
	{
		Object key = getAttribute(getPrimaryKey());
		if (key == null)
		{
			return true;
		}
		PreparedStatement st = connection.prepareStatement("SELECT COUNT(*) FROM " + getTableName() + " WHERE " + getKeyWhere());
		st.setObject(1, key);
		ResultSet rs = st.executeQuery();
		rs.next();
		boolean isNew = rs.getInt(1) == 0;
		rs.close();
		st.close();
		return isNew;
	}

	/**
	 * Inserts the row when it is new, else updates the named fields of the row with its primary
	 * key.
	 */
	public void save(Connection connection, List<String> names) throws SQLException
	{
		String sql;
		boolean isNew = isNew(connection);
		if (isNew)
		{
			StringBuilder columns = new StringBuilder();
			StringBuilder values = new StringBuilder();
			for (String name : names)
			{
				columns.append(columns.length() > 0 ? ", " : "").append(quote(name));
				values.append(values.length() > 0 ? ", ?" : "?");
			}
			sql = "INSERT INTO " + getTableName() + " (" + columns + ") VALUES (" + values + ")";
		}
		else
		{
			StringBuilder set = new StringBuilder();
			for (String name : names)
			{
				set.append(set.length() > 0 ? ", " : "").append(quote(name)).append(" = ?");
			}
			sql = "UPDATE " + getTableName() + " SET " + set + " WHERE " + getKeyWhere();
		}
		PreparedStatement st = connection.prepareStatement(sql);
		int index = 1;
		for (String name : names)
		{
			st.setObject(index++, getAttribute(name));
		}
		if (!isNew)
		{
			st.setObject(index, getAttribute(getPrimaryKey()));
		}
		st.executeUpdate();
		st.close();
	}
}
