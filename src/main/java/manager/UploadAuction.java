/*
 * Uploads an auction's settings and a chosen set of its lots from the local database to an auction
 * server, with the exchange driven by protocol callbacks. The constructor reads options, asks how
 * images should be handled, loads the auction and the selected lots, and then opens the
 * connection. connectionEstablished sends a login, and the login's acknowledgement requests
 * absentee bids. uploadLeftBids checks those bids against the lots before uploadAuction sends the
 * auction package. Each later acknowledgement records the previous batch and calls uploadLots for
 * the next one, sharing lotsIterator, lotsUploaded, lastBatch and progress across callbacks, until
 * a batch ending in null is acknowledged and close runs.
 */
package manager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import manager.db.DbController;
import manager.dialogs.ErrorDialog;
import manager.dialogs.ImageOptionsDialog;

import model.fm8.FMAuctionDAO;
import model.fm8.FMCapabilities;
import model.fm8.FMLotDAO;
import model.protocol.AuctionAuthenticationListener;
import model.protocol.AuctionEvent;
import model.protocol.AuctionInterface;
import model.protocol.AuctionInterfaceImpl;
import model.protocol.AuctionInterfaceListener;
import model.protocol.AuctionServerListener;
import model.serializable.AmAuthenticationRequest;
import model.serializable.AuctionUploadPackage;
import model.serializable.Empty;
import model.serializable.FMAuction;
import model.serializable.FMLot;
import model.serializable.LeftBid;
import model.serializable.OperationStatus;
import model.serializable.UpdatePackage;
import model.util.Debug;

public class UploadAuction extends Thread implements AuctionAuthenticationListener, AuctionServerListener, AuctionInterfaceListener {
    private String operationId;
    private String auctionId;
    private String lotNumberFrom;
    private String lotNumberTo;
    private String lotNumbers;
    /**
     * The comma-split form of lotNumbers, or null when no list was given. Entries are not trimmed
     * or stripped of zeroes, so "1, 2" yields "1" and " 2", and only exact matches are selected.
     */
    private List lotNumbersList;
    /**
     * These three flags choose which lot value getLotsToUploadNew compares with lotNumbersList.
     * Control number is checked first, then external ID, and the lot number is the fallback.
     */
    private boolean lotNumberLotNumber = true;
    private boolean lotNumberControlNumber = false;
    private boolean lotNumberExternalID = false;

    private FMAuctionDAO auction;
    /**
     * Lots selected in loadDB. It stays empty when no lot number or list was given, so only the
     * auction package and a single terminating batch are sent.
     */
    private List lotsToUpload = new ArrayList();
    private String serverName;
    private int serverPort;
    private String database;
    AuctionInterface auctionInterface;
    private boolean authenticateFailed = false;
    private final static String OPERATION_LOGIN = "Login";
    private final static String OPERATION_SENDING = "Sent";
    /**
     * Set once the auction package has been sent. operationSucceeded relies on it to tell upload
     * acknowledgements from other ones.
     */
    private boolean uploadAuctionSent = false;
    /**
     * Set when a batch is about to be sent after an acknowledgement. operationFailed continues
     * with later batches only once this is true.
     */
    private boolean uploadAuctionOk = false;
    /**
     * Maximum number of lots taken from lotsIterator per batch. Combined lots added with a lot can
     * push a batch past this number.
     */
    private int UPLOAD_DELTA = 100;
    /**
     * Created on the first uploadLots call and shared with both acknowledgement handlers, which
     * check hasNext to decide between sending another batch and finishing.
     */
    private Iterator lotsIterator = null;
    /**
     * Every lot DAO already serialized, so a lot that is both in the list and combined into
     * another lot is sent only once.
     */
    private Set lotsUploaded = new HashSet();
    private boolean mWithoutImages = false;
    private boolean mUploadImages = true;
    private boolean mUploadDocuments = true;

    /**
     * The serialized lots of the batch in flight, including the trailing null on the final batch.
     * It is read when the batch is acknowledged and then cleared.
     */
    private List lastBatch = null;
    private boolean silentOperations = false;
    /**
     * When not null, this replaces the auction's default image folder right after the auction is
     * read.
     */
    private String overrideImageFolder;

