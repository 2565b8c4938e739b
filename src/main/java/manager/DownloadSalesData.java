/*
 * Downloads sales results for a lot range from the auction server into local sales data, using the
 * same sequence of connect, login callback, request and response. After login succeeds,
 * downloadSalesData loads the auction, its inventory, bidders and existing sales data, then sends
 * the request. downloadSalesDataResponse first finds returned lots that already have local sales
 * data, and asks through a Swing dialog whether to skip them, duplicate them, copy their numbers
 * or cancel. It then builds one record per returned entry, deriving the status from price and
 * reserve, and saves it. Every path that finishes the job goes through close.
 */
package manager;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import manager.db.DbController;

import model.fm8.FMAuctionDAO;
import model.fm8.FMBidderDAO;
import model.fm8.FMLotDAO;
import model.fm8.FMSalesDataDAO;
import model.protocol.AuctionAuthenticationListener;
import model.protocol.AuctionEvent;
import model.protocol.AuctionInterface;
import model.protocol.AuctionInterfaceImpl;
import model.protocol.AuctionInterfaceListener;
import model.protocol.AuctionServerListener;
import model.serializable.AmAuthenticationRequest;
import model.serializable.Empty;
import model.serializable.FMSalesData;
import model.serializable.OperationStatus;
import model.serializable.SalesDataDownloadPackage;
import model.util.Debug;

public class DownloadSalesData extends Thread implements AuctionAuthenticationListener, AuctionServerListener, AuctionInterfaceListener
{
	private String auctionId;
	private String lotNumberFrom;
	private String lotNumberTo;
	
	private FMAuctionDAO auction;
		
	private String serverName;
	private int serverPort;
	private String database;
	
	AuctionInterface auctionInterface;
	
	/**
	 * A non-numeric serverPort makes parseInt throw before any connection is made. The lot range
	 * strings are stored unchanged for the request.
	 */
	public DownloadSalesData(String auctionId, String lotNumberFrom, String lotNumberTo) throws Exception {		
		this.auctionId = auctionId;
		this.lotNumberFrom = lotNumberFrom;
		this.lotNumberTo = lotNumberTo;

		serverName = Options.getInstance().getProperty("serverName");
		serverPort = Integer.parseInt(Options.getInstance().getProperty("serverPort"));
		database = Options.getInstance().getProperty("database");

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
		// Registered before open so that connectionEstablished, which starts the login, is
		// delivered here.
		auctionInterface.addEventListener(this);
		Debug.info("Protocol OK");
		
		auctionInterface.open();
	}
	
	public void run() {
	}
	    	
	public void close()
	{
		try {				
			// Failures while sending this event are ignored so the connection close, the database
			// teardown and done notice still run.
			AuctionEvent ae = new AuctionEvent(59936, Empty.getInstance());
			auctionInterface.launchAuctionEvent(ae);
		} catch (Exception e) {
		}
		auctionInterface.close();
		
		DbController.getInstance().destroy();
		
		Console.getInstance().done("Upload Sales Data");
	}

	/**
	 * Login operation
	 */
	private void login() throws Exception
	{
		// A customer number of -1 is sent as null. A non-numeric auctionId throws, and
		// connectionEstablished only logs it.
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
		
		// operationSucceeded checks for this id to start the sales data request.
		AuctionEvent ae = new AuctionEvent(43520, ar);		
		auctionInterface.launchAuctionEvent(ae);
	}
	

