/*
 * Drives AuctionInterfaceImpl against an AuctionServer running in this process. Each test sends an
 * AuctionEvent through launchAuctionEvent and then waits for the named callback on the queue that
 * a proxy listener fills. It then checks the reply, or what server.auction(7) holds afterwards.
 * Console lines run through server.command set up absentee bids, online bids and payments before
 * the download requests. Every test gets a new server and connection: connect opens the interface
 * and enables it once connectionEstablished is heard, and disconnect closes both.
 */
package model.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import auctionserver.Auction;
import auctionserver.AuctionServer;
import model.serializable.AmAuthenticationRequest;
import model.serializable.AuctionUploadPackage;
import model.serializable.Bidder;
import model.serializable.Empty;
import model.serializable.FMAuction;
import model.serializable.FMInvoice;
import model.serializable.FMInvoicePayment;
import model.serializable.FMLot;
import model.serializable.FMSalesData;
import model.serializable.InvoicesDownloadPackage;
import model.serializable.InvoicesUploadPackage;
import model.serializable.LeftBid;
import model.serializable.OperationStatus;
import model.serializable.SalesDataDownloadPackage;
import model.serializable.SalesDataUploadPackage;

/**
 * Each exchange of the batch operations, through AuctionInterfaceImpl, with the auction server
 * stand-in run in this process.
 */
public class AuctionInterfaceImplTest
{
	private AuctionServer server;
	private AuctionInterfaceImpl auctionInterface;
	/** What the listener heard: the method's name and its argument. */
	private BlockingQueue<Object[]> heard = new LinkedBlockingQueue<Object[]>();

	@Before
	public void connect() throws Exception
	{
		Properties settings = new Properties();
		settings.setProperty("customerNumber", "1001");
		settings.setProperty("login", "house");
		settings.setProperty("password", "secret");
		// Port 0 lets the socket take any free port; getPort reads it back for the client.
		server = new AuctionServer(0, settings);
		server.start();
		auctionInterface = new AuctionInterfaceImpl("localhost", server.getPort());
		// One proxy implements all three listener interfaces, so every callback lands in the same
		// queue.
		auctionInterface.addEventListener(listener(AuctionAuthenticationListener.class, AuctionServerListener.class, AuctionInterfaceListener.class));
		auctionInterface.open();
		// setEnabled runs only after the connection has been reported.
		await("connectionEstablished");
		auctionInterface.setEnabled(true);
	}

	@After
	public void disconnect() throws Exception
	{
		auctionInterface.close();
		server.stop();
	}

	/**
	 * A listener of these interfaces that puts what it hears in heard.
	 */
	private EventListener listener(Class... interfaces)
	{
		// Each call with arguments is recorded as its method name and first argument; a call with
		// no arguments is not recorded. Returning null fits methods that return void or an object;
		// a primitive return type would make the proxy throw.
		return (EventListener) Proxy.newProxyInstance(getClass().getClassLoader(), interfaces, (proxy, method, args) -> {
			if (args != null)
			{
				heard.add(new Object[] { method.getName(), args[0] });
			}
			return null;
		});
	}

	/**
	 * Waits for the listener method, passing over the others; returns its argument.
	 */
	private Object await(String method) throws InterruptedException
	{
		while (true)
		{
			// Waits up to 5 s for each entry, and a null fails the test with "no " and the method
			// name. Entries for other methods are taken off the queue and dropped, so a later
			// await cannot see them.
			Object[] h = heard.poll(5, TimeUnit.SECONDS);
			assertNotNull("no " + method, h);
			if (h[0].equals(method))
			{
				return h[1];
			}
		}
	}

	private Object exchange(int id, Serializable payload, String answer) throws Exception
	{
		auctionInterface.launchAuctionEvent(new AuctionEvent(id, payload));
		// The answering callback's argument is an AuctionEvent whose source is the reply payload.
		return ((AuctionEvent) await(answer)).getSource();
	}

	private void upload(int id, Serializable payload) throws Exception
	{
		// A successful upload is answered with an OperationStatus that carries the same event id
		// that was sent.
		assertEquals(id, ((OperationStatus) exchange(id, payload, "operationSucceeded")).getEventId());
	}

	private void login() throws Exception
	{
		// Logs in by customer number "1001", which matches the settings. Every later check reads
		// auction 7, the number given here.
		upload(43520, new AmAuthenticationRequest("site", 7, null, "1001", null, null, true, false));
	}

