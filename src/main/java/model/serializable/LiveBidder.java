/*
 * An internet bidder's details, set only by the constructor and read through getters; with no
 * setters, an instance does not change after it is built.
 */
package model.serializable;

import java.io.Serializable;

/**
 * An internet bidder connected to the live auction, as the server reports it.
 */
public class LiveBidder implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String username;
	private String bidderNumber;
	private String city;
	private String state;
	private String country;
	private String sellerNumber;
	private double creditLimit;
	private double creditAvailable;
	private String webSessionId;

	/**
	 * Nine positional arguments, most of them Strings, so swapping city and state or the two
	 * credit figures still compiles; keep call sites in this order.
	 */
	public LiveBidder(String username, String bidderNumber, String city, String state, String country,
			String sellerNumber, double creditLimit, double creditAvailable, String webSessionId)
	{
		this.username = username;
		this.bidderNumber = bidderNumber;
		this.city = city;
		this.state = state;
		this.country = country;
		this.sellerNumber = sellerNumber;
		this.creditLimit = creditLimit;
		this.creditAvailable = creditAvailable;
		this.webSessionId = webSessionId;
	}

	public String getUsername()
	{
		return username;
	}

	public String getBidderNumber()
	{
		return bidderNumber;
	}

	public String getCity()
	{
		return city;
	}

	public String getState()
	{
		return state;
	}

	public String getCountry()
	{
		return country;
	}

	public String getSellerNumber()
	{
		return sellerNumber;
	}

	public double getCreditLimit()
	{
		return creditLimit;
	}

	public double getCreditAvailable()
	{
		return creditAvailable;
	}

	public String getWebSessionId()
	{
		return webSessionId;
	}

	public String toString()
	{
		// A null bidderNumber drops its part: jsmith numbered 501 with 3000 of 5000 left gives
		// "jsmith #501 credit 3000.0/5000.0", and without a number "jsmith credit 3000.0/5000.0";
		// doubles print in Java's default form, so 5000 shows as 5000.0.
		return username + (bidderNumber != null ? " #" + bidderNumber : "") + " credit " + creditAvailable + "/" + creditLimit;
	}
}
