/*
 * Downloads invoice payments from the auction server and saves them to the local database, driven
 * by protocol callbacks rather than by run. The constructor reads server settings and opens the
 * connection. connectionEstablished sends the authentication event. When operationSucceeded sees
 * that event's id, it loads the auction and its invoices and sends the download request.
 * downloadInvoicesResponse matches returned invoices to loaded ones, saves their payments, records
 * completion and closes. The auction field links the request step to the response step, so the
 * response handling depends on downloadInvoices having run first.
 */
package manager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import manager.db.DbController;

import model.fm8.FMAuctionDAO;
import model.fm8.FMInvoiceDAO;
import model.fm8.FMPaymentDAO;
import model.protocol.AuctionAuthenticationListener;
import model.protocol.AuctionEvent;
import model.protocol.AuctionInterface;
import model.protocol.AuctionInterfaceImpl;
import model.protocol.AuctionInterfaceListener;
import model.protocol.AuctionServerListener;
import model.serializable.AmAuthenticationRequest;
import model.serializable.Empty;
import model.serializable.FMInvoice;
import model.serializable.FMInvoicePayment;
import model.serializable.InvoicesDownloadPackage;
import model.serializable.OperationStatus;
import model.util.Debug;

public class DownloadInvoices extends Thread implements AuctionAuthenticationListener, AuctionServerListener, AuctionInterfaceListener
{
	private String operationId;
	private String auctionId;
	private String invoiceId;
	
	private FMAuctionDAO auction;
		
	private String serverName;
	private int serverPort;
	private String database;
	
	AuctionInterface auctionInterface;
	
	/**
	 * A non-numeric serverPort setting makes parseInt throw before any connection is attempted,
	 * and the exception reaches the caller.
	 */
	public DownloadInvoices(String operationId, String auctionId, String invoiceId) throws Exception {		
		this.operationId = operationId;
		this.auctionId = auctionId;
		this.invoiceId = invoiceId;

		serverName = Options.getInstance().getProperty("serverName");
		serverPort = Integer.parseInt(Options.getInstance().getProperty("serverPort"));
		database = Options.getInstance().getProperty("database");

		// Runs last because it reads the server name and port assigned just above.
		initialize();
	}
		
	// =========================================
	// Private Methods
	// =========================================
	private void initialize() throws Exception
	{
		Debug.setVerboseLevel(2);

		Debug.info("Initializing protocol...");
		auctionInterface = new AuctionInterfaceImpl(serverName, serverPort);
		// The listener is added before open so that connection callbacks, including
		// connectionEstablished which starts the login, reach this object.
		auctionInterface.addEventListener(this);
		Debug.info("Protocol OK");
		
		auctionInterface.open();
	}
	
	public void run() {
	}
	    	
	public void close()
	{
		try {				
			// Any failure while sending this event is ignored, so the connection close, the database
			// teardown and the done notice below still run.
			AuctionEvent ae = new AuctionEvent(59936, Empty.getInstance());
			auctionInterface.launchAuctionEvent(ae);
		} catch (Exception e) {
		}
		auctionInterface.close();
		
		DbController.getInstance().destroy();
		
		Console.getInstance().done("Upload Invoices");
	}

	/**
	 * Login operation
	 */
	private void login() throws Exception
	{
		// A customer number of -1 is sent as null, so 123 becomes "123" and -1 becomes null. A
		// non-numeric auctionId throws here, and connectionEstablished only logs it.
		AmAuthenticationRequest ar = new AmAuthenticationRequest(
				Options.getInstance().getWebsite(auctionId),
				Integer.parseInt(auctionId),
				Options.getInstance().getStateWebsite(auctionId),
				(Options.getInstance().getCustomerNumber() != -1) ? String.valueOf(Options.getInstance().getCustomerNumber()) : null,
				Options.getInstance().getLogin(),
				Options.getInstance().getPassword(),
				true,
				false
				);
		
		// operationSucceeded compares status event ids against this same 43520 to decide whether
		// to continue with the download.
		AuctionEvent ae = new AuctionEvent(43520, ar);		
		auctionInterface.launchAuctionEvent(ae);
	}
	

	private void downloadInvoices() throws Exception {
		DbController.getInstance().getConnection();

		Debug.info("Reading auction from database...");
		// Kept in a field because downloadInvoicesResponse later reads this auction's invoices to
		// match the server's reply.
		auction = DbController.getInstance().getAuction(auctionId);
		Debug.info("Read OK");
		Debug.info("Reading invoices data from database");
		DbController.getInstance().loadInvoices( auction, invoiceId );
		Debug.info("Read OK");
		// The auction id travels as an int, so it must be numeric; invoiceId is passed through
		// unchanged.
		InvoicesDownloadPackage invoicesPackage = new InvoicesDownloadPackage(Integer.parseInt(auctionId), invoiceId);
		Debug.info("Requesting invoices for auction <" + auction.getAuctionName() + "> ...");
		AuctionEvent ae = new AuctionEvent(51890, invoicesPackage);
		auctionInterface.launchAuctionEvent(ae);
	}

	// =========================================
	// Interface Implementations
	// =========================================
	public void amAuthenticateRequest(AuctionEvent ae) {
	}

	public void clientAuthenticateRequest(AuctionEvent ae) {
		Debug.trace(ae.toString());
	}
	
