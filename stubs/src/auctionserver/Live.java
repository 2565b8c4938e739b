// Stands in for the online auction server's live auction (see AuctionServer): the Auction
// Manager's side of a live sale, and the web bidders' actions typed on the console.
package auctionserver;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import model.protocol.AuctionInterfaceImpl;
import model.protocol.LiveEvents;
import model.serializable.AuctionObject;
import model.serializable.AuctionUploadPackage;
import model.serializable.Bidder;
import model.serializable.FMAuction;
import model.serializable.FMLot;
import model.serializable.LeftBid;
import model.serializable.LiveBidder;
import model.serializable.Lot;
import model.serializable.OperationStatus;

/**
 * The live side of the server. Every live event the Auction Manager of an auction sends is
 * recorded and printed; the sale opens on the web with the first current lot it sends. For naked
 * inventory it serves the auction and lots held from the uploads; lots uploaded during the sale
 * reach the Auction Manager as inventory changes. Console lines (auction id second):
 * <pre>
 * join AUCTION USER [CREDIT]          a web bidder joins (bidder number etc. from the uploaded bidders)
 * leave AUCTION USER                  a web bidder leaves
 * credit AUCTION USER CREDIT          a web bidder's credit changes
 * livebid AUCTION USER [AMOUNT]       a bid on the current lot, at the asking bid when no amount
 * absentee AUCTION LOT USER AMOUNT..  (see AuctionServer) also placed in the live auction
 * cancel AUCTION LOT USER             an absentee bid cancelled
 * quantity AUCTION N                  the high bidder's answer to a quantity request
 * lots AUCTION LOT...                 the high bidder's answer to a lots request
 * interested AUCTION N                the number of interested bidders
 * winning AUCTION USER...             bidders whose absentee bids are no longer run
 * live [AUCTION]                      prints the live auction: bidders, current lot, events received
 * </pre>
 */
public class Live
{
	/**
	 * One auction's live sale.
	 */
	public static class Sale
	{
		final Set<Session> managers = new HashSet<Session>();
		public final Map<String, LiveBidder> bidders = new LinkedHashMap<String, LiveBidder>();
		public final Set<String> disabled = new HashSet<String>();
		/**
		 * Each event received from the Auction Manager: its name and payload.
		 */
		public final List<String> received = new ArrayList<String>();
		public String lotNumber;
		List<String> lotNumbers = new ArrayList<String>();
		double askingBid;
		double backPrice;
		ArrayList<String> winning;
		Integer interested;

		public String toString()
		{
			return "  bidders: " + bidders.values() + "\n  disabled: " + disabled + "\n  current lot: " + lotNumber + " " + lotNumbers
					+ " asking " + askingBid + "\n  received:\n    " + String.join("\n    ", received) + "\n";
		}
	}

	private static final Map<Integer, String> NAMES = new HashMap<Integer, String>();
	private static int webSessions = 0;

	private final AuctionServer server;
	private final Map<Integer, Sale> sales = new HashMap<Integer, Sale>();

	static
	{
		for (Field f : LiveEvents.class.getFields())
		{
			try
			{
				NAMES.put(f.getInt(null), f.getName());
			}
			catch (IllegalAccessException e)
			{
				throw new IllegalStateException(e);
			}
		}
		for (int id = LiveEvents.CURRENT_LOT_SET; id <= LiveEvents.AUCTION_REQUEST; id++)
		{
			final int eventId = id;
			Session.HANDLERS.put(id, (s, p) -> s.server.live.received(s, eventId, p));
		}
		// Lots uploaded while a sale runs reach its Auction Manager as inventory changes.
		Session.Handler upload = Session.HANDLERS.get(51712);
		Session.HANDLERS.put(51712, (s, p) -> {
			upload.handle(s, p);
			s.server.live.lotsUploaded(s, (AuctionUploadPackage) p);
		});
	}