	/**
	 * number becomes the lot's key on the server, and serial comes back as a left bid's lot serial
	 * number (lot "2" with serial 12 shows up as 12.0 below).
	 */
	private static FMLot lot(String number, double serial, String auctionType, int quantity, double reserve)
	{
		FMLot lot = new FMLot();
		lot.setLotId(number);
		lot.setId(serial);
		lot.setAuctionType(auctionType);
		lot.setQuantity(quantity);
		lot.setReserve(reserve);
		return lot;
	}

	private void uploadLots() throws Exception
	{
		login();
		// Lots go up in two batches. The null that ends the second batch marks it as the last one,
		// and afterwards lots 1, 2 and 10 are held in upload order.
		upload(51712, new AuctionUploadPackage(null, false, new ArrayList(Arrays.asList(lot("1", 11, "Single", 1, 0), lot("2", 12, "Times the Qty", 3, 90))), false, false, false, true, false));
		upload(51712, new AuctionUploadPackage(null, false, new ArrayList(Arrays.asList(lot("10", 20, "Single", 1, 0), null)), false, false, false, true, false));
	}

	private static FMInvoice invoice(int id, double total)
	{
		FMInvoice invoice = new FMInvoice();
		invoice.setInvoiceId(id);
		invoice.setTotal(total);
		return invoice;
	}

	@Test
	public void loginAcceptedByCustomerNumberOrLoginAndPasswordElseRefused() throws Exception
	{
		login();
		// A login and password are accepted when no customer number is given.
		upload(43520, new AmAuthenticationRequest("site", 7, null, null, "house", "secret", true, false));
		// When a customer number is present, only it is checked, so "1002" is refused even though
		// the login and password are right.
		OperationStatus refused = (OperationStatus) exchange(43520, new AmAuthenticationRequest("site", 7, null, "1002", "house", "secret", true, false), "authenticateFailed");
		assertEquals(43520, refused.getEventId());
		exchange(43520, new AmAuthenticationRequest("site", 7, null, null, "house", "wrong", true, false), "authenticateFailed");
	}

	@Test
	public void auctionSettingsAndLotBatchesAreKept() throws Exception
	{
		login();
		FMAuction settings = new FMAuction();
		settings.setName("Spring Sale");
		// A package that carries settings stores only those settings. Its null lot list is never
		// read.
		upload(51712, new AuctionUploadPackage(settings, false, null, false, true, true, true, false));
		uploadLots();
		Auction held = server.auction(7);
		assertEquals("Spring Sale", held.settings.getName());
		// Lots are kept in a LinkedHashMap, so the keys come back in upload order.
		assertEquals(Arrays.asList("1", "2", "10"), new ArrayList<String>(held.lots.keySet()));
	}

	@Test
	public void biddersAndSalesDataAreKept() throws Exception
	{
		login();
		Bidder bidder = new Bidder();
		bidder.setUserId("web1");
		// Bidders go up as a plain list, keyed on the server by user id.
		upload(59904, new ArrayList(Arrays.asList(bidder)));
		FMSalesData sale = new FMSalesData();
		sale.setLotId("2");
		upload(51793, new SalesDataUploadPackage(new ArrayList(Arrays.asList(sale))));
		assertTrue(server.auction(7).bidders.containsKey("web1"));
		// An upload of sales data replaces the whole list that was held before.
		assertEquals("2", server.auction(7).salesData.get(0).getLotId());
	}

	@Test
	public void invoicesAreKeptAndDeletedWhenThePackageSaysSo() throws Exception
	{
		login();
		upload(51889, new InvoicesUploadPackage(new ArrayList(Arrays.asList(invoice(5, 100), invoice(6, 60))), true, false));
		// The second package, with its flags set the other way, removes invoice 5 and leaves 6.
		upload(51889, new InvoicesUploadPackage(new ArrayList(Arrays.asList(invoice(5, 100))), false, true));
		assertEquals(Arrays.asList(6), new ArrayList<Integer>(server.auction(7).invoices.keySet()));
	}

