package model.fm8;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import model.serializable.FMAuction;
import model.serializable.FMFile;
import model.util.ImageOptions;

/**
 * An auction (the Auction table) with what is read for it: bid increments, alternate increments,
 * its documents, and, as they are loaded, its lots, bidders, sales data and invoices. An auction may
 * take its inventory or its registrations from another auction (InventoryDataAuctionID,
 * RegistrationDataAuctionID); by default both are its own.
 */
public class FMAuctionDAO extends FM8ObjectDAO
{
	private List mBidIncrements = new ArrayList();
	private List mBidIncrementsAlt = new ArrayList();
	private List mDocuments = new ArrayList();
	private int mStartingInternetBidderNumber;
	private List mLots = new ArrayList();
	private List mBidders = new ArrayList();
	private List mSalesData = new ArrayList();
	private List mInvoices = new ArrayList();

	public FMAuctionDAO(ResultSet rs) throws SQLException
	{
		super(rs);
	}

	/**
	 * The auction with its increments, documents and internet starting bidder number, or null when
	 * there is no such auction.
	 */
	public static FMAuctionDAO retrieveAuction(Connection connection, String auctionId) throws SQLException
	{
		PreparedStatement st = connection.prepareStatement("SELECT * FROM Auction WHERE Auction_ID = ?");
		st.setString(1, auctionId);
		ResultSet rs = st.executeQuery();
		FMAuctionDAO auction = null;
		if (rs.next())
		{
			auction = new FMAuctionDAO(rs);
		}
		rs.close();
		st.close();
		if (auction != null)
		{
			auction.mBidIncrements = FMBidIncrementDAO.retrieveBidIncrements(connection, auction.getAuctionId());
			auction.mBidIncrementsAlt = FMBidIncrementAltDAO.retrieveBidIncrementsAlt(connection, auction.getAuctionId());
			auction.mDocuments = FMDocumentDAO.retrieveAuctionDocuments(connection, auction);
			auction.mStartingInternetBidderNumber = FMBidderNumbersDAO.loadInternetStartingBidderNumber(connection, auction);
		}
		return auction;
	}

	public String getAuctionId()
	{
		return getStringOrInt("Auction_ID");
	}

	private String getOtherAuctionId(String field)
	{
		String id = getStringOrInt(field);
		return id == null || "".equals(id) || "0".equals(id) ? getAuctionId() : id;
	}

	public String getInventoryDataAuctionId()
	{
		return getOtherAuctionId("InventoryDataAuctionID");
	}

	public String getRegistrationDataAuctionId()
	{
		return getOtherAuctionId("RegistrationDataAuctionID");
	}

	public String getAuctionName()
	{
		return getString("AuctionName");
	}

	public String getAuctionCurrency()
	{
		return getString("Currency");
	}

	public String getTimeZone()
	{
		return getString("TimeZone");
	}

	public boolean getAutoCutoff()
	{
		return getBoolean("AutoCutoff");
	}

	public boolean getAuctionManagerUseControlNumbers()
	{
		return getBoolean("AM_UseControlNumbers");
	}

	public boolean getCheck_DownloadAsPending()
	{
		return getBoolean("Check_DownloadAsPending");
	}

	public boolean getCheck_AbsBids_AllBidsToMax()
	{
		return getBoolean("Check_AbsBids_AllBidsToMax");
	}

	public boolean getExecuteAbsBidsInAM()
	{
		return getBoolean("ExecuteAbsBidsInAM");
	}

	public boolean getForceExternalIDs()
	{
		return getBoolean("ForceExternalIDs");
	}

	public boolean getFreeFlowModeOn()
	{
		return getBoolean("FreeFlowModeOn");
	}

	public boolean getUseStartBiddingButton()
	{
		return getBoolean("UseStartBiddingButton");
	}

	public boolean getSilentOnlineProxyBidding()
	{
		return getBoolean("SilentOnlineProxyBidding");
	}

