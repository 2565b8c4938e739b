/*
 * Runs one FileMaker request from start to end. run sets up the options and the database
 * controller, reads the auction id and operation, and builds the session class for that operation.
 * Each non-live session exposes an auctionInterface and a close method, which waitUntilDone hooks
 * to a login-failure listener before it blocks on the Console. The live auction instead opens the
 * adapter's window and parks the main thread until it is interrupted.
 */
package manager;

import manager.db.DbController;
import manager.dialogs.ErrorDialog;

import model.protocol.AuctionAuthenticationListener;
import model.protocol.AuctionEvent;
import model.protocol.AuctionInterface;
import model.util.Debug;

/**
 * The start, which FileMaker runs in the program's folder: reads the auction and the operation
 * from the Admin table, runs the operation, and ends when it has ended. Admin.Java_Function names
 * the operation (see the constants).
 */
public class AuctionManager {
    public static final String UPLOAD = "Upload";
    public static final String UPLOAD_WITHOUT_IMAGES = "Upload Without Images";
    public static final String UPLOAD_BIDDERS = "Upload Bidders";
    public static final String UPLOAD_SALES_DATA = "Upload Sales Data";
    public static final String DOWNLOAD_SALES_DATA = "Download Sales Data";
    public static final String UPLOAD_INVOICES = "Upload Invoices";
    public static final String DELETE_INVOICES = "Delete Invoices";
    public static final String DOWNLOAD_INVOICES = "Download Invoices";
    public static final String LIVE_AUCTION = "Live Auction";

    public static void main(String[] args) {
        // Exit code 0 when the operation ran to its end, 1 otherwise.
        System.exit(run() ? 0 : 1);
    }

    /**
     * Runs the operation the Admin table asks for and returns once it has ended; false when it
     * could not be started.
     */
    public static boolean run() {
        String operation = null;
        try {
            Options.getInstance();
            // The database is set up before the request is read, so any failure here lands in the
            // catch with operation still null.
            DbController.getInstance().initialize(Console.getInstance());
            DbController.getInstance().initializeCapabilities();
            AuctionIdReader reader = new OldAuctionIdReader();
            String auctionId = reader.getAuctionId();
            // A null operation becomes empty, which no case matches, so it reaches the default
            // branch and its error dialog.
            operation = reader.getOperation() == null ? "" : reader.getOperation().trim();
            Debug.info("Auction " + auctionId + ": " + operation);
            Console.getInstance().reset();

            switch (operation) {
            case UPLOAD:
            case UPLOAD_WITHOUT_IMAGES:
                // Both upload cases share one constructor; the flag after the three lot number
                // flags is true only for Upload Without Images.
                UploadAuction upload = new UploadAuction(reader.getOperationId(), auctionId, reader.getLotNumberFrom(), reader.getLotNumberTo(), reader.getLotNumbers(),
                        reader.isLotNumberLotNumber(), reader.isLotNumberControlNumber(), reader.isLotNumberExternalID(),
                        operation.equals(UPLOAD_WITHOUT_IMAGES), reader.isSilentOperations(), reader.getImagesDir());
                return waitUntilDone(upload.auctionInterface, upload::close);
            case UPLOAD_BIDDERS:
                UploadBidders bidders = new UploadBidders(reader.getOperationId(), auctionId, reader.getBidder());
                return waitUntilDone(bidders.auctionInterface, bidders::close);
            case UPLOAD_SALES_DATA:
                UploadSalesData salesUpload = new UploadSalesData(auctionId);
                return waitUntilDone(salesUpload.auctionInterface, salesUpload::close);
            case DOWNLOAD_SALES_DATA:
                DownloadSalesData salesDownload = new DownloadSalesData(auctionId, reader.getLotNumberFrom(), reader.getLotNumberTo());
                return waitUntilDone(salesDownload.auctionInterface, salesDownload::close);
            case UPLOAD_INVOICES:
            case DELETE_INVOICES:
                // Upload and Delete Invoices share the class; the last argument is true only for
                // Delete.
                UploadInvoices invoicesUpload = new UploadInvoices(auctionId, invoiceId(reader), operation.equals(DELETE_INVOICES));
                return waitUntilDone(invoicesUpload.auctionInterface, invoicesUpload::close);
            case DOWNLOAD_INVOICES:
                DownloadInvoices invoicesDownload = new DownloadInvoices(reader.getOperationId(), auctionId, invoiceId(reader));
                return waitUntilDone(invoicesDownload.auctionInterface, invoicesDownload::close);
            case LIVE_AUCTION:
                // The window's close interrupts this thread.
                AuctionManagerAdapter.createInstance(new Version(), auctionId, Thread.currentThread());
                // Blocks the main thread. Long.MAX_VALUE milliseconds never elapses in practice,
                // so only the interrupt from closing the window ends the wait, and the run counts
                // as successful either way.
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                }
                return true;
            default:
                // No session was started, so the database controller is destroyed here before
                // returning false.
                ErrorDialog.display(null, "Unknown operation", "FileMaker asked for \"" + operation + "\", which this program does not do.");
                DbController.getInstance().destroy();
                return false;
            }
        } catch (Exception e) {
            Debug.error(e);
            // operation is still null when the failure came before the request was read, so the
            // dialog names the program instead.
            ErrorDialog.display(null, "Cannot run " + (operation == null ? "the Auction Manager" : operation), e);
            DbController.getInstance().destroy();
            return false;
        }
    }

    /**
     * The old Admin table has no invoice field: one invoice is named in Java_LotID, which no other
     * operation reads; empty or "All" means every invoice.
     */
    private static String invoiceId(AuctionIdReader reader) throws Exception {
        // getInvoiceId wins whenever it gives a value; Java_LotID is read only otherwise.
        String id = reader.getInvoiceId() != null ? reader.getInvoiceId() : reader.getLotNumber();
        // For " 42 " the result is "42"; for "", "  " or "All" it is null, meaning every invoice.
        // Lower-case "all" is not matched and comes back as given.
        return id == null || id.trim().equals("") || id.equals("All") ? null : id.trim();
    }

    /**
     * Waits for the session's Console.done. A session that stopped before connecting has no
     * interface; a refused login closes the session.
     */
    private static boolean waitUntilDone(AuctionInterface auctionInterface, final Runnable close) throws InterruptedException {
        // With nothing to wait on, the database is released and false returned without touching
        // the Console.
        if (auctionInterface == null) {
            DbController.getInstance().destroy();
            return false;
        }
        // Of the three callbacks only authenticateFailed acts: it shows the server's reason and
        // runs the session's close.
        auctionInterface.addEventListener(new AuctionAuthenticationListener() {
            public void amAuthenticateRequest(AuctionEvent ae) {
            }

            public void clientAuthenticateRequest(AuctionEvent ae) {
            }

            public void authenticateFailed(AuctionEvent ae) {
                ErrorDialog.display(null, "Login failed", "The auction server refused the login: " + ae.getSource());
                close.run();
            }
        });
        // Blocks until the Console reports done; true is returned after the wait whatever the
        // session's outcome.
        Console.getInstance().waitUntilDone();
        return true;
    }
}
