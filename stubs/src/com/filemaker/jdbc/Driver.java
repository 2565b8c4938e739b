// Stands in for FileMaker's JDBC driver (com.filemaker.jdbc.Driver, FileMaker 11 and later): a
// connection to jdbc:filemaker://host:port/BC_Auctions is handed on to the H2 database of that
// name served by H2's TCP server at host:port (started by stubs/filemaker), with the same user and
// password. Unquoted names keep their case and all names match without regard to case, as in
// FileMaker.
package com.filemaker.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver
{
	static
	{
		register(new Driver());
	}

	protected static void register(java.sql.Driver driver)
	{
		try
		{
			DriverManager.registerDriver(driver);
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	protected String getPrefix()
	{
		return "jdbc:filemaker://";
	}

	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(getPrefix());
	}

	/**
	 * The URL after the prefix is host:port, then /database or ;name=value settings (user,
	 * password, serverDataSource naming the database). Settings given in info win over the URL's.
	 */
	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
		{
			return null;
		}
		String[] parts = url.substring(getPrefix().length()).split(";");
		String address = parts[0];
		String database = null;
		int slash = address.indexOf('/');
		if (slash != -1)
		{
			database = address.substring(slash + 1);
			address = address.substring(0, slash);
		}
		Properties settings = new Properties();
		for (int i = 1; i < parts.length; i++)
		{
			int eq = parts[i].indexOf('=');
			if (eq != -1)
			{
				settings.setProperty(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1));
			}
		}
		if (settings.getProperty("serverDataSource") != null)
		{
			database = settings.getProperty("serverDataSource");
		}
		if (info != null)
		{
			settings.putAll(info);
		}
		if (database == null || database.isEmpty())
		{
			throw new SQLException("No database named in " + url);
		}
		String h2Url = "jdbc:h2:tcp://" + address + "/./" + database + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
		return DriverManager.getConnection(h2Url, settings.getProperty("user"), settings.getProperty("password"));
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger()
	{
		return Logger.getLogger(getClass().getName());
	}
}
