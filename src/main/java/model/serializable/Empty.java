package model.serializable;

import java.io.Serializable;

/**
 * The payload of an event that carries nothing.
 */
public class Empty implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final Empty instance = new Empty();

	private Empty()
	{
	}

	public static Empty getInstance()
	{
		return instance;
	}

	public String toString()
	{
		return "Empty";
	}
}
