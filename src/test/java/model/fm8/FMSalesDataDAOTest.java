/*
 * Checks FMSalesDataDAO against the database that FileMakerStandIn starts, through one connection
 * opened before the tests and closed with the server after them. One test saves a sale record,
 * reads it back through its auction, turns it into FMSalesData and saves it again. The other test
 * checks how setTranslatedAuctionType splits a type string into a lot auction type and a combined
 * type, without touching the database.
 */
package model.fm8;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import model.serializable.FMSalesData;
import support.FileMakerStandIn;

public class FMSalesDataDAOTest {
    private static FileMakerStandIn fm;
    private static Connection c;

    @BeforeClass
    public static void start() throws Exception {
        fm = FileMakerStandIn.start();
        c = fm.connection();
        // Runs once on c, before any test uses a DAO.
        FMCapabilities.getInstance().initialize(c);
    }

    @AfterClass
    public static void stop() {
        fm.stop();
    }

    @Test
    public void salesDataSavedAsTheLiveAuctionMakesItIsReadBackAndSerialized() throws Exception {
        FMSalesDataDAO sale = new FMSalesDataDAO();
        sale.setAuctionId("100");
        sale.setLotNumber("4");
        // The read-back below shows how this is stored: lot type "Combined" and combined type
        // "Quantity x Price".
        sale.setTranslatedAuctionType("Combined as Q x P", 1, false);
        sale.setCombinedWith(Arrays.asList("4", "5"));
        sale.setFlagBidDown(false);
        sale.setLotBidderId("jsmith");
        sale.setLotBidderNumber("501");
        sale.setLotPrice(1200);
        sale.setLotQuantity(1);
        sale.setLotStatus("Sold");
        // Passing every attribute name writes every field set above.
        sale.save(c, sale.getAttributeNames());

        FMAuctionDAO auction = FMAuctionDAO.retrieveAuction(c, "100");
        FMSalesDataDAO.retrieveSalesData(c, auction);
        // A lot with no records gives an empty list, not null.
        assertTrue(auction.getSalesData("3").isEmpty());
        FMSalesDataDAO read = (FMSalesDataDAO) auction.getSalesData("4").get(0);
        assertEquals("Combined", read.getLotAuctionType());
        assertEquals("Quantity x Price", read.getCombinedType());
        // The list "4", "5" comes back joined as one string.
        assertEquals("4, 5", read.getCombinedWith());
        assertEquals("501", read.getLotBidderNumber());
        assertTrue(read.postToInternet());

        FMSalesData data = read.toSerializable();
        // toSerializable joins the stored pair back into one type string and splits the
        // combined-with string into an array again.
        assertEquals("Combined as Quantity x Price", data.getAuctionType());
        assertArrayEquals(new String[] { "4", "5" }, data.getCombinedWithNumbers());
        assertEquals(1200.0, data.getPrice(), 0.0);
        assertEquals("jsmith", data.getBidder());

        // Saving the record that was read back updates its row instead of adding one: lot 4 still
        // has one record, now priced 1300.
        read.setLotPrice(1300);
        read.save(c, read.getAttributeNames());
        FMSalesDataDAO.retrieveSalesData(c, auction);
        assertEquals(1, auction.getSalesData("4").size());
        assertEquals(1300.0, ((FMSalesDataDAO) auction.getSalesData("4").get(0)).getLotPrice(), 0.0);
    }

    @Test
    public void auctionTypesAreSplitIntoFileMakersPair() {
        FMSalesDataDAO sale = new FMSalesDataDAO();
        // Worked cases: "Choice" keeps its type and has no combined type. "Combined as Choice"
        // with 3 gives "Quantity x Price" and "Choice". "Combined as Privilege" with 1 gives
        // "Combined" and "Privilege".
        sale.setTranslatedAuctionType("Choice", 2, true);
        assertEquals("Choice", sale.getLotAuctionType());
        assertNull(sale.getCombinedType());
        sale.setTranslatedAuctionType("Combined as Choice", 3, true);
        assertEquals("Quantity x Price", sale.getLotAuctionType());
        assertEquals("Choice", sale.getCombinedType());
        sale.setTranslatedAuctionType("Combined as Privilege", 1, true);
        assertEquals("Combined", sale.getLotAuctionType());
        assertEquals("Privilege", sale.getCombinedType());
    }
}
