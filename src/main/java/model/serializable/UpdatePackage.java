package model.serializable;

import java.io.Serializable;

/**
 * An upload to the auction server. Whether it goes on to the state web site too.
 */
public abstract class UpdatePackage implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean uploadToState;

	public void setUploadToState(boolean uploadToState)
	{
		this.uploadToState = uploadToState;
	}
}
