package model.util;

/**
 * How lot and auction images are prepared for an upload: the largest side of the full image and of
 * its thumbnail in pixels, of the auction's logo and photo, the JPEG quality (0.0 to 1.0) they are
 * written with, and whether images already processed are resized again. Options builds it from
 * manager.properties.
 */
public class ImageOptions
{
	private int mMaxSize = 800;
	private int mThumbnailSize = 150;
	private float mJpegQuality = 0.85f;
	private int mLogoMaxSize = 200;
	private int mPhotoMaxSize = 400;
	private boolean mForceResize = false;

	public ImageOptions()
	{
	}

	public int getMaxSize()
	{
		return mMaxSize;
	}

	public void setMaxSize(int maxSize)
	{
		mMaxSize = maxSize;
	}

	public int getThumbnailSize()
	{
		return mThumbnailSize;
	}

	public void setThumbnailSize(int thumbnailSize)
	{
		mThumbnailSize = thumbnailSize;
	}

	public float getJpegQuality()
	{
		return mJpegQuality;
	}

	public void setJpegQuality(float jpegQuality)
	{
		mJpegQuality = jpegQuality;
	}

	public int getLogoMaxSize()
	{
		return mLogoMaxSize;
	}

	public void setLogoMaxSize(int logoMaxSize)
	{
		mLogoMaxSize = logoMaxSize;
	}

	public int getPhotoMaxSize()
	{
		return mPhotoMaxSize;
	}

	public void setPhotoMaxSize(int photoMaxSize)
	{
		mPhotoMaxSize = photoMaxSize;
	}

	public boolean isForceResize()
	{
		return mForceResize;
	}

	public void setForceResize(boolean forceResize)
	{
		mForceResize = forceResize;
	}
}
