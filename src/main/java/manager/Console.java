package manager;

import model.fm8.ObjectPoolUserInterface;
import model.util.Debug;

/**
 * Where a batch operation reports to the operator: its end, and FileMaker saves that keep failing.
 * done releases the start, which waits for it before the program ends.
 */
public class Console implements ObjectPoolUserInterface {
    private static Console instance = new Console();

    private String doneOperation = null;

    public static Console getInstance() {
        return instance;
    }

    public synchronized void done(String operation) {
        Debug.info(operation + " finished");
        doneOperation = operation;
        notifyAll();
    }

    public void showObjectPoolError() {
        Debug.error("Error saving data to FileMaker, retrying. Please check if FileMaker is running");
    }

    public void hideObjectPoolError() {
        Debug.info("Saving data to FileMaker works again");
    }

    /**
     * Forgets an earlier run's end, before a new operation starts.
     */
    synchronized void reset() {
        doneOperation = null;
    }

    /**
     * Waits until done is called.
     */
    synchronized void waitUntilDone() throws InterruptedException {
        while (doneOperation == null) {
            wait();
        }
    }
}
