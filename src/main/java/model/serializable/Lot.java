/*
 * Holds one lot as the server describes it for a live auction, built whole by a 22-argument
 * constructor and read through getters only, so an instance does not change once made and each
 * inventory change comes as a new Lot. It keys the lot like FMLot, by a double serial and a String
 * lot number, and adds the lot's position in the running order.
 */
package model.serializable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A lot as the server sends it for a live auction run on naked inventory, and with each
 * inventory change. lotIdOrder is the lot's place in the auction's order.
 */
public class Lot implements Serializable
{
	private static final long serialVersionUID = 1L;

	private double serialNumber;
	private String lotId;
	/**
	 * An exact decimal, so a position such as 10.5 sorts between 10 and 11 without binary
	 * rounding; compare with compareTo, since BigDecimal.equals also weighs scale and treats 10
	 * and 10.0 as different.
	 */
	private BigDecimal lotIdOrder;
	private String controlNumber;
	private String mainImage;
	private String title;
	private int quantity;
	private double startingBid;
	private double startingBidIncrement;
	private double estimateHigh;
	private double estimateLow;
	private double cattleHeiferPriceBack;
	private String auctionType;
	/**
	 * A single String, where FMLot lists the other lots of the group as an array of lot numbers.
	 */
	private String combinedId;
	private double fixedPrice;
	private double reserve;
	private double surcharge;
	private boolean downBidding;
	private boolean biddingInPercentage;
	private double lowestBid;
	/**
	 * Spelled alternative here but alternate in FMLot, so a search by one name misses the other.
	 */
	private boolean alternativeBidding;
	private String sellerNumber;

	/**
	 * Neighbouring parameters often share a type (runs of doubles and booleans), and estimateHigh
	 * comes before estimateLow, so a swapped argument compiles without complaint; match this order
	 * exactly at each call.
	 */
	public Lot(double serialNumber, String lotId, BigDecimal lotIdOrder, String controlNumber, String mainImage,
			String title, int quantity, double startingBid, double startingBidIncrement, double estimateHigh,
			double estimateLow, double cattleHeiferPriceBack, String auctionType, String combinedId,
			double fixedPrice, double reserve, double surcharge, boolean downBidding, boolean biddingInPercentage,
			double lowestBid, boolean alternativeBidding, String sellerNumber)
	{
		this.serialNumber = serialNumber;
		this.lotId = lotId;
		this.lotIdOrder = lotIdOrder;
		this.controlNumber = controlNumber;
		this.mainImage = mainImage;
		this.title = title;
		this.quantity = quantity;
		this.startingBid = startingBid;
		this.startingBidIncrement = startingBidIncrement;
		this.estimateHigh = estimateHigh;
		this.estimateLow = estimateLow;
		this.cattleHeiferPriceBack = cattleHeiferPriceBack;
		this.auctionType = auctionType;
		this.combinedId = combinedId;
		this.fixedPrice = fixedPrice;
		this.reserve = reserve;
		this.surcharge = surcharge;
		this.downBidding = downBidding;
		this.biddingInPercentage = biddingInPercentage;
		this.lowestBid = lowestBid;
		this.alternativeBidding = alternativeBidding;
		this.sellerNumber = sellerNumber;
	}

	public double getSerialNumber()
	{
		return serialNumber;
	}

	public String getLotId()
	{
		return lotId;
	}

	public BigDecimal getLotIdOrder()
	{
		return lotIdOrder;
	}

	public String getControlNumber()
	{
		return controlNumber;
	}

	public String getMainImage()
	{
		return mainImage;
	}

	public String getTitle()
	{
		return title;
	}

	public int getQuantity()
	{
		return quantity;
	}

	public double getStartingBid()
	{
		return startingBid;
	}

	public double getStartingBidIncrement()
	{
		return startingBidIncrement;
	}

	public double getEstimateHigh()
	{
		return estimateHigh;
	}

	public double getEstimateLow()
	{
		return estimateLow;
	}

	public double getCattleHeiferPriceBack()
	{
		return cattleHeiferPriceBack;
	}

	public String getAuctionType()
	{
		return auctionType;
	}

	public String getCombinedId()
	{
		return combinedId;
	}

	public double getFixedPrice()
	{
		return fixedPrice;
	}

	public double getReserve()
	{
		return reserve;
	}

	public double getSurcharge()
	{
		return surcharge;
	}

	public boolean isDownBidding()
	{
		return downBidding;
	}

	public boolean isBiddingInPercentage()
	{
		return biddingInPercentage;
	}

	public double getLowestBid()
	{
		return lowestBid;
	}

	public boolean isAlternativeBidding()
	{
		return alternativeBidding;
	}

	public String getSellerNumber()
	{
		return sellerNumber;
	}

	public String toString()
	{
		// A null title prints as "null": lot 3 titled Hay gives "lot 3 Hay", untitled it gives
		// "lot 3 null".
		return "lot " + lotId + " " + title;
	}
}