	Live(AuctionServer server)
	{
		this.server = server;
		server.commands.put("join", w -> join(w[1], w[2], w.length > 3 ? Double.valueOf(w[3]) : null));
		server.commands.put("leave", w -> push(w[1], LiveEvents.BIDDER_DISCONNECTED, sale(w[1]).bidders.remove(w[2])));
		server.commands.put("credit", w -> {
			LiveBidder b = bidder(w[1], w[2]);
			double credit = Double.parseDouble(w[3]);
			b = new LiveBidder(b.getUsername(), b.getBidderNumber(), b.getCity(), b.getState(), b.getCountry(), b.getSellerNumber(), credit, credit, b.getWebSessionId());
			sale(w[1]).bidders.put(w[2], b);
			push(w[1], LiveEvents.BIDDER_UPDATED, b);
		});
		server.commands.put("livebid", w -> bid(w[1], w[2], w.length > 3 ? Double.valueOf(w[3]) : null));
		server.commands.put("absentee", server.commands.get("absentee").andThen(w -> push(w[1], LiveEvents.LEFT_BID_PLACED, leftBid(w[1], w[2], w[3]))));
		server.commands.put("cancel", w -> {
			LeftBid bid = leftBid(w[1], w[2], w[3]);
			server.auction(w[1]).absenteeBids.removeIf(b -> b.lot.equals(w[2]) && b.bidder.equals(w[3]));
			push(w[1], LiveEvents.LEFT_BID_CANCELLED, bid);
		});
		server.commands.put("quantity", w -> push(w[1], LiveEvents.QUANTITY_CHOSEN, Integer.valueOf(w[2])));
		server.commands.put("lots", w -> push(w[1], LiveEvents.LOTS_CHOSEN, new ArrayList<String>(Arrays.asList(w).subList(2, w.length))));
		server.commands.put("interested", w -> push(w[1], LiveEvents.INTERESTED_COUNT, sale(w[1]).interested = Integer.valueOf(w[2])));
		server.commands.put("winning", w -> push(w[1], LiveEvents.WINNING_BIDDERS, sale(w[1]).winning = new ArrayList<String>(Arrays.asList(w).subList(2, w.length))));
		server.commands.put("live", w -> {
			for (Map.Entry<Integer, Sale> e : sales.entrySet())
			{
				if (w.length < 2 || e.getKey() == Integer.parseInt(w[1]))
				{
					System.out.print("Live auction " + e.getKey() + "\n" + e.getValue());
				}
			}
		});
	}

	public synchronized Sale sale(int auctionId)
	{
		return sales.computeIfAbsent(auctionId, k -> new Sale());
	}

	private Sale sale(String auctionId)
	{
		return sale(Integer.parseInt(auctionId));
	}

	private LiveBidder bidder(String auctionId, String user)
	{
		LiveBidder b = sale(auctionId).bidders.get(user);
		if (b == null)
		{
			throw new IllegalArgumentException("bidder " + user + " has not joined");
		}
		return b;
	}

	/**
	 * Sends to the auction's Auction Manager, if one has joined; one that has gone is forgotten.
	 */
	private void push(String auctionId, int id, Serializable payload)
	{
		Sale sale = sale(auctionId);
		for (Session s : new ArrayList<Session>(sale.managers))
		{
			try
			{
				send(s, id, payload);
			}
			catch (IOException e)
			{
				sale.managers.remove(s);
			}
		}
	}

	private static void send(Session s, int id, Serializable payload) throws IOException
	{
		s.send(id, payload);
		System.out.println("session " + s.number + " -> " + NAMES.getOrDefault(id, String.valueOf(id)) + " " + text(payload));
	}

	/**
	 * The payload as printed: absentee bids spelled out, in lists and maps too.
	 */
	private static Object text(Object o)
	{
		if (o instanceof LeftBid)
		{
			LeftBid b = (LeftBid) o;
			return "lot " + b.getLotId() + " " + b.getBidder().getUsername() + " " + b.getAmount() + " x" + b.getQuantity();
		}
		if (o instanceof List)
		{
			List<Object> l = new ArrayList<Object>();
			for (Object x : (List) o)
			{
				l.add(text(x));
			}
			return l;
		}
		if (o instanceof Map)
		{
			Map<Object, Object> m = new LinkedHashMap<Object, Object>();
			for (Map.Entry e : ((Map<?, ?>) o).entrySet())
			{
				m.put(e.getKey(), text(e.getValue()));
			}
			return m;
		}
		return o;
	}

