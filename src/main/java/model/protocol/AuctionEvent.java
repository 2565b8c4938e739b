package model.protocol;

import java.io.Serializable;

/**
 * One message of the auction server protocol: an event id and its payload. Sent whole, by Java
 * serialization, in either direction.
 */
public class AuctionEvent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id;
	private Serializable source;

	public AuctionEvent(int id, Serializable source)
	{
		this.id = id;
		this.source = source;
	}

	public int getId()
	{
		return id;
	}

	/**
	 * The payload.
	 */
	public Object getSource()
	{
		return source;
	}

	public String toString()
	{
		return "AuctionEvent " + id + ": " + source;
	}
}
