package model.serializable;

import java.io.Serializable;

/**
 * An image or document sent with an upload: its file name and its bytes.
 */
public class FMFile implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String mName;
	private byte[] mData;

	public FMFile()
	{
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String value)
	{
		mName = value;
	}

	public byte[] getData()
	{
		return mData;
	}

	public void setData(byte[] value)
	{
		mData = value;
	}
}
