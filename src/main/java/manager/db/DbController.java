/*
 * Singleton that owns one shared JDBC connection to the auction database and also opens separate
 * connections for an object pool, lot loading and thumbnail loading. Read methods call static DAO
 * methods and turn their SQLException into DbException, while the status write-back methods are
 * each gated on FMCapabilities flags and only log their failures. initialize must run before
 * anything that touches mObjectPool, and initializeCapabilities passes the shared connection to
 * FMCapabilities, whose flags the write-back methods read. Image loading and lot reloading run on
 * background threads and report back through AuctionManagerAdapter.
 */
package manager.db;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import manager.AuctionManagerAdapter;
import manager.Options;

import model.fm8.FMAuctionDAO;
import model.fm8.FMBidderDAO;
import model.fm8.FMCapabilities;
import model.fm8.FMDocumentDAO;
import model.fm8.FMInvoiceDAO;
import model.fm8.FMLeftBidDAO;
import model.fm8.FMLinkDAO;
import model.fm8.FMLotDAO;
import model.fm8.FMLotImageDAO;
import model.fm8.FMObjectPool;
import model.fm8.FMPaymentDAO;
import model.fm8.FMSalesDataDAO;
import model.fm8.ObjectPoolConnectionProvider;
import model.fm8.ObjectPoolUserInterface;
import model.util.Debug;

public class DbController implements ObjectPoolConnectionProvider {
    /**
     * Created eagerly when the class loads, so the constructor's driver registration happens
     * before the first openConnection call.
     */
    private static DbController instance = new DbController();

    /**
     * Shared connection, opened lazily and reopened by getConnection when null or closed;
     * loadLots, loadLot and loadLeftBids open their own connections instead.
     */
    private Connection connection;
    private FMObjectPool mObjectPool;

    /**
     * Each driver is loaded in its own try block, so a missing SequeLink driver does not stop the
     * FileMaker driver from loading, and the other way round; failures are only logged.
     */
    private DbController() {
        // optional jdbc driver - just try
        try {
            Class.forName("com.ddtek.jdbc.sequelink.SequeLinkDriver");
        } catch (ClassNotFoundException e) {
            Debug.error(e);
        }
        // filemaker jdbc driver
        try {
            Class.forName("com.filemaker.jdbc.Driver").newInstance();
        } catch (Exception e) {
            Debug.error(e);
        }
    }

    public static DbController getInstance() {
        return instance;
    }

    /**
     * The pool receives this controller as its ObjectPoolConnectionProvider, so pooled saves get
     * their connections from provideObjectPoolConnection and not from the shared field.
     */
    public void initialize(ObjectPoolUserInterface ui) throws Exception {
        mObjectPool = new FMObjectPool(this, ui);
    }

    public void initializeCapabilities() throws Exception {
        FMCapabilities.getInstance().initialize(getConnection());
    }

    public Connection openConnection() throws SQLException {
        String user = "AuctionManager";
        String pass = "DB_PASSWORD_PLACEHOLDER";
        String url = null;
        if (FMVersion.getInstance().isVersion11() == false) {
            url = "jdbc:sequelink://";
        } else {
            url = "jdbc:filemaker://";
        }

        String host = FMVersion.getInstance().getHost();
        url += host;

        // A missing option falls back to port 2399; the value is appended as given, without
        // parsing or range checking.
        String port = Options.getInstance().getProperty("FileMakerPort");
        if (port == null) {
            port = "2399";
        }
        url += ":" + port;
        if (FMVersion.getInstance().isVersion11() == false) {
            url += ";user=" + user + ";password=" + pass;

            url += ";serverDataSource=BC_Auctions";
        } else {
            url += "/BC_Auctions";
        }
        Debug.info("Connecting to " + host + ":" + port + " - version " + FMVersion.getInstance().getVersion());
        // Credentials are passed to DriverManager as arguments in both URL forms, in addition to
        // the URL properties used by the SequeLink form.
        return DriverManager.getConnection(url, user, pass);
    }

    @Override
    public Connection provideObjectPoolConnection() throws SQLException {
        return openConnection();
    }

    @Override
    public void checkInObjectPoolConnection(Connection connection) throws SQLException {
        connection.close();
    }

    /**
     * Reopens only when the field is null or reports closed. An SQLException from isClosed is
     * logged and the current field value is returned, while a failure to open propagates as the
     * DbException thrown by openDb.
     */
    public Connection getConnection() throws DbException {
        try {
            if (connection == null || connection.isClosed()) {
                openDb();
            }
        } catch (SQLException e) {
            Debug.error(e);
        }
        return connection;
    }

