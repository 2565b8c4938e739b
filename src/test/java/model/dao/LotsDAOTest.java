/*
 * Runs the static queries of LotsDAO against a test database reached through the system properties
 * mariadb.url, mariadb.user and mariadb.password, with local defaults. setUp empties the five
 * tables once for the class and inserts auctions, bidders, lots, bids and tracked items; the tests
 * share these rows and only read them. lot stores each new row's generated id in numbers under its
 * item id, and bid and the member_items insert look ids up there, so a lot must be inserted before
 * its bids. Expected lists in the tests are worked out by hand from these rows.
 */
package model.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import lujohns.shared.model.Auction;
import lujohns.shared.model.Lot;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LotsDAO on the test MariaDB (scripts/mariadb). Auction 901 keeps the inventory, ring auction
 * 902 sells lots 1, 2 and 3 of it, 903 is another auction. Times are hours from now.
 */
public class LotsDAOTest
{
	private static Connection con;
	/**
	 * Item id of each inserted lot mapped to the key that live_items generated for its row.
	 */
	private static Map<String, Integer> numbers = new HashMap<String, Integer>();

	@BeforeClass
	public static void setUp() throws SQLException
	{
		con = connect();
		Statement st = con.createStatement();
		// All five tables are emptied, so the counts and lists below see only the rows inserted
		// here.
		for (String table : new String[] { "live_bids", "live_bidders", "member_items", "live_items", "live_auctions" })
			st.executeUpdate("delete from " + table);
		st.executeUpdate("insert into live_auctions (id_number, short_desc, auction_status) values (901, 'Spring sale', 'open'), (903, 'Other sale', 'open')");
		st.executeUpdate("insert into live_bidders (bidder_id, bidder_user_id) values (1, 'anna'), (2, 'ben')");
		// Arguments: auction, ring auction, item id, sort order, title, category,
		// featured/bold/arrow flags as T or F, start and end as hours from now, status.
		lot(901, 902, "1", "1", "red vase", 4, "TTF", -3, -2, "closed");
		lot(901, 902, "2", "2", "blue chair", 5, "FFT", -1, 1, "open");
		// Its sort order 2.01 places lot 2A between 2 and 3.
		lot(901, 901, "2A", "2.01", "red chair", 4, "TFF", -2, 1, "open");
		lot(901, 902, "3", "3", "green vase", 4, "FTF", 1, 2, "open");
		lot(901, 901, "5", "5", "red lamp", 6, "FFF", -1, 3, "sold");
		lot(901, 901, "7", "7", "old clock", 6, "FFT", -1, 4, "open");
		lot(903, 903, "4", "4", "red vase", 4, "FFF", -1, 1, "open");
		bid("1", 1, "50");
		// Bidder 2's 80 is inserted before bidder 1's equal 80, so it is the earlier of the two
		// highest bids on lot 1.
		bid("1", 2, "80");
		bid("1", 1, "80");
		bid("2", 1, "100");
		bid("2", 2, "120");
		bid("5", 1, "200");
		st.executeUpdate("insert into member_items (member_id, auction_id, item_id) values ('anna', 901, " + numbers.get("2")
			+ "), ('anna', 901, " + numbers.get("7") + "), ('anna', 903, " + numbers.get("4") + ")");
		st.close();
	}

	@AfterClass
	public static void tearDown() throws SQLException
	{
		con.close();
	}

	private static Connection connect() throws SQLException
	{
		// The defaults apply when a system property is not set.
		return DriverManager.getConnection(System.getProperty("mariadb.url", "jdbc:mariadb://127.0.0.1:3307/live_items"),
			System.getProperty("mariadb.user", "auction"), System.getProperty("mariadb.password", "auction"));
	}

