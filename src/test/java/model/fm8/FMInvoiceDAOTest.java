/*
 * Reads the invoices of auction 100 through FMInvoiceDAO and writes web payments through
 * FMPaymentDAO. Invoices are retrieved into the auction and converted with toSerializable.
 * Payments are built with fromSerializable, either from an FMInvoice alone or together with one
 * FMInvoicePayment, and stored with save. The database is shared across the class, so saved
 * payments remain for any later test.
 */
package model.fm8;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import model.serializable.FMInvoice;
import model.serializable.FMInvoicePayment;
import support.FileMakerStandIn;

public class FMInvoiceDAOTest {
    private static FileMakerStandIn fm;
    private static Connection c;

    @BeforeClass
    public static void start() throws Exception {
        fm = FileMakerStandIn.start();
        c = fm.connection();
        FMCapabilities.getInstance().initialize(c);
    }

    @AfterClass
    public static void stop() {
        fm.stop();
    }

    @Test
    public void invoicesAreReadIntoTheAuctionAndSerialized() throws Exception {
        FMAuctionDAO auction = FMAuctionDAO.retrieveAuction(c, "100");
        assertEquals(2, FMInvoiceDAO.retrieveInvoices(c, auction).size());
        List one = FMInvoiceDAO.retrieveInvoices(c, auction, "1");
        // The auction holds the invoice list from the latest call, here filtered to invoice 1.
        assertEquals(one, auction.getInvoices());
        FMInvoiceDAO invoice = (FMInvoiceDAO) one.get(0);
        assertEquals("1", invoice.getInvoiceId());
        FMInvoice sent = invoice.toSerializable();
        // The string id "1" becomes the number 1.
        assertEquals(1, sent.getInvoiceId());
        assertEquals(2650.0, sent.getBalanceDue(), 0.0);
        assertEquals("jsmith", sent.getBidderId());
    }

    @Test
    public void paymentsFromTheWebSiteAreSaved() throws Exception {
        FMInvoice invoice = new FMInvoice();
        invoice.setInvoiceId(1);
        invoice.setAuctionId(100);
        invoice.setBalancePaid(400);
        FMPaymentDAO whole = new FMPaymentDAO();
        // Without a payment item, the amount is the invoice's BalancePaid of 400.
        whole.fromSerializable(invoice);
        whole.save(c, whole.getAttributeNames());

        FMInvoicePayment card = new FMInvoicePayment();
        card.setAmount(250);
        card.setMethod("Card");
        card.setReference("T-77");
        FMPaymentDAO itemised = new FMPaymentDAO();
        // With an item, the amount, method and reference come from that item.
        itemised.fromSerializable(invoice, card);
        itemised.save(c, itemised.getAttributeNames());

        // Ordered by amount, so the 250 item row comes before the 400 row; PaymentDate is filled
        // although neither payment set a date.
        ResultSet rs = c.createStatement().executeQuery("SELECT Amount, Method, Reference, PaymentDate FROM Payments WHERE InvoiceID = 1 AND \"zk.AuctionID.t\" = 100 ORDER BY Amount");
        assertTrue(rs.next());
        assertEquals(250.0, rs.getDouble(1), 0.0);
        assertEquals(Arrays.asList("Card", "T-77"), Arrays.asList(rs.getString(2), rs.getString(3)));
        assertNotNull(rs.getDate(4));
        assertTrue(rs.next());
        assertEquals(400.0, rs.getDouble(1), 0.0);
        assertFalse(rs.next());
    }
}
