/*
 * Connects the auction model (ManagerAuction and its ManagerLots) with the Swing main window and
 * dialogs, the network controller and DbController, as one process-wide instance made by
 * createInstance. Lots come either from the database during initialize or, when the
 * naked-inventory option is set, from initializeAuction(AuctionObject), initializeLot(Lot) and
 * auctionDownloaded; updateLot and lotReloaded refresh them later. Controller callbacks feed
 * connected bidders, absentee bids, internet bids and bidder answers into the model. Operator
 * actions such as sold, pass and combine run dialogs, write sales records and notify the
 * controller. Model changes reach the controller through update, because the adapter observes
 * ManagerAuction.
 */
package manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import manager.db.DbController;
import manager.db.DbException;
import manager.dialogs.AbsenteeWaitDialog;
import manager.dialogs.BidderNumberDialog;
import manager.dialogs.ChoiceLotsWaitDialog;
import manager.dialogs.CombineLotsDialog;
import manager.dialogs.ConfirmPriceDialog;
import manager.dialogs.EnterQuantityDialog;
import manager.dialogs.ErrorDialog;
import manager.dialogs.MaximumQuantityDialog;
import manager.dialogs.QuantityWaitDialog;
import manager.dialogs.RedMessageDialog;
import manager.dialogs.SoldToDialog;

import model.fm8.FMAuctionDAO;
import model.fm8.FMBidIncrementAltDAO;
import model.fm8.FMBidIncrementDAO;
import model.fm8.FMBidderDAO;
import model.fm8.FMLeftBidDAO;
import model.fm8.FMLotDAO;
import model.fm8.FMSalesDataDAO;
import model.fm8.ObjectPoolUserInterface;
import model.serializable.AuctionObject;
import model.serializable.LeftBid;
import model.serializable.LiveBidder;
import model.serializable.Lot;
import model.util.Debug;

public class AuctionManagerAdapter implements Observer,ObjectPoolUserInterface {
    /**
     * Set by createInstance before initialize runs, so getInstance already returns the adapter
     * while loading is still in progress; until createInstance is called, getInstance throws.
     */
    private static AuctionManagerAdapter instance = null;
    private Version mVersion;
    private String auctionId;
    private FMAuctionDAO fmAuction;
    private ManagerAuction managerAuction = null;
    /**
     * Becomes true in auctionDownloaded, once a pushed inventory download has been sorted and its
     * combinations processed; read through isAuctionDownloaded.
     */
    private boolean mAuctionDownloaded = false;
    /**
     * Lot-id order of the latest lot received by initializeLot(Lot), converted to a double; read
     * through getLastLotReceived.
     */
    private double mLastLotReceived = 0;
    /**
     * Lot count reported by initializeAuction(AuctionObject) for the pushed download that follows;
     * the running count of lots actually received is kept separately in mReceivedLots.
     */
    private int mAuctionSize = 0;
    /**
     * Incremented once per pushed lot in initializeLot(Lot); every hundredth lot emits a progress
     * trace, and auctionDownloaded logs the final total.
     */
    private int mReceivedLots = 0;
    private AuctionManagerFrame frame = null;
    private AuctionManagerController controller = null;
    /**
     * Held while sellChoice waits for the high bidder to pick a quantity; quantityChosen fills it
     * in and closes it on the event thread, and does nothing while this field is null.
     */
    private QuantityWaitDialog quantityWaitDialog = null;
    /**
     * Plays the same role as quantityWaitDialog for the lot selection in the combined choice and
     * combined privilege sales; choiceLotsChosen fills it in and closes it.
     */
    private ChoiceLotsWaitDialog choiceLotsWaitDialog = null;
    /**
     * Set from the database auction's free-flow flag or, for a pushed auction, from Options; in
     * this class it is only reported through isFreeFlowModeOn.
     */
    private boolean freeFlowModeOn = true;
    /**
     * When true, advanceToNextLot(boolean) calls startBidding on the lot it reaches, except for
     * the single arrival that the first flag suppresses.
     */
    private boolean autoStartBidding = false;
    /**
     * One-shot guard for auto start: advanceToNextLot() and goToLot with resetFirst set it, and
     * the next auto-start check or startBidding clears it. Example: after an operator advance
     * first is true, so the lot reached is shown but not started; after a sale first is already
     * false, so the lot that follows starts at once.
     */
    private boolean first = true;
    /**
     * Bidders whose absentee bids setLeftBids drops; null means none are dropped. The database
     * branch compares entries with unique ids and the list branch with usernames, which
     * getUniqueBidderId makes identical.
     */
    private List winningBidders = null;
    /**
     * Each red dialog field holds at most one open dialog: its show method disposes the previous
     * one before opening a new one, its hide method disposes it and sets the field to null, and
     * both run on the event thread, so a show followed by a hide is applied in that order.
     */
    private RedMessageDialog mNoPingErrorDialog = null;
    private RedMessageDialog mConnectionLostDialog = null;
    private RedMessageDialog mObjectPoolErrorDialog = null;
    private RedMessageDialog mStatusDialog = null;
    /**
     * Set only in initialize when the operator takes the first option of the prompt; from then on
     * every lot that is created, reloaded or updated and reports combined-as-choice is retyped as
     * Combined as Privilege.
     */
    private boolean combinedChoiceAsPrivilege = false;
    /**
     * Created in initialize before any lot is built, because both lot initializers and lotReloaded
     * hand image work to it; close interrupts it as its first step.
     */
    private ManagerLotImageLoader mImageLoader = null;
    /**
     * Thread handed to createInstance; close interrupts it after the controller and database have
     * been shut down.
     */
    private Thread mLauncherThread;

    /**
     * Only stores its arguments; all loading happens in initialize, after createInstance has
     * published the instance and passed it to DbController.
     */
    private AuctionManagerAdapter(Version version,String auctionId,Thread launcherThread) throws Exception {
        this.mVersion = version;
        this.auctionId = auctionId;
        mLauncherThread = launcherThread;
    }

    /**
     * Loads the auction, lots and settings, creates the main window and the controller, moves to
     * the first lot, then starts the controller thread. In naked-inventory mode only the
     * combined-type prompt, the image loader and the controller are set up here; the model and
     * window come later from initializeAuction(AuctionObject) and auctionDownloaded. Throws when
     * the database load fails or when no credentials are configured.
     */
    public void initialize() throws Exception {
        Debug.info("Initializing Auction Manager");
        // The status dialog calls only queue work on the event thread, so each message appears and
        // disappears asynchronously to this loading code.
        showStatusDialog("Initializing Auction Manager");

        if (!Options.getInstance().isNakedInventory()) {
            try {
                showStatusDialog("Loading Auction Information");
                Debug.info("Reading Auction");
                fmAuction = DbController.getInstance().getAuction(this.auctionId);

                showStatusDialog("Loading Inventory Information");
                Debug.info("Reading Inventory");
                DbController.getInstance().loadInventory(fmAuction,false);
                Debug.info("Auction retrieved");
                hideStatusDialog();
            } catch (DbException e) {
                Debug.error(e);
                // Database failures are wrapped in an exception that names the auction id and
                // keeps the cause; initialize stops here before any model exists.
                throw new Exception("Cannot load auction from database, auctionId = " + this.auctionId,e);
            }

            Debug.trace("Adapter.initialize(): Initializing auction data");
            // Must come before the increment and mode setters below, because they write into the
            // ManagerAuction that this call creates.
            this.initializeAuction(fmAuction);
            setBidIncrements(fmAuction.getBidIncrements());
            setAlternatingBidIncrements(fmAuction.getBidIncrementsAlt());
            Debug.info("Use Start Bid Button: "+fmAuction.getUseStartBiddingButton());
            // Auto start is the inverse of the auction's start-button setting: when the operator
            // is meant to press a Start Bidding button, bidding is not started automatically on
            // arrival at a lot.
            setAutoStartBidding(!fmAuction.getUseStartBiddingButton());
            Debug.info("Free Flow Mode: "+fmAuction.getFreeFlowModeOn());
            setEnableFreeSpin(fmAuction.getFreeFlowModeOn());
        }
        // Asked in both modes and before the main window exists, so the prompt has no parent
        // frame. Result 0 is the first option; any other answer, including closing the dialog,
        // leaves combined lots with their own types.
        if (Options.getInstance().isDefaultCombinedAsPrivilege()) {
            String yesButton = "<html><body><b>Yes, assume all Choice as Privilege</b></body></html>";
            String noButton = "<html><body><b>No, leave them as is</b></body></html>";
            int yes = JOptionPane.showOptionDialog(
                    this.frame,
                    "<html><body><font color='red'><b>Your default Combined type is Privilege, do you want to treat all combined lots from FileMaker as such by default?</b></font></body><html>",
                    "Clear Abs Bid",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    new Object[]{yesButton,noButton},
                    yesButton
            );

            if (yes == 0) {
                combinedChoiceAsPrivilege = true;
            }
        }
        this.mImageLoader = new ManagerLotImageLoader();
        if (!Options.getInstance().isNakedInventory()) {
            Debug.trace("Adapter.initialize(): Initializing lots data");
            Iterator i = fmAuction.getLots().iterator();
            while (i.hasNext()) {
                FMLotDAO fmLot = (FMLotDAO)i.next();
                // Images are not scheduled lot by lot here; loadImages is called once for the
                // whole lot list after sorting and combining.
                initializeLot(fmLot,combinedChoiceAsPrivilege,false);
            }
            Debug.trace("Adapter.initialize(): Sorting lots");
            // Sorting and combination processing run once, after every database lot has been
            // added, so combinations are built over the complete lot set rather than lot by lot.
            managerAuction.sortLots();
            Debug.trace("Adapter.initialize(): Processing combined lot");
            managerAuction.processCombinedLots();

            // Image loading for all lots is requested through DbController before the window is
            // built; the image loader then attaches images to the ManagerLots as they arrive.
            DbController.getInstance().loadImages(fmAuction,fmAuction.getLots());

            Debug.trace("Adapter.initialize(): Initializing main window");
            // The second argument is true when bidder numbers are to be displayed or when the
            // auction is a cowboy cattle auction.
            this.frame = new AuctionManagerFrame(
                this.mVersion,
                Options.getInstance().isDisplayBidderNumbers() || Options.getInstance().isCowboyCattleAuction()
            );
            this.frame.setAuction(managerAuction);
            // Warns the operator once per start whenever lots are keyed by control number, since
            // ranges over non-numeric control numbers may not behave as expected.
            if (managerAuction.useControlNumberAsLotNumber()) {
                JOptionPane.showMessageDialog(
                    this.frame,
                    "<html><font color=\"red\"><b>YOU ARE USING CONTROL NUMBERS AS YOUR LOT NUMBERS!<br/><br/>"+
                    "Lot ranges may not work correctly if you are using non-numberic control numbers!</b></font></html>",
                    "IMPORTANT!",
                    JOptionPane.WARNING_MESSAGE
                );
            }
        }
        
        Debug.trace("Adapter.initialize(): Creating controller");
        int customerNumber = Options.getInstance().getCustomerNumber();
        // A customer number of -1 means none is configured; then both login and password are
        // required. With neither, an error dialog is shown and initialize throws before the
        // controller is built.
        if (customerNumber == -1 && (Options.getInstance().getLogin() == null || Options.getInstance().getPassword() == null)) {
            JOptionPane.showMessageDialog(
                    this.frame,
                    "<html><font color=\"red\"><b>Both Customer Number and " + "Login/Password options are missing, cannot proceed</b></font></html>",
                    "ERROR",
                    JOptionPane.ERROR_MESSAGE
                );
            throw new Exception("Both Customer Number and Login/Password options are missing");
        }
        // Built before the first advance below, because advanceToNextLot calls
        // controller.currentLotSet. The customer number is passed as text, or null when it is -1.
        this.controller = new AuctionManagerController(
            this.auctionId,
            Options.getInstance().getWebsite(this.auctionId),
            Options.getInstance().getStateWebsite(this.auctionId),
            customerNumber != -1 ? String.valueOf(customerNumber) : null,
            Options.getInstance().getLogin(),
            Options.getInstance().getPassword(),
            Options.getInstance().isCowboyCattleAuction(),
            this
        );
        
        if (!Options.getInstance().isNakedInventory()) {
            Debug.trace("Adapter.initialize(): Going to the first lot");
            // advanceToNextLot() sets first, so even with auto start on the first lot is shown
            // without bidding being started.
            advanceToNextLot();
        }
        Debug.info("Auction Manager has been initialized");
        AuctionLog.getInstance(auctionId).log("Auction Manager started");
        Debug.trace("Adapter.initialize(): Initializing controller");
        // The controller is a Runnable run on a thread of its own, started as the last step of
        // initialize.
        new Thread(controller).start();
    }

    /**
     * Publishes the instance first, then registers it with DbController, then initializes;
     * getInstance therefore already returns this adapter while initialize is running.
     */
    public static void createInstance(Version version,String auctionId,Thread launcherThread) throws Exception {
        instance = new AuctionManagerAdapter(version,auctionId,launcherThread);
        DbController.getInstance().initialize(instance);
        instance.initialize();
    }

    /**
     * Throws RuntimeException until createInstance has assigned the instance.
     */
    public static AuctionManagerAdapter getInstance() {
        if (instance == null) {
            throw new RuntimeException("Adapter not initialized");
        }
        return instance;
    }

    /**
     * Null until one of the initializeAuction overloads runs, and null again after close.
     */
    public synchronized ManagerAuction getManagerAuction() {
        return managerAuction;
    }

    public boolean isAuctionDownloaded() {
        return mAuctionDownloaded;
    }

    public double getLastLotReceived() {
        return mLastLotReceived;
    }

    /**
     * Delegates to the model and returns null when the auction has no current lot; most operator
     * methods below assume a current lot exists.
     */
    public synchronized ManagerLot currentLot() {
        return getManagerAuction().currentLot();
    }

    /**
     * Expands a combined current lot into its member lots when its combination lists lots, and
     * otherwise returns just the lot; the result is empty when there is no current lot. Example: a
     * combination of lots 5, 6 and 7 gives three lots, a single lot 8 gives one.
     */
    public synchronized List<ManagerLot> currentLots() {
        List<ManagerLot> lots = new ArrayList<ManagerLot>();
        ManagerLot lot = currentLot();
        if (lot != null) {
            if (lot.isCombined() && lot.getCombination().getLots() != null) {
                lots.addAll(lot.getCombination().getLots());
            } else {
                lots.add(lot);
            }
        }
        return lots;
    }

    /**
     * Numbers of the current lot, or of every member of its combination; a current lot is
     * required, since it is dereferenced without a check.
     */
    public synchronized List currentLotNumbers() {
        List lotNumbers = new ArrayList();

        ManagerLot lot = this.currentLot();
        if (lot.isCombined()) {
            lotNumbers.addAll(lot.getCombination().getLotNumbers());
        } else {
            lotNumbers.add(lot.getNumber());
        }

        return lotNumbers;
    }