	private static void lot(int auction, int ring, String itemId, String order, String title, int category, String flags,
		int start, int end, String status) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("insert into live_items (live_auction_id, ring_auction_id, item_id, item_id_order,"
			+ " title, category_id, feature_flag, bold_flag, arrow_flag, start_date_time, end_date_time, status)"
			+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, now() + interval ? hour, now() + interval ? hour, ?)", Statement.RETURN_GENERATED_KEYS);
		ps.setInt(1, auction);
		ps.setInt(2, ring);
		ps.setString(3, itemId);
		ps.setBigDecimal(4, new BigDecimal(order));
		ps.setString(5, title);
		ps.setInt(6, category);
		for (int i = 0; i < 3; i++)
			ps.setString(7 + i, flags.charAt(i) == 'T' ? "True" : "False");
		ps.setInt(10, start);
		ps.setInt(11, end);
		ps.setString(12, status);
		ps.executeUpdate();
		ResultSet keys = ps.getGeneratedKeys();
		keys.next();
		numbers.put(itemId, keys.getInt(1));
		ps.close();
	}

	private static void bid(String itemId, int bidder, String amount) throws SQLException
	{
		Statement st = con.createStatement();
		// Every bid is recorded in auction 901, whatever ring the lot is sold in.
		st.executeUpdate("insert into live_bids (live_auction_id, live_item_id, bidder_id, bid_amount) values (901, "
			+ numbers.get(itemId) + ", " + bidder + ", " + amount + ")");
		st.close();
	}

	private static List<String> itemIds(List lots)
	{
		List<String> ids = new ArrayList<String>();
		for (Object lot : lots)
			ids.add((String) ((Lot) lot).getAttribute("item_id"));
		return ids;
	}

	private static Date date(Object value)
	{
		// If the value is a java.sql.Timestamp, its equals accepts only other Timestamps, so
		// copying it into a plain Date lets assertEquals compare by time.
		return new Date(((Date) value).getTime());
	}

	@Test
	public void partitionsAndCounts() throws SQLException
	{
		// In inventory order 1, 2, 2A, 3, 5, 7, partitions of 4 are [1..3] and [5, 7], and the
		// list holds the first and last lot of each.
		assertEquals(Arrays.asList("1", "3", "5", "7"), LotsDAO.getCatalogPartitionLotIds(con, 901, 901, 4));
		// the ring's last partition holds one lot, which both starts and ends it
		assertEquals(Arrays.asList("1", "2", "3", "3"), LotsDAO.getCatalogPartitionLotIds(con, 902, 901, 2));

		Auction inventory = new Auction(901, 901);
		Auction ring = new Auction(902, 901);
		LotsDAO.setLotsCounts(Arrays.asList(inventory, ring), con);
		// Auction 901 holds all six inventory lots, and ring 902 the three whose ring is 902.
		assertEquals(6, inventory.getLotsCount());
		assertEquals(3, ring.getLotsCount());
		assertEquals(1, LotsDAO.getLotsCount(con, 903));

		// "red" matches the red vase, red chair and red lamp of 901; the red vase of 903 is not
		// counted.
		assertEquals(3, LotsDAO.getListLotsFilteredAndLimitedCount(con, 901, 901, "red", LotsDAO.flagNone, -1));
	}

	@Test
	public void previousLotOrdersLotNumbersWithLetters() throws SQLException
	{
		assertFalse(LotsDAO.hasPreviousLot(con, 901, 901, "1"));
		// In the ring, lot 1 comes before lot 2.
		assertTrue(LotsDAO.hasPreviousLot(con, 902, 901, "2"));

		// the blue chair 2 sorts before 2A
		assertTrue(LotsDAO.hasPreviousLot(con, 901, 901, "2A", "chair", LotsDAO.flagNone, -1));
		// 2A is featured but the blue chair 2 is not, so with the featured flag nothing precedes
		// 2A.
		assertFalse(LotsDAO.hasPreviousLot(con, 901, 901, "2A", "chair", LotsDAO.flagFeatured, -1));
		// the featured chair 2A is not in the ring
		assertFalse(LotsDAO.hasPreviousLot(con, 902, 901, "5", "chair", LotsDAO.flagFeatured, -1));
	}

	@Test
	public void pagingForwardAndBack() throws SQLException
	{
		// A forward page of 3 from 2 takes 2, 2A and 3 in sort order.
		assertEquals(Arrays.asList("2", "2A", "3"), itemIds(LotsDAO.getLotsFilteredAndLimited(con, 901, 901, 3, "2", "", LotsDAO.flagNone, -1, true)));
		// back from 7 over the red lots 5 and 2A, then forward from 2A
		assertEquals(Arrays.asList("2A", "5"), itemIds(LotsDAO.getLotsFilteredAndLimited(con, 901, 901, 2, "7", "red", LotsDAO.flagNone, -1, false)));
		// In the ring, a page of 2 going back from 3 ends at 3 and starts at 2.
		assertEquals(Arrays.asList("2", "3"), itemIds(LotsDAO.getLotsFilteredAndLimited(con, 902, 901, 2, "3", null, LotsDAO.flagNone, -1, false)));
		// no lamp at or before 2: the page starts at 2 itself
		assertEquals(Arrays.asList("5"), itemIds(LotsDAO.getLotsFilteredAndLimited(con, 901, 901, 2, "2", "lamp", LotsDAO.flagNone, -1, false)));

		// The words match as alternatives: vase or chair gives 1, 2, 2A, 3, and skipping 1 with a
		// limit of 2 leaves 2 and 2A.
		assertEquals(Arrays.asList("2", "2A"), itemIds(LotsDAO.getLotsFilteredAndLimited(con, 901, 901, 1, 2, "vase chair", LotsDAO.flagNone, -1)));
		assertEquals(Arrays.asList("1", "2", "3"), itemIds(LotsDAO.getAllLots(con, 902, 901)));
	}

	@Test
	public void flagsAndCategoryNarrowTheFilter() throws SQLException
	{
		// Only lot 1 is both featured and bold in category 4; 2A is featured but not bold, so
		// every flag asked for must be set.
		assertEquals(Arrays.asList("1"), itemIds(LotsDAO.getLotsFilteredAndLimited(con, 901, 901, 0, 10, null, LotsDAO.flagFeatured | LotsDAO.flagBold, 4)));
		// Only lots 2 and 7 carry the arrow flag.
		assertEquals(Arrays.asList("2", "7"), itemIds(LotsDAO.getLotsFilteredAndLimited(con, 901, 901, 0, 10, null, LotsDAO.flagArrow, -1)));
		// Among the red lots only the lamp, lot 5, is in category 6.
		assertEquals(Arrays.asList("5"), itemIds(LotsDAO.getLotsFilteredAndLimited(con, 901, 901, 0, 10, "red", LotsDAO.flagNone, 6)));
		// a quote in the filter is matched, not run
		assertEquals(0, LotsDAO.getLotsFilteredAndLimited(con, 901, 901, 0, 10, "o'clock", LotsDAO.flagNone, -1).size());
	}

	@Test
	public void lotIdsAreItemNumbersAndEmptyOnError() throws SQLException
	{
		assertEquals(new HashSet(Arrays.asList(numbers.get("1"), numbers.get("2"), numbers.get("3"))), LotsDAO.getLotIds(con, 902, 901));
		Connection closed = connect();
		closed.close();
		// On a closed connection the query gives an empty set instead of throwing.
		assertTrue(LotsDAO.getLotIds(closed, 901, 901).isEmpty());
	}

	@Test
	public void silentLotsAndSales() throws SQLException
	{
		// lot 1 ended two hours ago: outside a half hour's grace, inside three hours'
		List live = LotsDAO.getSilentLots(con, 901, 901, "00:30:00");
		// Lot 3 starts an hour from now and is left out.
		assertEquals(Arrays.asList("2A", "2", "5", "7"), itemIds(live));
		// Lot 2's bids of 100 and 120 give a high bid of 120 from 2 bids; 2A has no bids, so its
		// high bid is null.
		assertEquals(0, new BigDecimal("120").compareTo((BigDecimal) ((Lot) live.get(1)).getAttribute("high_bid")));
		assertEquals(2L, ((Number) ((Lot) live.get(1)).getAttribute("bids_count")).longValue());
		assertNull(((Lot) live.get(0)).getAttribute("high_bid"));
		// With three hours of grace lot 1 counts again in the ring; lot 3 has not started.
		assertEquals(Arrays.asList("1", "2"), itemIds(LotsDAO.getSilentLots(con, 902, 901, "03:00:00")));

		List sales = LotsDAO.getSilentSales(con, 901, 901, "", "");
		// Only lots 1, closed, and 5, sold, count as sales.
		assertEquals(Arrays.asList("1", "5"), itemIds(sales));
		// of two equal highest bids the earlier wins
		Lot first = (Lot) sales.get(0);
		assertEquals(0, new BigDecimal("80").compareTo((BigDecimal) first.getAttribute("sold_price")));
		assertEquals("ben", first.getAttribute("buyer"));
		// The item range 2 to 5 keeps lot 5 and drops lot 1.
		assertEquals(Arrays.asList("5"), itemIds(LotsDAO.getSilentSales(con, 901, 901, "2", "5")));
		assertEquals(Arrays.asList("1"), itemIds(LotsDAO.getSilentSales(con, 902, 901, "", "")));
	}

	@Test
	public void trackedAndBidOnLots() throws SQLException
	{
		List tracked = LotsDAO.getTrackedLots(con, 0, 0, "anna");
		// Auction ids of 0 list tracked lots from every auction, each with its auction's short
		// description.
		assertEquals(Arrays.asList("2", "7", "4"), itemIds(tracked));
		assertEquals("Other sale", ((Lot) tracked.get(2)).getAttribute("short_desc"));
		// Of bidder 1's tracked lots only lot 2 is in ring 902.
		assertEquals(Arrays.asList("2"), itemIds(LotsDAO.getTrackedLots(con, 902, 901, "anna")));

		// anna bid twice on lot 1; it is listed once
		assertEquals(Arrays.asList("1", "2", "5"), itemIds(LotsDAO.getBidOnLots(con, 901, 901, "anna")));
		// Lot 5 is not in ring 902, so only lots 1 and 2 remain.
		assertEquals(Arrays.asList("1", "2"), itemIds(LotsDAO.getBidOnLots(con, 902, 901, "anna")));
	}

	@Test
	public void silentStartAndEnd() throws SQLException
	{
		List lots = LotsDAO.getAllLots(con, 901, 901);
		Auction inventory = new Auction(901, 901);
		Auction ring = new Auction(902, 901);
		Auction empty = new Auction(904, 904);
		// Auction 904 has no lots, so both of its times stay null.
		LotsDAO.setSilentTimes(Arrays.asList(inventory, ring, empty), con);
		// Inventory times span the earliest start, lot 1 at three hours ago, to the latest end,
		// lot 7 at four hours from now.
		assertEquals(date(((Lot) lots.get(0)).getAttribute("start_date_time")), inventory.getSilentLotsStartAt());
		assertEquals(date(((Lot) lots.get(5)).getAttribute("end_date_time")), inventory.getSilentLotsEndAt());
		// The ring's end is lot 3's end at two hours from now, the latest of its lots 1 to 3.
		assertEquals(date(((Lot) lots.get(3)).getAttribute("end_date_time")), ring.getSilentLotsEndAt());
		assertNull(empty.getSilentLotsStartAt());
		assertNull(empty.getSilentLotsEndAt());
	}
}