    /**
     * Replaces the shared field with a fresh connection; callers normally reach this through
     * getConnection rather than directly.
     */
    public void openDb() throws DbException {
        try {
            Debug.trace("Opening database connection");
            connection = openConnection();
            Debug.trace("Database connection open");
        } catch (SQLException e) {
            Debug.error(e);
            throw new DbException("Couldn't connect to AuctionDB database", e);
        }
    }

    /**
     * Close the database connection and the object pool.
     */
    public void destroy() {
        // The shared connection is closed before the pool. Any exception from either step is
        // logged and swallowed, so destroy never throws; canDestroy lets callers check first that
        // the pool has drained.
        try {
            closeDb(true);
            if (mObjectPool != null) {
                mObjectPool.close();
            }
        } catch (Exception e) {
            Debug.error(e);
        }
    }

    public void closeDb() throws DbException {
        closeDb(false);
    }

    /**
     * Only a true flag closes the shared connection; with false the call returns without touching
     * it, which is what the no-argument closeDb does.
     */
    public void closeDb(boolean destroy) throws DbException {
        if (destroy) {
            try {
                Debug.trace("Closing database connection");
                if (connection != null) {
                    if (!connection.isClosed()) {
                        connection.close();
                    }
                }
                Debug.trace("Database connection closed");
            } catch (SQLException e) {
                Debug.error(e);
                throw new DbException("Couldn't close connection", e);
            }
        }
    }

    /**
     * Two failure paths give the same message: an SQL error (with the cause attached) and a lookup
     * that returns no auction (without a cause). So a non-null auction is guaranteed to callers.
     */
    public FMAuctionDAO getAuction(String auctionId) throws DbException {
        FMAuctionDAO auction = null;
        try {
            auction = FMAuctionDAO.retrieveAuction(getInstance().getConnection(), auctionId);
        } catch (SQLException e) {
            Debug.error(e);
            throw new DbException("Load failed for auctionId: " + auctionId, e);
        }

        if (auction == null) {
            throw new DbException("Load failed for auctionId: " + auctionId);
        }
        return auction;
    }

    /**
     * Shorthand that passes true for internetOnly.
     */
    public void loadInventory(FMAuctionDAO auction, boolean loadImages) throws DbException {
        loadInventory(auction, loadImages, true);
    }

    /**
     * SQL failures are logged and rethrown as DbException.
     */
    public void loadInventory(FMAuctionDAO auction, boolean loadImages, boolean internetOnly) throws DbException {
        try {
            FMLotDAO.retrieveLots(getConnection(), auction, loadImages, internetOnly);
        } catch (SQLException e) {
            Debug.error(e);
            throw new DbException("Inventory load failed", e);
        }
    }

