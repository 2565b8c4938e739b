// Stands in for the online auction server: one client's connection to it (see AuctionServer).
package auctionserver;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.protocol.AuctionEvent;
import model.protocol.AuctionInterfaceImpl;
import model.serializable.AmAuthenticationRequest;
import model.serializable.AuctionUploadPackage;
import model.serializable.Bidder;
import model.serializable.InvoicesDownloadPackage;
import model.serializable.InvoicesUploadPackage;
import model.serializable.OperationStatus;
import model.serializable.SalesDataDownloadPackage;
import model.serializable.SalesDataUploadPackage;

/**
 * Reads the client's events one by one and hands each to the handler for its id.
 */
public class Session implements Runnable
{
	interface Handler
	{
		void handle(Session session, Object payload) throws IOException;
	}

	static final Map<Integer, Handler> HANDLERS = new HashMap<Integer, Handler>();

	static
	{
		HANDLERS.put(43520, Session::login);
		HANDLERS.put(51712, (s, p) -> s.uploaded(51712, s.auction().keep((AuctionUploadPackage) p)));
		HANDLERS.put(59904, (s, p) -> s.uploaded(59904, s.auction().keepBidders((List<Bidder>) p)));
		HANDLERS.put(51793, (s, p) -> s.uploaded(51793, s.auction().keepSalesData(((SalesDataUploadPackage) p).getSalesData())));
		HANDLERS.put(51889, (s, p) -> s.uploaded(51889, s.auction().keep((InvoicesUploadPackage) p)));
		HANDLERS.put(47616, (s, p) -> s.send(AuctionInterfaceImpl.UPLOAD_LEFT_BIDS, s.server.auction((Integer) p).leftBids()));
		HANDLERS.put(51794, (s, p) -> {
			SalesDataDownloadPackage request = (SalesDataDownloadPackage) p;
			s.send(AuctionInterfaceImpl.SALES_DATA_RESPONSE, s.server.auction(request.getAuctionId()).sales(request.getLotNumberFrom(), request.getLotNumberTo()));
		});
		HANDLERS.put(51890, (s, p) -> {
			InvoicesDownloadPackage request = (InvoicesDownloadPackage) p;
			s.send(AuctionInterfaceImpl.INVOICES_RESPONSE, s.server.auction(request.getAuctionId()).invoices(request.getInvoiceId()));
		});
		HANDLERS.put(59936, (s, p) -> s.close());
	}

	private static int count = 0;

	final AuctionServer server;
	final int number;
	private Socket socket;
	private ObjectOutputStream out;
	/**
	 * The auction logged in to, or null before the login.
	 */
	Integer auctionId;

	Session(AuctionServer server, Socket socket) throws IOException
	{
		this.server = server;
		this.socket = socket;
		this.number = ++count;
		out = new ObjectOutputStream(socket.getOutputStream());
		out.flush();
	}

	public void run()
	{
		try
		{
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			while (true)
			{
				AuctionEvent ae = (AuctionEvent) in.readObject();
				Object payload = ae.getSource();
				System.out.println("session " + number + " <- " + ae.getId() + " " + (payload == null ? null : payload.getClass().getSimpleName())
						+ (payload instanceof List ? " of " + ((List) payload).size() : ""));
				Handler handler = HANDLERS.get(ae.getId());
				synchronized (server)
				{
					if (handler == null)
					{
						send(AuctionInterfaceImpl.OPERATION_FAILED, new OperationStatus(ae.getId(), "Unknown event"));
					}
					else if (auctionId == null && ae.getId() != 43520 && ae.getId() != 59936)
					{
						send(AuctionInterfaceImpl.OPERATION_FAILED, new OperationStatus(ae.getId(), "Not logged in"));
					}
					else
					{
						handler.handle(this, payload);
					}
				}
			}
		}
		catch (IOException | ClassNotFoundException | ClassCastException e)
		{
			close();
			System.out.println("session " + number + " closed: " + e);
		}
	}

	public synchronized void send(int id, Serializable payload) throws IOException
	{
		out.writeObject(new AuctionEvent(id, payload));
		out.reset();
		out.flush();
	}

	void close()
	{
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
		}
		synchronized (server.sessions)
		{
			server.sessions.remove(this);
		}
	}

	Auction auction()
	{
		return server.auction(auctionId);
	}

	private void login(Object payload) throws IOException
	{
		AmAuthenticationRequest request = (AmAuthenticationRequest) payload;
		if (server.accepts(request))
		{
			auctionId = request.getAuctionId();
			send(AuctionInterfaceImpl.OPERATION_SUCCEEDED, new OperationStatus(43520, "Logged in to auction " + auctionId));
		}
		else
		{
			send(AuctionInterfaceImpl.AUTHENTICATE_FAILED, new OperationStatus(43520, "Login refused"));
		}
	}

	private void uploaded(int id, String what) throws IOException
	{
		System.out.println("session " + number + " kept " + what);
		send(AuctionInterfaceImpl.OPERATION_SUCCEEDED, new OperationStatus(id, "Kept " + what));
	}
}
