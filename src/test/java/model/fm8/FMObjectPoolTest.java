/*
 * Checks FMObjectPool's background saving, with the test class acting as both the connection
 * provider and the error display and counting each callback. pool.add queues a DAO; the pool's
 * saver obtains a connection from provideObjectPoolConnection, saves, and hands the connection
 * back through checkInObjectPoolConnection. A failing save stays queued, shows the error once, is
 * retried on new connections, and hides the error after it finally succeeds.
 */
package model.fm8;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import support.FileMakerStandIn;

public class FMObjectPoolTest implements ObjectPoolConnectionProvider, ObjectPoolUserInterface {
    private FileMakerStandIn fm;
    private FMObjectPool pool;
    /**
     * Volatile because the pool's thread updates these counters while the test thread polls them.
     */
    private volatile int provided, checkedIn, shown, hidden;

    public Connection provideObjectPoolConnection() throws SQLException {
        provided++;
        // Each call opens a new connection, separate from the one the test uses for setup and
        // checks.
        return fm.openConnection();
    }

    public void checkInObjectPoolConnection(Connection connection) throws SQLException {
        checkedIn++;
        connection.close();
    }

    public void showObjectPoolError() {
        shown++;
    }

    public void hideObjectPoolError() {
        hidden++;
    }

    @Before
    public void start() throws Exception {
        fm = FileMakerStandIn.start();
        fm.connection().createStatement().executeUpdate(
            "INSERT INTO Bidders (\"zk.AuctionID.t\", InternetBidderID, BidderNumber) VALUES (7, 'ann', 5)");
        pool = new FMObjectPool(this, this);
    }

    @After
    public void stop() {
        // The pool is closed before its database stops.
        pool.close();
        fm.stop();
    }

    /** The queued copy DbController.updateBidderNumber makes. */
    private FMBidderDAO bidderNumberUpdate(String number) {
        FMBidderDAO dao = new FMBidderDAO();
        dao.setAuctionId("7");
        dao.setInternetBidderId("ann");
        dao.setBidderNumber(number);
        return dao;
    }

    private double storedBidderNumber() throws SQLException {
        ResultSet rs = fm.connection().createStatement().executeQuery(
            "SELECT BidderNumber FROM Bidders WHERE InternetBidderID = 'ann'");
        rs.next();
        return rs.getDouble(1);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and fails the test after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void savesInTheBackgroundOnAProvidedConnection() throws Exception {
        pool.add(bidderNumberUpdate("12"));
        // An empty queue alone is not enough, because the save may still be running.
        await(() -> pool.poolEmpty() && !pool.isSaving());
        assertEquals(12.0, storedBidderNumber(), 0.0);
        assertEquals(1, provided);
        assertEquals(1, checkedIn);
        assertEquals(0, shown);
    }

    @Test
    public void failedSaveStaysQueuedIsReportedOnceAndRetriedUntilItWorks() throws Exception {
        // Renaming the table makes each save fail until it is renamed back.
        fm.connection().createStatement().executeUpdate("ALTER TABLE Bidders RENAME TO BiddersAway");
        pool.add(bidderNumberUpdate("12"));
        // Three connections mean at least two retries of the same failed save.
        await(() -> provided >= 3);
        assertFalse(pool.poolEmpty());
        assertEquals(1, shown);
        assertEquals(0, hidden);

        fm.connection().createStatement().executeUpdate("ALTER TABLE BiddersAway RENAME TO Bidders");
        await(() -> pool.poolEmpty() && !pool.isSaving());
        assertEquals(12.0, storedBidderNumber(), 0.0);
        assertEquals(1, shown);
        assertEquals(1, hidden);
        // Every connection handed out, failed attempts included, was checked back in.
        assertEquals(provided, checkedIn);
    }
}
