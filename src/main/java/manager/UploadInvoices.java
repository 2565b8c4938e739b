/*
 * Uploads the invoices of one auction to the auction server through the same callback-driven
 * connect, login, send and close sequence as the other uploaders. The constructor opens the
 * connection, and connectionEstablished sends the login. The success reply for event 43520 reads
 * the auction and its invoices from the database, serializes them and sends them as one package.
 * The next success reply closes the session. invoiceId decides whether the server is told the
 * package is the full set, and delete is passed through unchanged.
 */
package manager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import manager.db.DbController;

import model.fm8.FMAuctionDAO;
import model.fm8.FMInvoiceDAO;
import model.protocol.AuctionAuthenticationListener;
import model.protocol.AuctionEvent;
import model.protocol.AuctionInterface;
import model.protocol.AuctionInterfaceImpl;
import model.protocol.AuctionInterfaceListener;
import model.protocol.AuctionServerListener;
import model.serializable.AmAuthenticationRequest;
import model.serializable.Empty;
import model.serializable.InvoicesUploadPackage;
import model.serializable.OperationStatus;
import model.util.Debug;

public class UploadInvoices extends Thread implements AuctionAuthenticationListener,
                                                      AuctionServerListener,
                                                      AuctionInterfaceListener
{
    private String auctionId;
    /**
     * Null selects the full invoice set, and otherwise it names the invoice given to loadInvoices.
     */
    private String invoiceId;
    /**
     * Carried unchanged into the upload package for the server.
     */
    private boolean delete;
    /**
     * Filled by uploadInvoices from the database and kept after sending.
     */
    private FMAuctionDAO auction;
    private List invoices;
    private String serverName;
    private int serverPort;
    AuctionInterface auctionInterface;

    public UploadInvoices(String auctionId, String invoiceId, boolean delete) throws Exception
    {
        this.auctionId = auctionId;
        this.invoiceId = invoiceId;
        this.delete = delete;
        this.serverName = Options.getInstance().getProperty("serverName");
        // A missing or non-numeric serverPort makes parseInt throw, so construction fails before
        // the connection opens.
        this.serverPort = Integer.parseInt(Options.getInstance().getProperty("serverPort"));
        initialize();
    }

    private void initialize() throws Exception
    {
        Debug.setVerboseLevel(2);

        // Create Protocol object
        Debug.info("Initializing protocol...");
        // The listener is added before open() so that this object receives the connection
        // callbacks that trigger the login.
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
     * Errors from the final event are ignored, so the connection close, the DbController teardown
     * and the Console completion always run.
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
        Console.getInstance().done("Upload Invoices Data");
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
        // The same ID is checked in operationSucceeded to recognise the login reply.
        AuctionEvent ae = new AuctionEvent(43520, ar);
        auctionInterface.launchAuctionEvent(ae);
    }
    

    private void uploadInvoices() throws Exception
    {
        // read data from the database
        DbController.getInstance().getConnection();
        Debug.info("Reading auction from database...");
        auction = DbController.getInstance().getAuction(auctionId);
        Debug.info("Read OK");
        Debug.info("Reading invoices from database");
        invoices = DbController.getInstance().loadInvoices(auction, invoiceId);
        Debug.info("Read OK");
        Debug.info("Found " + invoices.size() + " invoices");
        
        Debug.info("Serializing invoices");
        List invoicesSerializable = new ArrayList();
        // Serialized invoices keep the order returned by loadInvoices. A throw from toSerializable
        // aborts the whole upload and reaches the handler in operationSucceeded.
        Iterator i = invoices.iterator();
        while (i.hasNext())
        {
            FMInvoiceDAO invoice = (FMInvoiceDAO) i.next();
            invoicesSerializable.add(invoice.toSerializable());
        }
        
        // The second argument is true only when invoiceId is null, e.g. null gives true and "17"
        // gives false.
        InvoicesUploadPackage u = new InvoicesUploadPackage(invoicesSerializable, invoiceId == null, delete);

        // send invoice data
        Debug.info("Sending invoices for auction <" + auction.getAuctionName() + "> ...");
        // The package is sent even when no invoices were found, so the server's reply still closes
        // the session.
        AuctionEvent ae = new AuctionEvent(51889, u);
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
        // An authentication failure is only traced, and close is not called from here.
        Debug.trace(ae.toString());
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
     * The login reply starts the upload, and any other success is taken as the invoice reply and
     * closes. If the upload throws, the error is logged and the session closes.
     */
    public void operationSucceeded(AuctionEvent ae)
    {
        Debug.info("OK");
        if (((OperationStatus) ae.getSource()).getEventId() == 43520)
        {
            try
            {
                this.uploadInvoices();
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
