package model.fm8;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import model.serializable.FMFile;
import model.util.Debug;
import model.util.ImageOptions;

/**
 * One image of a lot (Inventory_Images, in Sequence order; the first is the lot's main image). The
 * picture is either in FileMaker's Image container or, named by ImageName, in the auction's image
 * folder. For an upload it is resized to a JPEG image and thumbnail in a folder of processed images.
 */
public class FMLotImageDAO extends FM8ObjectDAO
{
	private File mImageFile;
	private File mThumbnailImageFile;
	private byte[] mThumbnailContainer;
	private File mProcessedImage;
	private File mProcessedThumbnail;

	public FMLotImageDAO(ResultSet rs) throws SQLException
	{
		super(rs);
	}

	public double getLotSerialNumber()
	{
		return getDouble("zk.RecordSerial_LotInv");
	}

	public String getImageName()
	{
		return getString("ImageName");
	}

	/**
	 * The image's file when images are read from the file system, else null.
	 */
	public File getImageFile()
	{
		return mImageFile;
	}

	/**
	 * Where the thumbnail of a file-system image is kept: a "thumbnails" folder beside it.
	 */
	public File getThumbnailImageFile()
	{
		return mThumbnailImageFile;
	}

	public byte[] getThumbnailContainer()
	{
		return mThumbnailContainer;
	}

	/**
	 * Reads the Thumbnail container only when it is wanted, as it is not read with the image.
	 */
	public void loadThumbnailContainer(Connection connection) throws SQLException
	{
		PreparedStatement st = connection.prepareStatement("SELECT Thumbnail FROM Inventory_Images WHERE \"zk.RecordSerial\" = ?");
		st.setObject(1, getAttribute("zk.RecordSerial"));
		ResultSet rs = st.executeQuery();
		if (rs.next())
		{
			mThumbnailContainer = rs.getBytes(1);
		}
		rs.close();
		st.close();
	}

	/**
	 * Writes the resized image and thumbnail as JPEG files into folder, named after the image.
	 * Files already there are kept unless the options force a resize or the source file is newer.
	 * False when the picture cannot be read or written.
	 */
	public boolean process(ImageOptions options, File folder)
	{
		String name = getImageName() != null ? getImageName() : String.valueOf(getInt("zk.RecordSerial"));
		String base = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
		File image = new File(folder, base + ".jpg");
		File thumbnail = new File(folder, base + "_thumb.jpg");
		try
		{
			boolean current = image.exists() && thumbnail.exists() && (mImageFile == null || mImageFile.lastModified() <= image.lastModified());
			if (options.isForceResize() || !current)
			{
				BufferedImage source = mImageFile != null ? ImageIO.read(mImageFile) : ImageIO.read(new ByteArrayInputStream((byte[]) getAttribute("Image")));
				if (source == null)
				{
					Debug.error("Unreadable image " + name);
					return false;
				}
				folder.mkdirs();
				writeJpeg(resize(source, options.getMaxSize()), image, options.getJpegQuality());
				writeJpeg(resize(source, options.getThumbnailSize()), thumbnail, options.getJpegQuality());
			}
			mProcessedImage = image;
			mProcessedThumbnail = thumbnail;
			return true;
		}
		catch (Exception e)
		{
			Debug.error("Could not process image " + name);
			Debug.error(e);
			return false;
		}
	}

	public boolean isProcessed()
	{
		return mProcessedImage != null;
	}

	/**
	 * The processed image and its thumbnail, as an upload sends them.
	 */
	public List toSerializable() throws IOException
	{
		List files = new ArrayList();
		files.add(toFile(mProcessedImage));
		files.add(toFile(mProcessedThumbnail));
		return files;
	}

	static FMFile toFile(File file) throws IOException
	{
		FMFile f = new FMFile();
		f.setName(file.getName());
		f.setData(Files.readAllBytes(file.toPath()));
		return f;
	}

	/**
	 * The image scaled down so its longer side is at most maxSize; smaller images are kept as they
	 * are.
	 */
	static BufferedImage resize(BufferedImage source, int maxSize)
	{
		double scale = Math.min(1.0, (double) maxSize / Math.max(source.getWidth(), source.getHeight()));
		int width = Math.max(1, (int) Math.round(source.getWidth() * scale));
		int height = Math.max(1, (int) Math.round(source.getHeight() * scale));
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = result.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(source, 0, 0, width, height, null);
		g.dispose();
		return result;
	}

	static void writeJpeg(BufferedImage image, File file, float quality) throws IOException
	{
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality);
		file.delete();
		ImageOutputStream out = ImageIO.createImageOutputStream(file);
		try
		{
			writer.setOutput(out);
			writer.write(null, new IIOImage(image, null, null), param);
		}
		finally
		{
			out.close();
			writer.dispose();
		}
	}

	private static List select(Connection connection, List lots, FMAuctionDAO auction, boolean containers) throws SQLException
	{
		List images = new ArrayList();
		PreparedStatement st = connection.prepareStatement("SELECT \"zk.RecordSerial\", \"zk.RecordSerial_LotInv\", Sequence, ImageName" + (containers ? ", Image" : "") + " FROM Inventory_Images WHERE \"zk.AuctionID.t\" = ? ORDER BY Sequence");
		st.setString(1, auction.getInventoryDataAuctionId());
		ResultSet rs = st.executeQuery();
		while (rs.next())
		{
			FMLotImageDAO image = new FMLotImageDAO(rs);
			for (Iterator i = lots.iterator(); i.hasNext();)
			{
				FMLotDAO lot = (FMLotDAO) i.next();
				if (lot != null && lot.getSerialNumber() == image.getLotSerialNumber())
				{
					lot.addImage(image);
					images.add(image);
				}
			}
		}
		rs.close();
		st.close();
		return images;
	}

	/**
	 * Gives the lots their images from FileMaker's containers.
	 */
	public static void retrieveImages(Connection connection, List lots, FMAuctionDAO auction) throws SQLException
	{
		select(connection, lots, auction, true);
	}

	/**
	 * Gives the lots their images from the auction's image folder, by the names FileMaker keeps.
	 */
	public static void retrieveImagesFromFilesystem(Connection connection, List lots, FMAuctionDAO auction) throws SQLException, IOException
	{
		File folder = new File(auction.getDefaultImageFolder()).getCanonicalFile();
		for (Iterator i = select(connection, lots, auction, false).iterator(); i.hasNext();)
		{
			FMLotImageDAO image = (FMLotImageDAO) i.next();
			image.mImageFile = new File(folder, image.getImageName());
			image.mThumbnailImageFile = new File(new File(folder, "thumbnails"), image.getImageName());
		}
	}

	@Override
	protected String getPrimaryKey()
	{
		return "zk.RecordSerial";
	}

	@Override
	protected String getTableName()
	{
		return "Inventory_Images";
	}
}
