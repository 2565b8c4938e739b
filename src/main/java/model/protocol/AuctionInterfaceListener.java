/*
 * Called from AuctionInterfaceImpl's reader thread with the server address, the IOException that
 * ended the connection, an unexpected object, or a listener's failure.
 */
package model.protocol;

import java.util.EventListener;

/**
 * News about the connection to the auction server.
 */
public interface AuctionInterfaceListener extends EventListener
{
	public void connecting(Object o);

	public void connectionEstablished(Object o);

	public void connectionLost(Object o);

	public void protocolBroken(Object o);

	public void internalError(Object o);

	public void pingingReceived(Object o);

	public void noMorePingingDetected(Object o);
}