	public boolean getStateUpload()
	{
		return getBoolean("StateUpload");
	}

	public boolean getUseFTP()
	{
		return getBoolean("UseFTP");
	}

	public int getStartingInternetBidderNumber()
	{
		return mStartingInternetBidderNumber;
	}

	public String getDefaultImageFolder()
	{
		return getString("DefaultImageFolder");
	}

	public void setDefaultImageFolder(String folder)
	{
		setString("DefaultImageFolder", folder);
	}

	/**
	 * Lot images are in the Inventory_Images containers when ImageSource is "FileMaker", else in the
	 * default image folder, when there is one.
	 */
	public boolean isReadImagesFromFileMaker()
	{
		return "FileMaker".equalsIgnoreCase(getString("ImageSource"));
	}

	public boolean isReadImagesFromFilesystem()
	{
		return !isReadImagesFromFileMaker() && getDefaultImageFolder() != null && !"".equals(getDefaultImageFolder());
	}

	/**
	 * Where resized lot images are kept between uploads: "web" in the image folder, or in the
	 * temporary folder when the auction has no image folder.
	 */
	public File getProcessedImageFolder()
	{
		return isReadImagesFromFilesystem() ? new File(getDefaultImageFolder(), "web") : new File(System.getProperty("java.io.tmpdir"), "auction-" + getAuctionId() + "-web");
	}

	public List getBidIncrements()
	{
		return mBidIncrements;
	}

	public List getBidIncrementsAlt()
	{
		return mBidIncrementsAlt;
	}

	public void addLot(FMLotDAO lot)
	{
		mLots.add(lot);
	}

	public List getLots()
	{
		return mLots;
	}

	public void clearLots()
	{
		mLots.clear();
	}

	public FMLotDAO getLotByNumber(String lotNumber)
	{
		for (Iterator i = mLots.iterator(); i.hasNext();)
		{
			FMLotDAO lot = (FMLotDAO) i.next();
			if (lotNumber != null && lotNumber.equals(lot.getLotNumber()))
			{
				return lot;
			}
		}
		return null;
	}

	/**
	 * The lots put on the web site: all but the offline ones.
	 */
	public List getLotsToUpload()
	{
		List lots = new ArrayList();
		for (Iterator i = mLots.iterator(); i.hasNext();)
		{
			FMLotDAO lot = (FMLotDAO) i.next();
			if (!lot.isOffline())
			{
				lots.add(lot);
			}
		}
		return lots;
	}

	public List getOfflineLots()
	{
		List lots = new ArrayList(mLots);
		lots.removeAll(getLotsToUpload());
		return lots;
	}

	/**
	 * Gives each combined lot the lots of its group, by their numbers, from the lots loaded.
	 */
	public void processCombinedLots()
	{
		for (Iterator i = mLots.iterator(); i.hasNext();)
		{
			FMLotDAO lot = (FMLotDAO) i.next();
			List numbers = lot.getCombinedLotsNumbers();
			if (numbers != null)
			{
				List combined = new ArrayList();
				for (Iterator n = numbers.iterator(); n.hasNext();)
				{
					combined.add(getLotByNumber((String) n.next()));
				}
				lot.setCombinedLots(combined);
			}
		}
	}

	public void addBidder(FMBidderDAO bidder)
	{
		bidder.setAuction(this);
		mBidders.add(bidder);
	}

	public List getBidders()
	{
		return mBidders;
	}

	/**
	 * The bidder with this internet bidder id, in any case, or null.
	 */
	public FMBidderDAO getBidder(String internetBidderId)
	{
		for (Iterator i = mBidders.iterator(); i.hasNext();)
		{
			FMBidderDAO bidder = (FMBidderDAO) i.next();
			if (internetBidderId.equalsIgnoreCase(bidder.getInternetBidderId()))
			{
				return bidder;
			}
		}
		return null;
	}

