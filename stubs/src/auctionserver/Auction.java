// Stands in for the online auction server: what it holds for one auction (see AuctionServer).
package auctionserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.serializable.AuctionUploadPackage;
import model.serializable.Bidder;
import model.serializable.FMAuction;
import model.serializable.FMInvoice;
import model.serializable.FMInvoicePayment;
import model.serializable.FMLot;
import model.serializable.FMSalesData;
import model.serializable.InvoicesUploadPackage;
import model.serializable.LeftBid;
import model.serializable.LiveBidder;

/**
 * One auction's uploads (settings, lots, bidders, sales data, invoices) and what was entered on the
 * console (absentee bids, online bids, payments); the answers to requests are worked out from them.
 */
public class Auction
{
	/**
	 * A bid entered on the console: WORD AUCTION LOT BIDDER AMOUNT [QUANTITY [AUCTIONTYPE]].
	 */
	static class Bid
	{
		String lot;
		String bidder;
		double amount;
		Integer quantity;
		String auctionType;
		Date placed = new Date();

		Bid(String[] w)
		{
			lot = w[2];
			bidder = w[3];
			amount = Double.parseDouble(w[4]);
			quantity = w.length > 5 ? Integer.valueOf(w[5]) : null;
			auctionType = w.length > 6 ? w[6] : null;
		}

		public String toString()
		{
			return "lot " + lot + " " + bidder + " " + amount + (quantity != null ? " x" + quantity : "") + (auctionType != null ? " " + auctionType : "");
		}
	}

	final int id;
	public FMAuction settings;
	public final Map<String, FMLot> lots = new LinkedHashMap<String, FMLot>();
	public final Map<String, Bidder> bidders = new LinkedHashMap<String, Bidder>();
	public List<FMSalesData> salesData = new ArrayList<FMSalesData>();
	public final Map<Integer, FMInvoice> invoices = new LinkedHashMap<Integer, FMInvoice>();
	final List<Bid> absenteeBids = new ArrayList<Bid>();
	final List<Bid> onlineBids = new ArrayList<Bid>();
	final Map<Integer, List<FMInvoicePayment>> payments = new LinkedHashMap<Integer, List<FMInvoicePayment>>();

	Auction(int id)
	{
		this.id = id;
	}

	/**
	 * The auction's settings, or a batch of lots (the last one ends in null); a lot flagged so has its
	 * absentee bids deleted.
	 */
	String keep(AuctionUploadPackage p)
	{
		if (p.getAuction() != null)
		{
			settings = p.getAuction();
			return "settings of auction " + id;
		}
		int count = 0;
		String deleted = "";
		for (Object o : p.getLots())
		{
			if (o == null)
			{
				return count + " lots, the last batch; " + lots.size() + " lots held" + deleted;
			}
			FMLot lot = (FMLot) o;
			lots.put(lot.getLotId(), lot);
			if (lot.isDeleteAbsenteeBids())
			{
				absenteeBids.removeIf(b -> b.lot.equals(lot.getLotId()));
				deleted += "; absentee bids of lot " + lot.getLotId() + " deleted";
			}
			count++;
		}
		return count + " lots" + deleted;
	}

	String keepBidders(List<Bidder> list)
	{
		for (Bidder b : list)
		{
			bidders.put(b.getUserId(), b);
		}
		return list.size() + " bidders";
	}

	String keepSalesData(List<FMSalesData> list)
	{
		salesData = list;
		return list.size() + " sales records";
	}

	String keep(InvoicesUploadPackage p)
	{
		for (Object o : p.getInvoices())
		{
			FMInvoice invoice = (FMInvoice) o;
			if (p.isDelete())
			{
				invoices.remove(invoice.getInvoiceId());
			}
			else
			{
				invoices.put(invoice.getInvoiceId(), invoice);
			}
		}
		return p.getInvoices().size() + (p.isDelete() ? " invoices deleted" : " invoices");
	}

	void addPayment(String[] w)
	{
		FMInvoicePayment payment = new FMInvoicePayment();
		payment.setAmount(Double.parseDouble(w[3]));
		payment.setDate(new Date());
		payment.setMethod(w.length > 4 ? w[4] : null);
		payment.setReference(w.length > 5 ? w[5] : null);
		payments.computeIfAbsent(Integer.valueOf(w[2]), k -> new ArrayList<FMInvoicePayment>()).add(payment);
	}

	/**
	 * The absentee bids, with the lot's serial number, and its quantity and auction type where the
	 * bid names none.
	 */
	ArrayList<LeftBid> leftBids()
	{
		ArrayList<LeftBid> result = new ArrayList<LeftBid>();
		for (Bid bid : absenteeBids)
		{
			FMLot lot = lots.get(bid.lot);
			LeftBid leftBid = new LeftBid();
			leftBid.setBidder(liveBidder(bid.bidder));
			leftBid.setLotId(bid.lot);
			leftBid.setAmount(bid.amount);
			leftBid.setBidPlacedDatetime(bid.placed);
			leftBid.setCreditAvailable(leftBid.getBidder().getCreditAvailable());
			if (lot != null)
			{
				leftBid.setLotSerialNumber(lot.getId());
				leftBid.setQuantity(lot.getQuantity());
				leftBid.setAuctionType(lot.getAuctionType());
			}
			if (bid.quantity != null)
			{
				leftBid.setQuantity(bid.quantity);
			}
			if (bid.auctionType != null)
			{
				leftBid.setAuctionType(bid.auctionType);
			}
			result.add(leftBid);
		}
		return result;
	}