    /**
     * Loads only specific lots part of current inventory. It will also check for lots in combined auction and load the combined lots
     */
    public List<FMLotDAO> loadLots(FMAuctionDAO auction, List<String> lotNumbers, boolean loadImages) throws Exception {

        // Uses its own connection, closed in the finally block, independent of the shared one. An
        // SQLException from close itself propagates through the declared throws Exception.
        Connection connection = openConnection();
        try {
            // Collects combined-lot numbers across all lots; being a set, a number referenced by
            // several lots is loaded once.
            Set<String> loadLotNumbers = new HashSet<String>();

            Debug.trace("Loading " + lotNumbers.size() + " lots");
            // First pass loads only the requested lots; a number with no matching lot is logged
            // and skipped, not treated as an error.
            for (String lotNumber : lotNumbers) {
                FMLotDAO lot = FMLotDAO.loadLot(connection, auction, lotNumber, loadImages);
                if (lot != null) {
                    auction.addLot(lot);
                } else {
                    Debug.error("Could not load lot <" + lotNumber + "> - not found");
                }
            }

            // Scans every lot now attached to the auction, including any added before this call,
            // not only the lots just loaded.
            for (FMLotDAO lot : (List<FMLotDAO>) auction.getLots()) {
                if (lot.isCombinedAuctionType()) {
                    loadLotNumbers.addAll(lot.getCombinedLotsNumbers());
                }
            }
            // load inventory for every combined auction
            // we need this hashset so that we make sure we're not loading
            // more than once a combined lot of was part of original lotList
            // AND
            // we're not adding same lot number multiple times for as many lots
            // that have it in combined auction list
            Debug.trace("Loading " + loadLotNumbers.size() + " combined lots");

            // Worked case: requested [A, B], where A is combined with B and C; the set becomes {B,
            // C}, B is skipped because it was requested, and only C is loaded.
            for (String lotNumber : loadLotNumbers) {
                if (!lotNumbers.contains(lotNumber)) {
                    FMLotDAO lot = FMLotDAO.loadLot(connection, auction, lotNumber, loadImages);
                    if (lot != null) {
                        auction.addLot(lot);
                    } else {
                        Debug.error("Could not load lot <" + lotNumber + "> - not found");
                    }
                }
            }
            // load links for every lot
            FMLinkDAO.loadLotsLinks(connection, auction, auction.getLots());

            // Images and lot documents are loaded only when requested. A filesystem IOException is
            // logged without aborting, and documents are loaded whichever image source the auction
            // uses.
            if (loadImages) {
                if (auction.isReadImagesFromFileMaker()) {
                    FMLotImageDAO.retrieveImages(connection, auction.getLots(), auction);
                } else if (auction.isReadImagesFromFilesystem()) {
                    try {
                        FMLotImageDAO.retrieveImagesFromFilesystem(connection, auction.getLots(), auction);
                    } catch (IOException e) {
                        Debug.error(e);
                    }
                }
                FMDocumentDAO.loadLotsDocuments(connection, auction, auction.getLots());

            }
            // Runs after every requested and combined lot is attached, so combined lots can be
            // resolved against the full set.
            auction.processCombinedLots();
        } catch (SQLException e) {
            Debug.error(e);
            throw new DbException("Inventory load failed", e);
        } finally {
            connection.close();
        }

        // Returns the auction's whole lot list, which can hold lots loaded earlier, not just those
        // named in lotNumbers.
        return auction.getLots();
    }

    /**
     * Single-lot load used by the LotReloader thread; it opens and closes its own connection per
     * call, and wraps the lot in a list because the image DAO methods take lists.
     */
    private FMLotDAO loadLot(FMAuctionDAO auction, String lotNumber, boolean loadImages) throws Exception {
        FMLotDAO lot;

        Connection connection = openConnection();
        try {

            lot = FMLotDAO.loadLot(connection, auction, lotNumber, loadImages);
            if (loadImages) {
                List lots = new ArrayList();
                lots.add(lot);
                if (auction.isReadImagesFromFileMaker()) {
                    FMLotImageDAO.retrieveImages(connection, lots, auction);
                } else if (auction.isReadImagesFromFilesystem()) {
                    try {
                        FMLotImageDAO.retrieveImagesFromFilesystem(connection, lots, auction);
                    } catch (IOException e) {
                        Debug.error(e);
                    }
                }
            }
        } catch (SQLException e) {
            Debug.error(e);
            throw new DbException("Inventory load failed", e);
        } finally {
            connection.close();
        }
        return lot;

    }

    /**
     * Looks up one bidder on the shared connection; SQL failures become DbException.
     */
    public FMBidderDAO loadBidder(FMAuctionDAO auction, String bidder) throws DbException {
        try {
            return FMBidderDAO.retrieveBidder(getConnection(), auction, bidder);
        } catch (SQLException e) {
            Debug.error(e);
            throw new DbException("Bidders load failed", e);
        }
    }

    /**
     * Null or the literal "All" reloads every bidder through the one-argument overload, which
     * clears the list first; any other value goes to the string overload of retrieveBidders,
     * without clearing.
     */
    public void loadBidders(FMAuctionDAO auction, String bidder) throws DbException {
        if (bidder == null || bidder.equals("All")) {
            loadBidders(auction);
        } else {
            try {
                FMBidderDAO.retrieveBidders(getConnection(), auction, bidder);
            } catch (SQLException e) {
                Debug.error(e);
                throw new DbException("Bidders load failed", e);
            }
        }
    }

    /**
     * The existing bidder list, if present, is cleared before retrieveBidders runs with its flag
     * set to true.
     */
    public void loadBidders(FMAuctionDAO auction) throws DbException {
        try {
            Debug.info("(Re)-Loading Bidders");
            if (auction.getBidders() != null) {
                auction.getBidders().clear();
            }
            FMBidderDAO.retrieveBidders(getConnection(), auction, true);
            Debug.info("Done");
        } catch (SQLException e) {
            Debug.error(e);
            throw new DbException("Bidders load failed", e);
        }
    }