    //---------------------------------------------------------------------------
    public UploadAuction(String operationId, String auctionId, String lotNumberFrom, String lotNumberTo, String lotNumbers, boolean lotNumberLotNumber, boolean lotNumberControlNumber, boolean lotNumberExternalID, boolean withoutImages, boolean silentOperations, String overrideImageFolder) throws Exception {
        Debug.setVerboseLevel(2);

        this.operationId = operationId;
        this.auctionId = auctionId;
        // Only the range bounds lose their leading zeroes; lotNumbers is kept as given.
        this.lotNumberFrom = stripLeadingZeroes(lotNumberFrom);
        this.lotNumberTo = stripLeadingZeroes(lotNumberTo);
        this.lotNumbers = lotNumbers;
        this.lotNumberLotNumber = lotNumberLotNumber;
        this.lotNumberControlNumber = lotNumberControlNumber;
        this.lotNumberExternalID = lotNumberExternalID;

        if (lotNumbers != null) {
            String[] lotNumbersArray = lotNumbers.split(",");
            lotNumbersList = Arrays.asList(lotNumbersArray);
        }

        // When upload-all is refused, the constructor returns before initialize, so no connection
        // is opened and the database is closed here.
        if (isUploadAll() && !Options.getInstance().uploadAllAllowed()) {
            ErrorDialog.display(null, "Upload All", "Upload All is Not Allowed!");
            DbController.getInstance().closeDb(true);
            return;
        }
        this.mWithoutImages = withoutImages;
        this.silentOperations = silentOperations;
        this.overrideImageFolder = overrideImageFolder;

        serverName = Options.getInstance().getProperty("serverName");
        serverPort = Integer.parseInt(Options.getInstance().getProperty("serverPort"));
        database = Options.getInstance().getProperty("database");

        // The uploadLotsDelta property replaces the default batch size of 100 when it is present.
        if (Options.getInstance().getProperty("uploadLotsDelta") != null) {
            UPLOAD_DELTA = Integer.parseInt(Options.getInstance().getProperty("uploadLotsDelta"));
        }

        mUploadImages = true;
        mUploadDocuments = true;
        // The image dialog is shown only when images are wanted and the server lacks FTP uploads.
        // Otherwise, both images and documents simply follow withoutImages.
        if (!mWithoutImages && !FMCapabilities.getInstance().isSupportsFTPUploads()) {
            if (!silentOperations) {
                JCheckBox uploadDocsCheck = new JCheckBox("Upload Documents");
                uploadDocsCheck.setSelected(true);
                int nOption = 0;
                do {
                    nOption = JOptionPane.showOptionDialog(null,
                            "How would you like to upload auction/inventory images?\n" +
                                    '\n' +
                                    "\"Re-Process\" will force resizing of all images\n" +
                                    "\"Just Upload\" will use existing image files, processing only new images\n" +
                                    "\"Don't Upload\" will not upload images at this time (but not delete)\n" +
                                    '\n' +
                                    "Uncheck \"Upload Document\" if you don't need documents resent\n" +
                                    '\n',
                            "Image Upload",
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            new Object[]{
                                    "Re-Process",
                                    "Just Upload",
                                    "Don't Upload",
                                    "Options...",
                                    uploadDocsCheck
                            },
                            "Just Upload");
                    // Index 3 is "Options...". It opens the image options and shows the question
                    // again, so the loop ends only on another choice or when the dialog is closed.
                    if (nOption == 3) {
                        // Show Options
                        ImageOptionsDialog.display();
                    }
                } while (nOption == 3);
                // Index 0 (Re-Process) and index 1 (Just Upload) upload images, and only
                // Re-Process forces a resize. "Don't Upload" or closing the dialog (-1) uploads no
                // images.
                mUploadImages = (nOption == 0) || (nOption == 1);
                Options.getInstance().getImageOptions().setForceResize((nOption == 0));
                mUploadDocuments = uploadDocsCheck.isSelected();
            }
        } else {
            // In silent mode the dialog is skipped, and both flags keep the true value set just
            // above.
            mUploadImages = !mWithoutImages;
            mUploadDocuments = !mWithoutImages;
        }
        Debug.info("Upload Images = " + mUploadImages + ", Upload Documents = " + mUploadDocuments);
        // Loading and connecting happen inside the constructor, so a failure there is thrown to
        // the caller.
        initialize();
    }

    /**
     * True when no range start, range end or list was given, meaning only the auction settings are
     * uploaded.
     */
    private boolean isSettingsOnly() {
        return (lotNumberFrom == null && lotNumberTo == null && lotNumbers == null);
    }

    /**
     * A range end alone does not count. Without a start or a list, no lots are loaded.
     */
    private boolean hasLotNumber() {
        return (lotNumberFrom != null || lotNumbers != null);
    }

    /**
     * Only the exact, case-sensitive word "All" in the range start or the list selects every lot.
     */
    private boolean isUploadAll() {
        return (lotNumberFrom != null && lotNumberFrom.equals("All")) || (lotNumbers != null && lotNumbers.equals("All"));
    }

    /**
     * Returns null, "" and any casing of "All" unchanged. For example "007" gives "7", and "000"
     * gives "" because every character is consumed.
     */
    private String stripLeadingZeroes(String value) {
        if (value != null && !value.equals("") && !value.equalsIgnoreCase("All")) {
            int index = 0;

            for (index = 0; index < value.length() && value.charAt(index) == '0'; index++) {
            }

            return (value.substring(index));
        } else {
            return (value);
        }
    }

