package model.protocol;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.EventListener;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * The client end of the auction server protocol: one TCP connection, opened in the background,
 * carrying one serialized AuctionEvent per message each way. The connection news goes to the
 * AuctionInterfaceListener methods; each event from the server goes to the listener method that
 * LISTENER_METHODS names for its id, on every listener that has it.
 */
public class AuctionInterfaceImpl implements AuctionInterface, Runnable
{
	// The events the server sends
	public static final int AUTHENTICATE_FAILED = 43521;
	public static final int OPERATION_SUCCEEDED = 61440;
	public static final int OPERATION_FAILED = 61441;
	public static final int UPLOAD_LEFT_BIDS = 47617;
	public static final int SALES_DATA_RESPONSE = 51795;
	public static final int INVOICES_RESPONSE = 51891;

	/**
	 * Logout: the server drops the session on it.
	 */
	private static final int LOGOUT = 59936;

	/**
	 * Event id -> name of the listener method, taking the AuctionEvent, that it is handed to.
	 */
	private static final Map<Integer, String> LISTENER_METHODS = new ConcurrentHashMap<Integer, String>();

	static
	{
		addListenerMethod(AUTHENTICATE_FAILED, "authenticateFailed");
		addListenerMethod(OPERATION_SUCCEEDED, "operationSucceeded");
		addListenerMethod(OPERATION_FAILED, "operationFailed");
		addListenerMethod(UPLOAD_LEFT_BIDS, "uploadLeftBids");
		addListenerMethod(SALES_DATA_RESPONSE, "downloadSalesDataResponse");
		addListenerMethod(INVOICES_RESPONSE, "downloadInvoicesResponse");
	}

	public static void addListenerMethod(int eventId, String methodName)
	{
		LISTENER_METHODS.put(eventId, methodName);
	}

	private String serverName;
	private int serverPort;
	private List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
	private Socket socket;
	private ObjectOutputStream out;
	private boolean enabled = false;
	private volatile boolean closed = false;

	public AuctionInterfaceImpl(String serverName, int serverPort)
	{
		this.serverName = serverName;
		this.serverPort = serverPort;
	}

	public void open()
	{
		new Thread(this, "AuctionInterface " + serverName + ":" + serverPort).start();
	}

	public void close()
	{
		closed = true;
		try
		{
			if (socket != null)
			{
				socket.close();
			}
		}
		catch (IOException e)
		{
		}
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void addEventListener(EventListener listener)
	{
		listeners.add(listener);
	}

	public synchronized void launchAuctionEvent(AuctionEvent ae) throws IOException
	{
		if (!enabled || out == null)
		{
			throw new IOException("Not connected to the auction server");
		}
		if (ae.getId() == LOGOUT)
		{
			// The connection then ends on the server's side; that is no loss.
			closed = true;
		}
		out.writeObject(ae);
		// Forget what was sent, so that an object sent again goes with its current values.
		out.reset();
		out.flush();
	}

	/**
	 * Connects, then hands on what the server sends until the connection ends.
	 */
	public void run()
	{
		String address = serverName + ":" + serverPort;
		tell(AuctionInterfaceListener::connecting, address);
		try
		{
			Socket s = new Socket(serverName, serverPort);
			synchronized (this)
			{
				socket = s;
				out = new ObjectOutputStream(s.getOutputStream());
				out.flush();
			}
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			tell(AuctionInterfaceListener::connectionEstablished, address);
			while (true)
			{
				Object o;
				try
				{
					o = in.readObject();
				}
				catch (ClassNotFoundException e)
				{
					tell(AuctionInterfaceListener::protocolBroken, e);
					continue;
				}
				if (o instanceof AuctionEvent && LISTENER_METHODS.containsKey(((AuctionEvent) o).getId()))
				{
					dispatch((AuctionEvent) o);
				}
				else
				{
					tell(AuctionInterfaceListener::protocolBroken, o);
				}
			}
		}
		catch (IOException e)
		{
			if (!closed)
			{
				tell(AuctionInterfaceListener::connectionLost, e);
			}
		}
	}

	private void dispatch(AuctionEvent ae)
	{
		String name = LISTENER_METHODS.get(ae.getId());
		for (EventListener listener : listeners)
		{
			Method method;
			try
			{
				method = listener.getClass().getMethod(name, AuctionEvent.class);
			}
			catch (NoSuchMethodException e)
			{
				continue;
			}
			try
			{
				method.setAccessible(true);
				method.invoke(listener, ae);
			}
			catch (InvocationTargetException e)
			{
				tell(AuctionInterfaceListener::internalError, e.getCause());
			}
			catch (IllegalAccessException e)
			{
				tell(AuctionInterfaceListener::internalError, e);
			}
		}
	}

	private void tell(BiConsumer<AuctionInterfaceListener, Object> news, Object o)
	{
		for (EventListener listener : listeners)
		{
			if (listener instanceof AuctionInterfaceListener)
			{
				news.accept((AuctionInterfaceListener) listener, o);
			}
		}
	}
}
