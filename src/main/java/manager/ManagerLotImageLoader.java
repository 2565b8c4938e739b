/*
 * Runs lot image loads one at a time on a single daemon thread fed by a queue. Each loadImage
 * overload only enqueues a job; the thread takes jobs in order, gives the bytes to the lot through
 * setImageData, and logs any exception so that one bad image does not end the loop. Jobs that read
 * FileMaker's thumbnail containers set a flag, and once that flag is set and the queue has
 * drained, the thread closes the DbController loader connection. thumbnail and quarterTurns turn
 * raw image bytes into an upright, scaled JPEG.
 */
package manager;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import manager.db.DbController;
import model.fm8.FMLotImageDAO;
import model.util.Debug;

/**
 * Loads lot images one after another on a background thread and hands each to its lot: from a
 * URL, from the image files (the thumbnail file when there is one, else the image made into a
 * thumbnail), or from FileMaker's thumbnail container, whose connection is closed when no
 * image is left to load. interrupt() stops it.
 */
public class ManagerLotImageLoader {
    /**
     * Unbounded, so add never blocks the caller, while take blocks the loader thread until a job
     * arrives.
     */
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    private final Thread thread;
    /** Set when FileMaker's containers were read: their connection is closed once the queue is empty. */
    private boolean containersLoaded = false;

