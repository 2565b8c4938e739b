package manager;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import model.util.Debug;

/**
 * The record of what happened in one auction's live sale: AuctionLog_{auctionId}.log in the
 * program's folder, appended to, one time-stamped line per entry. log(String[]) writes one
 * machine-readable record, its fields separated by tabs.
 */
public class AuctionLog {
    private static final Map<String, AuctionLog> instances = new HashMap<String, AuctionLog>();

    private final String fileName;

    protected AuctionLog(String fileName) {
        this.fileName = fileName;
    }

    public static synchronized AuctionLog getInstance(String auctionId) {
        AuctionLog log = instances.get(auctionId);
        if (log == null) {
            log = new AuctionLog("AuctionLog_" + auctionId + ".log");
            instances.put(auctionId, log);
        }
        return log;
    }

    public void log(String message) {
        write(message);
    }

    /**
     * A missing field is written empty.
     */
    public void log(String[] fields) {
        StringBuilder record = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            record.append(i > 0 ? "\t" : "").append(fields[i] != null ? fields[i] : "");
        }
        write(record.toString());
    }

    /**
     * A failure to write is reported to the debug log only: the sale goes on.
     */
    protected synchronized void write(String line) {
        try (PrintWriter out = new PrintWriter(new FileWriter(fileName, true))) {
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\t" + line);
        } catch (IOException e) {
            Debug.error(e);
        }
    }
}