	public void setSalesData(List salesData)
	{
		mSalesData = salesData;
	}

	/**
	 * The sales data records of the lot with lotNumber; empty when it has none.
	 */
	public List getSalesData(String lotNumber)
	{
		List sales = new ArrayList();
		for (Iterator i = mSalesData.iterator(); i.hasNext();)
		{
			FMSalesDataDAO data = (FMSalesDataDAO) i.next();
			if (lotNumber != null && lotNumber.equals(data.getLotNumber()))
			{
				sales.add(data);
			}
		}
		return sales;
	}

	public void setInvoices(List invoices)
	{
		mInvoices = invoices;
	}

	public List getInvoices()
	{
		return mInvoices;
	}

	/**
	 * The auction's settings for the web site. With uploadImages, its logo and photo (AuctionLogo,
	 * AuctionPhoto containers) are resized by the options into imagesDir and sent; with
	 * uploadDocuments, its documents.
	 */
	public FMAuction toSerializable(String imagesDir, ImageOptions options, boolean uploadImages, boolean uploadDocuments) throws IOException
	{
		FMAuction auction = new FMAuction();
		auction.setAuctionId(getInt("Auction_ID"));
		auction.setName(getAuctionName());
		auction.setCurrency(getAuctionCurrency());
		auction.setTimeZone(getTimeZone());
		auction.setStartDate(getDate("StartDate"));
		auction.setLocation(getString("Location"));
		auction.setDescription(getString("Description"));
		auction.setStartingInternetBidderNumber(getStartingInternetBidderNumber());
		auction.setSilentOnlineProxyBidding(getSilentOnlineProxyBidding());
		auction.setAutoCutoff(getAutoCutoff());
		auction.setAllBidsToMax(getCheck_AbsBids_AllBidsToMax());
		double[][] increments = new double[mBidIncrements.size()][];
		for (int i = 0; i < increments.length; i++)
		{
			FMBidIncrementDAO increment = (FMBidIncrementDAO) mBidIncrements.get(i);
			increments[i] = new double[] { increment.getBidFrom(), increment.getBid() };
		}
		auction.setBidIncrements(increments);
		double[][] incrementsAlt = new double[mBidIncrementsAlt.size()][];
		for (int i = 0; i < incrementsAlt.length; i++)
		{
			FMBidIncrementAltDAO increment = (FMBidIncrementAltDAO) mBidIncrementsAlt.get(i);
			incrementsAlt[i] = new double[] { increment.getBidIncrement1(), increment.getBidIncrement2() };
		}
		auction.setBidIncrementsAlt(incrementsAlt);
		if (uploadImages)
		{
			auction.setLogo(resizeContainer("AuctionLogo", new File(imagesDir, "logo.jpg"), options.getLogoMaxSize(), options));
			auction.setPhoto(resizeContainer("AuctionPhoto", new File(imagesDir, "photo.jpg"), options.getPhotoMaxSize(), options));
		}
		List documents = new ArrayList();
		if (uploadDocuments)
		{
			for (Iterator i = mDocuments.iterator(); i.hasNext();)
			{
				documents.add(((FMDocumentDAO) i.next()).toSerializable());
			}
		}
		auction.setDocuments(documents);
		return auction;
	}

	private FMFile resizeContainer(String field, File file, int maxSize, ImageOptions options) throws IOException
	{
		byte[] data = (byte[]) getAttribute(field);
		if (data == null)
		{
			return null;
		}
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
		if (image == null)
		{
			throw new IOException("Unreadable image in " + field);
		}
		FMLotImageDAO.writeJpeg(FMLotImageDAO.resize(image, maxSize), file, options.getJpegQuality());
		return FMLotImageDAO.toFile(file);
	}

	@Override
	protected String getPrimaryKey()
	{
		return "Auction_ID";
	}

	@Override
	protected String getTableName()
	{
		return "Auction";
	}
}
