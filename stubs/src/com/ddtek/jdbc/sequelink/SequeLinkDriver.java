// Stands in for the DataDirect SequeLink JDBC driver that older FileMaker versions were reached
// through: jdbc:sequelink://host:port;user=..;password=..;serverDataSource=BC_Auctions is handed on
// to H2 like the FileMaker driver stand-in does.
package com.ddtek.jdbc.sequelink;

public class SequeLinkDriver extends com.filemaker.jdbc.Driver
{
	static
	{
		register(new SequeLinkDriver());
	}

	protected String getPrefix()
	{
		return "jdbc:sequelink://";
	}
}
