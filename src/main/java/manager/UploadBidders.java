/*
 * Uploads the Internet bidders of one auction to the auction server over an event-driven protocol
 * connection. The constructor reads server settings from Options and opens the connection, and
 * after that the work happens in listener callbacks. connectionEstablished sends the login event,
 * and the success reply for event 43520 triggers uploadBidders, which loads bidders from the
 * database and sends them. The next success reply marks the bidders complete in the database and
 * closes everything. run is empty, so the upload depends on these callbacks and not on starting
 * the thread.
 */
package manager;

import java.util.ArrayList;
import java.util.Iterator;

import manager.db.DbController;
import manager.dialogs.ErrorDialog;

import model.fm8.FMAuctionDAO;
import model.fm8.FMBidderDAO;
import model.fm8.FMCapabilities;
import model.protocol.AuctionAuthenticationListener;
import model.protocol.AuctionEvent;
import model.protocol.AuctionInterface;
import model.protocol.AuctionInterfaceImpl;
import model.protocol.AuctionInterfaceListener;
import model.protocol.AuctionServerListener;
import model.serializable.AmAuthenticationRequest;
import model.serializable.Bidder;
import model.serializable.Empty;
import model.serializable.OperationStatus;
import model.util.Debug;

public class UploadBidders extends Thread implements AuctionAuthenticationListener,
                                                     AuctionServerListener,
                                                     AuctionInterfaceListener
{
    /**
     * Passed to the database completion calls to identify this upload request.
     */
    private String operationId;
    private String auctionId;
    /**
     * Bidder selector handed unchanged to DbController.loadBidders.
     */
    private String bidder;
    private String serverName;
    private int serverPort;
    private String database;
    AuctionInterface auctionInterface;
    /**
     * Serialized bidders for the server. fmListToUpload holds the matching database records in the
     * same order, and only those records are marked complete afterwards.
     */
    private ArrayList listToUpload = new ArrayList();
    private ArrayList fmListToUpload = new ArrayList();
    
    private static final String OPERATION_LOGIN = "Login";
    private static final String OPERATION_SENDING = "Sent";

    public UploadBidders(String operationId, String auctionId, String bidder) throws Exception
    {
        this.operationId = operationId;
        this.auctionId = auctionId;
        this.bidder = bidder;
        this.serverName = Options.getInstance().getProperty("serverName");
        // parseInt throws NumberFormatException when serverPort is missing or not numeric, so
        // construction fails before any connection opens.
        this.serverPort = Integer.parseInt(Options.getInstance().getProperty("serverPort"));
        this.database = Options.getInstance().getProperty("database");
        initialize();
    }

    private void initialize() throws Exception
    {
        Debug.setVerboseLevel(2);

        // Create Protocol object
        Debug.info("Initializing protocol...");
        // The listener is registered before open() so that this object receives the connection
        // callbacks that start the login.
        auctionInterface = new AuctionInterfaceImpl(serverName, serverPort);
        // Add this object as event listener
        auctionInterface.addEventListener(this);
        Debug.info("Protocol OK");
        
        // Open the connection
        auctionInterface.open();
    }

    public void run()
    {
    }
    
    /**
     * Exceptions from the final event are ignored, so the connection close, the DbController
     * teardown and the Console completion still run when the connection is already gone.
     */
    public void close()
    {
        try
        {
            AuctionEvent ae = new AuctionEvent(59936,
                                               Empty.getInstance());
            auctionInterface.launchAuctionEvent(ae);
        }
        catch (Exception e)
        {
        }
        auctionInterface.close();
        
        DbController.getInstance().destroy();
        Console.getInstance().done("Upload Bidders");
    }
    
    private void login() throws Exception
    {
        // A customer number of -1 is sent as null, and any other value is sent as its decimal
        // string, e.g. 42 becomes "42".
        AmAuthenticationRequest ar = new AmAuthenticationRequest(Options.getInstance().getWebsite(auctionId),
                                                                 Integer.parseInt(auctionId),
                                                                 Options.getInstance().getStateWebsite(auctionId),
                                                                 Options.getInstance().getCustomerNumber() != -1 ?
                                                                 String.valueOf(Options.getInstance().getCustomerNumber()) :
                                                                     null,
                                                                 Options.getInstance().getLogin(),
                                                                 Options.getInstance().getPassword(),
                                                                 true,
                                                                 false);
        // operationSucceeded compares the reply's event ID with 43520 to tell the login reply
        // apart from the upload reply.
        AuctionEvent ae = new AuctionEvent(43520, ar);
        auctionInterface.launchAuctionEvent(ae);
    }

    private void uploadBidders() throws Exception
    {
        // read data from the database
        Debug.info("Reading auction from database...");
        // The auction is reread from the database here, so this call requires DbController to be
        // usable when the login reply arrives.
        FMAuctionDAO auction = DbController.getInstance().getAuction(auctionId);
        Debug.info("Read OK");
        
        Debug.info("Reading bidders from database - " + bidder);
        DbController.getInstance().loadBidders(auction, bidder);
        Debug.info("Read OK - " + auction.getBidders().size());
        
        // A bidder without an Internet bidder ID, or whose serialization throws, gets an error
        // dialog and is left out of both lists. Such a bidder is neither sent nor marked complete.
        for (int i = 0; i < auction.getBidders().size(); i++)
        {
            FMBidderDAO fmBidder = (FMBidderDAO) auction.getBidders().get(i);
            if (fmBidder.getInternetBidderIdUnaltered() == null || "".equals(fmBidder.getInternetBidderIdUnaltered()))
            {
                ErrorDialog.display(null,
                        "Error uploading bidder",
                        "Bidder number " + fmBidder.getBidderNumber() +
                        " is marked Internet but is missing an Internet Bidder ID");
                continue;
            }
            
            // serialize the bidder
            try
            {
                Bidder bidder = fmBidder.toSerializable();
                // Both lists are appended together only after toSerializable succeeds, which keeps
                // their indexes aligned.
                listToUpload.add(bidder);
                fmListToUpload.add(fmBidder);
                Debug.info("Bidder: " + bidder.getUserId() + ", " + bidder.getName());
            }
            catch (Exception e)
            {
                ErrorDialog.display(null,
                        "An exeption occured trying to load bidder number " + fmBidder.getBidderNumber(), e);
                Debug.error(e);
            }
        }

        // send bidders
        Debug.info("Sending bidders for auction <" + auction.getAuctionName() + "> ...");
        // The list is sent even when it is empty, e.g. when every bidder was skipped, and the
        // server's reply still drives the completion step.
        AuctionEvent ae = new AuctionEvent(59904, listToUpload);
        auctionInterface.launchAuctionEvent(ae);
    }

    public void amAuthenticateRequest(AuctionEvent ae)
    {
    }

    public void clientAuthenticateRequest(AuctionEvent ae)
    {

    }

    public void authenticateFailed(AuctionEvent ae)
    {
    }

    public void initAuctionOnClient(AuctionEvent ae)
    {
    }

    public void uploadLeftBids(AuctionEvent ae)
    {
    }

    public void operationFailed(AuctionEvent ae)
    {
        // A failure is only logged, and nothing closes the session from here.
        Debug.info("FAILED: " + ((OperationStatus) ae.getSource()).getStatus());
    }

    public void uploadLiveBidders(AuctionEvent ae)
    {
    }

    public void operationSucceeded(AuctionEvent ae)
    {
        Debug.info("OK");
        // The login reply starts the upload, and any other success is taken as the upload reply.
        // If uploadBidders throws, the error is only logged and close is not called from this
        // branch.
        if (((OperationStatus) ae.getSource()).getEventId() == 43520)
        {
            try
            {
                this.uploadBidders();
            }
            catch (Exception e)
            {
                Debug.error(e);
            }
        }
        else
        {
            // Without bulk support, each uploaded bidder is marked complete separately by its
            // record serial and Internet bidder ID. With bulk support, one call marks the whole
            // operation.
            if (!FMCapabilities.getInstance().isSupportUploadAllBiddersComplete())
            {
                Iterator i = fmListToUpload.iterator();
                while (i.hasNext())
                {
                    FMBidderDAO b = (FMBidderDAO) i.next();
                    DbController.getInstance().uploadBidderComplete(Integer.parseInt(auctionId),
                            b.getRecordSerial(), b.getInternetBidderId());
                }
            }
            else
            {
                DbController.getInstance().uploadAllBiddersComplete(operationId, Integer.parseInt(auctionId));
            }
            // The overall completion call and closeDb(true) run before close(), because close()
            // destroys the DbController instance.
            DbController.getInstance().uploadComplete(operationId, Integer.parseInt(auctionId));
            DbController.getInstance().closeDb(true);
            this.close();
        }
    }

    public void clientConnected(AuctionEvent ae)
    {
    }

    public void clientDisconnected(AuctionEvent ae)
    {
    }

    /**
     * A lost connection closes the session at any stage, including before login.
     */
    public void connectionLost(Object o)
    {
        Debug.trace("connectionLost: " + o);
        this.close();
    }

    public void connectionEstablished(Object o)
    {
        Debug.trace("connectionEstablished: " + o);
        // The interface is enabled before the login event is launched through it.
        auctionInterface.setEnabled(true);
        
        // authenticate
        try
        {
            Debug.info("Logging in to server...");
            this.login();
        }
        catch (Exception e)
        {
            // A login failure is only logged, so the session waits for a later connection event.
            Debug.error("Cannot login to server");
            Debug.error(e);
        }
    }

    public void connecting(Object o)
    {
        Debug.trace("Connecting: " + o);
    }

    public void protocolBroken(Object o)
    {
        Debug.trace("protocolBroken: " + o);
    }

    public void internalError(Object o)
    {
        Debug.trace("internalError: " + o);
    }

    public void pingingReceived(Object o)
    {
    }

    public void noMorePingingDetected(Object o)
    {
        Debug.trace("No More Pinging Detected: " + o.toString());
    }
    
    public void updateServerState(AuctionEvent ae)
    {
    }

    public void auctionStopped(AuctionEvent ae)
    {
    }


    public void pleaseDisconnect(AuctionEvent ae)
    {
    }

    public void downloadSalesDataResponse(AuctionEvent ae)
    {
    }

    public void updateBidderInfo(AuctionEvent ae)
    {
    }

    public void downloadInvoicesResponse(AuctionEvent ae)
    {
    }
}
