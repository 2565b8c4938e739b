package model.protocol;

import java.io.IOException;
import java.util.EventListener;

/**
 * A session with the online auction server.
 */
public interface AuctionInterface
{
	/**
	 * Connects in the background; the listeners hear how it goes.
	 */
	public void open();

	public void close();

	/**
	 * Events can be launched only while enabled.
	 */
	public void setEnabled(boolean enabled);

	/**
	 * The listener gets the connection news if it is an AuctionInterfaceListener, and every event
	 * from the server for which it has the listener method.
	 */
	public void addEventListener(EventListener listener);

	public void launchAuctionEvent(AuctionEvent ae) throws IOException;
}