	public void authenticateFailed(AuctionEvent ae) {
		Debug.trace(ae.toString());
	}

	public void initAuctionOnClient(AuctionEvent ae) {
	}

	public void uploadLeftBids(AuctionEvent ae) {
	}

	public void operationFailed(AuctionEvent ae) {
		Debug.info("FAILED: " + ((OperationStatus)ae.getSource()).getStatus());
	}

	public void uploadLiveBidders(AuctionEvent ae) {
	}

	public void operationSucceeded(AuctionEvent ae) {
		Debug.info("OK");

		 // Only the login status moves the job forward. A status for any other event id ends the
		 // session through close.
		 if (((OperationStatus)ae.getSource()).getEventId() == 43520) {
			try {
				downloadInvoices();
			} catch (Exception e) {
				// A database read or send failure closes the session instead of leaving the
				// connection open with no request pending.
				Debug.error(e);
				close();
			}
		
		 } else {
				close();
		}
	}

	public void clientConnected(AuctionEvent ae) {
	}

	public void clientDisconnected(AuctionEvent ae) {
	}

	public void connectionLost(Object o) {
		Debug.trace("connectionLost: " + o);
		close();
	}

	public void connectionEstablished(Object o) {
		Debug.trace("connectionEstablished: " + o);
		// The interface is enabled before login sends its event. A login failure is logged only,
		// and the connection stays open.
		auctionInterface.setEnabled(true);		
		try {
			login();
		} catch (Exception e) {
			Debug.error("Cannot login to server");			
			Debug.error(e);
		}
	}

	public void connecting(Object o) {
		Debug.trace("Connecting: " + o);
	}

	public void protocolBroken(Object o) {
		Debug.trace("protocolBroken: " + o);
	}

	public void internalError(Object o) {
		Debug.trace("internalError: " + o);
	}

	public void pingingReceived(Object o) {
	}

	public void noMorePingingDetected(Object o) {
		Debug.trace("No More Pinging Detected: " + o.toString());
	}

	public void updateServerState(AuctionEvent ae) {
	}
	
	public void auctionStopped(AuctionEvent ae) {
	}

	public void pleaseDisconnect(AuctionEvent ae) {
	}

	@Override
	public void updateBidderInfo(AuctionEvent ae) {
		
	}

	@Override
	public void downloadSalesDataResponse(AuctionEvent ae) {
		
	}

	@Override
	public void downloadInvoicesResponse(AuctionEvent ae) {
		List existingInvoices = auction.getInvoices();
		// Local invoices are keyed by their DAO invoice id. Server invoices are looked up with
		// String.valueOf of their id, so server id 1001 matches key "1001".
		HashMap invMap = new HashMap();
		Iterator existingIterator = existingInvoices.iterator();
		while( existingIterator.hasNext() )
		{
			FMInvoiceDAO inv = (FMInvoiceDAO)existingIterator.next();
			invMap.put( inv.getInvoiceId(), inv );
		}
		
		List invoices = (List)ae.getSource();
		Iterator invoiceIterator = invoices.iterator();
		while( invoiceIterator.hasNext())
		{
			FMInvoice inv = (FMInvoice)invoiceIterator.next();
			FMInvoiceDAO invDao = (FMInvoiceDAO)invMap.get(String.valueOf(inv.getInvoiceId()));

			if ( invDao != null )
			{
				Debug.trace( "Invoice: " + inv.getInvoiceId() + " - fm inv balance " + invDao.getBalanceDue() + " - site inv balance paid = " + inv.getBalancePaid() );				
			}
			else
			{
				Debug.trace( "Invoice: " + inv.getInvoiceId() + " - fm inv MISSING" );				
			}
			// Server invoices with no local match are traced above and then skipped, so no payment
			// is saved for them.
			if ( invDao != null )
			{
				// A null payment list yields one payment built from the invoice alone. Otherwise
				// one payment is saved per listed payment, so an empty list saves nothing.
				if ( inv.getPayments() == null )
				{
					FMPaymentDAO payment = new FMPaymentDAO();
					payment.fromSerializable(inv);
					try {
						DbController.getInstance().savePaymentDirect(payment);
						Debug.trace("Saving payment " + inv.getInvoiceId() );						
					} catch( Exception e )
					{
						// Each failed save is logged and the loop moves on, so one bad payment
						// does not stop the rest.
						Debug.error(e);
					}
				}
				else
				{
					Iterator invoicePaymentIterator = inv.getPayments().iterator();
					while ( invoicePaymentIterator.hasNext() )
					{
						FMInvoicePayment invoicePayment = (FMInvoicePayment)invoicePaymentIterator.next();
						FMPaymentDAO payment = new FMPaymentDAO();
						payment.fromSerializable(inv, invoicePayment);
						try {
							DbController.getInstance().savePaymentDirect(payment);
							Debug.trace("Saving payment " + inv.getInvoiceId() + " - " + invoicePayment.getAmount() );
						} catch( Exception e )
						{
							Debug.error(e);
						}
					}
				}
			}
		}		

		// Completion is recorded after all invoices have been processed, whether or not individual
		// saves failed.
		DbController.getInstance().uploadComplete( operationId, Integer.parseInt(auctionId) );

		close();
	}
}