    /**
     * Returns false only when forced external IDs are missing, which stops initialize before any
     * connection is made. Image-processing errors are reported and the load continues.
     */
    private boolean loadDB() throws Exception {
        DbController.getInstance().getConnection();

        Debug.info("Reading auction from database...");
        auction = DbController.getInstance().getAuction(auctionId);
        Debug.info("Read OK");

        // The override is applied before lots are loaded and images processed, so both use the
        // replacement folder.
        if (overrideImageFolder != null) {
            auction.setDefaultImageFolder(overrideImageFolder);
        }

        // When uploading all, or when upload by lot numbers isn't available, load the whole inventory;
        // otherwise load only the individual lots
        if (hasLotNumber()) {
            Debug.info("Reading lot inventory from database");
            long t1 = System.currentTimeMillis();

            // Only a plain lot-number selection can be loaded lot by lot. Upload-all, servers
            // without lot-number selection, a range without a lot list, and selection by control
            // number or external ID load the whole inventory, which getLotsToUpload then filters.
            if (isUploadAll() || !FMCapabilities.getInstance().isSupportUploadByLotNumbers() || !lotNumberLotNumber || lotNumbersList == null) {
                DbController.getInstance().loadInventory(auction, mUploadImages, false);
            } else {
                DbController.getInstance().loadLots(auction, lotNumbersList, mUploadImages);
            }

            long t2 = System.currentTimeMillis();
            Debug.info("Read OK - " + (t2 - t1) + "ms");
            // Filters the loaded inventory down to the selection and adds the lots combined with
            // each selected lot.
            lotsToUpload = getLotsToUpload();
            Debug.info("Lots marked for upload: " + lotsToUpload.size());

            // When the auction forces external IDs, a null or empty external ID on any selected
            // lot blocks the whole upload.
            boolean checkExternalIDs = true;
            List<String> lotsMissingExternalID = new ArrayList<String>();
            if (auction.getForceExternalIDs()) {
                for (Iterator i = lotsToUpload.iterator(); i.hasNext(); ) {
                    FMLotDAO lot = (FMLotDAO) i.next();
                    if (lot.getExternalID() == null || "".equals(lot.getExternalID())) {
                        checkExternalIDs = false;
                        lotsMissingExternalID.add(lot.getLotNumber());
                    }
                }
            }

            if (!checkExternalIDs) {

                StringBuilder sb = new StringBuilder();
                int counter = 0;
                Iterator<String> i = lotsMissingExternalID.iterator();
                // The message lists at most 99 lot numbers. For 120 missing lots it shows 99 and
                // then "And 21 more".
                for (; i.hasNext() && counter < 99; counter++) {
                    String lotNumber = i.next();
                    // A break goes before entries 10, 20, 30 and so on, so the first line holds
                    // nine numbers and each later line holds ten.
                    if ((counter + 1) % 10 == 0) {
                        sb.append("<br/>");
                    }
                    sb.append(lotNumber);

                    if (i.hasNext()) {
                        sb.append(", ");
                    }

                }
                if (lotsMissingExternalID.size() != counter) {
                    sb.append("<br/>And " + (lotsMissingExternalID.size() - counter) + " more");
                }
                ErrorDialog.display(null, "Missing External IDs", "Some lots you are trying to upload are missing External IDs. Upload cannot proceed<br/><br/>" + sb.toString());
                return false;
            }

            // Images are resized locally only when they go through the protocol and not over FTP.
            // Progress is reported as 0, 1, 2 and so on, once per lot.
            if (mUploadImages && !auction.getUseFTP()) {
                int counter = 0;
                for (Iterator i = lotsToUpload.iterator(); i.hasNext(); ) {
                    FMLotDAO lot = (FMLotDAO) i.next();
                    if (!lot.processImages(Options.getInstance().getImageOptions())) {
                        ErrorDialog.display(null, "Error uploading inventory", "There was an error processing images for lot '" + lot.getLotNumber() + "'.\nPlease check the console for errors");
                    }
                    DbController.getInstance().updateProgress(operationId, counter++);
                }
            }
        }

        return true;
    }

    //---------------------------------------------------------------------------
    private void initialize() throws Exception {
        // When loadDB refuses the upload, no interface is created and no callback will ever run.
        if (!loadDB()) {
            return;
        }

        Debug.info("Initializing protocol...");
        // The listener is registered before open, so connectionEstablished cannot be missed.
        auctionInterface = new AuctionInterfaceImpl(serverName, serverPort);
        auctionInterface.addEventListener(this);
        Debug.info("Protocol OK");
        auctionInterface.open();
    }

