package model.fm8;

import java.sql.Connection;
import java.util.LinkedList;

import model.util.Debug;

/**
 * Saves FileMaker rows in the background, in the order they were added, each on a connection the
 * provider gives. A row whose save fails stays first in the queue and is retried every
 * RETRY_DELAY ms; the user interface is told of the failure once, and told again when a save works.
 */
public class FMObjectPool implements Runnable
{
	private static final long RETRY_DELAY = 1000;

	private ObjectPoolConnectionProvider mProvider;
	private ObjectPoolUserInterface mUserInterface;
	private LinkedList mQueue = new LinkedList();
	private boolean mSaving = false;
	private boolean mClosed = false;
	private boolean mErrorShown = false;
	private Thread mThread;

	public FMObjectPool(ObjectPoolConnectionProvider provider, ObjectPoolUserInterface ui)
	{
		mProvider = provider;
		mUserInterface = ui;
		mThread = new Thread(this, "FMObjectPool");
		mThread.setDaemon(true);
		mThread.start();
	}

	public synchronized void add(FM8ObjectDAO dao)
	{
		mQueue.addLast(dao);
		notifyAll();
	}

	/**
	 * A row being saved stays in the queue until its save has worked.
	 */
	public synchronized boolean poolEmpty()
	{
		return mQueue.isEmpty();
	}

	public synchronized boolean isSaving()
	{
		return mSaving;
	}

	/**
	 * Stops the background saving after the save in progress; rows still queued are not saved.
	 */
	public void close()
	{
		synchronized (this)
		{
			mClosed = true;
			notifyAll();
		}
		if (!poolEmpty())
		{
			Debug.error("Object pool closed with unsaved data");
		}
	}

	public void run()
	{
		while (true)
		{
			FM8ObjectDAO dao;
			synchronized (this)
			{
				while (mQueue.isEmpty() && !mClosed)
				{
					try
					{
						wait();
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
				if (mClosed)
				{
					return;
				}
				dao = (FM8ObjectDAO) mQueue.getFirst();
				mSaving = true;
			}
			boolean saved = save(dao);
			synchronized (this)
			{
				if (saved)
				{
					mQueue.removeFirst();
				}
				mSaving = false;
			}
			if (saved && mErrorShown)
			{
				mErrorShown = false;
				mUserInterface.hideObjectPoolError();
			}
			else if (!saved)
			{
				if (!mErrorShown)
				{
					mErrorShown = true;
					mUserInterface.showObjectPoolError();
				}
				synchronized (this)
				{
					try
					{
						if (!mClosed)
						{
							wait(RETRY_DELAY);
						}
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
			}
		}
	}

	private boolean save(FM8ObjectDAO dao)
	{
		try
		{
			Connection connection = mProvider.provideObjectPoolConnection();
			try
			{
				dao.save(connection, dao.getAttributeNames());
			}
			finally
			{
				mProvider.checkInObjectPoolConnection(connection);
			}
			return true;
		}
		catch (Exception e)
		{
			Debug.error("Object pool save failed, will retry");
			Debug.error(e);
			return false;
		}
	}
}