	private void downloadSalesData() throws Exception {
		DbController.getInstance().getConnection();

		Debug.info("Reading auction from database...");
		// These loads must finish before the response arrives, because downloadSalesDataResponse
		// looks up existing sales, lots and bidders on this auction object.
		auction = DbController.getInstance().getAuction(auctionId);
		Debug.info("Read OK");
		Debug.info("Reading inventory from database");
		DbController.getInstance().loadInventory( auction, false );
		Debug.info("Read OK");
		Debug.info("Reading bidders from database");
		DbController.getInstance().loadBidders(auction);
		Debug.info("Read OK");
		Debug.info("Reading sales data from database");
		DbController.getInstance().loadSalesData(auction);
		Debug.info("Read OK");
		// Sends the lot range strings as given, together with the auction's silent online proxy
		// bidding setting.
		SalesDataDownloadPackage salesDataPackage = new SalesDataDownloadPackage(Integer.parseInt(auctionId), lotNumberFrom, lotNumberTo, auction.getSilentOnlineProxyBidding());
		Debug.info("Requesting sales data for auction <" + auction.getAuctionName() + "> ...");
		AuctionEvent ae = new AuctionEvent(51794, salesDataPackage);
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

		 // Only the login status continues to the request. Any other status id closes the session.
		 if (((OperationStatus)ae.getSource()).getEventId() == 43520) {
			try {
				downloadSalesData();
			} catch (Exception e) {
				// A load or send failure closes the session so the connection is not left waiting.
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
		// Enabled before login sends its event. Login failures are only logged and leave the
		// connection open.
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
	public void downloadInvoicesResponse(AuctionEvent ae) {
		
	}

	@Override
	public void downloadSalesDataResponse(AuctionEvent ae) {
		List sales = (List)ae.getSource();
		
		// The first pass only collects lot ids that already have local rows, and nothing is saved
		// until the user's choice is known. Repeats within the response itself are not counted
		// here.
		boolean skipDuplicates = false;
    	List duplicateLotNumbers = new ArrayList();		
		Iterator salesIterator = sales.iterator();
		FMLotDAO lot;
		FMBidderDAO bidder;
		while( salesIterator.hasNext() )
		{
			FMSalesData salesData = (FMSalesData)salesIterator.next();
    		List existingSales = auction.getSalesData(salesData.getLotId());
    		if ( !existingSales.isEmpty() )
    		{
    			duplicateLotNumbers.add(salesData.getLotId());
    		}
		}
		
		if ( !duplicateLotNumbers.isEmpty() )
		{
			// lotNumbersString is newline-separated for the clipboard, and shownLotNumbersString
			// is a comma list for the dialog.
			StringBuilder lotNumbersString = new StringBuilder();
			StringBuilder shownLotNumbersString = new StringBuilder();
			int counter = 1;
			Iterator lotNumberIterator = duplicateLotNumbers.iterator();
			while( lotNumberIterator.hasNext() )
			{
				String lotNumber = (String)lotNumberIterator.next();
				lotNumbersString.append(lotNumber);
				shownLotNumbersString.append(lotNumber);
				// Separators go only between items. The dialog list breaks its line after every
				// 20th entry and stops at the 200th, so 250 duplicates show 200 numbers and " and
				// 50 more". The break also ends the clipboard list at 200 entries.
				if ( lotNumberIterator.hasNext() )
				{
					lotNumbersString.append("\n");
					if ( counter == 200 )
					{
						shownLotNumbersString.append(" and " + ( duplicateLotNumbers.size() - counter ) +  " more");
						break;
					}
					shownLotNumbersString.append(", ");
					if ( counter % 20 == 0 )
					{						
						shownLotNumbersString.append("\n");
					}
				}
				counter++;				
			}
			
			int nOption;
			// Option index 2 ("Copy to Clipboard") copies the list and shows the dialog again. The
			// loop ends on any other choice.
			do
			{
				nOption = JOptionPane.showOptionDialog(null, "Some lots already exist in Sales Data:\n\n" +
					"Lot #s:\n" + shownLotNumbersString.toString() + "\n\nWhat would you like to do?\n\n",
					"Download Sales Data",
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null,
					new Object[] { "Skip Existing", "Create Duplicates", "Copy to Clipboard", "Cancel" },
					"Skip Existing");

				if ( nOption == 2 )
				{
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(lotNumbersString.toString()), null);
				}
			} while( nOption == 2 );

			// closing the dialog counts as cancel
			if ( nOption == 3 || nOption == JOptionPane.CLOSED_OPTION )
			{
				// Returns before the save loop, so no entry from this response is written.
				Debug.info("Download Sales Data cancelled");
				close();
				return;
			}
			else if ( nOption == 0 )
			{
				// Only "Skip Existing" sets this. "Create Duplicates" leaves it false, and so does
				// a response with no existing lots, so every entry is saved.
				skipDuplicates = true;
			}
		}
		
		Iterator salesDataIterator = sales.iterator();
		while( salesDataIterator.hasNext() )
		{
			FMSalesData salesData = (FMSalesData)salesDataIterator.next();

    		List existingSales = auction.getSalesData(salesData.getLotId());
    		// An entry is saved when its lot has no local row, or when the user chose to keep
    		// duplicates.
    		if ( existingSales.isEmpty() || !skipDuplicates )
    		{    		
				// The lot is looked up only for its title and may be null for lots missing from
				// inventory, which leaves the title unset.
				lot = auction.getLotByNumber(salesData.getLotId());
				bidder = null;
				if ( salesData.getBidder() != null )
				{
					// When no local bidder matches, the server's own bidder id and number are
					// stored instead.
					bidder = auction.getBidder(salesData.getBidder());
				}
				
				FMSalesDataDAO sdd = new FMSalesDataDAO();
				sdd.setAuctionId(auctionId);
				sdd.setLotNumber(salesData.getLotId());
				
				Debug.trace("---------------: " + salesData.getLotId() + " - " + salesData.getAuctionType() + " - " + salesData.getQuantity() + " - " + Options.getInstance().isSellCombinedQuantityAsQxP());
				sdd.setTranslatedAuctionType(salesData.getAuctionType(), salesData.getQuantity(), Options.getInstance().isSellCombinedQuantityAsQxP());
				Debug.trace("---------: " + sdd.getLotAuctionType() + " - " + sdd.getCombinedType());
				
				sdd.setLotQuantity(salesData.getQuantity());
				if ( lot != null )
				{
					sdd.setLotTitle(lot.getTitle());
				}
				sdd.setLotPrice(salesData.getPrice());
				if ( bidder != null )
				{
					sdd.setLotBidderId(bidder.getInternetBidderId());
					sdd.setLotBidderNumber(bidder.getBidderNumber());
				}
				else
				{
					sdd.setLotBidderId(salesData.getBidder());
					sdd.setLotBidderNumber(salesData.getBidderNumber());
				}
				// A price of exactly 0 means Passed. With reserve 100 and price 80, the lot is
				// also Passed. At price 120 with download-as-pending on, the lot is Sold. With
				// reserve 0 the lot stays Pending, and with the option off no status is set.
				if ( salesData.getPrice() == 0.00 )
				{
					sdd.setLotStatus("Passed");
				}
				else if ( salesData.getReserve() > 0.00 && salesData.getPrice() < salesData.getReserve() )
				{
					sdd.setLotStatus("Passed");
					sdd.setLotPrice(salesData.getPrice());
				}
				else 
				{
					if ( auction.getCheck_DownloadAsPending() )
					{
						if ( salesData.getReserve() > 0.00 && salesData.getPrice() >= salesData.getReserve() )
						{
							sdd.setLotStatus("Sold");
						}
						else
						{
							sdd.setLotStatus("Pending");
						}					
					}

					sdd.setLotPrice(salesData.getPrice());
				}
				// Combined lots get their combined-with list, and their status is cleared,
				// overriding whatever the branches above set.
				if ( salesData.getCombinedWithNumbers() != null )
				{
					sdd.setCombinedWith(Arrays.asList(salesData.getCombinedWithNumbers()));
					sdd.setLotStatus(null);
				}
				
				Debug.info("Saving sales data record for lot " + salesData.getLotId());
				// A failed save is logged and the loop continues with the next entry.
				try { DbController.getInstance().saveSalesDataDirect(sdd); } catch( Exception e )
				{
					Debug.error("Could not save sales data");
					Debug.error(e);
				}				
    		}
    		else
    		{
    			Debug.info("Skipping duplicate sales data record for lot " + salesData.getLotId() );    			
    		}
		}
		
		// Closes once every entry has been saved or skipped.
		close();
	}
}
