package model.fm8;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Gives the object pool a connection for each save and takes it back afterwards.
 */
public interface ObjectPoolConnectionProvider
{
	public Connection provideObjectPoolConnection() throws SQLException;

	public void checkInObjectPoolConnection(Connection connection) throws SQLException;
}
