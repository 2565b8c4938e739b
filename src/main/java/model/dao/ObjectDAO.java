package model.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import model.util.Debug;

/**
 * Base of the web site's DAOs: closes what a query opened, logging rather than throwing.
 */
public abstract class ObjectDAO
{
	protected static void closeResultSet(ResultSet rs)
	{
		if (rs != null)
		{
			try
			{
				rs.close();
			}
			catch (SQLException ex)
			{
				Debug.error(ex);
			}
		}
	}

	protected static void closeStatement(Statement stmt)
	{
		if (stmt != null)
		{
			try
			{
				stmt.close();
			}
			catch (SQLException ex)
			{
				Debug.error(ex);
			}
		}
	}
}