	private void join(String auctionId, String user, Double credit)
	{
		Bidder b = server.auction(auctionId).bidders.get(user);
		double limit = credit != null ? credit : b != null ? b.getCreditLimit() : 0;
		double available = credit != null ? credit : b != null ? b.getCreditLimit() - b.getCreditUsed() : 0;
		LiveBidder bidder = b == null
				? new LiveBidder(user, null, null, null, null, null, limit, available, "web" + ++webSessions)
				: new LiveBidder(user, b.getBidderNumber(), b.getCity(), b.getState(), b.getCountry(), b.getSellerId(), limit, available, "web" + ++webSessions);
		sale(auctionId).bidders.put(user, bidder);
		push(auctionId, LiveEvents.BIDDER_CONNECTED, bidder);
	}

	/**
	 * A bid over the bidder's credit (when it has a limit) is sent as rejected; a disabled bidder
	 * cannot bid.
	 */
	private void bid(String auctionId, String user, Double amount)
	{
		Sale sale = sale(auctionId);
		LiveBidder b = bidder(auctionId, user);
		if (sale.disabled.contains(user))
		{
			throw new IllegalArgumentException("bidder " + user + " is disabled");
		}
		if (sale.lotNumber == null)
		{
			throw new IllegalArgumentException("no current lot");
		}
		double bid = amount != null ? amount : sale.askingBid;
		HashMap<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("lotNumber", sale.lotNumber);
		m.put("username", user);
		m.put("bid", bid);
		m.put("backPrice", sale.backPrice);
		m.put("rejected", b.getCreditLimit() > 0 && bid > b.getCreditAvailable());
		m.put("serverRejectsBids", true);
		m.put("creditAvailable", b.getCreditAvailable());
		push(auctionId, LiveEvents.INTERNET_BID, m);
	}

	private LeftBid leftBid(String auctionId, String lot, String user)
	{
		for (LeftBid bid : server.auction(auctionId).leftBids())
		{
			if (bid.getLotId().equals(lot) && bid.getBidder().getUsername().equals(user))
			{
				return bid;
			}
		}
		throw new IllegalArgumentException("no absentee bid of " + user + " on lot " + lot);
	}

	/**
	 * Records the event; the current lot, the asking bid, the bidders' status and the auction
	 * request are also acted on.
	 */
	private void received(Session s, int id, Object payload) throws IOException
	{
		Sale sale = sale(s.auctionId);
		String line = NAMES.get(id) + " " + payload;
		sale.received.add(line);
		System.out.println("session " + s.number + " live " + line);
		Map m = payload instanceof Map ? (Map) payload : null;
		switch (id)
		{
		case LiveEvents.CURRENT_LOT_SET:
			sale.lotNumber = (String) m.get("lotNumber");
			sale.lotNumbers = (List<String>) m.get("lotNumbers");
			sale.askingBid = (Double) m.get("newBid");
			// The sale opens on the web with the first lot, all bidders enabled: the bidders
			// connected, then the absentee bids of the lot.
			if (sale.managers.add(s))
			{
				sale.disabled.clear();
				send(s, LiveEvents.LIVE_BIDDERS, new ArrayList<LiveBidder>(sale.bidders.values()));
				if (sale.winning != null)
				{
					send(s, LiveEvents.WINNING_BIDDERS, sale.winning);
				}
				if (sale.interested != null)
				{
					send(s, LiveEvents.INTERESTED_COUNT, sale.interested);
				}
			}
			for (String lot : sale.lotNumbers)
			{
				ArrayList<LeftBid> bids = new ArrayList<LeftBid>();
				for (LeftBid bid : s.auction().leftBids())
				{
					if (bid.getLotId().equals(lot))
					{
						bids.add(bid);
					}
				}
				HashMap<String, Object> leftBids = new LinkedHashMap<String, Object>();
				leftBids.put("lotNumber", lot);
				leftBids.put("bids", bids);
				send(s, LiveEvents.LEFT_BIDS, leftBids);
			}
			break;
		case LiveEvents.NEW_BID_SET:
			sale.askingBid = (Double) m.get("bid");
			sale.backPrice = (Double) m.get("backPrice");
			break;
		case LiveEvents.CURRENT_BID_SET:
			sale.askingBid = (Double) m.get("newBid");
			sale.backPrice = (Double) m.get("backPrice");
			break;
		case LiveEvents.BIDDER_STATUS:
			if ((Boolean) m.get("enabled"))
			{
				sale.disabled.remove(m.get("username"));
			}
			else
			{
				sale.disabled.add((String) m.get("username"));
			}
			break;
		case LiveEvents.AUCTION_REQUEST:
			sendAuction(s, (Double) m.get("after"));
			break;
		}
	}

