package model.serializable;

import java.io.Serializable;

/**
 * The server's answer to an upload or the login: which event it answers and how it went.
 */
public class OperationStatus implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int eventId;
	private String status;

	public OperationStatus(int eventId, String status)
	{
		this.eventId = eventId;
		this.status = status;
	}

	public int getEventId()
	{
		return eventId;
	}

	public String getStatus()
	{
		return status;
	}

	public String toString()
	{
		return eventId + " " + status;
	}
}
