package model.serializable;

import java.util.List;

/**
 * An auction upload: first the auction's settings (no lots), then the lots in batches, the last
 * batch ending in null.
 */
public class AuctionUploadPackage extends UpdatePackage
{
	private static final long serialVersionUID = 1L;

	private FMAuction auction;
	private boolean uploadAll;
	private List lots;
	private boolean uploadImages;
	private boolean uploadDocuments;
	private boolean lotsFollow;
	private boolean useFTP;

	public AuctionUploadPackage(FMAuction auction, boolean uploadAll, List lots, boolean uploadToState, boolean uploadImages, boolean uploadDocuments, boolean lotsFollow, boolean useFTP)
	{
		this.auction = auction;
		this.uploadAll = uploadAll;
		this.lots = lots;
		setUploadToState(uploadToState);
		this.uploadImages = uploadImages;
		this.uploadDocuments = uploadDocuments;
		this.lotsFollow = lotsFollow;
		this.useFTP = useFTP;
	}

	/**
	 * The auction's settings, or null in a lot batch.
	 */
	public FMAuction getAuction()
	{
		return auction;
	}

	/**
	 * The lot batch (FMLot), or null with the auction's settings.
	 */
	public List getLots()
	{
		return lots;
	}
}