    /**
     * Only the auction id, internet bidder id and bidder number are copied onto a new DAO, so the
     * pooled save carries just those values; modifyExisting is true, so the isNew check is
     * skipped.
     */
    public void updateBidderNumber(FMBidderDAO bidder) throws Exception {
        FMBidderDAO dao = new FMBidderDAO();
        dao.setAuctionId(bidder.getAuction().getAuctionId());
        dao.setInternetBidderId(bidder.getInternetBidderId());
        dao.setBidderNumber(bidder.getBidderNumber());

        // save through the object pool
        saveBidder(dao, true, true);
    }

    /**
     * Same pattern as updateBidderNumber, copying the requested value instead of the bidder
     * number.
     */
    public void updateBidderCreditLimit(FMBidderDAO bidder) throws Exception {
        FMBidderDAO dao = new FMBidderDAO();
        dao.setAuctionId(bidder.getAuction().getAuctionId());
        dao.setInternetBidderId(bidder.getInternetBidderId());
        dao.setRequested(bidder.getRequested());
        // save through the object pool
        saveBidder(dao, true, true);
    }

    /**
     * With modifyExisting false, isNew is checked on the shared connection and a bidder that is
     * not new is not saved at all. The pool path requires initialize to have run.
     */
    public void saveBidder(FMBidderDAO bidder, boolean usePool, boolean modifyExisting) throws Exception {
        if (modifyExisting || bidder.isNew(getConnection())) {// avoid replacing
            // existing bidders
            if (usePool) {
                mObjectPool.add(bidder);
            } else {
                bidder.save(getConnection(), bidder.getAttributeNames());
            }
        }
    }