    public ManagerLotImageLoader() {
        thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // An interrupt during take throws InterruptedException, which the outer catch
                    // turns into the end of the thread.
                    while (!Thread.currentThread().isInterrupted()) {
                        Runnable job = queue.take();
                        try {
                            job.run();
                        } catch (Exception e) {
                            Debug.error(e);
                        }
                        // Checked after every job, so the connection closes after the last queued
                        // job. The flag is only touched on this thread, because the jobs run here.
                        if (containersLoaded && queue.isEmpty()) {
                            DbController.getInstance().closeLotImageLoaderConnection();
                            containersLoaded = false;
                        }
                    }
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        }, "Lot image loader");
        // A daemon thread does not keep the JVM alive at exit.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The thread ends when blocked in take or at its next check of the interrupt flag; jobs still
     * queued are never run.
     */
    public void interrupt() {
        thread.interrupt();
    }

    public void loadImage(final ManagerLot lot, final String imageUrl) {
        queue.add(new Runnable() {
            public void run() {
                // On any failure the lot keeps whatever image it had, and the URL and lot number
                // are logged.
                try (InputStream in = new URL(imageUrl).openStream()) {
                    lot.setImageData(in.readAllBytes());
                } catch (Exception e) {
                    Debug.error("Cannot load image " + imageUrl + " of lot " + lot.getNumber() + ": " + e);
                }
            }
        });
    }

    public void loadImage(final ManagerLot lot, final FMLotImageDAO image) {
        queue.add(new Runnable() {
            public void run() {
                // Set before the read, so even a failed read leads to the connection being closed
                // once the queue drains.
                containersLoaded = true;
                byte[] data = DbController.getInstance().loadThumbnailImageContainer(image);
                // Null data leaves the lot's image unchanged.
                if (data != null) {
                    lot.setImageData(data);
                }
            }
        });
    }

    public void loadImage(final ManagerLot lot, final File imageFile, final File thumbnailImageFile,
            final int thumbnailSize, final float jpegQuality, final boolean autoRotate) {
        queue.add(new Runnable() {
            public void run() {
                try {
                    // The thumbnail file's bytes are used as they are, without scaling or
                    // rotating. If neither file exists, nothing is set and nothing is logged.
                    if (thumbnailImageFile != null && thumbnailImageFile.isFile()) {
                        lot.setImageData(Files.readAllBytes(thumbnailImageFile.toPath()));
                    } else if (imageFile != null && imageFile.isFile()) {
                        byte[] data = Files.readAllBytes(imageFile.toPath());
                        lot.setImageData(thumbnail(data, thumbnailSize, jpegQuality, autoRotate));
                    }
                } catch (Exception e) {
                    Debug.error("Cannot load image " + imageFile + " of lot " + lot.getNumber() + ": " + e);
                }
            }
        });
    }

    /**
     * The image scaled down to fit a square of the given size, turned upright by its EXIF
     * orientation when autoRotate is set, as a JPEG of the given quality (0 to 1, or percent).
     */
    static byte[] thumbnail(byte[] data, int size, float quality, boolean autoRotate) throws Exception {
        // ImageIO.read gives null for a format it cannot decode, and getWidth then throws, which
        // the calling job's catch logs.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        // The decoded image carries no turn from its EXIF tag, so the turns are read from the raw
        // bytes.
        int quarterTurns = autoRotate ? quarterTurns(data) : 0;
        // Example: 3000x2000 with size 150 gives a scale of 0.05, so w=150 and h=100. Images
        // already smaller keep a scale of 1 and are never enlarged.
        double scale = Math.min(1.0, (double) size / Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
        // With one or three quarter turns the canvas swaps its sides: 150x100 drawn sideways needs
        // a 100x150 canvas.
        boolean sideways = quarterTurns % 2 == 1;
        BufferedImage thumb = new BufferedImage(sideways ? h : w, sideways ? w : h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // Read from the last step to the first: the scaled image's centre is moved to the origin,
        // turned clockwise by the quarter turns, then placed at the canvas centre. With w=150,
        // h=100 and one turn, the centre (75,50) lands at (50,75) on the 100x150 canvas.
        AffineTransform t = new AffineTransform();
        t.translate(thumb.getWidth() / 2.0, thumb.getHeight() / 2.0);
        t.quadrantRotate(quarterTurns);
        t.translate(-w / 2.0, -h / 2.0);
        g.setTransform(t);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();

        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // A quality above 1 is taken as a percent and then clamped to 0..1: 85 gives 0.85, 120
        // gives 1.0, -0.2 gives 0.
        param.setCompressionQuality(Math.max(0f, Math.min(1f, quality > 1f ? quality / 100f : quality)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(thumb, null, null), param);
        } finally {
            // The writer is released even when writing fails.
            writer.dispose();
        }
        // Read after the image stream has been closed, so its buffered bytes are in out.
        return out.toByteArray();
    }

    /**
     * Clockwise quarter turns that make a JPEG upright, read from its EXIF orientation tag
     * (6: one, 3: two, 8: three); 0 when there is none.
     */
    static int quarterTurns(byte[] d) {
        // JPEG data starts with a two-byte start marker, so the segment scan begins at offset 2.
        // Each segment is 0xFF, a marker byte and a two-byte big-endian length that counts itself
        // but not the marker.
        int p = 2;
        // The scan stops at the first byte that is not 0xFF, or near the end of the data, and then
        // returns 0.
        while (p + 4 < d.length && (d[p] & 0xFF) == 0xFF) {
            int marker = d[p + 1] & 0xFF;
            int length = ((d[p + 2] & 0xFF) << 8) | (d[p + 3] & 0xFF);
            // An APP1 segment whose data starts with "Exif"; that identifier and its two padding
            // bytes put the TIFF header at p+10.
            if (marker == 0xE1 && p + 10 < d.length && new String(d, p + 4, 4).equals("Exif")) {
                int tiff = p + 10;
                // An 'I' byte order means little-endian; anything else is read as big-endian.
                boolean little = d[tiff] == 'I';
                // The first IFD offset is relative to the start of the TIFF header.
                int ifd = tiff + read(d, tiff + 4, 4, little);
                int entries = read(d, ifd, 2, little);
                for (int i = 0; i < entries; i++) {
                    // After the two-byte entry count, each entry is 12 bytes: tag, type, count and
                    // value. The orientation's short value sits in the first two bytes of the
                    // value field, at entry+8.
                    int entry = ifd + 2 + i * 12;
                    if (read(d, entry, 2, little) == 0x0112) {
                        switch (read(d, entry + 8, 2, little)) {
                            case 6: return 1;
                            case 3: return 2;
                            case 8: return 3;
                            // Any other orientation value, such as 1 or a mirrored one, means no
                            // turn.
                            default: return 0;
                        }
                    }
                }
                // An Exif segment without an orientation entry ends the scan; later segments are
                // not searched.
                return 0;
            }
            // Example: a segment at p=2 with length 16 moves p to 20.
            p += 2 + length;
        }
        return 0;
    }

    /**
     * Builds an unsigned value from the given number of bytes at at. Little-endian reads them from
     * last to first: bytes 08 00 give 8 little-endian and 2048 big-endian. An index past the end
     * throws, and the job's catch logs it.
     */
    private static int read(byte[] d, int at, int bytes, boolean little) {
        int value = 0;
        for (int i = 0; i < bytes; i++) {
            int b = d[at + (little ? bytes - 1 - i : i)] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }
}
