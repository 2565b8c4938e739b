/*
 * Keeps one Properties table for the run, loaded from manager.properties by the singleton's
 * constructor. It offers typed reads: trimmed strings, yes/no flags, ints with defaults, comma
 * lists, and per-auction keys that fall back to the plain key. The constructor also fills the
 * shared ImageOptions from these settings, so its values are fixed at the first getInstance. A
 * later setProperty changes what the getters read but not imageOptions. A missing or unreadable
 * file is logged, and every setting then reads as its default.
 */
package manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import model.util.Debug;
import model.util.ImageOptions;

/**
 * The program's settings, read once from manager.properties in the working directory (the
 * program's folder, where FileMaker starts it). A key may be given for one auction by adding
 * "." and the auction id (website.120 = ...); getWebsite, getStateWebsite and getImagesUrl prefer
 * that form. Missing flags read as false, missing numbers as their defaults.
 */
public class Options {
    /**
     * Created lazily on first use; getInstance is synchronized so two threads cannot build two
     * instances.
     */
    private static Options instance = null;

    private Properties properties = new Properties();
    private ImageOptions imageOptions = new ImageOptions();

    private Options() {
        File file = new File("manager.properties");
        // A failure is only logged, and the program goes on with empty properties.
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (Exception e) {
            Debug.error("Cannot read " + file.getAbsolutePath());
            Debug.error(e);
        }
        // getInt is outside the try, so a non-numeric value here throws NumberFormatException out
        // of getInstance. A missing imageMaxSize keeps ImageOptions' own default.
        imageOptions.setMaxSize(getInt("imageMaxSize", imageOptions.getMaxSize()));
        imageOptions.setThumbnailSize(getThumbnailImageSize());
        imageOptions.setJpegQuality(getJPEGQuality());
        imageOptions.setLogoMaxSize(getAuctionLogoMaxSize());
        imageOptions.setPhotoMaxSize(getAuctionPhotoMaxSize());
    }

    public static synchronized Options getInstance() {
        if (instance == null) {
            instance = new Options();
        }
        return instance;
    }

    public String getProperty(String name) {
        String value = properties.getProperty(name);
        // A key given with no value reads as "", not null.
        return value == null ? null : value.trim();
    }

    /**
     * Changes a setting for the rest of the run.
     */
    public void setProperty(String name, String value) {
        // In memory only; the file is not written. The value is stored untrimmed and trimmed on
        // read. A null value throws, as Properties does not accept null.
        properties.setProperty(name, value);
    }

    /**
     * Example with auction id 120: website.120 wins when present, else website is used. An empty
     * website.120 returns "" without falling back.
     */
    private String getPerAuction(String name, String auctionId) {
        String value = getProperty(name + "." + auctionId);
        return value != null ? value : getProperty(name);
    }

    private boolean getBoolean(String name) {
        String value = getProperty(name);
        // Only true or yes in any case, or 1, count as set; on, y or 2 read as false.
        return value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1"));
    }

    private int getInt(String name, int defaultValue) {
        String value = getProperty(name);
        // An empty value gives the default; any other non-numeric value throws
        // NumberFormatException.
        return value == null || value.equals("") ? defaultValue : Integer.parseInt(value);
    }