    //---------------------------------------------------------------------------
    public void close() {
        // Exceptions are swallowed so that the connection close, the database teardown and the
        // console notice always run, even if the interface is already closed.
        try {
            AuctionEvent ae = new AuctionEvent(59936, Empty.getInstance());
            auctionInterface.launchAuctionEvent(ae);
        } catch (Exception e) {
        }
        auctionInterface.close();
        DbController.getInstance().destroy();
        Console.getInstance().done("Upload");
    }

    //---------------------------------------------------------------------------
    private void login() throws Exception {
        // The customer number is sent only when it is not -1; otherwise null is passed. The
        // auction id is parsed as an integer here, so a non-numeric id throws.
        AmAuthenticationRequest ar = new AmAuthenticationRequest(
                Options.getInstance().getWebsite(auctionId),
                Integer.parseInt(auctionId),
                Options.getInstance().getStateWebsite(auctionId),
                Options.getInstance().getCustomerNumber() != -1 ? String.valueOf(Options.getInstance().getCustomerNumber()) : null,
                Options.getInstance().getLogin(),
                Options.getInstance().getPassword(),
                true,
                false);

        // Event 43520 is the login. operationSucceeded matches on this id to move on to
        // downloading absentee bids.
        AuctionEvent ae = new AuctionEvent(43520, ar);
        auctionInterface.launchAuctionEvent(ae);
    }

    //---------------------------------------------------------------------------
    private void uploadAuction() throws Exception {
        int auctionLogoMaxSize = Options.getInstance().getAuctionLogoMaxSize();
        int auctionPhotoMaxSize = Options.getInstance().getAuctionPhotoMaxSize();
        // A zero size makes this throw, and uploadLeftBids catches the exception and closes the
        // upload.
        if (auctionLogoMaxSize == 0) {
            throw new Exception("AuctionLogoMaxSize is 0 or absent in manager.properties file!");
        }
        if (auctionPhotoMaxSize == 0) {
            throw new Exception("AuctionPhotoMaxSize is 0 or absent in manager.properties file!");
        }

        Debug.trace("Serializing auction...");
        boolean deleteTemp = true;
        // createTempFile reserves a unique name, which is deleted and recreated as a directory. If
        // that fails, the auction's own image folder is used and is not deleted afterwards.
        File tempImagesDir = File.createTempFile("temp", Long.toString(System.currentTimeMillis()));
        tempImagesDir.delete();
        if (!tempImagesDir.mkdirs()) {
            Debug.error("Could not create " + tempImagesDir.getAbsolutePath());
            tempImagesDir = new File(auction.getDefaultImageFolder());
            deleteTemp = false;
        }

        // Auction images and documents are serialized only for a settings-only upload. When lots
        // are selected, both are passed as false.
        FMAuction fmAuction = auction.toSerializable(tempImagesDir.getAbsolutePath(), Options.getInstance().getImageOptions(), (hasLotNumber() ? false : mUploadImages), (hasLotNumber() ? false : mUploadDocuments));
        if (deleteTemp) {
            tempImagesDir.delete();
        }

        Debug.trace("Serialization done, sending...");

        fmAuction.setResizeImageMaxSize(Options.getInstance().getResizeImageMaxSize());
        // No lot list goes in this package; lots follow in batches from uploadLots once this
        // package is acknowledged.
        UpdatePackage u = new AuctionUploadPackage(fmAuction, isUploadAll(), null, auction.getStateUpload(), (hasLotNumber() ? false : mUploadImages), (hasLotNumber() ? false : mUploadDocuments),
                !isSettingsOnly(), auction.getUseFTP());

        Debug.info("Sending auction <" + auction.getAuctionName() + "> ...");
        AuctionEvent ae = new AuctionEvent(51712, u);

        auctionInterface.launchAuctionEvent(ae);
        // The flag is set after the send call returns. An acknowledgement is then treated as the
        // auction package's reply, and lots begin to be sent.
        uploadAuctionSent = true;
    }

    /**
     * Upload-all returns the auction's own list unchanged. An explicit list is matched exactly
     * when the server supports lot-number selection, and a range filter is used otherwise.
     */
    private List getLotsToUpload() {
        List allLotsToUpload = auction.getLotsToUpload();
        if (isUploadAll()) {
            return allLotsToUpload;
        }
        if (FMCapabilities.getInstance().isSupportUploadByLotNumbers() && lotNumbersList != null) {
            return getLotsToUploadNew(allLotsToUpload);
        } else {
            return getLotsToUploadOld(allLotsToUpload);
        }
    }