    /**
     * Builds the model from a database auction record. Absentee bids are executed by this
     * application when either the auction record asks for it or the floor-absentee-bids option is
     * on. The adapter then registers as observer so model changes are forwarded by update.
     */
    public void initializeAuction(FMAuctionDAO auction) {
        managerAuction = new ManagerAuction(
            auction.getAuctionId(),
            auction.getInventoryDataAuctionId(),
            auction.getAuctionName(),
            auction.getAuctionCurrency(),
            auction.getTimeZone(),
            auction.getAutoCutoff(),
            auction.getAuctionManagerUseControlNumbers(),
            auction.getCheck_DownloadAsPending(),
            auction.getCheck_AbsBids_AllBidsToMax(),
            auction.getExecuteAbsBidsInAM() || Options.getInstance().isFloorAbsenteeBidsFileMaker()
        );
        getManagerAuction().addObserver(this);
    }

    /**
     * Builds the model from a pushed auction object: there is no inventory auction id, the
     * download-as-pending and execute-absentee flags are false, and increments, auto start and
     * free flow come from Options instead of the auction. Also stores the expected lot count for
     * the download that follows.
     */
    public synchronized void initializeAuction(AuctionObject auction) {
        managerAuction = new ManagerAuction(
            auction.getAuctionId(),
            null,
            auction.getTitle(),
            auction.getCurrency().getCurrencyCode(),
            auction.getTimeZone(),
            auction.isAutoCutOffOverCreditBidders(),
            Options.getInstance().useControlNumberAsLotNumber(),
            false,
            auction.isAllBidsAtMax(),
            false
        );
        setBidIncrements(Options.getInstance().getBidIncrements());
        setAlternatingBidIncrements(Options.getInstance().getAltBidIncrements());
        setAutoStartBidding(Options.getInstance().autoStartBidding());
        setEnableFreeSpin(!Options.getInstance().disableFreeFlow());
        getManagerAuction().addObserver(this);
        Debug.trace("Auction downloaded, expecting " + auction.getSize() + " lots");
        mAuctionSize = auction.getSize();
    }

    /**
     * Creates a ManagerLot from a database lot, with no image URL and with combined lot numbers
     * given as a list instead of a combined id, then adds it unsorted to the model.
     * scheduleImagesLoad is false during initialize and true from lotReloaded; callers sort
     * afterwards.
     */
    public ManagerLot initializeLot(FMLotDAO lot,boolean combinedChoiceAsPrivilege,boolean scheduleImagesLoad) {
        ManagerLot managerLot = new ManagerLot(
            this.getManagerAuction(),
            lot.getSerialNumber(),
            lot.getLotNumber(),
            lot.getControlNumber(),
            null,
            null,
            lot.getTitle(),
            lot.getQuantityAvail(),
            lot.getStartBid(),
            lot.getListValueHigh(),
            lot.getListValueLow(),
            lot.getCattleHeiferPriceBack(),
            lot.getBidIncrement(),
            lot.getTranslatedAuctionType(),
            null,
            lot.getCombinedLotsNumbers(),
            lot.getFixedPrice(),
            lot.getReservePrice(),
            lot.getSurcharge(),
            lot.getDownBidding(),
            lot.getPercentageBid(),
            lot.getLowestBidAllowed(),
            lot.getAlternateBidding(),
            lot.getSellerNumber(),
            Options.getInstance().isCowboyCattleAuction(),
            Options.getInstance().isRequestAbsenteeBidOnStart()
        );
        // The override is applied after construction, so the ManagerLot constructor still sees the
        // lot's original type.
        if (managerLot.isCombinedAsChoice() && combinedChoiceAsPrivilege) {
            managerLot.setType("Combined as Privilege");
        }
        this.getManagerAuction().addManagerLot(managerLot);

        if (scheduleImagesLoad) {
            if (lot.getImage() != null) {
                this.mImageLoader.loadImage(
                    managerLot,
                    lot.getImage().getImageFile(),
                    lot.getImage().getThumbnailImageFile(),
                    Options.getInstance().getThumbnailImageSize(),
                    Options.getInstance().getJPEGQuality(),
                    Options.getInstance().isAutoRotate()
                );
            }
        }

        return managerLot;
    }

    /**
     * Hands each database lot's image to the loader, matching ManagerLots by serial number. With
     * FTP enabled on the auction the image record is passed as it is; otherwise local image and
     * thumbnail files are used with the thumbnail size, JPEG quality and auto-rotate options.
     */
    public void imagesLoaded(List lots) {
        Iterator i = lots.iterator();
        while (i.hasNext()) {
            FMLotDAO lot = (FMLotDAO)i.next();
            ManagerLot managerLot = this.getManagerAuction().getLotBySerialNumber(lot.getSerialNumber());
            if (lot.getImage() != null) {
                if (fmAuction.getUseFTP()) {
                    this.mImageLoader.loadImage(managerLot, lot.getImage());
                } else {
                    this.mImageLoader.loadImage(
                        managerLot,
                        lot.getImage().getImageFile(),
                        lot.getImage().getThumbnailImageFile(),
                        Options.getInstance().getThumbnailImageSize(),
                        Options.getInstance().getJPEGQuality(),
                        Options.getInstance().isAutoRotate()
                    );
                }
            }
        }
        // Clearing the lot list and closing the database come after the loop, because the loop
        // still reads each lot's image record.
        fmAuction.clearLots();
        DbController.getInstance().closeDb(true);
    }

    /**
     * Creates a ManagerLot from a pushed lot, keyed by lot id and carrying the main image and
     * combined id, applies the privilege override, adds it unsorted and tracks download progress;
     * auctionDownloaded sorts and processes combinations once every lot is in.
     */
    public synchronized ManagerLot initializeLot(Lot lot) {
        ManagerLot managerLot = new ManagerLot(
            this.getManagerAuction(),
            lot.getSerialNumber(),
            lot.getLotId(),
            lot.getControlNumber(),
            lot.getMainImage(),
            null,
            lot.getTitle(),
            lot.getQuantity(),
            lot.getStartingBid(),
            lot.getEstimateHigh(),
            lot.getEstimateLow(),
            lot.getCattleHeiferPriceBack(),
            lot.getStartingBidIncrement(),
            lot.getAuctionType(),
            lot.getCombinedId(),
            null,
            lot.getFixedPrice(),
            lot.getReserve(),
            lot.getSurcharge(),
            lot.isDownBidding(),
            lot.isBiddingInPercentage(),
            lot.getLowestBid(),
            lot.isAlternativeBidding(),
            lot.getSellerNumber(),
            Options.getInstance().isCowboyCattleAuction(),
            Options.getInstance().isRequestAbsenteeBidOnStart()
        );
        if (managerLot.isCombinedAsChoice() && combinedChoiceAsPrivilege) {
            managerLot.setType("Combined as Privilege");
        }
        this.getManagerAuction().addManagerLot(managerLot);
        this.mReceivedLots++;
        // The progress trace fires on multiples of 100, for example after the 100th and the 200th
        // lot.
        if (this.mReceivedLots % 100 == 0) {
            Debug.trace("Inventory download in progress - " + this.mReceivedLots + " lots");
        }
        // Recorded after the lot is added, so getLastLotReceived reports the newest lot that is
        // already in the model.
        this.mLastLotReceived = lot.getLotIdOrder().doubleValue();

        // Blank or whitespace-only image names are skipped. The URL joins the configured images
        // base and the name with exactly one slash when the name lacks one: base B with a.jpg
        // gives B/a.jpg, and /a.jpg also gives B/a.jpg.
        if (lot.getMainImage() != null && !"".equals (lot.getMainImage ().trim ())) {
            String imageUrl = Options.getInstance().getImagesUrl(this.auctionId) + (lot.getMainImage().startsWith("/") ? "" : "/") + lot.getMainImage();
            this.mImageLoader.loadImage(managerLot,imageUrl);
        }
        return managerLot;
    }

    /**
     * Applies a lot freshly read from the database. The old id is used for the lookup when given,
     * so a lot whose number changed is still found under its previous number. A null fmLot only
     * reports an error; an unknown lot is created with images scheduled, and a known lot is
     * updated in place.
     */
    public void lotReloaded(String oldLotId,String lotId,FMLotDAO fmLot) {
        String lotIdLookup = oldLotId != null ? oldLotId : lotId;
        
        ManagerLot oldLot = getManagerAuction().getLot(lotIdLookup);

        if (fmLot == null) {
            Debug.error("ERROR! Lot " + lotId + " could not be loaded!");
            error("Error updating a lot","Lot " + lotId + " could not be found!");
            return;
        }
        
        if (oldLot == null) {
            // A new lot is sorted into place, and when it is combined its combination is rebuilt
            // over its own lot numbers with no type override.
            ManagerLot newLot = initializeLot(fmLot,combinedChoiceAsPrivilege,true);
            getManagerAuction().sortLots();
            if (newLot.isCombined()) {
                getManagerAuction().combineLots(newLot.getCombination().getLotNumbers(),null);
            }
        } else {
            // Image URL and combined id are passed as null; the image is reloaded from the
            // database record further down.
            oldLot.updateInfo(
                fmLot.getSerialNumber(),
                fmLot.getLotNumber(),
                fmLot.getControlNumber(),
                null,
                null,
                fmLot.getTitle(),
                fmLot.getQuantityAvail(),        // quantity available, not the original quantity
                fmLot.getStartBid(),
                fmLot.getBidIncrement(),
                fmLot.getListValueHigh(),
                fmLot.getListValueLow(),
                fmLot.getCattleHeiferPriceBack(),
                fmLot.getFixedPrice(),
                fmLot.getReservePrice(), 
                fmLot.getSurcharge(),
                fmLot.getDownBidding(),
                fmLot.getPercentageBid(),
                fmLot.getLowestBidAllowed(),
                fmLot.getAlternateBidding(),
                fmLot.getSellerNumber(),
                null //combinedId
            );

            if (oldLot.isCombinedAsChoice() && combinedChoiceAsPrivilege) {
                oldLot.setType("Combined as Privilege");
            }

            // The updated lot is added again without a preceding delete and without a following
            // sort, unlike the pushed path in updateLot.
            this.getManagerAuction().addManagerLot(oldLot);
            if (fmLot.getImage() != null) {
                this.mImageLoader.loadImage(
                    oldLot,
                    fmLot.getImage().getImageFile(),
                    fmLot.getImage().getThumbnailImageFile(),
                    Options.getInstance().getThumbnailImageSize(),
                    Options.getInstance().getJPEGQuality(),
                    Options.getInstance().isAutoRotate()
                );
            }
        }
    }
    
    /**
     * Entry point for a lot change. In database mode the lot is reloaded through DbController and
     * the updatedLot and deleted arguments are not consulted. Otherwise a deletion removes the lot
     * and moves on if it was current, and an update follows the same lookup, create-or-update
     * rules as lotReloaded.
     */
    public synchronized void updateLot(String oldLotId,String lotId,Lot updatedLot,boolean deleted) {
        if (!Options.getInstance().isNakedInventory()) {
            DbController.getInstance().reloadLot(fmAuction,oldLotId,lotId);
        } else {
            // A deleted lot that was current and bidding is reset first, then the list is
            // re-sorted; if it was current, the operator-style advance moves on without skipping
            // sold lots and without auto start.
            if (deleted) {
                ManagerLot lot = getManagerAuction().deleteManagerLot(oldLotId);
                if (getManagerAuction().isCurrent(lot) && lot.isBidding()) {
                    lot.resetStatus();
                }
                getManagerAuction().sortLots();
                if (getManagerAuction().isCurrent(lot)) {
                    this.advanceToNextLot();
                }
            } else {
                String lotIdLookup = oldLotId != null ? oldLotId : lotId;
                
                ManagerLot oldLot = getManagerAuction().getLot(lotIdLookup);

                if (updatedLot == null) {
                    Debug.error("ERROR! Lot " + lotId + " could not be loaded!");
                    error("Error updating a lot","Lot " + lotId + " could not be found!");
                    return;
                }
                
                if (oldLot == null) {
                    ManagerLot newLot = initializeLot(updatedLot);
                    getManagerAuction().sortLots();
                    if (newLot.isCombined()) {
                        // A newly pushed combined lot triggers a full combination pass over the
                        // model, whereas the database path combines only the new lot's own
                        // numbers.
                        getManagerAuction().processCombinedLots();
                    }
                } else {
                    // A lot that is current and being bid on keeps its running increment, so an
                    // edit during bidding does not change the step. Example: the update says 10
                    // while the operator is bidding in steps of 25, so 25 is kept; a lot not under
                    // bidding takes 10.
                    double bidIncrement = updatedLot.getStartingBidIncrement();
                    if (getManagerAuction().isCurrent(oldLot) && oldLot.isBidding()) {
                        bidIncrement = oldLot.getBidIncrement();
                    }

                    oldLot.updateInfo(
                        updatedLot.getSerialNumber(),
                        updatedLot.getLotId(),
                        updatedLot.getControlNumber(),
                        updatedLot.getMainImage(),
                        null,
                        updatedLot.getTitle(),
                        updatedLot.getQuantity(),
                        updatedLot.getStartingBid(),
                        bidIncrement,
                        updatedLot.getEstimateHigh(),
                        updatedLot.getEstimateLow(),
                        updatedLot.getCattleHeiferPriceBack(),
                        updatedLot.getFixedPrice(),
                        updatedLot.getReserve(),
                        updatedLot.getSurcharge(),
                        updatedLot.isDownBidding(),
                        updatedLot.isBiddingInPercentage(),
                        updatedLot.getLowestBid(),
                        updatedLot.isAlternativeBidding(),
                        updatedLot.getSellerNumber(),
                        updatedLot.getCombinedId()
                    );

                    // A non-zero combined id on a lot that still reports itself as not combined
                    // after updateInfo gets the update's auction type applied.
                    if (updatedLot.getCombinedId() != null && !"0".equals(updatedLot.getCombinedId()) && !oldLot.isCombined()) {
                        oldLot.setType(updatedLot.getAuctionType());
                    }

                    if (oldLot.isCombinedAsChoice() && combinedChoiceAsPrivilege) {
                        oldLot.setType("Combined as Privilege");
                    }

                    // The lot is removed under the old id and added again, then sorted, so a
                    // changed lot number takes its new place in the order; combinations are
                    // reprocessed when the lot is combined.
                    getManagerAuction().deleteManagerLot(oldLotId);
                    getManagerAuction().addManagerLot(oldLot);
                    getManagerAuction().sortLots();
                    if (oldLot.isCombined()) {
                        getManagerAuction().processCombinedLots();
                    }
                }
            }
        }
    }
    
