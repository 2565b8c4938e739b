/*
 * Uploads the sales data of one auction to the auction server through the same callback-driven
 * connect, login, send and close sequence as the other uploaders. After the login reply for event
 * 43520, it reads the auction, loads the auction's inventory and then its sales data. It keeps
 * only the records marked for posting to the Internet and sends them in one package together with
 * the auction's state-upload setting. The next success reply closes the connection, and a failed
 * authentication only sets a flag.
 */
package manager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import manager.db.DbController;

import model.fm8.FMAuctionDAO;
import model.fm8.FMSalesDataDAO;
import model.protocol.AuctionAuthenticationListener;
import model.protocol.AuctionEvent;
import model.protocol.AuctionInterface;
import model.protocol.AuctionInterfaceImpl;
import model.protocol.AuctionInterfaceListener;
import model.protocol.AuctionServerListener;
import model.serializable.AmAuthenticationRequest;
import model.serializable.Empty;
import model.serializable.OperationStatus;
import model.serializable.SalesDataUploadPackage;
import model.util.Debug;

public class UploadSalesData extends Thread implements AuctionAuthenticationListener,
                                                       AuctionServerListener,
                                                       AuctionInterfaceListener
{
    /**
     * Parsed with parseInt during login, so it must be a numeric string.
     */
    private String auctionId;
    /**
     * auction and salesData are filled by uploadSalesData and kept after sending.
     */
    private FMAuctionDAO auction;
    private List salesData;
    private String serverName;
    private int serverPort;
    private String database;
    AuctionInterface auctionInterface;
    /**
     * Set to true by authenticateFailed and never cleared within this object.
     */
    private boolean authenticateFailed = false;
    
    private static final String OPERATION_LOGIN = "Login";
    private static final String OPERATION_SENDING = "Sent";

    public UploadSalesData(String auctionId) throws Exception
    {
        this.auctionId = auctionId;
        this.serverName = Options.getInstance().getProperty("serverName");
        // A missing or non-numeric serverPort makes parseInt throw, so construction fails before
        // the connection opens.
        this.serverPort = Integer.parseInt(Options.getInstance().getProperty("serverPort"));
        this.database = Options.getInstance().getProperty("database");
        initialize();
    }

    private void initialize() throws Exception
    {
        Debug.setVerboseLevel(2);

        // Create Protocol object
        Debug.info("Initializing protocol...");
        // The listener is added before open() so that this object receives the connection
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
     * Unlike the bidder and invoice uploads, this close does not destroy the DbController
     * instance. Errors from the final event are ignored so the connection close and the Console
     * completion still run.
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
        
        Console.getInstance().done("Upload Sales Data");
    }
    
    private void login() throws Exception
    {
        // A customer number of -1 is sent as null, and any other value is sent as its decimal
        // string.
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
        // operationSucceeded compares reply IDs with 43520 to start the upload after login.
        AuctionEvent ae = new AuctionEvent(43520, ar);
        auctionInterface.launchAuctionEvent(ae);
    }
    
    private void uploadSalesData() throws Exception
    {
        // read data from the database
        DbController.getInstance().getConnection();
        Debug.info("Reading auction from database...");
        auction = DbController.getInstance().getAuction(auctionId);
        Debug.info("Read OK");
        Debug.info("Reading inventory from database");
        // Inventory is loaded onto the auction object before loadSalesData reads sales data from
        // that same object.
        DbController.getInstance().loadInventory(auction, false);
        Debug.info("Read OK");
        Debug.info("Reading sales data from database");
        salesData = DbController.getInstance().loadSalesData(auction);
        Debug.info("Read OK");
        
        Debug.info("Serializing sales data");
        List salesDataSerializable = new ArrayList();
        Iterator i = salesData.iterator();
        while (i.hasNext())
        {
            FMSalesDataDAO sd = (FMSalesDataDAO) i.next();
            // Only records whose postToInternet is true are serialized, and the rest are logged by
            // lot number. For example, three records with one not posted produce a package of two.
            if (sd.postToInternet())
            {
                salesDataSerializable.add(sd.toSerializable());
            }
            else
            {
                Debug.info("Skipping sales record for lot <" + sd.getLotNumber() + ">");
            }
        }
        
        SalesDataUploadPackage u = new SalesDataUploadPackage(salesDataSerializable);
        // The state-upload setting is copied from the auction record into the package.
        u.setUploadToState(auction.getStateUpload());

        // send sales data
        Debug.info("Sending sales data for auction <" + auction.getAuctionName() + "> ...");
        // The package is sent even when every record was skipped, so the server's reply still
        // closes the session.
        AuctionEvent ae = new AuctionEvent(51793, u);
        auctionInterface.launchAuctionEvent(ae);
    }


    public void amAuthenticateRequest(AuctionEvent ae)
    {
    }

    public void clientAuthenticateRequest(AuctionEvent ae)
    {
        Debug.trace(ae.toString());
    }

    public void authenticateFailed(AuctionEvent ae)
    {
        Debug.trace(ae.toString());
        // The failure is only recorded, and close is not called from here.
        authenticateFailed = true;
    }

    public void initAuctionOnClient(AuctionEvent ae)
    {
    }

    public void uploadLeftBids(AuctionEvent ae)
    {
    }

    public void operationFailed(AuctionEvent ae)
    {
        // A failure is only logged, so the session stays open until the connection is lost or
        // another event closes it.
        Debug.info("FAILED: " + ((OperationStatus) ae.getSource()).getStatus());
    }

    public void uploadLiveBidders(AuctionEvent ae)
    {
    }

    /**
     * The login reply starts the upload, and any other success is taken as the sales data reply
     * and closes. An upload exception is logged and closes the session.
     */
    public void operationSucceeded(AuctionEvent ae)
    {
        Debug.info("OK");
        if (((OperationStatus) ae.getSource()).getEventId() == 43520)
        {
            try
            {
                this.uploadSalesData();
            }
            catch (Exception e)
            {
                Debug.error(e);
                this.close();
            }
        }
        else
        {
            this.close();
        }
    }

    public void clientConnected(AuctionEvent ae)
    {
    }

    public void clientDisconnected(AuctionEvent ae)
    {
    }

    public void connectionLost(Object o)
    {
        Debug.trace("connectionLost: " + o);
        // A lost connection closes the session at any stage, including before login.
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
            this.login();
        }
        catch (Exception e)
        {
            // A login failure is only logged, and no close follows.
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