    /**
     * Keeps lots whose number lies between lotNumberFrom and lotNumberTo, both ends included,
     * using LotNumberComparator.
     */
    private List getLotsToUploadOld(List allLotsToUpload) {
        List selectedLots = new ArrayList();
        LotNumberComparator comparator = new LotNumberComparator();
        for (Iterator i = allLotsToUpload.iterator(); i.hasNext(); ) {
            FMLotDAO lotDAO = (FMLotDAO) i.next();
            String lotNumber = lotDAO.getLotNumber();
            if ((comparator.compare(lotNumberFrom, lotNumber) <= 0) && (comparator.compare(lotNumber, lotNumberTo) <= 0)) {
                // A contains check on the list keeps each lot once, even when an earlier lot
                // already pulled it in as a combined lot.
                if (!selectedLots.contains(lotDAO)) {
                    selectedLots.add(lotDAO);
                }
                // Combined lots are added even when their own numbers fall outside the range.
                if (lotDAO.isCombinedAuctionType()) {
                    for (Iterator iCombined = lotDAO.getCombinedLots().iterator(); iCombined.hasNext(); ) {
                        FMLotDAO combinedLot = (FMLotDAO)iCombined.next();
                        // A null entry in the combined list aborts the whole selection with this
                        // message instead of skipping the entry.
                        if (combinedLot == null) {
                            throw new NullPointerException("Lot " + lotDAO.getLotNumber() + " is combined with a non-existent lot!");
                        }
                        if (!selectedLots.contains(combinedLot)) {
                            selectedLots.add(combinedLot);
                        }
                    }
                }
            }
        }
        return selectedLots;
    }

    /**
     * Same selection and combined-lot handling as getLotsToUploadOld, but membership in
     * lotNumbersList replaces the range test.
     */
    private List getLotsToUploadNew(List allLotsToUpload) {
        List selectedLots = new ArrayList();
        for (Iterator i = allLotsToUpload.iterator(); i.hasNext(); ) {
            FMLotDAO lotDAO = (FMLotDAO) i.next();
            String lotNumber = lotDAO.getLotNumber();
            if (lotNumberControlNumber) {
                lotNumber = lotDAO.getControlNumber();
            } else if (lotNumberExternalID) {
                // String.valueOf turns a null external ID into the text "null", which matches only
                // a list entry of that same text.
                lotNumber = String.valueOf(lotDAO.getExternalID());
            }
            if (lotNumbersList.contains(lotNumber)) {
                if (!selectedLots.contains(lotDAO)) {
                    selectedLots.add(lotDAO);
                }
                if (lotDAO.isCombinedAuctionType()) {
                    for (Iterator iCombined = lotDAO.getCombinedLots().iterator(); iCombined.hasNext(); ) {
                        FMLotDAO combinedLot = (FMLotDAO)iCombined.next();
                        if (combinedLot == null) {
                            throw new NullPointerException("Lot " + lotDAO.getLotNumber() + " is combined with a non-existent lot!");
                        }
                        if (!selectedLots.contains(combinedLot)) {
                            selectedLots.add(combinedLot);
                        }
                    }
                }
            }
        }
        return selectedLots;
    }

    //---------------------------------------------------------------------------
    private void uploadLots() throws Exception {
        // Only the first call creates the iterator. Later calls resume where the previous batch
        // stopped.
        if (lotsIterator == null) {
            lotsIterator = lotsToUpload.iterator();
        }

        List currentBatch = new ArrayList();

        Debug.info("Preparing next batch");
        while (lotsIterator.hasNext() && currentBatch.size() < UPLOAD_DELTA) {
            FMLotDAO lotDao = (FMLotDAO) lotsIterator.next();
            // A lot without a lot number is reported and skipped. It still uses up an iterator
            // step and is never sent.
            if (lotDao.getLotNumber() == null || "".equals(lotDao.getLotNumber())) {
                ErrorDialog.display(null, "Error uploading inventory", "Lot '" + lotDao.getTitle() + "' is missing a lot number");
                continue;
            }
            // The check lets a lot sent earlier as a combined lot be skipped when the iterator
            // reaches it.
            if (!lotsUploaded.contains(lotDao)) {

                FMLot serializableLot = lotDao.toSerializable(Options.getInstance().getImageOptions(), mUploadImages, mUploadDocuments);
                currentBatch.add(serializableLot);
                lotsUploaded.add(lotDao);

                if (lotDao.isCombinedAuctionType()) {
                    for (Iterator iCombined = lotDao.getCombinedLots().iterator(); iCombined.hasNext(); ) {
                        FMLotDAO combinedLot = (FMLotDAO)iCombined.next();
                        if (combinedLot.getLotNumber() == null || "".equals(combinedLot.getLotNumber())) {
                            ErrorDialog.display(null, "Error uploading inventory", "Lot '" + combinedLot.getTitle() + "' is missing a lot number");
                            continue;
                        }
                        if (!lotsUploaded.contains(combinedLot)) {
                            FMLot serializableCombinedLot = combinedLot.toSerializable(Options.getInstance().getImageOptions(), mUploadImages, mUploadDocuments);
                            currentBatch.add(serializableCombinedLot);
                            lotsUploaded.add(combinedLot);
                        }
                    }
                }
            }
        }

        // The count before this batch is the number already marked minus this batch. For 250 lots
        // in batches of 100, the third batch logs "Uploading next 50 lots (200 of 250 uploaded so
        // far)".
        Debug.info("Uploading next " + currentBatch.size() + " lots (" + (lotsUploaded.size() - currentBatch.size()) + " of " + lotsToUpload.size() + " uploaded so far)");
        // A trailing null marks the final batch. A settings-only upload sends just [null].
        if (!lotsIterator.hasNext()) {
            currentBatch.add(null);
        }

        // Each batch reuses event 51712, the same event as the auction package, so the
        // acknowledgement handlers cannot tell the two apart by id.
        UpdatePackage u = new AuctionUploadPackage(null, isUploadAll(), currentBatch, auction.getStateUpload(), mUploadImages, mUploadDocuments, true, auction.getUseFTP());
        AuctionEvent ae = new AuctionEvent(51712, u);
        auctionInterface.launchAuctionEvent(ae);

        // A copy is kept so operationSucceeded can pass each sent lot to uploadComplete once the
        // server confirms the batch.
        lastBatch = new ArrayList(currentBatch);
    }