	private LiveBidder liveBidder(String userId)
	{
		Bidder b = bidders.get(userId);
		if (b == null)
		{
			return new LiveBidder(userId, null, null, null, null, null, 0, 0, null);
		}
		return new LiveBidder(userId, b.getBidderNumber(), b.getCity(), b.getState(), b.getCountry(), b.getSellerId(),
				b.getCreditLimit(), b.getCreditLimit() - b.getCreditUsed(), null);
	}

	/**
	 * A sale for each lot held from lotNumberFrom to lotNumberTo (either open when null or empty): to
	 * the highest online bid, the first of equal ones, or at price 0 to no one.
	 */
	ArrayList<FMSalesData> sales(String lotNumberFrom, String lotNumberTo)
	{
		ArrayList<FMSalesData> result = new ArrayList<FMSalesData>();
		for (FMLot lot : lots.values())
		{
			if (compare(lotNumberFrom, lot.getLotId()) > 0 || compare(lot.getLotId(), lotNumberTo) > 0)
			{
				continue;
			}
			Bid best = null;
			for (Bid bid : onlineBids)
			{
				if (bid.lot.equals(lot.getLotId()) && (best == null || bid.amount > best.amount))
				{
					best = bid;
				}
			}
			FMSalesData sale = new FMSalesData();
			sale.setAuctionId(id);
			sale.setLotId(lot.getLotId());
			sale.setTitle(lot.getTitle());
			sale.setAuctionType(lot.getAuctionType());
			sale.setCombinedWithNumbers(lot.getCombinedLotNumbers());
			sale.setQuantity(best != null && best.quantity != null ? best.quantity : lot.getQuantity());
			sale.setReserve(lot.getReserve());
			sale.setSurcharge(lot.getSurcharge());
			if (best != null)
			{
				sale.setPrice(best.amount);
				sale.setBidder(best.bidder);
				Bidder bidder = bidders.get(best.bidder);
				sale.setBidderNumber(bidder != null ? bidder.getBidderNumber() : null);
			}
			result.add(sale);
		}
		return result;
	}

	/**
	 * Lot numbers compare as numbers when both are, otherwise as text; a null or empty bound is
	 * open.
	 */
	private static int compare(String a, String b)
	{
		if (a == null || a.isEmpty() || b == null || b.isEmpty())
		{
			return -1;
		}
		try
		{
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		}
		catch (NumberFormatException e)
		{
			return a.compareTo(b);
		}
	}

	/**
	 * The invoices held (all, or the one named), each with the payments recorded against it and
	 * their sum as the balance paid.
	 */
	ArrayList<FMInvoice> invoices(String invoiceId)
	{
		ArrayList<FMInvoice> result = new ArrayList<FMInvoice>();
		for (FMInvoice invoice : invoices.values())
		{
			if (invoiceId != null && !invoiceId.equals(String.valueOf(invoice.getInvoiceId())))
			{
				continue;
			}
			List<FMInvoicePayment> paid = payments.getOrDefault(invoice.getInvoiceId(), new ArrayList<FMInvoicePayment>());
			invoice.setPayments(new ArrayList<FMInvoicePayment>(paid));
			invoice.setBalancePaid(paid.stream().mapToDouble(FMInvoicePayment::getAmount).sum());
			result.add(invoice);
		}
		return result;
	}

	public String toString()
	{
		StringBuilder s = new StringBuilder("Auction " + id + (settings != null ? " '" + settings.getName() + "'" : " (no settings)") + "\n");
		s.append("  lots:");
		for (FMLot lot : lots.values())
		{
			s.append(" " + lot.getLotId() + " (" + lot.getAuctionType() + " x" + lot.getQuantity() + ")");
		}
		s.append("\n  bidders:");
		for (Bidder b : bidders.values())
		{
			s.append(" " + b.getUserId() + " #" + b.getBidderNumber());
		}
		s.append("\n  sales data:");
		for (FMSalesData sale : salesData)
		{
			s.append(" " + sale.getLotId() + " " + sale.getPrice() + " " + sale.getBidder());
		}
		s.append("\n  invoices:");
		for (FMInvoice invoice : invoices.values())
		{
			s.append(" " + invoice.getInvoiceId() + " " + invoice.getBidderId() + " " + invoice.getTotal());
		}
		s.append("\n  absentee bids: " + absenteeBids + "\n  online bids: " + onlineBids + "\n  payments:");
		for (Map.Entry<Integer, List<FMInvoicePayment>> e : payments.entrySet())
		{
			for (FMInvoicePayment payment : e.getValue())
			{
				s.append(" invoice " + e.getKey() + " " + payment.getAmount() + " " + payment.getMethod());
			}
		}
		return s.append("\n").toString();
	}
}