    /**
     * Every exception, not only SQLException, becomes a DbException. The finally block closes the
     * connection opened at the start and only logs a failure to close it.
     */
    public List loadLeftBids(FMAuctionDAO auction, String lotNumber) throws DbException {
        Connection connection = null;
        try {
            connection = openConnection();
            return FMLeftBidDAO.retrieveLeftBids(getConnection(), auction, lotNumber);
        } catch (Exception e) {
            Debug.error(e);
            throw new DbException("Left bids load failed", e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    Debug.error(e);
                }
            }
        }
    }

    /**
     * Writes immediately on the shared connection; exceptions propagate unchanged.
     */
    public void saveLeftBid(FMLeftBidDAO leftBid) throws Exception {
        leftBid.save(getConnection(), leftBid.getAttributeNames());
    }

    /**
     * Queues the record on the object pool for a deferred save; saveSalesDataDirect below writes
     * at once on the shared connection instead.
     */
    public void saveSalesData(FMSalesDataDAO data) throws Exception {
        mObjectPool.add(data);
    }

    public void saveSalesDataDirect(FMSalesDataDAO data) throws Exception {
        data.save(getConnection(), data.getAttributeNames());
    }

    public List loadSalesData(FMAuctionDAO auction) throws DbException {
        try {
            return FMSalesDataDAO.retrieveSalesData(getConnection(), auction);
        } catch (SQLException e) {
            Debug.error(e);
            throw new DbException("Sales Data load failed", e);
        }
    }

    /**
     * A null invoiceId loads every invoice of the auction; otherwise the id-filtered overload is
     * used.
     */
    public List loadInvoices(FMAuctionDAO auction, String invoiceId) throws DbException {
        try {
            if (invoiceId == null) {
                return FMInvoiceDAO.retrieveInvoices(getConnection(), auction);
            } else {
                return FMInvoiceDAO.retrieveInvoices(getConnection(), auction, invoiceId);
            }
        } catch (SQLException e) {
            Debug.error(e);
            throw new DbException("Invoices load failed", e);
        }
    }

    /**
     * True only when nothing is queued and no save is in progress. Requires initialize, since
     * mObjectPool is dereferenced.
     */
    public boolean canDestroy() {
        return mObjectPool.poolEmpty() && !mObjectPool.isSaving();
    }

    /**
     * The UPDATE has no WHERE clause, so it writes every Settings row. The first value joins both
     * ids, for example auction "12" and lot "7A" give "12 - 7A". Any exception is wrapped in
     * DbException without being logged.
     */
    public void updateProjectionData(String auctionId, String lotNumber, String image) throws DbException {
        Debug.info("Updating projection layout: Auction ID = " + auctionId + ", Lot Number = " + lotNumber + ", Image Name = " + image);
        String SQL = "UPDATE Settings SET \"zk.ProjectionAuIDLotNo.t\" = ?, \"zk.ProjectionImgName.t\" = ?";
        String auctionIdLotNumber = auctionId + " - " + lotNumber;
        try (PreparedStatement st = getConnection().prepareStatement(SQL)) {
            st.setString(1, auctionIdLotNumber);
            st.setString(2, image);
            st.executeUpdate();

        } catch (Exception e) {
            throw new DbException("Failed to update projection layout", e);
        }
    }

    /**
     * Runs only when the AMFunction feature is not supported, clearing the flag column on every
     * Resource row.
     */
    public void clearDownloadBiddersFlag() throws DbException {
        if (FMCapabilities.getInstance().isSupportAMFunction() == false) {
            Debug.info("Clearing download bidders lock");
            String SQL = "UPDATE Resource SET \"zc_FlagSendToList_t\" = ''";
            try (PreparedStatement st = getConnection().prepareStatement(SQL)) {
                st.executeUpdate();

            } catch (Exception e) {
                throw new DbException("Failed to clear download lock", e);
            }
        }
    }

    /**
     * Mark upload done flags. This also clears the upload user flag
     */
    public void uploadComplete(String operationId, int auctionId) {

        // The two capability checks are independent, so both updates may run in one call. Each
        // failure is logged and swallowed, so this method never throws.
        if (FMCapabilities.getInstance().isSupportUploadDone()) {
            try (PreparedStatement st = getConnection().prepareStatement("UPDATE Auction SET \"zc_JavaFunction_UploadComplete\" = 1, \"zc_JavaFunction_UploadUser\" = NULL WHERE Auction_ID = ?")) {
                st.setDouble(1, auctionId);
                st.executeUpdate();
            } catch (Exception e) {
                Debug.error("Error notifying FileMaker");
                Debug.error(e);
            }
        }
        if (FMCapabilities.getInstance().isSupportAMFunction()) {
            Debug.trace("storing complete timestamp - " + new Timestamp(System.currentTimeMillis()));
            try (PreparedStatement st = getConnection().prepareStatement("UPDATE AMFunction SET CompleteTimeStamp = ? WHERE zk_AMFunctionID = ?")) {
                // Integer division drops the milliseconds before storing, for example
                // 1700000001234 ms becomes 1700000001000.
                st.setTimestamp(1, new Timestamp((System.currentTimeMillis() / 1000) * 1000));
                st.setString(2, operationId);
                st.executeUpdate();
            } catch (Exception e) {
                Debug.error("Error updating progress in FileMaker");
                Debug.error(e);
            }
        }
    }

    public void uploadComplete(int auctionId, double serialNumber, String lotNumber, boolean delete, boolean deleteAbsenteeBids, boolean success) {

        // Three blocks, each gated on its own capability; the two Inventory updates are mutually
        // exclusive because one needs the upload-timestamp feature absent and the other needs it
        // present.
        if (deleteAbsenteeBids) {
            if (FMCapabilities.getInstance().isSupportDeleteAbsenteeBids()) {
                try (PreparedStatement st = getConnection().prepareStatement("INSERT INTO AbsBidsDelete (\"zk.AuctionID.t\", \"zk.RecordSerial_LotInv\", LotNumber, Done) VALUES (?, ?, ?, ?)")) {
                    st.setInt(1, auctionId);
                    st.setDouble(2, serialNumber);
                    st.setString(3, lotNumber);
                    // Done records the outcome as 1 for success and 0 for failure.
                    st.setInt(4, (success ? 1 : 0));
                    st.executeUpdate();
                } catch (Exception e) {
                    Debug.error("Error notifying FileMaker about lot " + lotNumber);
                    Debug.error(e);
                }
            }
        }
        if (FMCapabilities.getInstance().isSupportAMFunction()) {
            if (FMCapabilities.getInstance().isSupportInventoryUploadTimestamp() == false) {
                // Without timestamp support, completion only detaches the lot from the running
                // function by nulling zk_AMFunctionID.
                try (PreparedStatement st = getConnection().prepareStatement("UPDATE Inventory SET zk_AMFunctionID = NULL WHERE \"zk.RecordSerial\" = ?")) {
                    st.setDouble(1, serialNumber);
                    st.executeUpdate();
                } catch (Exception e) {
                    Debug.error("Error notifying FileMaker about lot " + lotNumber);
                    Debug.error(e);
                }
            }
        }
        if (FMCapabilities.getInstance().isSupportInventoryUploadTimestamp()) {
            // With timestamp support, the function id is cleared and the upload time is set in one
            // statement; deletes store a null time, uploads store the current second.
            try (PreparedStatement st = getConnection().prepareStatement("UPDATE Inventory SET zk_AMFunctionID = NULL, zc_UploadTS = ? WHERE \"zk.RecordSerial\" = ?")) {
                if (delete) {
                    st.setNull(1, java.sql.Types.TIMESTAMP);// set the null
                                                            // timestamp on
                                                            // delete action
                } else {
                    st.setTimestamp(1, new Timestamp((System.currentTimeMillis() / 1000) * 1000));
                }
                st.setDouble(2, serialNumber);
                st.executeUpdate();
            } catch (Exception e) {
                Debug.error("Error notifying FileMaker about lot " + lotNumber);
                Debug.error(e);
            }
        }
    }

    /**
     * Clears the upload timestamp on every Inventory row of the auction, when that feature is
     * supported; failures are logged only.
     */
    public void deleteAuctionComplete(int auctionId) {
        if (FMCapabilities.getInstance().isSupportInventoryUploadTimestamp()) {
            try (PreparedStatement st = getConnection().prepareStatement("UPDATE Inventory SET zc_UploadTS = ? WHERE \"zk.AuctionID.t\" = ?")) {
                st.setNull(1, java.sql.Types.TIMESTAMP);// set the null
                                                        // timestamp
                st.setInt(2, auctionId);
                st.executeUpdate();
            } catch (Exception e) {
                Debug.error("Error notifying FileMaker about auction " + auctionId);
                Debug.error(e);
            }
        }
    }

    public void uploadBidderComplete(int auctionId, double serialNumber, String bidderUserId) {

        // Detaches a single bidder from the running function, matched by record serial number;
        // failures are logged with the bidder user id.
        if (FMCapabilities.getInstance().isSupportAMFunction()) {
            try (PreparedStatement st = getConnection().prepareStatement("UPDATE Bidders SET zk_AMFunctionID = NULL WHERE \"zk.RecordSerial\" = ?")) {
                st.setDouble(1, serialNumber);
                st.executeUpdate();
            } catch (Exception e) {
                Debug.error("Error notifying FileMaker about bidder " + bidderUserId);
                Debug.error(e);
            }
        }
    }

    public void uploadAllBiddersComplete(String operationId, int auctionId) {

        if (FMCapabilities.getInstance().isSupportAMFunction()) {
            // Limits the reset to bidders of this auction that were tagged with this operation id,
            // so bidders tagged by other operations are left alone.
            try (PreparedStatement st = getConnection().prepareStatement("UPDATE Bidders SET zk_AMFunctionID = NULL WHERE \"zk.AuctionID.t\" = ? AND zk_AMFunctionID = ?")) {
                st.setDouble(1, auctionId);
                st.setString(2, operationId);
                st.executeUpdate();
            } catch (Exception e) {
                Debug.error("Error notifying FileMaker about all bidders upload " + auctionId);
                Debug.error(e);
            }
        }
    }

    public void updateProgress(String operationId, int progress) {
        if (FMCapabilities.getInstance().isSupportAMFunction()) {
            // The progress value is written as given, without range checking; failures are logged
            // only.
            try (PreparedStatement st = getConnection().prepareStatement("UPDATE AMFunction SET Progress = ? WHERE zk_AMFunctionID = ?")) {
                st.setInt(1, progress);
                st.setString(2, operationId);
                st.executeUpdate();
            } catch (Exception e) {
                Debug.error("Error updating progress in FileMaker");
                Debug.error(e);
            }
        }
    }

    /**
     * Starts a new thread on each call and returns at once. The imagesLoaded callback fires only
     * if loading finishes without an exception.
     */
    public void loadImages(FMAuctionDAO auction, List lots) {
        ImagesLoader loader = new ImagesLoader(auction, lots);
        Thread t = new Thread(loader);
        t.start();
    }

    /**
     * Connection dedicated to thumbnail loads, opened lazily and reused until
     * closeLotImageLoaderConnection resets it.
     */
    private Connection lotImageLoaderConnection = null;

    /**
     * Load failures are logged, and the method returns whatever thumbnail content the image object
     * holds afterwards.
     */
    public byte[] loadThumbnailImageContainer(FMLotImageDAO lotImage) {
        try {
            if (lotImageLoaderConnection == null || lotImageLoaderConnection.isClosed()) {
                lotImageLoaderConnection = openConnection();
            }
            lotImage.loadThumbnailContainer(lotImageLoaderConnection);
        } catch (Exception e) {
            Debug.error(e);
        }
        return lotImage.getThumbnailContainer();
    }

    /**
     * Close errors are ignored, and the field is reset either way, so the next thumbnail load
     * opens a fresh connection.
     */
    public void closeLotImageLoaderConnection() {
        if (lotImageLoaderConnection != null) {
            try {
                Debug.trace("Closing Lot Image Loader connection");
                lotImageLoaderConnection.close();
            } catch (Exception e) {

            }
        }
        lotImageLoaderConnection = null;
    }

    /**
     * Runnable for loadImages; it chooses FileMaker or filesystem images from the auction's
     * settings and uses the shared connection from its own thread.
     */
    class ImagesLoader implements Runnable {
        private FMAuctionDAO auction;
        private List lots;

        public ImagesLoader(FMAuctionDAO auction, List lots) {
            this.auction = auction;
            this.lots = lots;
        }

        @Override
        public void run() {
            try {
                if (auction.isReadImagesFromFileMaker()) {
                    FMLotImageDAO.retrieveImages(getConnection(), lots, auction);
                } else if (auction.isReadImagesFromFilesystem()) {
                    FMLotImageDAO.retrieveImagesFromFilesystem(getConnection(), lots, auction);
                }
                AuctionManagerAdapter.getInstance().imagesLoaded(lots);
            } catch (Exception e) {
                Debug.error(e);
            }
        }
    }

    private LotReloader mLotReloader;

    /**
     * The worker thread is created once, on the first call, and bound to that call's auction;
     * later calls only queue requests, so their auction argument is not used. The thread runs at
     * minimum priority.
     */
    public void reloadLot(FMAuctionDAO auction, String oldLotId, String lotId) {
        if (mLotReloader == null) {
            mLotReloader = new LotReloader(auction);
            Thread t = new Thread(mLotReloader);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
        mLotReloader.schedule(oldLotId, lotId);
    }

    /**
     * Single background worker that drains a FIFO queue of reload requests, one at a time.
     */
    class LotReloader implements Runnable {

        private FMAuctionDAO mAuction;
        private LinkedList mQueue;

        public LotReloader(FMAuctionDAO auction) {
            mQueue = new LinkedList();
            mAuction = auction;
        }

        /**
         * Synchronized on the queue because callers add requests while the worker thread removes
         * them.
         */
        public void schedule(String oldLotId, String lotId) {
            synchronized (mQueue) {
                mQueue.add(new LotReloadRequest(oldLotId, lotId));
            }
        }

        @Override
        public void run() {
            // Polls roughly every 100 ms whether or not the queue is empty. Restoring the
            // interrupt flag after a sleep interruption makes the loop condition fail, which ends
            // the thread.
            while (!Thread.currentThread().isInterrupted()) {
                LotReloadRequest r = null;
                synchronized (mQueue) {
                    if (!mQueue.isEmpty()) {
                        r = (LotReloadRequest) mQueue.removeFirst();
                    }
                }
                if (r != null) {
                    try {
                        // Each request reloads the lot with images on a new connection and reports
                        // both ids, so the listener can replace the old entry; a failure is logged
                        // and the loop continues.
                        FMLotDAO fmLot = DbController.getInstance().loadLot(mAuction, r.lotId, true);
                        AuctionManagerAdapter.getInstance().lotReloaded(r.oldLotId, r.lotId, fmLot);
                    } catch (Exception e) {
                        Debug.error(e);
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        /**
         * Pairs the previous and new lot ids so both can be passed back to lotReloaded.
         */
        class LotReloadRequest {
            String oldLotId;
            String lotId;
            FMLotDAO lot;

            public LotReloadRequest(String oldLotId, String lotId) {
                this.oldLotId = oldLotId;
                this.lotId = lotId;
            }
        }
    }

    /**
     * Saves the payment immediately on the shared connection, bypassing the object pool;
     * exceptions propagate to the caller.
     */
    public void savePaymentDirect(FMPaymentDAO data) throws Exception {
        data.save(getConnection(), data.getAttributeNames());

    }

}
