/*
 * Each method takes one AuctionEvent; AuctionInterfaceImpl calls authenticateFailed, found by
 * name, when AUTHENTICATE_FAILED arrives.
 */
package model.protocol;

import java.util.EventListener;

/**
 * The server's authentication events.
 */
public interface AuctionAuthenticationListener extends EventListener
{
	public void amAuthenticateRequest(AuctionEvent ae);

	public void clientAuthenticateRequest(AuctionEvent ae);

	public void authenticateFailed(AuctionEvent ae);
}