    //---------------------------------------------------------------------------
    public void amAuthenticateRequest(AuctionEvent ae) {
    }

    //---------------------------------------------------------------------------
    public void clientAuthenticateRequest(AuctionEvent ae) {
        Debug.trace(ae.toString());
    }

    //---------------------------------------------------------------------------
    public void authenticateFailed(AuctionEvent ae) {
        Debug.trace(ae.toString());
        authenticateFailed = true;
    }

    //---------------------------------------------------------------------------
    public void initAuctionOnClient(AuctionEvent ae) {
    }

    //---------------------------------------------------------------------------
    public void uploadLeftBids(AuctionEvent ae) {
        // The event source is the list of absentee bids for the auction. Bids for lots outside
        // lotsToUpload are grouped here but never checked.
        List bids = (List) ae.getSource();
        Debug.info("Received absentee " + bids.size() + " bids, validating inventory");

        // Build a map of bids
        HashMap bidsMap = new HashMap();
        for (Iterator i = bids.iterator(); i.hasNext(); ) {
            LeftBid leftBid = (LeftBid) i.next();
            // Bids are grouped by lot serial number, stored as a Double key, which must match the
            // Double built from each lot's serial number below.
            List lotBids = (List) bidsMap.get(new Double(leftBid.getLotSerialNumber()));
            if (lotBids == null) {
                lotBids = new ArrayList();
                bidsMap.put(new Double(leftBid.getLotSerialNumber()), lotBids);
            }
            lotBids.add(leftBid);
        }

        // Validate each bid's auction type and quantity
        LinkedHashMap badAuctionType = new LinkedHashMap();
        LinkedHashMap badQuantity = new LinkedHashMap();
        for (Iterator lotToUploadIterator = lotsToUpload.iterator(); lotToUploadIterator.hasNext(); ) {
            FMLotDAO lot = (FMLotDAO) lotToUploadIterator.next();
            List lotBids = (List) bidsMap.get(new Double(lot.getSerialNumber()));
            if (lotBids != null) {
            for (Iterator bidIterator = lotBids.iterator(); bidIterator.hasNext(); ) {
                LeftBid leftBid = (LeftBid) bidIterator.next();
                // Bids with no auction type, and all bids on combined lots, are not checked.
                if (leftBid.getAuctionType() == null || lot.isCombinedAuctionType()) {
                    continue;
                }
                if (!leftBid.getAuctionType().equals(lot.getAuctionType())) {
                    badAuctionType.put(lot, leftBid);
                    // After the first type mismatch, no more of this lot's bids are checked, so
                    // that lot is not checked for quantity either.
                    break;
                }
                // No check for Quantity for Choice Auction
                if (!lot.isChoiceAuctionType()) {
                    // A lot keeps one entry per map. A later mismatching bid replaces the stored
                    // bid, but the lot keeps its place in the message order.
                    if (lot.getQuantityAvail() != leftBid.getQuantity()) {
                        badQuantity.put(lot, leftBid);
                    }
                }
            }
            }

        }

        // Without mismatches there are no dialogs, and the auction package is sent straight away.
        if (!badAuctionType.isEmpty() || !badQuantity.isEmpty()) {
            // Make error for auction type
            StringBuffer badAuctionTypeFormatted = new StringBuffer();
            for (Iterator badAuctionTypeIterator = badAuctionType.keySet().iterator(); badAuctionTypeIterator.hasNext(); ) {
                FMLotDAO lot = (FMLotDAO) badAuctionTypeIterator.next();
                LeftBid leftBid = (LeftBid) badAuctionType.get(lot);
                // Lots are shown by control number when the auction is set to use control numbers,
                // and by lot number otherwise.
                badAuctionTypeFormatted.append((auction.getAuctionManagerUseControlNumbers() ? lot.getControlNumber() : lot.getLotNumber()) + " - " + leftBid.getAuctionType());
                if (badAuctionTypeIterator.hasNext()) {
                    badAuctionTypeFormatted.append("\n");
                }
            }

            // Make error for quantity
            StringBuffer badQuantityFormatted = new StringBuffer();
            for (Iterator badQuantityIterator = badQuantity.keySet().iterator(); badQuantityIterator.hasNext(); ) {
                FMLotDAO lot = (FMLotDAO) badQuantityIterator.next();
                LeftBid leftBid = (LeftBid) badQuantity.get(lot);
                badQuantityFormatted.append((auction.getAuctionManagerUseControlNumbers() ? lot.getControlNumber() : lot.getLotNumber()) + " - " + leftBid.getQuantity());
                if (badQuantityIterator.hasNext()) {
                    badQuantityFormatted.append("\n");
                }
            }

            // Ask the user what to do
            int option = JOptionPane.showOptionDialog(null,
                    "You have changed Auction Type or Quantity on some lots that already have Absentee Bids. This potentially may make the bids invalid.\n" +
                    "\n" +
                    "We will do our best to recalculate and execute the bids during live auction but we cannot update the lots with new data until existing bids are removed.\n" +
                    "\n" +
                    (badAuctionType.isEmpty() ?
                        "" :
                        "Here's the list of incompatible lots and their Auction Types:\n" +
                        "\n" +
                        badAuctionTypeFormatted.toString() +
                        "\n\n") +
                    (badQuantity.isEmpty() ?
                        "" :
                        "Here's the list of incompatible lots and their Quantities:\n" +
                        "\n" +
                        badQuantityFormatted.toString() +
                        "\n\n") +
                    "Please choose from the following:\n" +
                    "\n",
                    "Error! Auction Type mismatch",
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.ERROR_MESSAGE,
                    null,
                    new Object[] {
                        "Delete All Absentee Bids for affected Lots",
                        "Cancel Upload"
                    },
                    "Cancel Upload");
            // Only index 0 continues to the confirmation; "Cancel Upload" or closing the dialog cancels.
            if (option != 0) {
                close();
                return;
            }

            // Confirm deletion of the bids before marking the lots
            int confirm = JOptionPane.showOptionDialog(null,
                    "You have selected Delete All Absentee Bids for affected Lots option\n" +
                    "\n" +
                    "Please confirm:\n" +
                    "\n",
                    "Confirm",
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    new Object[] {
                        "Yes, delete all bids",
                        "No, cancel upload"
                    },
                    "No, cancel upload");
            if (confirm != 0) {
                close();
                return;
            }

            // The flag set here is carried into each serialized lot, and its value is passed to
            // uploadComplete when the lot's batch is acknowledged.
            for (Iterator auctionTypeLotsIterator = badAuctionType.keySet().iterator(); auctionTypeLotsIterator.hasNext(); ) {
                FMLotDAO lot = (FMLotDAO) auctionTypeLotsIterator.next();
                lot.setDeleteAbsenteeBids(true);
            }
            for (Iterator quantityLotsIterator = badQuantity.keySet().iterator(); quantityLotsIterator.hasNext(); ) {
                FMLotDAO lot = (FMLotDAO) quantityLotsIterator.next();
                lot.setDeleteAbsenteeBids(true);
            }
        }

        // The auction package is sent only after the bid check. Any exception, including a zero
        // image size, closes the upload.
        try {
            uploadAuction();
        } catch (Exception e) {
            Debug.error(e);
            close();
        }
    }

