// Stands in for the online auction server (not available here): a small server speaking the
// Auction Manager protocol, keeping what is uploaded and answering requests from what it keeps.
package auctionserver;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

import model.serializable.AmAuthenticationRequest;

/**
 * Usage: auction-server PORT SETTINGS [DATA]. SETTINGS is a properties file with the customerNumber,
 * login and password it accepts. DATA holds console lines, run at start; then the lines typed on the
 * console are run. A line is a command and its arguments, split on blanks:
 * <pre>
 * absentee AUCTION LOT BIDDER AMOUNT [QUANTITY [AUCTIONTYPE]]   an absentee bid left on the web site
 * bid AUCTION LOT BIDDER AMOUNT [QUANTITY]                      an online bid
 * payment AUCTION INVOICE AMOUNT [METHOD [REFERENCE]]          a payment against an invoice
 * show [AUCTION]                                               prints what it holds
 * </pre>
 * and the live auction's lines (see Live).
 */
public class AuctionServer
{
	private ServerSocket serverSocket;
	private Properties settings;
	private Map<Integer, Auction> auctions = new HashMap<Integer, Auction>();
	final List<Session> sessions = new ArrayList<Session>();

	/**
	 * Console commands by their first word; each gets the line's words.
	 */
	final Map<String, Consumer<String[]>> commands = new HashMap<String, Consumer<String[]>>();

	/**
	 * The live auctions (see Live).
	 */
	public final Live live;

	public AuctionServer(int port, Properties settings) throws IOException
	{
		this.serverSocket = new ServerSocket(port);
		this.settings = settings;
		commands.put("absentee", w -> auction(w[1]).absenteeBids.add(new Auction.Bid(w)));
		commands.put("bid", w -> auction(w[1]).onlineBids.add(new Auction.Bid(w)));
		commands.put("payment", w -> auction(w[1]).addPayment(w));
		commands.put("show", w -> {
			for (Auction a : auctions.values())
			{
				if (w.length < 2 || a.id == Integer.parseInt(w[1]))
				{
					System.out.print(a);
				}
			}
		});
		live = new Live(this);
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	/**
	 * Takes connections in the background, one Session each.
	 */
	public void start()
	{
		new Thread(() -> {
			try
			{
				while (true)
				{
					Socket socket = serverSocket.accept();
					Session session = new Session(this, socket);
					synchronized (sessions)
					{
						sessions.add(session);
					}
					new Thread(session).start();
				}
			}
			catch (IOException e)
			{
				System.out.println("Server stopped");
			}
		}).start();
	}

	/**
	 * Stops taking connections and drops every session.
	 */
	public void stop() throws IOException
	{
		serverSocket.close();
		synchronized (sessions)
		{
			for (Session session : new ArrayList<Session>(sessions))
			{
				session.close();
			}
		}
	}

	public synchronized Auction auction(int id)
	{
		return auctions.computeIfAbsent(id, Auction::new);
	}

	Auction auction(String id)
	{
		return auction(Integer.parseInt(id));
	}

	boolean accepts(AmAuthenticationRequest request)
	{
		if (request.getCustomerNumber() != null)
		{
			return request.getCustomerNumber().equals(settings.getProperty("customerNumber"));
		}
		return request.getLogin() != null && request.getLogin().equals(settings.getProperty("login"))
				&& request.getPassword() != null && request.getPassword().equals(settings.getProperty("password"));
	}

	/**
	 * Runs one console line; a wrong one is reported and changes nothing.
	 */
	public synchronized void command(String line)
	{
		String[] words = line.trim().split("\\s+");
		if (words[0].isEmpty() || words[0].startsWith("#"))
		{
			return;
		}
		Consumer<String[]> command = commands.get(words[0]);
		try
		{
			if (command == null)
			{
				throw new IllegalArgumentException("unknown command");
			}
			command.accept(words);
		}
		catch (RuntimeException e)
		{
			System.out.println("Cannot do '" + line + "': " + e);
		}
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length < 2)
		{
			System.err.println("Usage: auction-server PORT SETTINGS [DATA]");
			System.exit(2);
		}
		Properties settings = new Properties();
		try (FileReader reader = new FileReader(args[1]))
		{
			settings.load(reader);
		}
		AuctionServer server = new AuctionServer(Integer.parseInt(args[0]), settings);
		if (args.length > 2)
		{
			try (BufferedReader data = new BufferedReader(new FileReader(args[2])))
			{
				data.lines().forEach(server::command);
			}
		}
		server.start();
		System.out.println("Auction server on port " + server.getPort());
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null)
		{
			server.command(line);
		}
	}
}
