/*
 * Keeps one SalesLog per auction id and turns each sale or pass into a string array for the
 * inherited log method, with the record kind first.
 */
package manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Every sale and pass of one auction's live sale, SalesLog_{auctionId}.log in the program's
 * folder: one tab-separated record each, as written to FileMaker's sales data.
 */
public class SalesLog extends AuctionLog {
    /**
     * Guarded by the synchronized getInstance, so each auction id gets a single instance and a
     * single file name.
     */
    private static final Map<String, SalesLog> instances = new HashMap<String, SalesLog>();

    private SalesLog(String fileName) {
        super(fileName);
    }

    public static synchronized SalesLog getInstance(String auctionId) {
        SalesLog log = instances.get(auctionId);
        if (log == null) {
            log = new SalesLog("SalesLog_" + auctionId + ".log");
            instances.put(auctionId, log);
        }
        return log;
    }

    public void sale(String auctionId, String lotNumber, String auctionType, String combinedType, String combinedWith,
            String bidderId, String bidderNumber, double price, int quantity) {
        // Ten fields; the price is written by String.valueOf, so 1250 appears as 1250.0.
        log(new String[] {"SOLD", auctionId, lotNumber, auctionType, combinedType, combinedWith, bidderId, bidderNumber,
                String.valueOf(price), String.valueOf(quantity)});
    }

    public void passed(String auctionId, String lotNumber, String auctionType, String combinedType,
            String combinedWith) {
        // Six fields, without bidder, price or quantity.
        log(new String[] {"PASSED", auctionId, lotNumber, auctionType, combinedType, combinedWith});
    }
}