    /**
     * Example: "a, ,b" gives [a, b]; a missing key gives an empty list.
     */
    private List<String> getList(String name) {
        List<String> list = new ArrayList<String>();
        String value = getProperty(name);
        if (value != null) {
            for (String item : value.split(",")) {
                if (!item.trim().equals("")) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    // ---- connection and login

    public String getWebsite(String auctionId) {
        return getPerAuction("website", auctionId);
    }

    public String getStateWebsite(String auctionId) {
        return getPerAuction("stateWebsite", auctionId);
    }

    public String getImagesUrl(String auctionId) {
        return getPerAuction("imagesUrl", auctionId);
    }

    /**
     * -1 when no customer number is set; login and password are then used.
     */
    public int getCustomerNumber() {
        return getInt("customerNumber", -1);
    }

    public String getLogin() {
        return getProperty("login");
    }

    public String getPassword() {
        return getProperty("password");
    }

    // ---- uploads and images

    public boolean uploadAllAllowed() {
        return getBoolean("uploadAllAllowed");
    }

    /**
     * 0 when absent; UploadAuction refuses to send the auction then.
     */
    public int getAuctionLogoMaxSize() {
        return getInt("auctionLogoMaxSize", 0);
    }

    public int getAuctionPhotoMaxSize() {
        return getInt("auctionPhotoMaxSize", 0);
    }

    public int getResizeImageMaxSize() {
        // The default is ImageOptions' max size, which the constructor may already have taken from
        // imageMaxSize.
        return getInt("resizeImageMaxSize", imageOptions.getMaxSize());
    }

    /**
     * The same object for the whole run, so a choice made in the upload dialogs holds.
     */
    public ImageOptions getImageOptions() {
        return imageOptions;
    }

    public int getThumbnailImageSize() {
        return getInt("thumbnailImageSize", 150);
    }

    public float getJPEGQuality() {
        String value = getProperty("jpegQuality");
        // Unlike getInt, an empty value throws NumberFormatException here. thumbnail reads a value
        // above 1 as a percent, so 85 works the same as 0.85.
        return value == null ? 0.85f : Float.parseFloat(value);
    }

    public boolean isAutoRotate() {
        return getBoolean("autoRotate");
    }

    // ---- the live auction

    public boolean isNakedInventory() {
        return getBoolean("nakedInventory");
    }

    public boolean isNakedSales() {
        return getBoolean("nakedSales");
    }

    /**
     * Neither inventory nor sales go through FileMaker.
     */
    public boolean isFullyNaked() {
        return isNakedInventory() && isNakedSales();
    }

    public boolean useControlNumberAsLotNumber() {
        return getBoolean("useControlNumberAsLotNumber");
    }

    public boolean isCowboyCattleAuction() {
        return getBoolean("cowboyCattleAuction");
    }

    public boolean isDisplayBidderNumbers() {
        return getBoolean("displayBidderNumbers");
    }

    public boolean isPassOutDefault() {
        return getBoolean("passOutDefault");
    }

    public boolean isSellCombinedQuantityAsQxP() {
        return getBoolean("sellCombinedQuantityAsQxP");
    }

    public boolean isDefaultCombinedAsPrivilege() {
        return getBoolean("defaultCombinedAsPrivilege");
    }

    public boolean getConfirmStartingBid() {
        return getBoolean("confirmStartingBid");
    }

    public boolean autoStartBidding() {
        return getBoolean("autoStartBidding");
    }

    public boolean disableFreeFlow() {
        return getBoolean("disableFreeFlow");
    }

    public boolean isFloorAbsenteeBidsFileMaker() {
        return getBoolean("floorAbsenteeBidsFileMaker");
    }

    public boolean isRequestAbsenteeBidOnStart() {
        return getBoolean("requestAbsenteeBidOnStart");
    }

    public int getRequestAbsenteeBidOnStartTimeout() {
        return getInt("requestAbsenteeBidOnStartTimeout", 30);
    }

    public boolean getRequestAbsenteeBidOnStartAutoClose() {
        return getBoolean("requestAbsenteeBidOnStartAutoClose");
    }

    public int getQuantityRequestExpiresInSeconds() {
        return getInt("quantityRequestExpiresInSeconds", 60);
    }

    public boolean getAutoSubmitQuantitySelection() {
        return getBoolean("autoSubmitQuantitySelection");
    }

    public int getLotsRequestExpiresInSeconds() {
        return getInt("lotsRequestExpiresInSeconds", 60);
    }

    public boolean getAutoSubmitLotsSelection() {
        return getBoolean("autoSubmitLotsSelection");
    }

    /**
     * Internet user names of the house's own bidders on the floor.
     */
    public List<String> getFloorBidders() {
        return getList("floorBidders");
    }

    public boolean isFloorBiddersAcceptFloor() {
        return getBoolean("floorBiddersAcceptFloor");
    }

    public boolean isFloorBiddersSellFloor() {
        return getBoolean("floorBiddersSellFloor");
    }

    public boolean isFloorBiddersRequestBidderNumber() {
        return getBoolean("floorBiddersRequestBidderNumber");
    }

    /**
     * bidIncrements = 5, 10, 25 (used with naked inventory).
     */
    public double[] getBidIncrements() {
        // Example: "5, 10, 25" gives {5.0, 10.0, 25.0}; a missing key gives an empty array, and a
        // non-numeric item throws.
        List<String> list = getList("bidIncrements");
        double[] increments = new double[list.size()];
        for (int i = 0; i < increments.length; i++) {
            increments[i] = Double.parseDouble(list.get(i));
        }
        return increments;
    }

    /**
     * altBidIncrements = 20:30, 200:300 - pairs of increments used in turn.
     */
    public double[][] getAltBidIncrements() {
        List<String> list = getList("altBidIncrements");
        double[][] increments = new double[list.size()][];
        for (int i = 0; i < increments.length; i++) {
            // Example: "20:30" gives {20.0, 30.0}. An item without a colon throws
            // ArrayIndexOutOfBoundsException, and parts after a second colon are ignored.
            String[] pair = list.get(i).split(":");
            increments[i] = new double[] {Double.parseDouble(pair[0].trim()), Double.parseDouble(pair[1].trim())};
        }
        return increments;
    }
}
