package model.fm8;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import model.serializable.FMLot;
import model.util.Debug;
import model.util.ImageOptions;

/**
 * A lot of the auction's inventory (the Inventory table). A combined lot has AuctionType "Combined",
 * the way it is combined in CombinedType, and in CombinedLotNumbers the lot numbers of its whole
 * group ("20, 21, 22"), itself included. Offline lots are sold on the floor only and are not put on
 * the web site.
 */
public class FMLotDAO extends FM8ObjectDAO
{
	private FMAuctionDAO mAuction;
	private List mCombinedLots = new ArrayList();
	private List mLinks = new ArrayList();
	private List mImages = new ArrayList();
	private List mDocuments = new ArrayList();
	private boolean mDeleteAbsenteeBids = false;

	public FMLotDAO(ResultSet rs) throws SQLException
	{
		super(rs);
	}

	public void setAuction(FMAuctionDAO auction)
	{
		mAuction = auction;
	}

	public double getSerialNumber()
	{
		return getDouble("zk.RecordSerial");
	}

	public String getAuctionId()
	{
		return getStringOrInt("zk.AuctionID.t");
	}

	public String getLotNumber()
	{
		return getStringOrInt("LotNumber");
	}

	public String getControlNumber()
	{
		return getStringOrInt("ControlNumber");
	}

	public String getExternalID()
	{
		return getStringOrInt("ExternalID");
	}

	public String getTitle()
	{
		return getString("Title");
	}

	public String getAuctionType()
	{
		return getString("AuctionType");
	}

	/**
	 * The type as the Auction Manager and the web site name it: "Combined" with CombinedType
	 * "Choice" gives "Combined as Choice"; other types are kept.
	 */
	public String getTranslatedAuctionType()
	{
		return isCombinedAuctionType() ? "Combined as " + getString("CombinedType") : getAuctionType();
	}

	public boolean isChoiceAuctionType()
	{
		return "Choice".equals(getAuctionType());
	}

	public boolean isCombinedAuctionType()
	{
		return "Combined".equals(getAuctionType());
	}

	public boolean isOffline()
	{
		return getBoolean("Offline");
	}

	public int getQuantityAvail()
	{
		return getInt("QuantityAvail");
	}

	public double getStartBid()
	{
		return getDouble("StartBid");
	}

	public double getBidIncrement()
	{
		return getDouble("BidIncrement");
	}

	public double getReservePrice()
	{
		return getDouble("ReservePrice");
	}

	public double getListValueLow()
	{
		return getDouble("ListValueLow");
	}

	public double getListValueHigh()
	{
		return getDouble("ListValueHigh");
	}

	public double getFixedPrice()
	{
		return getDouble("FixedPrice");
	}

	public double getSurcharge()
	{
		return getDouble("Surcharge");
	}

	public double getCattleHeiferPriceBack()
	{
		return getDouble("CattleHeiferPriceBack");
	}

	public boolean getDownBidding()
	{
		return getBoolean("DownBidding");
	}

	public boolean getPercentageBid()
	{
		return getBoolean("PercentageBid");
	}

	public double getLowestBidAllowed()
	{
		return getDouble("LowestBidAllowed");
	}

	public boolean getAlternateBidding()
	{
		return getBoolean("AlternateBidding");
	}

	public String getSellerNumber()
	{
		return getStringOrInt("zk.SellerNumber.t");
	}

	/**
	 * The lot numbers of a combined lot's group, or null for a lot that is not combined.
	 */
	public List getCombinedLotsNumbers()
	{
		String numbers = getString("CombinedLotNumbers");
		if (!isCombinedAuctionType() || numbers == null || "".equals(numbers.trim()))
		{
			return null;
		}
		return new ArrayList(Arrays.asList(numbers.trim().split("\\s*[,;\\s]\\s*")));
	}

	/**
	 * The lots of the group, as FMAuctionDAO.processCombinedLots resolved them: null for a number
	 * with no lot.
	 */
	public List getCombinedLots()
	{
		return mCombinedLots;
	}

	public void setCombinedLots(List lots)
	{
		mCombinedLots = lots;
	}

	public void setDeleteAbsenteeBids(boolean deleteAbsenteeBids)
	{
		mDeleteAbsenteeBids = deleteAbsenteeBids;
	}

	public void addLink(FMLinkDAO link)
	{
		mLinks.add(link);
	}

	public void addDocument(FMDocumentDAO document)
	{
		mDocuments.add(document);
	}

	public void addImage(FMLotImageDAO image)
	{
		mImages.add(image);
	}

	/**
	 * The lot's main image, or null when it has none.
	 */
	public FMLotImageDAO getImage()
	{
		return mImages.isEmpty() ? null : (FMLotImageDAO) mImages.get(0);
	}

	/**
	 * Resizes the lot's images by the options into the auction's folder of processed images.
	 * False when one of them could not be processed.
	 */
	public boolean processImages(ImageOptions options)
	{
		boolean ok = true;
		for (Iterator i = mImages.iterator(); i.hasNext();)
		{
			ok &= ((FMLotImageDAO) i.next()).process(options, mAuction.getProcessedImageFolder());
		}
		return ok;
	}