	/**
	 * The auction and its lots, as uploaded, in their upload order (from after the lot at place
	 * "after" on, when given).
	 */
	private void sendAuction(Session s, Double after) throws IOException
	{
		Auction a = s.auction();
		if (a.settings == null)
		{
			send(s, AuctionInterfaceImpl.OPERATION_FAILED, new OperationStatus(LiveEvents.AUCTION_REQUEST, "Auction " + a.id + " has not been uploaded"));
			return;
		}
		if (after == null)
		{
			FMAuction f = a.settings;
			send(s, LiveEvents.AUCTION, new AuctionObject(String.valueOf(a.id), f.getName(), Currency.getInstance(f.getCurrency()), f.getTimeZone(),
					f.isAutoCutoff(), f.isAllBidsToMax(), a.lots.size()));
		}
		ArrayList<Lot> batch = new ArrayList<Lot>();
		int place = 0;
		for (FMLot lot : a.lots.values())
		{
			place++;
			if (after == null || place > after)
			{
				batch.add(lot(lot, place));
			}
			if (batch.size() == 50)
			{
				send(s, LiveEvents.LOTS, batch);
				batch = new ArrayList<Lot>();
			}
		}
		send(s, LiveEvents.LOTS, batch);
	}

	/**
	 * A lot for the live auction; the lots of a combined group share their lot numbers as
	 * combined id.
	 */
	private static Lot lot(FMLot l, int place)
	{
		TreeSet<String> combined = new TreeSet<String>();
		if (l.getCombinedLotNumbers() != null && l.getCombinedLotNumbers().length > 0)
		{
			combined.addAll(Arrays.asList(l.getCombinedLotNumbers()));
			combined.add(l.getLotId());
		}
		return new Lot(l.getId(), l.getLotId(), BigDecimal.valueOf(place), l.getControlNumber(), null, l.getTitle(), l.getQuantity(),
				l.getStartingBid(), l.getBidIncrement(), l.getEstimateHigh(), l.getEstimateLow(), l.getCattleHeiferPriceBack(),
				l.getAuctionType(), combined.isEmpty() ? null : String.join(",", combined), l.getFixedPrice(),
				l.getReserve(), l.getSurcharge(), l.isDownBidding(), l.isBiddingInPercentage(), l.getLowestBid(), l.isAlternateBidding(),
				l.getSellerNumber());
	}

	private void lotsUploaded(Session s, AuctionUploadPackage p) throws IOException
	{
		if (p.getLots() == null)
		{
			return;
		}
		Auction a = s.auction();
		List<FMLot> held = new ArrayList<FMLot>(a.lots.values());
		for (Object o : p.getLots())
		{
			if (o != null)
			{
				FMLot lot = (FMLot) o;
				HashMap<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("oldLotId", lot.getLotId());
				m.put("lotId", lot.getLotId());
				m.put("lot", lot(lot, held.indexOf(lot) + 1));
				m.put("deleted", false);
				push(String.valueOf(a.id), LiveEvents.LOT_UPDATED, m);
			}
		}
	}
}