    /**
     * Ends a pushed inventory download: sorts and processes combinations once, then, on the event
     * thread, builds the main window, shows the control-number warning and moves to the first lot
     * with auto start suppressed.
     */
    public synchronized void auctionDownloaded() {
        this.mAuctionDownloaded = true;
        Debug.trace("Inventory download complete - " + this.mReceivedLots + " lots");
        Debug.trace("Sorting lots");
        this.getManagerAuction().sortLots();
        Debug.trace("Processing combined lots");
        this.managerAuction.processCombinedLots();
        // Swing components are created on the event dispatch thread, so frame creation and the
        // first advance are queued there instead of running under this method's lock.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Debug.trace("Adapter.initialize(): Initializing main window");
                AuctionManagerAdapter.this.frame = new AuctionManagerFrame(
                    AuctionManagerAdapter.this.mVersion,
                    Options.getInstance().isDisplayBidderNumbers() || Options.getInstance().isCowboyCattleAuction()
                );
                AuctionManagerAdapter.this.frame.setAuction(AuctionManagerAdapter.this.getManagerAuction());
                if (AuctionManagerAdapter.this.managerAuction.useControlNumberAsLotNumber()) {
                    JOptionPane.showMessageDialog(
                        AuctionManagerAdapter.this.frame,
                        "<html><font color=\"red\"><b>YOU ARE USING CONTROL NUMBERS AS YOUR LOT NUMBERS!<br/><br/>"+
                        "Lot ranges may not work correctly if you are using non-numberic control numbers!</b></font></html>",
                        "IMPORTANT!",
                        JOptionPane.WARNING_MESSAGE
                    );
                }
                AuctionManagerAdapter.this.advanceToNextLot();
            }
        });
    }

    public void setEnableFreeSpin(boolean yes) {
        this.freeFlowModeOn = yes;
    }

    public boolean isFreeFlowModeOn() {
        return freeFlowModeOn;
    }

    public void setAutoStartBidding(boolean autoStart) {
        this.autoStartBidding = autoStart;
    }

    public void setWinningBidders(List winningBidders) {
        this.winningBidders = winningBidders;
    }

    /**
     * Shuts down in order: stops image loading, detaches the adapter from the model before
     * destroying it, closes the controller, destroys the database side unless fully naked, and
     * interrupts the launcher thread. managerAuction, frame and controller are null afterwards, so
     * no other method that uses them may be called after close.
     */
    public void close() {
        mImageLoader.interrupt();
    
        managerAuction.deleteObserver(this);
        managerAuction.destroy();

        frame = null;
        managerAuction = null;

        controller.close();
        controller = null;

        if (!Options.getInstance().isFullyNaked()) {
            DbController.getInstance().destroy();
        }

        mLauncherThread.interrupt();

        AuctionLog.getInstance(auctionId).log("Auction Manager closed");
    }

    /**
     * Can be called from any thread: the frame is read under the lock and the dialog is shown
     * later on the event thread, parented to the frame as it was at call time.
     */
    public synchronized void error(final String message, final String detailed) {
        final JFrame frame = this.frame;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ErrorDialog.display(frame, message, detailed);
            }
        });
    }

    /**
     * Same as the detailed-text variant, except that the dialog receives the exception itself.
     */
    public synchronized void error(final String message, final Exception e) {
        final JFrame frame = this.frame;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ErrorDialog.display(frame, message, e);
            }
        });
    }

    /**
     * Extracts each database increment's bid value and sorts the values ascending before handing
     * them to the model. Example: records holding 50, 10 and 25 give [10, 25, 50]; an empty list
     * gives an empty array.
     */
    public synchronized void setBidIncrements(List bidIncrements) {
        double[] increments = new double[bidIncrements.size()];
        int index = 0;
        Iterator i = bidIncrements.iterator();
        while (i.hasNext()) {
            FMBidIncrementDAO increment = (FMBidIncrementDAO)i.next();
            increments[index] = increment.getBid();
            index++;
        }
        Arrays.sort(increments);
        this.getManagerAuction().setBidIncrements(increments);
    }

    /**
     * Sorts the caller's array in place, since Arrays.sort does not copy, and then passes that
     * same array to the model.
     */
    public synchronized void setBidIncrements(double[] increments) {
        Arrays.sort(increments);
        this.getManagerAuction().setBidIncrements(increments);
    }

    /**
     * Each database record supplies one pair of increments plus a use flag, handed to the model in
     * list order.
     */
    public synchronized void setAlternatingBidIncrements(List bidIncrementsAlt) {
        Iterator i = bidIncrementsAlt.iterator();
        while (i.hasNext()) {
            FMBidIncrementAltDAO incrementAlt = (FMBidIncrementAltDAO)i.next();
            this.getManagerAuction().setAlternatingBidIncrement(
                incrementAlt.getBidIncrement1(),
                incrementAlt.getBidIncrement2(),
                incrementAlt.getUseIncrement()
            );
        }
    }

    /**
     * Each row supplies one pair from columns 0 and 1 and is always marked as used, so every row
     * needs at least two entries.
     */
    public synchronized void setAlternatingBidIncrements(double[][] bidIncrementsAlt) {
        for (int i = 0; i < bidIncrementsAlt.length; i++) {
            this.getManagerAuction().setAlternatingBidIncrement(
                bidIncrementsAlt[i][0],
                bidIncrementsAlt[i][1],
                true
            );
        }
    }

    /**
     * Replaces the absentee bids of one lot, gathered from the database (when the auction executes
     * absentee bids here and lotId is known) and from the passed list. Bids are keyed by bidder
     * id, so a later bid from the same bidder overwrites an earlier one and list bids override
     * database bids. All bids must belong to one lot; with a null lotId the first resolvable bid
     * picks it. Bids of listed winning bidders and of bidders who sell the lot are dropped.
     */
    public synchronized void setLeftBids(String lotId,List bids) {
        Debug.enter("setLeftBids");
        ManagerLot lot = null;
        if (lotId != null) {
            lot = this.getManagerAuction().getLot(lotId);
        }
        Map<String,ManagerLot.Bid> leftBids = new HashMap<String,ManagerLot.Bid>();
        // Caches each successfully loaded database bidder for the rest of this call, so repeated
        // bids by one user id trigger a single load.
        Map<String,FMBidderDAO> bidders = new HashMap<String,FMBidderDAO>();
        if (this.managerAuction.isExecuteAbsBidsInAM() && lot != null) {
            try {
                List fmBids = DbController.getInstance().loadLeftBids(fmAuction,lot.getNumber());
                Iterator i = fmBids.iterator();
                while (i.hasNext()) {
                    FMLeftBidDAO leftBid = (FMLeftBidDAO)i.next();
                    ManagerBidder bidder = null;
                    // Bids without a user id, and bids whose user cannot be loaded, are booked to
                    // a floor bidder carrying the bid's bidder number.
                    if (leftBid.getUserId() == null) {
                        bidder = ManagerBidder.floor(leftBid.getBidderNumber ());
                    } else {
                        FMBidderDAO fmBidder = bidders.get(leftBid.getUserId());
                        if (fmBidder == null) {
                            fmBidder = DbController.getInstance().loadBidder(fmAuction,leftBid.getUserId());
                            if (fmBidder != null) {
                                bidders.put(leftBid.getUserId(),fmBidder);
                            }
                        }
                        if (fmBidder != null) {
                            // The id goes through getUniqueBidderId, which returns the user id
                            // unchanged; the username, bidder number, place and seller numbers
                            // come from the database bidder record.
                            bidder = new ManagerBidder(getUniqueBidderId(this.controller,leftBid.getUserId()));
                            bidder.setUsername(fmBidder.getInternetBidderId());
                            bidder.setBidderNumber(fmBidder.getBidderNumber());
                            bidder.setCity(fmBidder.getCity());
                            bidder.setState(fmBidder.getState());
                            bidder.setCountry(fmBidder.getCountry());
                            bidder.setSellerNumber(fmBidder.getSellerNumber());
                        } else {
                            bidder = ManagerBidder.floor(leftBid.getBidderNumber ());
                        }
                    }
                    if (bidder != null) {
                        Debug.info(bidder.getDisplay() + " - " + leftBid.getBidAmount() + " - " + leftBid.getBidPlacedDatetime(this.managerAuction.getTimeZone()));
                        if (this.winningBidders == null || !this.winningBidders.contains(bidder.getUniqueId())) {
                            if (lot == null) {
                                lot = this.managerAuction.getLot(leftBid.getLotNumber ());
                            } else if (!lot.getNumber ().equals(leftBid.getLotNumber ())) {
                                // A bid for a different lot than the batch's throws; the catch
                                // below turns that into an error dialog and leaves the lot's bids
                                // as they were.
                                throw new IllegalArgumentException("mixed absentee bids detected - must arrive in a batch for one lot");
                            }
                            // The lot's seller number is searched in the bidder's comma-separated
                            // seller list, so a bidder who sells this lot cannot bid on it.
                            if (stringListContains(bidder.getSellerNumber(),lot.getSellerNumber(),",")) {
                                AuctionLog.getInstance(this.auctionId).log("Skipping absentee bid " + leftBid.getBidAmount() + ", quantity " + leftBid.getQuantity() + ", bidder " + bidder.getUniqueId() + " for lot " + leftBid.getLotNumber() + " - bidder is a seller for this lot");
                            } else {
                                // Database bids use the amount as both bid and maximum, are never
                                // marked rejected, take the lot's own type and carry -1.0 as
                                // credit available.
                                leftBids.put(
                                    bidder.getUniqueId(),
                                    ManagerLot.createBid(
                                        bidder,
                                        bidder.getSellerNumber(),
                                        leftBid.getBidAmount(),
                                        leftBid.getBidAmount(),
                                        leftBid.getQuantity(),
                                        lot.getType(),
                                        leftBid.getBidPlacedDatetime(this.managerAuction.getTimeZone()),
                                        leftBid.getLotNumber(),
                                        false,
                                        -1.0
                                    )
                                );
                                AuctionLog.getInstance(this.auctionId).log("New absentee bid " + leftBid.getBidAmount() + ", quantity " + leftBid.getQuantity() + ", bidder " + bidder.getUniqueId() + " for lot " + leftBid.getLotNumber());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while reading database bids, including the mixed-lot check, is shown
                // and the lot keeps the absentee bids it had.
                Debug.error(e);
                error("Cannot load absentee bids for lot " + lot.getNumber(),e);
                return;
            }
        }
        // List bids are processed even when the database branch ran, and an entry for the same
        // bidder replaces the database one in the map.
        Iterator i = bids.iterator();
        while (i.hasNext()) {
            LeftBid leftBid = (LeftBid)i.next();
            Debug.info(leftBid.getBidder() + " - " + leftBid.getAmount() + " - " + leftBid.getBidPlacedDatetime() + " - " + leftBid.isRejected());
            if (this.winningBidders == null || !this.winningBidders.contains(leftBid.getBidder().getUsername())) {
                if (lot == null) {
                    lot = this.managerAuction.getLot(leftBid.getLotId());
                } else if (!lot.getNumber().equals(leftBid.getLotId())) {
                    // Unlike the database branch, a lot mismatch here is not caught and propagates
                    // to the caller.
                    throw new IllegalArgumentException("mixed absentee bids detected - must arrive in a batch for one lot");
                }
                // A bid for an unknown lot is skipped and leaves lot unset, so a later bid can
                // still choose the batch's lot.
                if (lot == null) {
                    continue;
                }
                ManagerBidder bidder = new ManagerBidder(getUniqueBidderId(this.controller,leftBid.getBidder().getUsername()));
                bidder.update(leftBid.getBidder());
                String sellerNumber = bidder.getSellerNumber();
                // Here the check is an exact match of single values: the bid is kept unless both
                // seller numbers are non-empty and equal. Example: lot seller 40 with bidder
                // seller 40 is skipped, with bidder seller 12 it is kept.
                if (
                    lot.getSellerNumber() == null || "".equals(lot.getSellerNumber()) ||
                    sellerNumber == null || "".equals(sellerNumber) ||
                    !lot.getSellerNumber().equals(sellerNumber)
                ) {
                    leftBids.put(bidder.getUniqueId(),ManagerLot.createBid(bidder,sellerNumber,leftBid.getAmount(),leftBid.getAmount(),leftBid.getQuantity(),leftBid.getAuctionType(),leftBid.getBidPlacedDatetime(),leftBid.getLotId(),leftBid.isRejected(),leftBid.getCreditAvailable()));
                    AuctionLog.getInstance(this.auctionId).log("New absentee bid " + leftBid.getAmount() + ", quantity " + leftBid.getQuantity() + ", bidder " + leftBid.getBidder().getUsername() + " for lot " + leftBid.getLotId());
                } else {
                    AuctionLog.getInstance(this.auctionId).log("Skipping absentee bid " + leftBid.getAmount() + ", quantity " + leftBid.getQuantity() + ", bidder " + leftBid.getBidder().getUsername() + " for lot " + leftBid.getLotId() + " - bidder is a seller for this lot");
                }
            }
        }
        
        // Nothing is stored when no lot was resolved, for example a null lotId with an empty list.
        // Otherwise the collected bids replace the lot's previous absentee bids, in the map's
        // unspecified order.
        if (lot != null) {
            lot.setLeftBids(new ArrayList<ManagerLot.Bid>(leftBids.values()));
            ManagerLot currentLot = this.currentLot();
            // When the lot is a member of the current combination, the combination's own view of
            // absentee bids is refreshed as well.
            if (currentLot != null && currentLot.isCombined() && currentLot.getCombination().contains(lot)) {
                currentLot.updateLeftBids();
            }

            final ManagerLot finalLot = lot;
            // On the event thread, a lot whose absentee bids were cleared before asks whether to
            // clear the new ones; the first option, Clear Again, is the default and clears them
            // through the model.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (finalLot.isLeftBidsOnceCleared()) {
                        String yesButton = "<html><body><b>Clear Again</b></body></html>";
                        String noButton = "<html><body><b>Leave the Bids this time</b></body></html>";
                        int yes = JOptionPane.showOptionDialog(
                                AuctionManagerAdapter.this.frame,
                                "<html><body><font color='red'><b>You had previously cleared Absentee Bids for this lot. What should we do this time?</b></font></body><html>",
                                "Clear Abs Bid",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                new Object[]{yesButton,noButton},
                                yesButton
                        );
                        if (yes == 0) {
                            AuctionManagerAdapter.this.managerAuction.clearLeftBids(finalLot);
                        }
                    }
                }
            });
        }
        Debug.exit("setLeftBids");
    }
    
    /**
     * Adds one incoming absentee bid to its lot, with the same seller-list check as the database
     * branch of setLeftBids; bids for lots the model does not know are ignored.
     */
    public synchronized void newLeftBid(LeftBid leftBid) {
        ManagerBidder bidder = new ManagerBidder(getUniqueBidderId(this.controller,leftBid.getBidder().getUsername()));
        bidder.update(leftBid.getBidder());
        ManagerLot lot = this.managerAuction.getLot(leftBid.getLotId());
        if (lot == null) {
            return;
        }
        if (stringListContains(bidder.getSellerNumber(),lot.getSellerNumber(),",")) {
            AuctionLog.getInstance(this.auctionId).log("Skipping absentee bid " + leftBid.getAmount() + ", quantity " + leftBid.getQuantity() + ", bidder " + leftBid.getBidder().getUsername() + " for lot " + leftBid.getLotId() + " - bidder is a seller for this lot");
        } else {
            lot.addLeftBid(
                ManagerLot.createBid(
                    bidder,
                    bidder.getSellerNumber(),
                    leftBid.getAmount(),
                    leftBid.getAmount(),
                    leftBid.getQuantity(),
                    leftBid.getAuctionType(),
                    leftBid.getBidPlacedDatetime(),
                    leftBid.getLotId(),
                    leftBid.isRejected(),
                    leftBid.getCreditAvailable()
                ),
                true
            );
            AuctionLog.getInstance(this.auctionId).log("New absentee bid " + leftBid.getAmount() + ", quantity " + leftBid.getQuantity() + ", bidder " + leftBid.getBidder().getUsername() + " for lot " + leftBid.getLotId());
        }
    }
    
    /**
     * Splits list on any character of separator, trims each token and compares it exactly with
     * value. A null list, a null value or a blank value give false. Example: list 3, 7,12 with
     * value 7 gives true; list 17 with value 7 gives false; empty tokens between separators are
     * skipped by StringTokenizer.
     */
    private static boolean stringListContains(String list,String value,String separator) {
        if (list == null || value == null || "".equals(value.trim())) {
            return false;
        }
        StringTokenizer st = new StringTokenizer(list,separator);
        while (st.hasMoreTokens()) {
            String t = st.nextToken().trim();
            if (t != null && value.equals(t)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Builds a bid with the cancelled bid's fields and no seller number and asks the lot to delete
     * it; which stored bid matches is decided by ManagerLot.deleteLeftBid. Cancels for unknown
     * lots are ignored.
     */
    public synchronized void cancelLeftBid(LeftBid leftBid) {
        ManagerBidder bidder = new ManagerBidder(getUniqueBidderId(this.controller,leftBid.getBidder().getUsername()));
        bidder.update(leftBid.getBidder());
        ManagerLot lot = this.managerAuction.getLot(leftBid.getLotId());
        if (lot == null) {
            return;
        }
        lot.deleteLeftBid(ManagerLot.createBid(bidder,null,leftBid.getAmount(),leftBid.getAmount(),leftBid.getQuantity(),leftBid.getAuctionType(),leftBid.getBidPlacedDatetime(),leftBid.getLotId(),leftBid.isRejected(),leftBid.getCreditAvailable()));
        AuctionLog.getInstance(this.auctionId).log("Cancel absentee bid " + leftBid.getAmount() + ", quantity " + leftBid.getQuantity() + ", bidder " + leftBid.getBidder().getUsername() + " for lot " + leftBid.getLotId());
    }

    /**
     * Registers each bidder in the batch: the stored ManagerBidder is reused or a new one made,
     * updated from the event and added as connected for its web session. A bidder the model has
     * disabled is disabled again through the controller, so reconnecting does not re-enable it.
     */
    public synchronized void setLiveBidders(List bidders) {
        Iterator i = bidders.iterator();
        while (i.hasNext()) {
            LiveBidder b = (LiveBidder)i.next();
            Debug.trace("-- bidder <" + b.getUsername() + "> received with " + b.getCreditAvailable() + " credit available out of " + b.getCreditLimit());
            // Keyed through getUniqueBidderId, so a reconnect under the same username reuses the
            // stored bidder together with its enabled state.
            ManagerBidder bidder = this.getManagerAuction().getManagerBidder(getUniqueBidderId(this.controller,b.getUsername()));
            if (bidder == null) {
                bidder = new ManagerBidder(getUniqueBidderId(this.controller,b.getUsername()));
            }
            bidder.update(b);
            getManagerAuction().addConnectedBidder(bidder,b.getWebSessionId());
            if (!getManagerAuction().isBidderEnabled(bidder)) {
                this.controller.changeBidderStatus(b.getUsername(),false);
            }
            AuctionLog.getInstance(this.auctionId).log("Bidder <" + b.getUsername() + "> connected, credit limit = " + bidder.getCreditAvailable());
            // The array form writes a tagged event with the auction id, username and bidder
            // number, using empty text when the number is null.
            AuctionLog.getInstance(this.auctionId).log(new String[] {"!BIDDER_CONNECTED!",managerAuction.getAuctionId(),b.getUsername(),b.getBidderNumber() != null ? b.getBidderNumber() : ""});
        }
    }

    public void setBidderCreditLimit(ManagerBidder bidder) {}
    
    /**
     * Single-bidder form of setLiveBidders with the same reuse, re-disable and logging rules.
     */
    public synchronized void addLiveBidder(LiveBidder b) {
        Debug.trace("-- bidder <" + b.getUsername() + "> received with " + b.getCreditAvailable() + " credit available out of " + b.getCreditLimit());
        ManagerBidder bidder = this.getManagerAuction().getManagerBidder(getUniqueBidderId(this.controller,b.getUsername()));
        if (bidder == null) {
            bidder = new ManagerBidder(getUniqueBidderId(this.controller,b.getUsername()));
        }
        bidder.update(b);
        getManagerAuction().addConnectedBidder(bidder,b.getWebSessionId());
        if (!getManagerAuction().isBidderEnabled(bidder)) {
            this.controller.changeBidderStatus(bidder.getUsername(),false);
        }
        AuctionLog.getInstance(this.auctionId).log("Bidder <" + b.getUsername() + "> connected, credit limit = " + bidder.getCreditAvailable());
        AuctionLog.getInstance(this.auctionId).log(new String[] {"!BIDDER_CONNECTED!",managerAuction.getAuctionId(),bidder.getUsername(),bidder.getBidderNumber() != null ? bidder.getBidderNumber() : ""});
    }

    /**
     * An unknown bidder is built from the event data, so the model removal and the log entries
     * still have a username and bidder number.
     */
    public synchronized void removeLiveBidder(LiveBidder b) {
        ManagerBidder bidder = this.getManagerAuction().getManagerBidder(getUniqueBidderId(this.controller,b.getUsername()));
        if (bidder == null) {
            bidder = new ManagerBidder(getUniqueBidderId(this.controller,b.getUsername()));
            bidder.update(b);
        }
        this.getManagerAuction().removeConnectedBidder(bidder,b.getWebSessionId());
        AuctionLog.getInstance(this.auctionId).log("Bidder <" + bidder + "> disconnected");
        AuctionLog.getInstance(this.auctionId).log(new String[] {"!BIDDER_DISCONNECTED!",managerAuction.getAuctionId(),bidder.getUsername(),bidder.getBidderNumber() != null ? bidder.getBidderNumber() : ""});
    }

    /**
     * Updates only bidders the model already knows; events for unknown usernames are dropped.
     */
    public synchronized void updateLiveBidder(LiveBidder b) {
        ManagerBidder bidder = this.getManagerAuction().getManagerBidder(getUniqueBidderId(this.controller,b.getUsername()));
        if (bidder != null) {
            bidder.update(b);
            this.getManagerAuction().updateBidder(bidder);
        }
    }

    /**
     * Accepts an internet bid only when it names the current lot, so a bid that arrives after the
     * auctioneer moved on is logged as too late and discarded. A rejected bid is only logged;
     * otherwise it is added as a live bid with the bidder's credit and logged in readable and
     * tagged form.
     */
    public synchronized void newInternetBid(String lotNumber,ManagerBidder bidder,double bid,double backPrice,boolean bidRejected,boolean serverRejectsBids,double creditAvailable) {
        if (this.currentLot().getNumber().equals(lotNumber)) {
            // The pay amount the lot computes from the bid appears only in the cut-off log line.
            double bidAmount = this.currentLot().getPayAmount(bid);
            if (bidRejected) {
                AuctionLog.getInstance(this.auctionId).log("Bidder " + bidder + " has been cut off with the bid of " + bidAmount + " because his/her credit limit of " + bidder.getCreditAvailable() + " will be exceeded");
            } else {
                this.currentLot().addLiveBid(bidder,bid,false, creditAvailable);
                AuctionLog.getInstance(this.auctionId).log("New live bid " + bid + ", bidder " + bidder + " for lot " + this.currentLot().getDisplayLotNumber());
                AuctionLog.getInstance(this.auctionId).log(new String[] {"!NEW_INTERNET_BID!",managerAuction.getAuctionId(),this.currentLot().getNumber(),this.currentLot().getControlNumber() != null ? this.currentLot().getControlNumber() : "",this.currentLot().getType(),bidder != null ? bidder.getUsername() : "",bidder != null && bidder.getBidderNumber() != null ? bidder.getBidderNumber() : "",String.valueOf(bid)});
            }
        } else {
            AuctionLog.getInstance(this.auctionId).log("Discarding bid " + bid + ", bidder " + bidder + " for lot " + lotNumber + " because it is too late - the current lot has changed");
        }
    }

    /**
     * Moves back one lot: a lot under bidding is reset to Live first, and when there is no
     * previous lot nothing else happens. updateAsCurrent gets true when the starting bid does not
     * need confirming. Auto start is not applied on this path.
     */
    public void returnToPreviousLot() {
        Debug.trace("Adapter.returnToPreviousLot()");
        if (this.currentLot() != null && this.currentLot().isBidding()) {
            this.changeLotStatus("Live");
        }
        boolean hasPrev = this.getManagerAuction().previousLot();
        if (hasPrev) {
            this.controller.currentLotSet();
            this.currentLot().updateAsCurrent(!Options.getInstance().getConfirmStartingBid());
        }
    }
    
    /**
     * Operator advance: resets a bidding lot to Live and sets first, so auto start does not fire
     * on the lot reached.
     */
    public void advanceToNextLot() {
        if (this.currentLot() != null && this.currentLot().isBidding()) {
            this.changeLotStatus("Live");
        }
        this.first = true;
        this.advanceToNextLot(false);
    }

    /**
     * Steps forward, and with skipSoldLots keeps stepping while the reached lot's status is Sold.
     * Example: from lot 1 with lots 2 and 3 sold, lot 4 becomes current. Reaching the end shows an
     * error, with the current lot wherever nextLot left it.
     */
    public void advanceToNextLot(boolean skipSoldLots) {
        Debug.trace("Adapter.advanceToNextLot()");
        boolean lastLotReached;
        do {
            lastLotReached = !this.getManagerAuction().nextLot();
        } while (!lastLotReached && skipSoldLots && "Sold".equals(this.currentLot().getStatus()));
        if (!lastLotReached) {
            this.controller.currentLotSet();
            this.currentLot().updateAsCurrent(!Options.getInstance().getConfirmStartingBid());
            // Sale paths call this form without setting first, so with auto start on and first
            // already false the next lot starts bidding immediately.
            if (this.autoStartBidding) {
                if (this.first) {
                    this.first = false;
                } else {
                   this.startBidding();
                }
            }
        } else {
            error("Cannot advance to next lot","Last lot reached");
        }
    }

    /**
     * Adds an ad-hoc lot whose number and control number are both lotNumber, with quantity 1, type
     * One Lot and zero prices; an existing number is rejected with an error. The list is sorted
     * and the new lot made current.
     */
    public void addLot(String lotNumber) {
        if (this.getManagerAuction().getLot(lotNumber) != null) {
            error("Add Lot","Cannot add lot, " + lotNumber + " already exists");
            return;
        }
        ManagerLot managerLot = new ManagerLot(
            this.getManagerAuction(),
            0.0,
            lotNumber,
            lotNumber,
            null,
            null,
            null,
            1,
            0.0,
            0.0,
            0.0,
            0.0,
            0.0,
            "One Lot",
            null,
            new ArrayList(),
            0.0,
            0.0,
            0.0,
            false,
            false,
            0.00d,
            false,
            null,
            Options.getInstance().isCowboyCattleAuction(),
            Options.getInstance().isRequestAbsenteeBidOnStart()
        );
        this.getManagerAuction().addManagerLot(managerLot);
        this.getManagerAuction().sortLots();
        this.goToLot(lotNumber);
    }

    /**
     * Goes to a lot by its internal number and leaves first untouched.
     */
    private void goToLot(String lotNumber) {
        this.goToLot(lotNumber,false,false);
    }

    /**
     * Resets a bidding lot to Live before switching, so that reset happens even when the target
     * turns out not to exist and the error is shown. With useDisplayNumber the displayed number is
     * first mapped to the internal one.
     */
    public void goToLot(String lotNumber,boolean resetFirst,boolean useDisplayNumber) {
        Debug.trace("Adapter.goToLot(): number = " + lotNumber);
        if (this.currentLot() != null && this.currentLot().isBidding()) {
            this.changeLotStatus("Live");
        }
        if (resetFirst) { 
            this.first = true;
        }
        if (useDisplayNumber) {
            lotNumber = this.getManagerAuction().getLotNumberByDisplayLotNumber(lotNumber);
        }
        if (!this.getManagerAuction().setCurrentLot(lotNumber)) {
            error("Cannot advance to the specified lot","Lot does not exists");
            return;
        }
        this.controller.currentLotSet();
        this.currentLot().updateAsCurrent(!Options.getInstance().getConfirmStartingBid());
    }

    /**
     * A lot in the about-to-sell state goes back to Bidding before its bid changes, so a new bid
     * reopens it.
     */
    public void ensureBidding() {
        if (this.currentLot().isAboutToSell()) {
            this.changeLotStatus("Bidding");
        }
    }

    public void setCurrentBid(double bid,double maxBid,ManagerBidder bidder) {
        this.ensureBidding();
        ManagerBidder actualBidder = bidder;
        // With the accept-floor option on, bids from usernames configured as floor internet
        // bidders are recorded as the generic FLOOR bidder.
        if (Options.getInstance().isFloorBiddersAcceptFloor() && isFloorInternetBidder(bidder)) {
            actualBidder = ManagerBidder.FLOOR;
        }
        this.currentLot().setCurrentBid(bid, maxBid, actualBidder);
    }

    /**
     * Same floor substitution and reopening as setCurrentBid, also setting the increment.
     */
    public void setCurrentBidAndIncrement(double bid,double maxBid,ManagerBidder bidder,double increment) {
        this.ensureBidding();
        ManagerBidder actualBidder = bidder;
        if (Options.getInstance().isFloorBiddersAcceptFloor() && isFloorInternetBidder(bidder)) {
            actualBidder = ManagerBidder.FLOOR;
        }
        this.currentLot().setCurrentBidAndIncrement(bid,maxBid,actualBidder,increment);
    }

    public void rollbackCurrentBid() {
        this.ensureBidding();
        this.currentLot().rollbackCurrentBid();
    }
    
    /**
     * Unlike setCurrentBid, these change only the asking bid and do not reopen an about-to-sell
     * lot.
     */
    public void setNewBid(double bid) {
        this.currentLot().setNewBid(bid);
    }

    public void setNewBidAndIncrement(double bid,double increment) {
        this.currentLot().setNewBidAndIncrement(bid,increment);
    }

    /**
     * Tells the controller that a remote bidder leads. When the model reports a positive alternate
     * for the current increment, the alternate is sent as the next step. Example: current 10 with
     * alternate 25 sends 25; an alternate of 0 sends 10. A null bidder sends nothing.
     */
    private void currentRemoteHighBidChanged(ManagerBidder bidder,double bid,double backPrice,double max,double bidIncrement) {
        if (bidder != null) {
            double nextBidIncrement = bidIncrement;
            double otherBidIncrement = this.managerAuction.getOtherAlternatingBidIncrement(bidIncrement);
            if (otherBidIncrement > 0) {
                nextBidIncrement = otherBidIncrement;
            }
            this.controller.acceptLiveBid(bidder.getUsername(),bidder.getBidderNumber(),bid,backPrice,max,nextBidIncrement);
        }
    }
    
    /**
     * Marks the current lot Bidding and tells the controller. When absentee bids are requested on
     * start, a wait dialog is shown and, once its setVisible returns, bidding is started again
     * with the request flag off. Clears first.
     */
    public void startBidding() {
        Debug.trace("Adapter.startBidding()");
        AuctionLog.getInstance(this.auctionId).log("Started bidding for lot " + this.currentLot().getDisplayLotNumber());
        this.currentLot().setStatus("Bidding");
        this.controller.startBidding(this.currentLot().isCowboyCattleAuction(),this.currentLot().isRequestAbsenteeBidOnStart());
        if (this.currentLot().isRequestAbsenteeBidOnStart()) {
            AbsenteeWaitDialog dlg = new AbsenteeWaitDialog(
                this.frame,
                Options.getInstance().getRequestAbsenteeBidOnStartTimeout(),
                Options.getInstance().getRequestAbsenteeBidOnStartAutoClose()
            );
            dlg.setVisible(true);
            this.controller.startBidding(this.currentLot().isCowboyCattleAuction(),false);
        }
        this.first = false;
    }

    public void pass() {
        this.pass(true);
    }

    /**
     * With realPass false only logging and the Passed status happen. A real pass also writes one
     * passed entry and record per sales record, unless sales are naked, and advances skipping sold
     * lots; a save failure is reported but the advance still happens.
     */
    public void pass(boolean realPass) {
        AuctionLog.getInstance(this.auctionId).log("Lot " + this.currentLot().getDisplayLotNumber() + " passed");
        AuctionLog.getInstance(this.auctionId).log(new String[] {"!PASSED!",managerAuction.getAuctionId(),this.currentLot().getNumber(),this.currentLot().getControlNumber() != null ? this.currentLot().getControlNumber() : "",this.currentLot().getType()});
        this.changeLotStatus("Passed");
        if (realPass) {
            if (!Options.getInstance().isNakedSales()) {
                try {
                    // Passed records are built with no bidder number.
                    List salesRecords = this.currentLot().createSalesRecords(null);
                    Iterator i = salesRecords.iterator();
                    while (i.hasNext()) {
                        FMSalesDataDAO salesRecord = (FMSalesDataDAO)i.next();
                        SalesLog.getInstance(this.auctionId).passed(
                            salesRecord.getAuctionId(),
                            salesRecord.getLotNumber(),
                            salesRecord.getLotAuctionType(),
                            salesRecord.getCombinedType(),
                            salesRecord.getCombinedWith()
                        );
                        DbController.getInstance().saveSalesData(salesRecord);
                    }
                } catch (Exception e) {
                    error("Couldn't save sales data",e);
                }
            }
            this.advanceToNextLot(true);
        }
    }

    public void sold() {
        this.sold(false);
    }

    /**
     * Chooses the sale flow by lot kind, checked in this order: choice, combined as one lot or
     * quantity times price, combined as choice, combined as privilege, then single lot.
     * passOutSale only affects combined choice. Exceptions from any flow are logged and not
     * rethrown.
     */
    public void sold(boolean passOutSale) {
        try {
            if ( this.currentLot().isChoice()) {
                this.sellChoice();
            } else
            if (this.currentLot().isCombinedAsOneLot() || this.currentLot().isCombinedAsQxP()) {
            	this.sellCombinedNonChoice();
            } else
            if (this.currentLot().isCombinedAsChoice()) {
            	this.sellCombinedChoice(passOutSale);
            } else
            if (this.currentLot().isCombinedAsPrivilege()) {
            	this.sellCombinedPrivilege();
            } else {
                this.sellNonChoice();
            }
        } catch (Exception e) {
            Debug.error(e);
        }
    }

    /**
     * Sells a single lot at its full quantity. Every cancel or save failure below restores status
     * Bidding and the old price with the same maximum and bidder; on success the quantity is
     * applied, the controller told and the auction advances skipping sold lots.
     */
    private void sellNonChoice() {
        ManagerBidder bidder = this.currentLot().getHighBidder();
        // With sell-floor on and request-number off, a floor internet bidder is sold as the
        // generic FLOOR bidder.
        if (
            (Options.getInstance().isFloorBiddersSellFloor() &&
            !Options.getInstance().isFloorBiddersRequestBidderNumber()) &&
            isFloorInternetBidder(bidder)
        ) {
            bidder = ManagerBidder.FLOOR;
        }
        changeLotStatus("Sold");
        double oldPrice = this.currentLot().getCurrentBid();
        // The confirmed price is applied before the buyer dialogs, which is why each cancel below
        // puts oldPrice back.
        double newPrice = ConfirmPriceDialog.display(this.frame,oldPrice);
        this.currentLot().setCurrentBid(newPrice,this.currentLot().getMaxBid(),bidder);

        String highBidderNumber = null;

        // A floor bidder without a number must supply one; the lot's high bidder becomes a floor
        // bidder carrying that number.
        if (bidder.isFloor() && bidder.getBidderNumber() == null) {
            HashMap data = BidderNumberDialog.display(this.frame,false,false,null,Options.getInstance().isPassOutDefault());
            if (data == null) {
                changeLotStatus("Bidding");
                this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
                return;
            }
            highBidderNumber = (String)data.get("number");
            this.currentLot().setHighBidder(ManagerBidder.floor(highBidderNumber));
            this.currentLot().setQuantityChosen(this.currentLot().getQuantity());
        } else {
            this.currentLot().setQuantityChosen(this.currentLot().getQuantity());
            highBidderNumber = bidder.getBidderNumber();
        }

        boolean isLotAbsentee = this.currentLot().isHighBidAbsentee();
        // Absentee wins and internet buyers need a sold-to confirmation; a plain floor sale does
        // not.
        if (isLotAbsentee || !bidder.isFloor()) {
            int soldToStatus = SoldToDialog.display(
                this.frame,
                highBidderNumber,
                bidder.getCountry(),
                -1,
                null,
                false,
                Options.getInstance().isPassOutDefault()
            );
            if (SoldToDialog.CANCEL == soldToStatus) {
                changeLotStatus("Bidding");
                this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
                return;
            }
        }

        // Each sales record goes to the sales log and then to the database unless sales are naked;
        // any failure restores Bidding and the old price.
        try {
            List salesRecords = this.currentLot().createSalesRecords(highBidderNumber);
            Iterator i = salesRecords.iterator();
            while (i.hasNext()) {
                FMSalesDataDAO salesRecord = (FMSalesDataDAO)i.next();
                SalesLog.getInstance(this.auctionId).sale(
                    salesRecord.getAuctionId(),
                    salesRecord.getLotNumber(),
                    salesRecord.getLotAuctionType(),
                    salesRecord.getCombinedType(),
                    salesRecord.getCombinedWith(),
                    salesRecord.getLotBidderId(),
                    salesRecord.getLotBidderNumber(),
                    salesRecord.getLotPrice(),
                    salesRecord.getLotQuantity()
                );
                if (!Options.getInstance().isNakedSales()) {
                    DbController.getInstance().saveSalesData(salesRecord);
                }
            }
        } catch (Exception e) {
            error("Couldn't save sales data",e);
            changeLotStatus("Bidding");
            this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
            return;
        }
        // The tagged entry records lot, control number, type, username, bidder number, price,
        // quantity and whether the high bid was absentee.
        AuctionLog.getInstance(this.auctionId).log("Lot " + this.currentLot().getDisplayLotNumber() + " sold to " + bidder + " quantity " + this.currentLot().getQuantityChosen());
        AuctionLog.getInstance(this.auctionId).log(
            new String[] {
            	"!SOLD_SINGLE!",
            	this.managerAuction.getAuctionId(),
            	this.currentLot().getNumber(),
            	this.currentLot().getControlNumber() != null ? this.currentLot().getControlNumber() : "",
            	this.currentLot().getType(),
            	bidder != null ? bidder.getUsername() : "",
            	highBidderNumber != null ? highBidderNumber : "",
            	String.valueOf(newPrice),
            	String.valueOf(this.currentLot().getQuantityChosen()),
            	String.valueOf(this.currentLot().isHighBidAbsentee())
            }
        );
        // Applies the sold quantity to the lot before the controller is told and the auction moves
        // on.
        this.currentLot().updateQuantity();
        this.controller.sold();
        this.advanceToNextLot(true);
    }

    /**
     * Sells a combination as one lot or quantity times price to a single buyer, with the same
     * price, number and save steps as sellNonChoice. The sold-to dialog appears only for non-floor
     * buyers.
     */
    private void sellCombinedNonChoice() {
        ManagerBidder bidder = this.currentLot().getHighBidder();
        if (
            (Options.getInstance().isFloorBiddersSellFloor() &&
            !Options.getInstance().isFloorBiddersRequestBidderNumber()) &&
            isFloorInternetBidder(bidder)
        ) {
            bidder = ManagerBidder.FLOOR;
        }
        changeLotStatus("Sold");
        double oldPrice = this.currentLot().getCurrentBid();
        double newPrice = ConfirmPriceDialog.display(this.frame,oldPrice);
        this.currentLot().setCurrentBid(newPrice,this.currentLot().getMaxBid(),bidder);

        String highBidderNumber = null;
        if (bidder.isFloor() && bidder.getBidderNumber() == null) {
            HashMap data = BidderNumberDialog.display(this.frame,false,false,null,Options.getInstance().isPassOutDefault());
            if (data == null) {
                changeLotStatus("Bidding");
                this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
                return;
            }
            highBidderNumber = (String)data.get("number");
            this.currentLot().setHighBidder(ManagerBidder.floor(highBidderNumber));
            this.currentLot().setQuantityChosen(this.currentLot().getQuantity());
        } else {
            this.currentLot().setQuantityChosen(this.currentLot().getQuantity());
            highBidderNumber = bidder.getBidderNumber();
        }

        if (!bidder.isFloor()) {
            int soldToStatus = SoldToDialog.display(
                this.frame,
                bidder.getBidderNumber(),
                bidder.getCountry(),
                -1,
                null,
                false,
                Options.getInstance().isPassOutDefault()
            );
            if (SoldToDialog.CANCEL == soldToStatus) {
                changeLotStatus("Bidding");
                this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
                return;
            }
        }

        // Every member lot is marked as taken in full, after the dialogs, so a cancel leaves the
        // members untouched.
        Iterator i = this.currentLot().getCombination().getLots().iterator();
        while (i.hasNext()) {
            ManagerLot lot = (ManagerLot)i.next();
            lot.setQuantityChosen(lot.getQuantity());
        }

        try {
            List salesRecords = this.currentLot().createSalesRecords(highBidderNumber);
            Iterator i1 = salesRecords.iterator();
            while (i1.hasNext()) {
                FMSalesDataDAO salesRecord = (FMSalesDataDAO)i1.next();
                SalesLog.getInstance(this.auctionId).sale(
                    salesRecord.getAuctionId(),
                    salesRecord.getLotNumber(),
                    salesRecord.getLotAuctionType(),
                    salesRecord.getCombinedType(),
                    salesRecord.getCombinedWith(),
                    salesRecord.getLotBidderId(),
                    salesRecord.getLotBidderNumber(),
                    salesRecord.getLotPrice(),
                    salesRecord.getLotQuantity()
                );
                if (!Options.getInstance().isNakedSales()) {
                    DbController.getInstance().saveSalesData(salesRecord);
                }
            }
        } catch (Exception e) {
            error("Couldn't save sales data",e);
            changeLotStatus("Bidding");
            this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
            return;
        }
        AuctionLog.getInstance(this.auctionId).log("Lots " + this.currentLot().getCombination().getFormattedDisplayLotNumbers() + " sold to <" + bidder + "> as " + this.currentLot().getType());
        AuctionLog.getInstance(this.auctionId).log(
            new String[] {
            	"!SOLD_COMBINED!",
                this.managerAuction.getAuctionId(),
                this.currentLot().getCombination().getFormattedLotNumbers(","),
                this.currentLot().getCombination().getFormattedControlNumbers(","),
                this.currentLot().getType(),
                bidder != null ? bidder.getUsername() : "",
                highBidderNumber != null ? highBidderNumber : "",
                String.valueOf(newPrice),
                String.valueOf(this.currentLot().getQuantityChosen()),
                String.valueOf(this.currentLot().isHighBidAbsentee())
            }
        );
    	// Combined sales skip updateQuantity and always advance, since every member lot was sold
    	// in full.
    	this.controller.sold();
    	this.advanceToNextLot(true);
    }

    /**
     * Sells part or all of a choice lot's quantity. A floor bidder without a number gives number
     * and quantity in one dialog; an absentee winner takes the absentee bid's quantity; an
     * internet winner is asked for a quantity up to a credit-limited maximum. If quantity remains
     * after the sale, bidding continues on the same lot.
     */
    private void sellChoice() {
        ManagerBidder bidder = this.currentLot().getHighBidder();
        changeLotStatus("Sold");
        double oldPrice = this.currentLot().getCurrentBid();
        double newPrice = ConfirmPriceDialog.display(this.frame,oldPrice);
        this.currentLot().setCurrentBid(newPrice,this.currentLot().getMaxBid(),bidder);

        String highBidderNumber = null;
        if (bidder.isFloor() && bidder.getBidderNumber() == null) {
            HashMap data = BidderNumberDialog.display(this.frame,true,false,null,Options.getInstance().isPassOutDefault());
            if (data == null) {
                changeLotStatus("Bidding");
                this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
                return;
            }
            highBidderNumber = (String)data.get("number");
            this.currentLot().setHighBidder(ManagerBidder.floor(highBidderNumber));
            int quantityChosen = ((Integer)data.get("quantity")).intValue();
            this.currentLot().setQuantityChosen(quantityChosen);
        } else {
            highBidderNumber = bidder.getBidderNumber();
            int quantity;
            // An absentee winner's quantity is taken from the absentee bid, with no request sent
            // to the bidder.
            if (this.currentLot().isHighBidAbsentee()) {
                quantity = this.currentLot().getAbsenteeBidQuantity();
            } else {
                double creditAvailable = bidder.getCreditAvailable();
                // With auto cut-off, the allowed quantity comes from the price and the bidder's
                // credit; otherwise it is the whole lot. Any difference from the lot quantity must
                // be confirmed by the operator, and -1 from that dialog cancels the sale.
                int allowedQuantity = this.getManagerAuction().isAutoCutOff() ? this.currentLot().getMaximumQuantity(newPrice,creditAvailable) : this.currentLot().getQuantity();
                if (allowedQuantity != this.currentLot().getQuantity()) {
                    allowedQuantity = MaximumQuantityDialog.display(
                            this.frame,
                            this.currentLot().getQuantity(),
                            allowedQuantity,
                            creditAvailable
                        );
                    if (allowedQuantity == -1) {
                        changeLotStatus("Bidding");
                        this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
                        return;
                    }
                }
                // The request goes to the bidder first; the quantity is read once the wait
                // dialog's setVisible returns, after quantityChosen has filled it in, and 0
                // withdraws the request and cancels the sale.
                this.controller.sendQuantityRequest(
                    bidder.getUsername(),
                    allowedQuantity,
                    Options.getInstance().getQuantityRequestExpiresInSeconds(),
                    Options.getInstance().getAutoSubmitQuantitySelection()
                );
                this.quantityWaitDialog = new QuantityWaitDialog(
                    this.frame,
                    Options.getInstance().getQuantityRequestExpiresInSeconds(),
                    !Options.getInstance().getAutoSubmitQuantitySelection()
                );
                this.quantityWaitDialog.setVisible(true);
                quantity = this.quantityWaitDialog.getQuantity();
                if (quantity == 0) {
                    this.controller.cancelQuantityRequest(bidder.getUsername());
                    changeLotStatus("Bidding");
                    this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
                    return;
                }
                this.quantityWaitDialog = null;
            }
            this.currentLot().setQuantityChosen(quantity);
            // A floor internet buyer is asked for a floor number only after the quantity is known,
            // and is then sold as FLOOR.
            if (
                Options.getInstance().isFloorBiddersSellFloor() &&
                !Options.getInstance().isFloorBiddersRequestBidderNumber() &&
                isFloorInternetBidder(bidder)
            ) {
                HashMap data = BidderNumberDialog.display(this.frame,false,false,null,Options.getInstance().isPassOutDefault());
                if (data == null) {
                    changeLotStatus("Bidding");
                    this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
                    return;
                }
                highBidderNumber = (String)data.get("number");
                this.currentLot().setHighBidder(ManagerBidder.floor(highBidderNumber));
                bidder = ManagerBidder.FLOOR;
            }
        }

        // The chosen quantity is capped at the lot's quantity. Example: 12 chosen on a lot of 10
        // sells 10.
        if (this.currentLot().getQuantity() < this.currentLot().getQuantityChosen()) {
            this.currentLot().setQuantityChosen(this.currentLot().getQuantity());
        }
        boolean isLotAbsentee = this.currentLot().isHighBidAbsentee();
        if (isLotAbsentee || !bidder.isFloor()) {
            int soldToStatus = SoldToDialog.display(
                this.frame,
                bidder.getBidderNumber(),
                bidder.getCountry(),
                this.currentLot().getQuantityChosen(),
                null,
                false,
                Options.getInstance().isPassOutDefault()
            );
            if (SoldToDialog.CANCEL == soldToStatus) {
                changeLotStatus("Bidding");
                this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
                return;
            }
        }

        try {
            List salesRecords = this.currentLot().createSalesRecords(highBidderNumber);
            Iterator i = salesRecords.iterator();
            while (i.hasNext()) {
                FMSalesDataDAO salesRecord = (FMSalesDataDAO)i.next();
                SalesLog.getInstance(this.auctionId).sale(
                    salesRecord.getAuctionId(),
                    salesRecord.getLotNumber(),
                    salesRecord.getLotAuctionType(),
                    salesRecord.getCombinedType(),
                    salesRecord.getCombinedWith(),
                    salesRecord.getLotBidderId(),
                    salesRecord.getLotBidderNumber(),
                    salesRecord.getLotPrice(),
                    salesRecord.getLotQuantity()
                );
                if (!Options.getInstance().isNakedSales()) {
                    DbController.getInstance().saveSalesData(salesRecord);
                }
            }
        } catch (Exception e) {
            error("Couldn't save sales data",e);
            changeLotStatus("Bidding");
            this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
            return;
        }
        AuctionLog.getInstance(this.auctionId).log("Lot " + this.currentLot().getDisplayLotNumber() + " sold to " + bidder + " quantity " + this.currentLot().getQuantityChosen());
        AuctionLog.getInstance(this.auctionId).log(
            new String[] {
            	"!SOLD_SINGLE!",
            	this.managerAuction.getAuctionId(),
            	this.currentLot().getNumber(),
            	this.currentLot().getControlNumber() != null ? this.currentLot().getControlNumber() : "",
            	this.currentLot().getType(),
            	bidder != null ? bidder.getUsername() : "",
            	highBidderNumber != null ? highBidderNumber : "",
            	String.valueOf(newPrice),
            	String.valueOf(this.currentLot().getQuantityChosen()),
            	String.valueOf(this.currentLot().isHighBidAbsentee())
            }
        );
        // updateQuantity returning false ends the lot: the controller is told and the auction
        // advances. Otherwise live bids are cleared, the controller reports a partial sale to the
        // buyer and bidding resumes on the remainder.
        if (!this.currentLot().updateQuantity()) {
            this.controller.sold();
            this.advanceToNextLot(true);
        } else {
            this.currentLot().setLiveBids(new ArrayList<ManagerLot.Bid>());
            this.controller.partialSold(bidder.getUsername());
            this.currentLot().continueAfterPartialSold();
        }
    }

    /**
     * Sells a chosen subset of a choice combination. The chosen lots are recombined as their own
     * combination and made current; unsold lots then continue as a new round at the same price and
     * increment. Every cancel or failure recombines the original lots, broadcasts the type change,
     * restores the original current lot, status Bidding and the old price.
     */
    private void sellCombinedChoice(boolean passOutSale) {
        this.currentLot().getStatus();
        String lastCurrentLotNumber = this.currentLot().getNumber();
        ManagerBidder bidder = this.currentLot().getHighBidder();
        changeLotStatus("Sold");
        double oldPrice = this.currentLot().getCurrentBid();
        // A pass-out sale reuses the current price without the confirmation dialog.
        double newPrice = passOutSale ? oldPrice : ConfirmPriceDialog.display(this.frame,oldPrice);
        // The increment is saved before the sale, so the remaining lots restart with it.
        double increment = this.currentLot().getBidIncrement();
        this.currentLot().setCurrentBid(newPrice,this.currentLot().getMaxBid(),bidder);

        String highBidderNumber = null;
        // Kept so every cancel path can recombine the original lots and so the leftovers can be
        // computed after the sale.
        LotsCombination originalCombination = this.currentLot().getCombination();

        List choiceLotsChosen = null;
        boolean passOut = false;
        if (bidder.isFloor() && bidder.getBidderNumber() == null) {
            HashMap data = BidderNumberDialog.display(this.frame,false,true,this.currentLot().getCombination().getLots(),Options.getInstance().isPassOutDefault());
            if (data == null) {
                List changedLots = this.getManagerAuction().combineLots(originalCombination.getLotNumbers(),null);
                this.controller.sendAuctionTypeChanged(changedLots);
                this.getManagerAuction().setCurrentLot(lastCurrentLotNumber);
                changeLotStatus("Bidding");
                // A cancelled pass-out sale does not restore a high bidder; it clears the current
                // bid and sets the asking bid to the old price.
                if (passOutSale) {
                    this.currentLot().setCurrentBid(0,0,null);
                    this.currentLot().setNewBid(oldPrice);
                } else {
                    this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
                }
                return;
            }
            passOut = ((Boolean)data.get("passOut")).booleanValue();
            highBidderNumber = (String)data.get("number");
            this.currentLot().setHighBidder(ManagerBidder.floor(highBidderNumber));
            List lotsChosen = (List)data.get("choiceLots");
            choiceLotsChosen = new ArrayList(lotsChosen);
            this.currentLot().setChoiceLotsChosen(lotsChosen);
            // Combining the chosen lots with a null type forms a combination of just those lots;
            // the first chosen lot becomes current.
            List changedLots = this.getManagerAuction().combineLots(lotsChosen,null);
            this.controller.sendAuctionTypeChanged(changedLots);
            String newCurrentLotNumber = (String)lotsChosen.get(0);
            this.getManagerAuction().setCurrentLot(newCurrentLotNumber);
        } else {
            highBidderNumber = bidder.getBidderNumber();
            List lots;
            if (this.currentLot().isHighBidAbsentee()) {
                // An absentee winner's lots come from the absentee bids that can be sold, with no
                // request sent to the bidder.
                lots = this.currentLot().getAbsenteeBidLotsForSale();
            } else {
                double creditAvailable = bidder.getCreditAvailable();
                // With auto cut-off the lot count is credit divided by price, truncated, then
                // capped at the combination size. Example: credit 1000 at price 300 allows 3; with
                // 5 lots the operator must confirm 3, with 2 lots the cap gives 2. A price of 0
                // yields Infinity, which casts to Integer.MAX_VALUE and is capped.
                int maxNumberOfLots = this.getManagerAuction().isAutoCutOff() ? (int)(creditAvailable / newPrice) : this.currentLot().getCombination().getLots().size();
                if (maxNumberOfLots > this.currentLot().getCombination().getLotNumbers().size()) {
                    maxNumberOfLots = this.currentLot().getCombination().getLotNumbers().size();
                }
                if (maxNumberOfLots < this.currentLot().getCombination().getLotNumbers().size()) {
                    maxNumberOfLots = MaximumQuantityDialog.display(
                        this.frame,
                        this.currentLot().getCombination().getLotNumbers().size(),
                        maxNumberOfLots,
                        creditAvailable
                    );
                    if (maxNumberOfLots == -1) {
                        List changedLots = this.getManagerAuction().combineLots(originalCombination.getLotNumbers(),null);
                        this.controller.sendAuctionTypeChanged(changedLots);
                        this.getManagerAuction().setCurrentLot(lastCurrentLotNumber);
                        changeLotStatus("Bidding");
                        this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
                        return;
                    }
                }
                // Auto-submit and the wait dialog's flag are both forced false for configured
                // floor internet bidders.
                this.controller.sendChoiceLotsRequest(
                    bidder.getUsername(),
                    this.currentLot(),
                    maxNumberOfLots,
                    Options.getInstance().getLotsRequestExpiresInSeconds(),
                    !isFloorInternetBidder(bidder) && Options.getInstance().getAutoSubmitLotsSelection()
                );
                this.choiceLotsWaitDialog = new ChoiceLotsWaitDialog(
                    this.frame,
                    Options.getInstance().getLotsRequestExpiresInSeconds(),
                    !isFloorInternetBidder(bidder) && !Options.getInstance().getAutoSubmitLotsSelection()
                );
                this.choiceLotsWaitDialog.setVisible(true);
                lots = this.choiceLotsWaitDialog.getLots();
                // A null or empty selection withdraws the request and restores the original
                // combination.
                if (lots == null || lots.isEmpty()) {
                    this.controller.cancelLotsRequest(bidder.getUsername(),this.currentLot());
                    List changedLots = this.getManagerAuction().combineLots(originalCombination.getLotNumbers(),null);
                    this.controller.sendAuctionTypeChanged(changedLots);
                    this.getManagerAuction().setCurrentLot(lastCurrentLotNumber);
                    changeLotStatus("Bidding");
                    this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
                    return;
                }
                this.choiceLotsWaitDialog = null;
            }
            // A copy of the selection is kept for the sold-to dialog, which lists those lots.
            choiceLotsChosen = new ArrayList(lots);
            this.currentLot().setChoiceLotsChosen(lots);
            List changedLots = this.getManagerAuction().combineLots(lots,null);
            this.controller.sendAuctionTypeChanged(changedLots);
            String newCurrentLotNumber = (String)lots.get(0);
            this.getManagerAuction().setCurrentLot(newCurrentLotNumber);
            // As in sellChoice, a floor internet buyer gives a floor number after the lots are
            // known and is then sold as FLOOR.
            if (
                Options.getInstance().isFloorBiddersSellFloor() &&
                !Options.getInstance().isFloorBiddersRequestBidderNumber() &&
                isFloorInternetBidder(bidder)
            ) {
                HashMap data = BidderNumberDialog.display(this.frame,false,false,null,Options.getInstance().isPassOutDefault());
                if (data == null) {
                    changedLots = this.getManagerAuction().combineLots(originalCombination.getLotNumbers(),null);
                    this.controller.sendAuctionTypeChanged(changedLots);
                    this.getManagerAuction().setCurrentLot(lastCurrentLotNumber);
                    changeLotStatus("Bidding");
                    this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
                    return;
                }
                highBidderNumber = (String)data.get("number");
                this.currentLot().setHighBidder(ManagerBidder.floor(highBidderNumber));
                bidder = ManagerBidder.FLOOR;
            }
        }

        if (this.currentLot().isHighBidAbsentee() || !bidder.isFloor()) {
            int soldToStatus = SoldToDialog.display(
                this.frame,
                bidder.getBidderNumber(),
                bidder.getCountry(),
                -1,
                this.getManagerAuction().getLots(choiceLotsChosen),
                true,
                Options.getInstance().isPassOutDefault()
            );
            if (SoldToDialog.CANCEL == soldToStatus) {
                List changedLots = this.getManagerAuction().combineLots(originalCombination.getLotNumbers(),null);
                this.controller.sendAuctionTypeChanged(changedLots);
                this.getManagerAuction().setCurrentLot(lastCurrentLotNumber);
                changeLotStatus("Bidding");
                this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
                return;
            }
            // Choosing pass-out in the sold-to dialog sets passOut; any other confirmation clears
            // it.
            passOut = SoldToDialog.PASSOUT == soldToStatus;
        }

        // Every lot in the sold combination is marked as taken in full.
        Iterator i = this.currentLot().getCombination().getLots().iterator();
        while (i.hasNext()) {
            ManagerLot lot = (ManagerLot)i.next();
            lot.setQuantityChosen(lot.getQuantity());
        }

        try {
            List salesRecords = this.currentLot().createSalesRecords(highBidderNumber);
            Iterator i1 = salesRecords.iterator();
            while (i1.hasNext()) {
                FMSalesDataDAO salesRecord = (FMSalesDataDAO)i1.next();
                SalesLog.getInstance(this.auctionId).sale(
                    salesRecord.getAuctionId(),
                    salesRecord.getLotNumber(),
                    salesRecord.getLotAuctionType(),
                    salesRecord.getCombinedType(),
                    salesRecord.getCombinedWith(),
                    salesRecord.getLotBidderId(),
                    salesRecord.getLotBidderNumber(),
                    salesRecord.getLotPrice(),
                    salesRecord.getLotQuantity()
                );
                if (!Options.getInstance().isNakedSales()) {
                    DbController.getInstance().saveSalesData(salesRecord);
                }
            }
        } catch (Exception e) {
            error("Couldn't save sales data",e);
            List changedLots = this.getManagerAuction().combineLots(originalCombination.getLotNumbers(),null);
            this.controller.sendAuctionTypeChanged(changedLots);
            this.getManagerAuction().setCurrentLot(lastCurrentLotNumber);
            changeLotStatus("Bidding");
            this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
            return;
        }
        AuctionLog.getInstance(this.auctionId).log("Lots " + this.currentLot().getCombination().getFormattedDisplayLotNumbers() + " sold to <" + bidder + "> as " + this.currentLot().getType());
        AuctionLog.getInstance(this.auctionId).log(
            new String[] {
            	"!SOLD_COMBINED!",
            	this.managerAuction.getAuctionId(),
            	this.currentLot().getCombination().getFormattedLotNumbers(","),
            	this.currentLot().getCombination().getFormattedControlNumbers(","),
            	this.currentLot().getType(),
            	bidder != null ? bidder.getUsername() : "",
            	highBidderNumber != null ? highBidderNumber : "",
            	String.valueOf(newPrice),
            	String.valueOf(this.currentLot().getQuantityChosen()),
            	String.valueOf(this.currentLot().isHighBidAbsentee())
            }
        );
        this.controller.sold();
        // The leftovers are the lots of the original combination not in the sold one. Example:
        // original 5, 6, 7 with 5 sold leaves 6 and 7, so lot 6 becomes current and bidding
        // restarts at the sold price and saved increment.
        List remainingLotNumbers = originalCombination.minus(this.currentLot().getCombination());
        if (remainingLotNumbers.isEmpty()) {
            this.advanceToNextLot(true);
        } else {
            String nextLotNumber = (String)remainingLotNumbers.get(0);
            this.goToLot(nextLotNumber);
            this.startBidding();
            this.currentLot().setNewBidAndIncrement(newPrice,increment);
            // For a pass-out, FLOOR becomes high bidder at that price and another sold(true) is
            // queued on the event thread, so each further selection is sold at the same price.
            if (passOut) {
                this.currentLot().setCurrentBid(newPrice,newPrice,ManagerBidder.FLOOR);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        AuctionManagerAdapter.this.sold(true);
                    }
                });
            }
        }
    }

    /**
     * Sells the leading lots of a privilege combination, with the same recombine, restore and
     * continue steps as sellCombinedChoice but with no pass-out chaining.
     */
    private void sellCombinedPrivilege() {
        this.currentLot().getStatus();
        String lastCurrentLotNumber = this.currentLot().getNumber();
        ManagerBidder bidder = this.currentLot().getHighBidder();
        changeLotStatus("Sold");
        double oldPrice = this.currentLot().getCurrentBid();
        double newPrice = ConfirmPriceDialog.display(this.frame,oldPrice);
        double increment = this.currentLot().getBidIncrement();
        this.currentLot().setCurrentBid(newPrice,this.currentLot().getMaxBid(),bidder);

        String highBidderNumber = null;
        LotsCombination originalCombination = this.currentLot().getCombination();

        List choiceLotsChosen = null;
        if (bidder.isFloor() && bidder.getBidderNumber() == null) {
            HashMap data = BidderNumberDialog.display(this.frame,true,false,null,Options.getInstance().isPassOutDefault());
            if (data == null) {
                List changedLots = this.getManagerAuction().combineLots(originalCombination.getLotNumbers(),null);
                this.controller.sendAuctionTypeChanged(changedLots);
                this.getManagerAuction().setCurrentLot(lastCurrentLotNumber);
                changeLotStatus("Bidding");
                this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
                return;
            }
            highBidderNumber = (String)data.get("number");
            this.currentLot().setHighBidder(ManagerBidder.floor(highBidderNumber));
            int quantityChosen = ((Integer)data.get("quantity")).intValue();
            // A floor buyer gives a quantity, and that many lot numbers are taken from the
            // combination by getLotNumbers.
            List lotsChosen = this.currentLot().getCombination().getLotNumbers(quantityChosen);
            choiceLotsChosen = new ArrayList(lotsChosen);
            this.currentLot().setChoiceLotsChosen(lotsChosen);
            List changedLots = this.getManagerAuction().combineLots(lotsChosen,null);
            this.controller.sendAuctionTypeChanged(changedLots);
            String newCurrentLotNumber = (String)lotsChosen.get(0);
            this.getManagerAuction().setCurrentLot(newCurrentLotNumber);
        } else {
            highBidderNumber = bidder.getBidderNumber();
            List lots;
            // Absentee buyers get the longest run of their absentee lots that matches the
            // combination from its start, in order. Example: combination 5,6,7 with absentee lots
            // 5,6,8 gives 5,6; absentee lots 6,7 give none, and then nothing is sold.
            if (this.currentLot().isHighBidAbsentee()) {
                lots = new ArrayList();
                List allAbsenteeLots = this.currentLot().getAbsenteeBidLotsForSale();
                for (int i = 0; i < allAbsenteeLots.size() && i < this.currentLot().getCombination().getLots().size(); i++) {
                    ManagerLot combinedLot = this.currentLot().getCombination().getLots().get(i);
                    String absenteeLot = (String)allAbsenteeLots.get(i);
                    if (!combinedLot.getNumber().equals(absenteeLot)) {
                        break;
                    }
                    lots.add(absenteeLot);
                }
                if (lots.isEmpty()) {
                    error("Cannot sell lots","The absentee bids of the high bidder do not start at the first lot of " + this.currentLot().getCombination().getFormattedDisplayLotNumbers());
                    changeLotStatus("Bidding");
                    this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
                    return;
                }
            } else {
                double creditAvailable = bidder.getCreditAvailable();
                // Same credit-based count as the combined choice sale: credit divided by price,
                // truncated, capped at the combination size and confirmed by the operator when
                // lower.
                int maxNumberOfLots = this.getManagerAuction().isAutoCutOff() ? (int)(creditAvailable / newPrice) : this.currentLot().getCombination().getLots().size();
                if (maxNumberOfLots > this.currentLot().getCombination().getLotNumbers().size()) {
                    maxNumberOfLots = this.currentLot().getCombination().getLotNumbers().size();
                }
                if (maxNumberOfLots < this.currentLot().getCombination().getLotNumbers().size()) {
                    maxNumberOfLots = MaximumQuantityDialog.display(
                        this.frame,
                        this.currentLot().getCombination().getLotNumbers().size(),
                        maxNumberOfLots,
                        creditAvailable
                    );
                    if (maxNumberOfLots == -1) {
                        List changedLots = this.getManagerAuction().combineLots(originalCombination.getLotNumbers(),null);
                        this.controller.sendAuctionTypeChanged(changedLots);
                        this.getManagerAuction().setCurrentLot(lastCurrentLotNumber);
                        changeLotStatus("Bidding");
                        this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
                        return;
                    }
                }
                this.controller.sendChoiceLotsRequest(
                    bidder.getUsername(),
                    this.currentLot(),
                    maxNumberOfLots,
                    Options.getInstance().getLotsRequestExpiresInSeconds(),
                    !isFloorInternetBidder(bidder) && Options.getInstance().getAutoSubmitLotsSelection()
                );
                this.choiceLotsWaitDialog = new ChoiceLotsWaitDialog(
                    this.frame,
                    Options.getInstance().getLotsRequestExpiresInSeconds(),
                    !isFloorInternetBidder(bidder) && !Options.getInstance().getAutoSubmitLotsSelection()
                );
                this.choiceLotsWaitDialog.setVisible(true);
                lots = this.choiceLotsWaitDialog.getLots();
                if (lots == null || lots.isEmpty()) {
                    this.controller.cancelLotsRequest(bidder.getUsername(),this.currentLot());
                    List changedLots = this.getManagerAuction().combineLots(originalCombination.getLotNumbers(),null);
                    this.controller.sendAuctionTypeChanged(changedLots);
                    this.getManagerAuction().setCurrentLot(lastCurrentLotNumber);
                    changeLotStatus("Bidding");
                    this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
                    return;
                }
                this.choiceLotsWaitDialog = null;
            }
            choiceLotsChosen = new ArrayList(lots);
            this.currentLot().setChoiceLotsChosen(lots);
            List changedLots = this.getManagerAuction().combineLots(lots,null);
            this.controller.sendAuctionTypeChanged(changedLots);
            String newCurrentLotNumber = (String)lots.get(0);
            this.getManagerAuction().setCurrentLot(newCurrentLotNumber);
        }

        // The sold-to result is only checked for cancel here.
        if (this.currentLot().isHighBidAbsentee() || !bidder.isFloor()) {
            if (SoldToDialog.CANCEL == SoldToDialog.display(
                this.frame,
                bidder.getBidderNumber(),
                bidder.getCountry(),
                -1,
                this.getManagerAuction().getLots(choiceLotsChosen),
                false,
                Options.getInstance().isPassOutDefault()
            )) {
                List changedLots = this.getManagerAuction().combineLots(originalCombination.getLotNumbers(),null);
                this.controller.sendAuctionTypeChanged(changedLots);
                this.getManagerAuction().setCurrentLot(lastCurrentLotNumber);
                changeLotStatus("Bidding");
                this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
                return;
            }
        }

        Iterator i = this.currentLot().getCombination().getLots().iterator();
        while (i.hasNext()) {
            ManagerLot lot = (ManagerLot)i.next();
            lot.setQuantityChosen(lot.getQuantity());
        }

        try {
            List salesRecords = this.currentLot().createSalesRecords(highBidderNumber);
            Iterator i1 = salesRecords.iterator();
            while (i1.hasNext()) {
                FMSalesDataDAO salesRecord = (FMSalesDataDAO)i1.next();
                SalesLog.getInstance(this.auctionId).sale(
                    salesRecord.getAuctionId(),
                    salesRecord.getLotNumber(),
                    salesRecord.getLotAuctionType(),
                    salesRecord.getCombinedType(),
                    salesRecord.getCombinedWith(),
                    salesRecord.getLotBidderId(),
                    salesRecord.getLotBidderNumber(),
                    salesRecord.getLotPrice(),
                    salesRecord.getLotQuantity()
                );
                if (!Options.getInstance().isNakedSales()) {
                    DbController.getInstance().saveSalesData(salesRecord);
                }
            }
        } catch (Exception e) {
            error("Couldn't save sales data",e);
            List changedLots = this.getManagerAuction().combineLots(originalCombination.getLotNumbers(),null);
            this.controller.sendAuctionTypeChanged(changedLots);
            this.getManagerAuction().setCurrentLot(lastCurrentLotNumber);
            changeLotStatus("Bidding");
            this.currentLot().setCurrentBid(oldPrice,this.currentLot().getMaxBid(),bidder);
            return;
        }
        AuctionLog.getInstance(this.auctionId).log("Lots " + this.currentLot().getCombination().getFormattedDisplayLotNumbers() + " sold to <" + bidder + "> as " + this.currentLot().getType());
        AuctionLog.getInstance(this.auctionId).log(
            new String[] {
            	"!SOLD_COMBINED!",
            	this.managerAuction.getAuctionId(),
            	this.currentLot().getCombination().getFormattedLotNumbers(","),
            	this.currentLot().getCombination().getFormattedControlNumbers(","),
            	this.currentLot().getType(),
            	bidder != null ? bidder.getUsername() : "",
            	highBidderNumber != null ? highBidderNumber : "",
            	String.valueOf(newPrice),
            	String.valueOf(this.currentLot().getQuantityChosen()),
            	String.valueOf(this.currentLot().isHighBidAbsentee())
            }
        );
        this.controller.sold();
        // The leftovers restart as in sellCombinedChoice, at the sold price with the saved
        // increment.
        List remainingLotNumbers = originalCombination.minus(this.currentLot().getCombination());
        if (remainingLotNumbers.isEmpty()) {
            this.advanceToNextLot(true);
        } else {
            String nextLotNumber = (String)remainingLotNumbers.get(0);
            this.goToLot(nextLotNumber);
            this.startBidding();
            this.currentLot().setNewBidAndIncrement(newPrice,increment);
        }
    }

    /**
     * Called when the high bidder answers a quantity request; on the event thread it fills and
     * closes the pending wait dialog, which lets sellChoice continue. An answer with no pending
     * dialog is dropped.
     */
    public void quantityChosen(final int quantity) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (AuctionManagerAdapter.this.quantityWaitDialog != null) {
                    AuctionManagerAdapter.this.quantityWaitDialog.setQuantity(quantity);
                    AuctionManagerAdapter.this.quantityWaitDialog.close();
                    AuctionLog.getInstance(AuctionManagerAdapter.this.auctionId).log("Quantity <" + quantity + "> has been chosen by the high bidder");
                }
            }
        });
    }

    /**
     * Lot-selection counterpart of quantityChosen for the combined choice and privilege sales.
     */
    public void choiceLotsChosen(final List lotsChosen) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (AuctionManagerAdapter.this.choiceLotsWaitDialog != null) {
                    AuctionManagerAdapter.this.choiceLotsWaitDialog.setLots(lotsChosen);
                    AuctionManagerAdapter.this.choiceLotsWaitDialog.close();
                    AuctionLog.getInstance(AuctionManagerAdapter.this.auctionId).log("Lots <" + lotsChosen + "> has been chosen by the high bidder");
                }
            }
        });
    }

    /**
     * Live resets status rather than setting it, on every member lot when the current lot is
     * combined; any other status is set on the current lot only. The controller is told in every
     * case.
     */
    public void changeLotStatus(String status) {
        AuctionLog.getInstance(this.auctionId).log("Status changed to <" + status + "> for lot " + this.currentLot().getDisplayLotNumber());
        if ("Live".equals(status)) {
            if (this.currentLot().isCombined()) {
                LotsCombination c = this.currentLot().getCombination();
                Iterator i = c.getLots().iterator();
                while (i.hasNext()) {
                    ManagerLot clot = (ManagerLot)i.next();
                    clot.resetStatus();
                }
            } else {
                this.currentLot().resetStatus();
            }
        } else {
            this.currentLot().setStatus(status);
        }
        this.controller.changeLotStatus(status);
    }

    public void incrementSet(double increment) {
        AuctionLog.getInstance(this.auctionId).log("Increment has been set to " + increment + " for lot " + this.currentLot().getDisplayLotNumber());
        this.controller.incrementSet(increment);
    }

    /**
     * Logs and forwards the asking bid and back price; update calls it for both new-bid and
     * back-price changes.
     */
    public void newBidSet(double bid, double backPrice) {
        AuctionLog.getInstance(this.auctionId).log("New bid has been set to " + bid + " for lot " + this.currentLot().getDisplayLotNumber());
        this.controller.newBidSet(bid, backPrice);
    }

    /**
     * A non-zero accepted bid on a lot that is not bidding, sold or passed starts bidding first,
     * so an accepted bid opens the lot. The bidder's username, number and country are sent, or
     * nulls without a bidder.
     */
    public void currentBidSet(double bid,double backPrice,ManagerBidder bidder,double newBid,double maxBid) {
        if (bid != 0 && !this.currentLot().isBidding() && !this.currentLot().getStatus().equals("Sold") && !this.currentLot().getStatus().equals("Passed")) {
            this.startBidding();
        }
        this.controller.currentBidSet(
            bid,
            backPrice,
            bidder != null ? bidder.getUsername() : null,
            bidder != null ? bidder.getBidderNumber() : null,
            bidder != null ? bidder.getCountry() : null,
            newBid,
            maxBid
        );
        AuctionLog.getInstance(this.auctionId).log("Accepted bid " + bid + " bidder <"+bidder+"> for lot " + this.currentLot().getDisplayLotNumber());
        AuctionLog.getInstance(this.auctionId).log(new String[] {"!ACCEPTED_BID!",managerAuction.getAuctionId(),this.currentLot().getNumber(),this.currentLot().getControlNumber()!=null ? this.currentLot().getControlNumber() : "",this.currentLot().getType(),bidder!=null?bidder.getUsername():"",bidder!= null && bidder.getBidderNumber()!=null ? bidder.getBidderNumber() : "",String.valueOf(bid),String.valueOf(this.currentLot().isHighBidAbsentee())});
    }

    /**
     * The quantity is read back from the lot after setQuantity before it is sent, so the
     * controller gets what the lot stored.
     */
    public synchronized void changeQuantity() {
        int quantity = EnterQuantityDialog.display(this.frame,false,this.currentLot().getQuantity());
        this.currentLot().setQuantity(quantity);
        this.controller.sendQuantityChangedRequest(this.currentLot().getNumber(),this.currentLot().getQuantity());
    }

    /**
     * Changing a One Lot of quantity 1 to Quantity x Price or Choice asks for a quantity first.
     * After setType, a type that differs from getPreviousType is broadcast with all current lots,
     * announced to bidders while bidding, logged, and clears live bids. Combined as One Lot then
     * runs the seller and absentee warnings.
     */
    public synchronized void auctionTypeChanged(String type) {
        Debug.enter("Adapter.auctionTypeChanged()");
        if (this.currentLot().getPreviousType().equals("One Lot") && (type.equals("Quantity x Price") || type.equals("Choice")) && this.currentLot().getQuantity() == 1) {
            int quantity = EnterQuantityDialog.display(this.frame,false,this.currentLot().getQuantity());
            this.currentLot().setQuantity(quantity);
            this.controller.sendQuantityChangedRequest(this.currentLot().getNumber(),this.currentLot().getQuantity());
        }
        this.currentLot().setType(type);
        if (!this.currentLot().getPreviousType().equals(type)) {
            Debug.trace("Adapter.auctionTypeChanged(): Changing from <" + this.currentLot().getPreviousType() + "> to <" + type + ">");
            // currentLots() sends every member of a combination, not just the lot on screen.
            this.controller.sendAuctionTypeChanged(currentLots());
            if (this.currentLot().isBidding()) {
                this.sendMessage("Auction type for this lot changed from " + this.currentLot().getPreviousType() + " to " + type, null);
            }
            AuctionLog.getInstance(this.auctionId).log("Auction type changed to <" + type + "> for lot " + this.currentLot().getDisplayLotNumber());

            this.clearLiveBids();
        }
        if (this.currentLot().isCombined() && "Combined as One Lot".equals(type)) {
            this.checkCombinedAsOne(this.currentLots());
        }
        Debug.exit("Adapter.auctionTypeChanged()");
    }

    /**
     * Runs the combine dialog, defaulting to Privilege or Choice from Options. A cancelled dialog
     * restores the type, and more than 10 lots need confirmation. The current lot is reset to
     * Live, the lots combined, and the first combined lot made current before the change is
     * broadcast.
     */
    public synchronized void combine() {
    	String currentType = this.currentLot().getType();
        String formattedNumbers = null;
    	if (this.currentLot().isCombined()) {
			formattedNumbers = this.currentLot().getCombination().getFormattedDisplayLotNumbers();
		}
        HashMap data = CombineLotsDialog.display(this.frame,formattedNumbers,currentType, Options.getInstance().isDefaultCombinedAsPrivilege() ? "Privilege" : "Choice");
        // A null auction type in the result means the dialog was cancelled; the lot's type is set
        // back to what it was before the dialog.
        if (data.get("auctionType") == null) {
            this.currentLot().setType(currentType);
            return;
        }
        String type = (String)data.get("auctionType");
        LotNumbersSetList displayLotNumbersToCombine = (LotNumbersSetList)data.get("lotNumbers");
        
        List lotNumbers = this.getManagerAuction().getLotNumbersByDisplayLotNumbers(displayLotNumbersToCombine);
        // Example: combining display lots 1 to 12 resolves 12 lot numbers, which exceeds 10 and
        // asks for confirmation.
        if (lotNumbers.size() > 10) {
            int answer = JOptionPane.showConfirmDialog(
                    this.frame,
                    "You are combining " + lotNumbers.size() + " lots, is that OK?",
                    "Combine",
                    JOptionPane.OK_CANCEL_OPTION
                );
            if (answer != JOptionPane.OK_OPTION) {
                this.currentLot().setType(currentType);
                return;
            }
        }
        this.currentLot().isBidding();
        this.currentLot().getNumber();
        this.changeLotStatus("Live");
        List<ManagerLot> changedLots = this.getManagerAuction().combineLotsByDisplayNumber(displayLotNumbersToCombine,type);
        if ("Combined as One Lot".equals(type)) {
            checkCombinedAsOne(changedLots);
        }

        List newCombinedLotNumbers = this.getManagerAuction().getLotNumbersByDisplayLotNumbers(displayLotNumbersToCombine);
        // When none of the requested numbers resolve, only a warning is shown: no lot is made
        // current and nothing is broadcast.
        if (newCombinedLotNumbers.isEmpty()) {
            JOptionPane.showMessageDialog(
                this.frame,
                "<html><font color=\"red\"><b>No lots found to combine</b></font></html>",
                "WARNING",
                JOptionPane.WARNING_MESSAGE
            );
            return;
        }
        this.goToLot((String)newCombinedLotNumbers.get(0));
        this.controller.sendAuctionTypeChanged(changedLots);
    }
    
    /**
     * Warns when the lots come from more than one seller number or carry any absentee bids. A null
     * seller counts as its own value: sellers A, A and null give two and warn.
     */
    private void checkCombinedAsOne(List<ManagerLot> lots) {
        HashSet<String> sellerNumbers = new HashSet<String>();
        List<ManagerLot.Bid> allBids = new ArrayList<ManagerLot.Bid>();
        for (ManagerLot lot : lots) {
            sellerNumbers.add(lot.getSellerNumber());
            allBids.addAll(lot.getLeftBids());
        }
        
        if (sellerNumbers.size() > 1) {
            JOptionPane.showMessageDialog(
                this.frame,
                "<html><font color=\"red\"><b>You have Combined As One Lot from different sellers!</b></font></html>",
                "WARNING",
                JOptionPane.WARNING_MESSAGE
            );
        }
        
        if (!allBids.isEmpty()) {
            JOptionPane.showMessageDialog(
                this.frame,
                "<html><font color=\"red\"><b>You have Combined as One Lot but there were Absentee Bids!</b></font></html>",
                "WARNING",
                JOptionPane.WARNING_MESSAGE
            );
        }
    }
    
    /**
     * The member list is captured before uncombining, so the broadcast covers every former member;
     * the same lot number is then made current again as a single lot.
     */
    public synchronized void uncombine() {
        String currentLotNumber = this.currentLot().getNumber();
        this.changeLotStatus("Live");
        List changedLots = this.currentLot().getCombination().getLots();
        this.getManagerAuction().uncombineLots(this.currentLot().getCombination().getLots());
        this.controller.sendAuctionTypeChanged(changedLots);
        this.goToLot(currentLotNumber);
    }

    /**
     * Replaces {lotNumber} and {controlNumber} with the current lot's values, a missing control
     * number becoming empty text. Example: Lot {lotNumber} on lot 12 becomes Lot 12. A null
     * recipient sends to all bidders.
     */
    public synchronized void sendMessage(String message,ManagerBidder to) {
        message = message.replace("{lotNumber}",this.currentLot().getNumber());
        message = message.replace("{controlNumber}",this.currentLot().getControlNumber() != null ? this.currentLot().getControlNumber() : "");
        this.controller.sendMessage(message,to != null ? to.getUsername() : null);
        String bidder = to != null ? to.getUsername() : "All";
        AuctionLog.getInstance(this.auctionId).log("Message <" + message + "> sent to bidder <" + bidder + ">");
    }

    /**
     * Updates the model first, then the controller, then the log.
     */
    public synchronized void changeBidderStatus(ManagerBidder bidder,boolean enable) {
        this.getManagerAuction().changeBidderStatus(bidder,enable);
        this.controller.changeBidderStatus(bidder.getUsername(),enable);
        String status = enable ? "enabled" : "disabled";
        AuctionLog.getInstance(this.auctionId).log("Bidder <" + bidder + "> has been " + status);
    }

    /**
     * After clearing, the asking bid and back price are sent again so bidders see the lot's
     * current values.
     */
    public synchronized void clearLiveBids() {
        this.currentLot().clearLiveBids();
        this.controller.clearLiveBids();
        this.controller.newBidSet(this.currentLot().getNewBid(),this.currentLot().getBackPrice());
    }

    /**
     * Observer callback from ManagerAuction; arg must be a ChangeEvent. Each flag is forwarded
     * independently, in a fixed order, for the auction's current lot; new-bid and back-price
     * changes both send newBidSet, so with both flags it is sent twice.
     */
    public void update(Observable obj,Object arg) {
        // The lot is read from the observed auction passed in, not from this adapter's field.
        final ManagerLot lot = ((ManagerAuction)obj).currentLot();
        ManagerAuction.ChangeEvent e = (ManagerAuction.ChangeEvent)arg;
        if (e.isIncrementChanged()) {
            this.incrementSet(lot.getBidIncrement());
        }
        if (e.isCurrentBidChanged()) {
            this.currentBidSet(lot.getCurrentBid(),lot.getBackPrice(),lot.getHighBidder(),lot.getNewBid(),lot.getMaxBid());
        }
        if (e.isNewBidChanged()) {
            this.newBidSet(lot.getNewBid(),lot.getBackPrice());
        }
        if (e.isCurrentRemoteHighBidChanged()) {
            this.currentRemoteHighBidChanged(lot.getCurrentRemoteHighBidder(),lot.getCurrentRemoteHighBid(),lot.getBackPrice(),lot.getCurrentRemoteMaxBid(), lot.getBidIncrement());
        }
        if (e.isBackPriceChanged()) {
            this.newBidSet(lot.getNewBid(),lot.getBackPrice());
        }
    }

    /**
     * Replaces any open no-ping dialog with a fresh one on the event thread; hideNoPingError
     * reverses it. The connection-lost, object-pool and status pairs below work the same way.
     */
    public void showNoPingError() {
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    if (AuctionManagerAdapter.this.mNoPingErrorDialog != null) {
                        AuctionManagerAdapter.this.mNoPingErrorDialog.dispose();
                    }
                    AuctionManagerAdapter.this.mNoPingErrorDialog = RedMessageDialog.showDialog(
                        AuctionManagerAdapter.this.frame,
                        "Server Not Responding",
                        "Server busy or not responding. Check your internet connection"
                    );
                }
            }
        );
    }

    public void hideNoPingError() {
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    if (AuctionManagerAdapter.this.mNoPingErrorDialog != null) {
                        AuctionManagerAdapter.this.mNoPingErrorDialog.dispose();
                        AuctionManagerAdapter.this.mNoPingErrorDialog = null;
                    }
                }
            }
        );
    }

    public void showConnectionLostError() {
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    if (AuctionManagerAdapter.this.mConnectionLostDialog != null) {
                        AuctionManagerAdapter.this.mConnectionLostDialog.dispose();
                    }
                    AuctionManagerAdapter.this.mConnectionLostDialog = RedMessageDialog.showDialog(
                        AuctionManagerAdapter.this.frame,
                        "Connection Lost",
                        "Lost connection to server. Check your internet connection"
                    );
                }
            }
        );
    }

    public void hideConnectionLostError() {
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    if (AuctionManagerAdapter.this.mConnectionLostDialog != null) {
                        AuctionManagerAdapter.this.mConnectionLostDialog.dispose();
                        AuctionManagerAdapter.this.mConnectionLostDialog = null;
                    }
                }
            }
        );
    }

    /**
     * Shown when saving to the database fails, and removed by hideObjectPoolError.
     */
    public void showObjectPoolError() {
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    if (AuctionManagerAdapter.this.mObjectPoolErrorDialog != null) {
                        AuctionManagerAdapter.this.mObjectPoolErrorDialog.dispose();
                    }
                    AuctionManagerAdapter.this.mObjectPoolErrorDialog = RedMessageDialog.showDialog(
                        AuctionManagerAdapter.this.frame,
                        "Error Saving Data",
                        "Error saving data to the database. Please check if FileMaker is running"
                    );
                }
            }
        );
    }

    public void hideObjectPoolError() {
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    if (AuctionManagerAdapter.this.mObjectPoolErrorDialog != null) {
                        AuctionManagerAdapter.this.mObjectPoolErrorDialog.dispose();
                        AuctionManagerAdapter.this.mObjectPoolErrorDialog = null;
                    }
                }
            }
        );
    }

    /**
     * Used during initialize, before the main window exists, so those status dialogs have no
     * parent frame.
     */
    public void showStatusDialog(final String status) {
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    if (AuctionManagerAdapter.this.mStatusDialog != null) { 
                        AuctionManagerAdapter.this.mStatusDialog.dispose();
                    }
                    AuctionManagerAdapter.this.mStatusDialog = RedMessageDialog.showDialog(
                        AuctionManagerAdapter.this.frame,
                        "Status",
                        status
                    );
                }
            }
        );
    }

    public void hideStatusDialog() {
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    if (AuctionManagerAdapter.this.mStatusDialog != null) {
                        AuctionManagerAdapter.this.mStatusDialog.dispose();
                        AuctionManagerAdapter.this.mStatusDialog = null;
                    }
                }
            }
        );
    }

    /**
     * Closing is allowed when fully naked, matching close, which skips DbController.destroy then,
     * or when DbController reports it can be destroyed.
     */
    public boolean canClose() {
        return Options.getInstance().isFullyNaked() || DbController.getInstance().canDestroy();
    }

    public void setInterestedBiddersCount(int count) {
        this.getManagerAuction().setInterestedBiddersCount(count);
    }

    /**
     * Returns the username unchanged and ignores the controller argument, so every bidder lookup
     * in this class is keyed by username.
     */
    public String getUniqueBidderId(AuctionManagerController controller, String username) {
        return username;
    }

    public ManagerBidder getManagerBidder(AuctionManagerController controller, String username) {
        return this.getManagerAuction().getManagerBidder(this.getUniqueBidderId(controller, username));
    }

    /**
     * Asks before clearing, with No as the default. The asking bid and back price are re-sent
     * whatever the answer, so the remote side matches the lot.
     */
    public void clearLeftBids() {
        if (this.managerAuction.hasCurrentLot()) {
            String yesButton = "<html><body><b>Yes, Clear</b></body></html>";
            String noButton = "<html><body><b>No, Leave the Bids</b></body></html>";
            int yes = JOptionPane.showOptionDialog(
                this.frame,
                "<html><body><font color='red'><b>Do you really want to clear all absentee bids for this lot?</b></font></body></html>",
                "Clear Abs Bid",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                new Object[]{yesButton,noButton},
                noButton
            );
            if (yes == 0) {
                this.managerAuction.clearLeftBids(this.currentLot());
            }
            controller.newBidSet(this.currentLot().getNewBid(),this.currentLot().getBackPrice());
        }
    }

    /**
     * Checks every member lot of a combined current lot, not only the lot shown.
     */
    public boolean isAbsenteeBidderOnCurrentLots(LiveBidder bidder) {
        Iterator i = this.currentLots().iterator();
        while (i.hasNext()) {
            ManagerLot lot = (ManagerLot)i.next();
            if (lot != null && lot.isAbsenteeBidder(bidder.getUsername())) {
                return true;
            }
        }
        return false;
    }

    public void startTimer(String message, int seconds) {
        controller.startTimer(message, seconds);
    }

    public void cancelTimer() {
        controller.cancelTimer();
    }

    /**
     * Books the bid to a phone bidder picked by the model given the current high bidder, with a
     * maximum of 0; no bidder means nothing happens, and exceptions are only logged.
     */
    public void acceptPhoneBid(double bid) {
        Debug.trace("adapter.phoneBid");
        try {
            ManagerBidder bidder = this.managerAuction.randomPhoneBidder(this.currentLot().getHighBidder());
            if (bidder != null) {
                this.setCurrentBid(bid, 0, bidder);
            }
        } catch (Exception e) {
            Debug.error(e);
        }
    }

    /**
     * A floor internet bidder is one whose username is listed in the floor-bidders option; null is
     * never one.
     */
    private boolean isFloorInternetBidder(ManagerBidder bidder) {
        return bidder != null && Options.getInstance().getFloorBidders().contains(bidder.getUsername());
    }

}