	public FMLot toSerializable(ImageOptions options, boolean uploadImages, boolean uploadDocuments) throws Exception
	{
		FMLot lot = new FMLot();
		lot.setAuctionId(getInt("zk.AuctionID.t"));
		lot.setId(getSerialNumber());
		lot.setLotId(getLotNumber());
		lot.setControlNumber(getControlNumber());
		lot.setExternalId(getExternalID());
		lot.setTitle(getTitle());
		lot.setDescription(getString("Description"));
		lot.setAuctionType(getTranslatedAuctionType());
		lot.setQuantity(getQuantityAvail());
		lot.setStartingBid(getStartBid());
		lot.setBidIncrement(getBidIncrement());
		lot.setReserve(getReservePrice());
		lot.setEstimateLow(getListValueLow());
		lot.setEstimateHigh(getListValueHigh());
		lot.setFixedPrice(getFixedPrice());
		lot.setSurcharge(getSurcharge());
		lot.setCattleHeiferPriceBack(getCattleHeiferPriceBack());
		lot.setDownBidding(getDownBidding());
		lot.setBiddingInPercentage(getPercentageBid());
		lot.setLowestBid(getLowestBidAllowed());
		lot.setAlternateBidding(getAlternateBidding());
		lot.setSellerNumber(getSellerNumber());
		List combined = getCombinedLotsNumbers();
		if (combined != null)
		{
			lot.setCombinedLotNumbers((String[]) combined.toArray(new String[combined.size()]));
		}
		lot.setDeleteAbsenteeBids(mDeleteAbsenteeBids);
		List links = new ArrayList();
		for (Iterator i = mLinks.iterator(); i.hasNext();)
		{
			links.add(((FMLinkDAO) i.next()).toSerializable());
		}
		lot.setLinks(links);
		List images = new ArrayList();
		if (uploadImages)
		{
			for (Iterator i = mImages.iterator(); i.hasNext();)
			{
				FMLotImageDAO image = (FMLotImageDAO) i.next();
				if (image.isProcessed() || image.process(options, mAuction.getProcessedImageFolder()))
				{
					images.addAll(image.toSerializable());
				}
			}
		}
		lot.setImages(images);
		List documents = new ArrayList();
		if (uploadDocuments)
		{
			for (Iterator i = mDocuments.iterator(); i.hasNext();)
			{
				documents.add(((FMDocumentDAO) i.next()).toSerializable());
			}
		}
		lot.setDocuments(documents);
		return lot;
	}

	private static String OFFLINE_FILTER = " AND (Offline IS NULL OR Offline <> 'Yes')";

	/**
	 * Reads the auction's inventory into the auction, with links, images (when loadImages; from
	 * FileMaker or the file system as the auction says) and documents, and resolves combined groups.
	 * internetOnly leaves out offline lots.
	 */
	public static void retrieveLots(Connection connection, FMAuctionDAO auction, boolean loadImages, boolean internetOnly) throws SQLException
	{
		PreparedStatement st = connection.prepareStatement("SELECT * FROM Inventory WHERE \"zk.AuctionID.t\" = ?" + (internetOnly ? OFFLINE_FILTER : "") + " ORDER BY \"zk.RecordSerial\"");
		st.setString(1, auction.getInventoryDataAuctionId());
		ResultSet rs = st.executeQuery();
		while (rs.next())
		{
			FMLotDAO lot = new FMLotDAO(rs);
			lot.setAuction(auction);
			auction.addLot(lot);
		}
		rs.close();
		st.close();
		FMLinkDAO.loadLotsLinks(connection, auction, auction.getLots());
		if (loadImages)
		{
			if (auction.isReadImagesFromFileMaker())
			{
				FMLotImageDAO.retrieveImages(connection, auction.getLots(), auction);
			}
			else if (auction.isReadImagesFromFilesystem())
			{
				try
				{
					FMLotImageDAO.retrieveImagesFromFilesystem(connection, auction.getLots(), auction);
				}
				catch (java.io.IOException e)
				{
					Debug.error(e);
				}
			}
			FMDocumentDAO.loadLotsDocuments(connection, auction, auction.getLots());
		}
		auction.processCombinedLots();
	}

	/**
	 * The lot with lotNumber, or null. Its links, images and documents are read by the caller.
	 */
	public static FMLotDAO loadLot(Connection connection, FMAuctionDAO auction, String lotNumber, boolean loadImages) throws SQLException
	{
		PreparedStatement st = connection.prepareStatement("SELECT * FROM Inventory WHERE \"zk.AuctionID.t\" = ? AND LotNumber = ?");
		st.setString(1, auction.getInventoryDataAuctionId());
		st.setString(2, lotNumber);
		ResultSet rs = st.executeQuery();
		FMLotDAO lot = null;
		if (rs.next())
		{
			lot = new FMLotDAO(rs);
			lot.setAuction(auction);
		}
		rs.close();
		st.close();
		return lot;
	}

	@Override
	protected String getPrimaryKey()
	{
		return "zk.RecordSerial";
	}

	@Override
	protected String getTableName()
	{
		return "Inventory";
	}
}
