package model.protocol;

import java.util.EventListener;

/**
 * The events the auction server sends: answers to the uploads and requests, and news of the
 * auction and its clients.
 */
public interface AuctionServerListener extends EventListener
{
	public void initAuctionOnClient(AuctionEvent ae);

	public void uploadLeftBids(AuctionEvent ae);

	public void operationFailed(AuctionEvent ae);

	public void operationSucceeded(AuctionEvent ae);

	public void uploadLiveBidders(AuctionEvent ae);

	public void clientConnected(AuctionEvent ae);

	public void clientDisconnected(AuctionEvent ae);

	public void updateServerState(AuctionEvent ae);

	public void auctionStopped(AuctionEvent ae);

	public void pleaseDisconnect(AuctionEvent ae);

	public void downloadSalesDataResponse(AuctionEvent ae);

	public void updateBidderInfo(AuctionEvent ae);

	public void downloadInvoicesResponse(AuctionEvent ae);
}