    //---------------------------------------------------------------------------
    public void operationFailed(AuctionEvent ae) {
        Debug.info("FAILED: " + ((OperationStatus) ae.getSource()).getStatus());
        // Only a failed upload event is handled; other failures are just logged.
        if (((OperationStatus) ae.getSource()).getEventId() == 51712) {
            // Once lot batches have started, a failed batch is skipped and the next one is sent.
            // The failed lots are not passed to uploadComplete, because uploadLots replaces
            // lastBatch. A failure of the auction package itself closes the upload.
            if (uploadAuctionSent && uploadAuctionOk) {
                if (lotsIterator.hasNext()) {
                    try {
                        uploadLots();
                    } catch (Exception e) {
                        Debug.error(e);
                        close();
                    }
                } else {
                    close();
                }
            } else {
                close();
            }
        }
    }

    public void uploadLiveBidders(AuctionEvent ae) {
    }

    /**
     * Running count of lots confirmed by the server, written to the operation's progress after
     * each acknowledged batch.
     */
    private int progress = 0;

    //---------------------------------------------------------------------------
    public void operationSucceeded(AuctionEvent ae) {
        Debug.info("OK");
        // 43520 is the event id sent by login(), so its acknowledgement requests the absentee
        // bids; uploadLeftBids checks them and then sends the auction package.
        if (((OperationStatus) ae.getSource()).getEventId() == 43520) {
            try {
                downloadLeftBids();
            } catch (Exception e) {
                Debug.error(e);
            }
        } else if (uploadAuctionSent) {
            // lastBatch is null only on the acknowledgement of the auction package, so that step
            // records nothing.
            if (lastBatch != null) {
                for (Iterator i = lastBatch.iterator(); i.hasNext(); ) {
                    FMLot lot = (FMLot) i.next();
                    if (lot != null) {
                        DbController.getInstance().uploadComplete(lot.getAuctionId(), lot.getId(), lot.getLotId(), false, lot.isDeleteAbsenteeBids(), true);
                    }
                }
                // The terminating null is not counted. A final batch of 50 lots plus null has size
                // 51 and adds 50.
                progress = progress + lastBatch.size() - (lastBatch.contains(null) ? 1 : 0);
                DbController.getInstance().updateProgress(operationId, progress);
            }
            lastBatch = null;

            // lotsIterator is still null after the auction package is acknowledged, so this goes
            // to the else branch and the first lot batch is sent.
            if (lotsIterator != null && !lotsIterator.hasNext()) {
                // When uploading all, mark the offline lots as uploaded too
                if (isUploadAll()) {
                    List offline = auction.getOfflineLots();
                    for (Iterator i = offline.iterator(); i.hasNext(); ) {
                        FMLotDAO lot = (FMLotDAO) i.next();
                        if (lot != null) {
                            DbController.getInstance().uploadComplete(Integer.parseInt(lot.getAuctionId()), lot.getSerialNumber(), lot.getLotNumber(), true, true, true);
                        }
                    }
                }
                // Done!
                DbController.getInstance().uploadComplete(operationId, Integer.parseInt(auctionId));
                close();
            } else {
                // From here on, a failed batch leads operationFailed to continue with the next one
                // instead of closing.
                uploadAuctionOk = true;
                try {
                    uploadLots();
                } catch (Exception e) {
                    Debug.error(e);
                    close();
                }
            }
        } else {
            close();
        }
    }

