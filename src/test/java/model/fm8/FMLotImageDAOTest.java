/*
 * Checks how lot images and the auction logo are resized. An image comes either from a file in the
 * image folder named by an Inventory_Images row, or from bytes in that row's Image column.
 * processImages writes resized JPEG files into a web subfolder and toSerializable packs them,
 * while the auction's toSerializable writes the logo into the folder it is given. Each test gets
 * its own database and temporary folder, and the options cap images at 100 pixels and thumbnails
 * at 20.
 */
package model.fm8;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import model.serializable.FMAuction;
import model.serializable.FMFile;
import model.serializable.FMLot;
import model.util.ImageOptions;
import support.FileMakerStandIn;

public class FMLotImageDAOTest {
    private FileMakerStandIn fm;
    private Connection c;
    private File folder;
    private ImageOptions options = new ImageOptions();

    @Before
    public void start() throws Exception {
        fm = FileMakerStandIn.start();
        c = fm.connection();
        FMCapabilities.getInstance().initialize(c);
        folder = Files.createTempDirectory("images").toFile();
        options.setMaxSize(100);
        options.setThumbnailSize(20);
    }

    @After
    public void stop() throws Exception {
        fm.stop();
        // Paths are deleted in reverse sorted order, so each file goes before the folder that
        // holds it.
        Files.walk(folder.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Adds image sequence 1 for the lot with this serial in auction 100; a null container leaves
     * the bytes to be read from the named file.
     */
    private void image(double lotSerial, String name, byte[] container) throws Exception {
        PreparedStatement st = c.prepareStatement("INSERT INTO Inventory_Images (\"zk.AuctionID.t\", \"zk.RecordSerial_LotInv\", Sequence, ImageName, Image) VALUES (100, ?, 1, ?, ?)");
        st.setDouble(1, lotSerial);
        st.setString(2, name);
        st.setBytes(3, container);
        st.executeUpdate();
    }

    private static int width(File f) throws Exception {
        return ImageIO.read(f).getWidth();
    }

    @Test
    public void imagesFromTheFolderAreResizedForAnUploadAndReprocessedOnlyWhenForced() throws Exception {
        Files.write(new File(folder, "tractor.png").toPath(), png(400, 300));
        // Three bytes that are not a valid image, used for lot 2.
        Files.write(new File(folder, "broken.png").toPath(), new byte[] { 1, 2, 3 });
        image(1001, "tractor.png", null);
        image(1002, "broken.png", null);
        // ImageSource is cleared, and the folder set next is where tractor.png is found, as the
        // canonical path check shows.
        c.createStatement().executeUpdate("UPDATE Auction SET ImageSource = NULL");
        FMAuctionDAO auction = FMAuctionDAO.retrieveAuction(c, "100");
        auction.setDefaultImageFolder(folder.getPath());
        FMLotDAO.retrieveLots(c, auction, true, true);
        FMLotDAO lot = auction.getLotByNumber("1");
        assertEquals(new File(folder, "tractor.png").getCanonicalFile(), lot.getImage().getImageFile());

        assertTrue(lot.processImages(options));
        File web = new File(folder, "web");
        // The 400x300 image is capped at 100 pixels wide, and its thumbnail at 20.
        assertEquals(100, width(new File(web, "tractor.jpg")));
        assertEquals(20, width(new File(web, "tractor_thumb.jpg")));
        FMLot sent = lot.toSerializable(options, true, true);
        // With images packed, the full image and its thumbnail give two entries; with the second
        // argument false, none are packed.
        assertEquals(2, sent.getImages().size());
        assertEquals("tractor.jpg", ((FMFile) sent.getImages().get(0)).getName());
        assertTrue(lot.toSerializable(options, false, true).getImages().isEmpty());

        // Lowering the cap alone leaves the existing 100-pixel file in place; only forceResize
        // rewrites it at 50.
        options.setMaxSize(50);
        assertTrue(lot.processImages(options));
        assertEquals(100, width(new File(web, "tractor.jpg")));
        options.setForceResize(true);
        assertTrue(lot.processImages(options));
        assertEquals(50, width(new File(web, "tractor.jpg")));

        // The unreadable file makes processImages return false.
        assertFalse(auction.getLotByNumber("2").processImages(options));
    }

    @Test
    public void containerImagesAndTheAuctionLogoAreResized() throws Exception {
        // A 300x600 image is stored as bytes for lot 2, so the lot has no image file, and its
        // taller side is capped at 100.
        image(1002, "heifers.png", png(300, 600));
        PreparedStatement st = c.prepareStatement("UPDATE Auction SET AuctionLogo = ? WHERE Auction_ID = 100");
        st.setBytes(1, png(300, 300));
        st.executeUpdate();
        FMAuctionDAO auction = FMAuctionDAO.retrieveAuction(c, "100");
        FMLotDAO.retrieveLots(c, auction, true, true);
        FMLotDAO lot = auction.getLotByNumber("2");
        assertNull(lot.getImage().getImageFile());
        FMFile image = (FMFile) lot.toSerializable(options, true, false).getImages().get(0);
        assertEquals(100, ImageIO.read(new java.io.ByteArrayInputStream(image.getData())).getHeight());

        options.setLogoMaxSize(40);
        // The 300x300 logo is written as logo.jpg, 40 pixels wide under the logo cap; no photo is
        // stored, so getPhoto is null, and with the third argument false no logo is returned.
        FMAuction sent = auction.toSerializable(folder.getPath(), options, true, false);
        assertEquals(40, width(new File(folder, "logo.jpg")));
        assertEquals("logo.jpg", sent.getLogo().getName());
        assertNull(sent.getPhoto());
        assertNull(auction.toSerializable(folder.getPath(), options, false, false).getLogo());
    }
}