	@Test
	public void absenteeBidsAnsweredFromTheConsoleAndTheLotsHeld() throws Exception
	{
		uploadLots();
		// Neither lot "2" nor lot "10" was uploaded with deleteAbsenteeBids set, so both bids stay
		// held. The first bid names no quantity or type, so it takes quantity 3 and "Times the
		// Qty" from lot 2. The second names 2 and "Choice", which override lot 10's values.
		server.command("absentee 7 2 web1 150");
		server.command("absentee 7 10 web2 80 2 Choice");
		List bids = (List) exchange(47616, Integer.valueOf(7), "uploadLeftBids");
		assertEquals(2, bids.size());
		LeftBid first = (LeftBid) bids.get(0);
		assertEquals(12.0, first.getLotSerialNumber(), 0);
		assertEquals("Times the Qty", first.getAuctionType());
		assertEquals(3, first.getQuantity());
		// web1 was never uploaded as a bidder, so its bidder is built from the user id alone.
		assertEquals("web1", first.getBidder().getUsername());
		LeftBid second = (LeftBid) bids.get(1);
		assertEquals("Choice", second.getAuctionType());
		assertEquals(2, second.getQuantity());
	}

	@Test
	public void salesDataAnsweredForTheLotRangeFromTheHighestBid() throws Exception
	{
		uploadLots();
		server.command("bid 7 2 web1 100");
		// web2 and web3 tie at 120. The strict greater-than in Auction.sales keeps the first of
		// them, web2. Lot 1's bid is outside the requested range.
		server.command("bid 7 2 web2 120");
		server.command("bid 7 2 web3 120");
		server.command("bid 7 1 web1 50");
		// Bounds compare as numbers when both sides parse, so "10" is above "2" and lot 10 is
		// included. Compared as text, "10" would come before "2".
		List sales = (List) exchange(51794, new SalesDataDownloadPackage(7, "2", "10", false), "downloadSalesDataResponse");
		assertEquals(2, sales.size());
		FMSalesData sold = (FMSalesData) sales.get(0);
		assertEquals("2", sold.getLotId());
		assertEquals(120, sold.getPrice(), 0);
		assertEquals("web2", sold.getBidder());
		// The reserve is copied from lot 2, which was uploaded with 90.
		assertEquals(90, sold.getReserve(), 0);
		FMSalesData passed = (FMSalesData) sales.get(1);
		assertEquals("10", passed.getLotId());
		// Lot 10 has no online bids, so it is answered at price 0 with no bidder.
		assertEquals(0, passed.getPrice(), 0);
		assertNull(passed.getBidder());
	}

	@Test
	public void invoicesAnsweredWithThePaymentsRecordedAgainstThem() throws Exception
	{
		login();
		upload(51889, new InvoicesUploadPackage(new ArrayList(Arrays.asList(invoice(5, 100), invoice(6, 60))), true, false));
		// The two payments add up to a balance paid of 40 + 10 = 50, and they are listed in entry
		// order, so index 1 is the cash payment.
		server.command("payment 7 5 40 card");
		server.command("payment 7 5 10 cash");
		List invoices = (List) exchange(51890, new InvoicesDownloadPackage(7, "5"), "downloadInvoicesResponse");
		assertEquals(1, invoices.size());
		FMInvoice paid = (FMInvoice) invoices.get(0);
		assertEquals(50, paid.getBalancePaid(), 0);
		assertEquals("cash", ((FMInvoicePayment) paid.getPayments().get(1)).getMethod());
		// A null invoice id returns every held invoice in upload order: 5, then 6, which has no
		// payments.
		invoices = (List) exchange(51890, new InvoicesDownloadPackage(7, null), "downloadInvoicesResponse");
		assertEquals(0, ((FMInvoice) invoices.get(1)).getPayments().size());
	}

	@Test
	public void connectionLostWhenTheServerGoesAwayButNotAfterLogout() throws Exception
	{
		login();
		// After this event with an Empty payload, no connectionLost may be heard within 300 ms.
		auctionInterface.launchAuctionEvent(new AuctionEvent(59936, Empty.getInstance()));
		Thread.sleep(300);
		assertTrue(heard.stream().noneMatch(h -> h[0].equals("connectionLost")));

		heard.clear();
		// This second interface replaces the one opened in connect, and disconnect closes only
		// this one. It listens only for connection events.
		auctionInterface = new AuctionInterfaceImpl("localhost", server.getPort());
		auctionInterface.addEventListener(listener(AuctionInterfaceListener.class));
		auctionInterface.open();
		await("connectionEstablished");
		// Stopping the server closes every session, and the client has to report that as
		// connectionLost.
		server.stop();
		await("connectionLost");
	}
}