    /**
     * Called when client connects to server
     */
    public void clientConnected(AuctionEvent ae) {
    }

    /**
     * Called when client disconnects from server
     */
    public void clientDisconnected(AuctionEvent ae) {

    }

    /**
     * called when connection to server is lost
     */
    public void connectionLost(Object o) {
        Debug.trace("connectionLost: " + o);
        // A lost connection ends the whole operation, whichever step was in progress.
        close();
    }

    /**
     * called when connection to server is established
     */
    public void connectionEstablished(Object o) {
        Debug.trace("connectionEstablished: " + o);
        // The interface is enabled before login, so the login event can be sent on the new
        // connection.
        auctionInterface.setEnabled(true);
        try {
            login();
        } catch (Exception e) {
            Debug.error("Cannot login to server");
            Debug.error(e);
        }
    }

    /**
     * called while connecting to server
     */
    public void connecting(Object o) {
        Debug.trace("Connecting: " + o);
    }

    /**
     * protocol error on server side
     */
    public void protocolBroken(Object o) {
        Debug.trace("protocolBroken: " + o);
    }

    /**
     * event forwarded to gui when internal errors occure
     */
    public void internalError(Object o) {
        Debug.trace("internalError: " + o);
    }

    /**
     * pinging
     */
    public void pingingReceived(Object o) {
    }

    /**
     * no more pinging detected
     */
    public void noMorePingingDetected(Object o) {
        Debug.trace("No More Pinging Detected: " + o.toString());
    }

    /**
     * Called to update server state
     */
    public void updateServerState(AuctionEvent ae) {
    }

    /**
     * auction stopped
     */
    public void auctionStopped(AuctionEvent ae) {
    }

    /**
     * Handler of quit request
     */
    public void pleaseDisconnect(AuctionEvent ae) {
    }

    /**
     * downloadSalesData response
     */
    public void downloadSalesDataResponse(AuctionEvent ae) {
    }


    public void updateBidderInfo(AuctionEvent ae) {
    }

    private void downloadLeftBids() throws Exception {
        Debug.info("Sending download absebtee bids request");
        // Event 47616 carries the auction id. The bids come back through uploadLeftBids, which
        // goes on to upload the auction.
        AuctionEvent ae = new AuctionEvent(47616, new Integer(auctionId));
        auctionInterface.launchAuctionEvent(ae);
    }

    public void downloadInvoicesResponse(AuctionEvent ae) {
    }
}
