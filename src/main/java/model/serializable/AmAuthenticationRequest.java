package model.serializable;

import java.io.Serializable;

/**
 * The Auction Manager's login to the auction server, for one auction of one web site: by customer
 * number when it has one, otherwise by login and password.
 */
public class AmAuthenticationRequest implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String website;
	private int auctionId;
	private String stateWebsite;
	private String customerNumber;
	private String login;
	private String password;
	private boolean auctionManager;
	private boolean cowboyCattleAuction;

	public AmAuthenticationRequest(String website, int auctionId, String stateWebsite, String customerNumber, String login, String password, boolean auctionManager, boolean cowboyCattleAuction)
	{
		this.website = website;
		this.auctionId = auctionId;
		this.stateWebsite = stateWebsite;
		this.customerNumber = customerNumber;
		this.login = login;
		this.password = password;
		this.auctionManager = auctionManager;
		this.cowboyCattleAuction = cowboyCattleAuction;
	}

	public int getAuctionId()
	{
		return auctionId;
	}

	public String getCustomerNumber()
	{
		return customerNumber;
	}

	public String getLogin()
	{
		return login;
	}

	public String getPassword()
	{
		return password;
	}

	public String toString()
	{
		return "login " + (customerNumber != null ? "customer " + customerNumber : login) + " to auction " + auctionId + " of " + website;
	}
}
