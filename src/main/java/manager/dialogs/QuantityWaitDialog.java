package manager.dialogs;

import java.awt.Frame;

/**
 * Modal wait for the high bidder's answer to a quantity request. The answer is put in with
 * setQuantity and close; Cancel leaves the quantity at 0.
 */
public class QuantityWaitDialog extends WaitDialog {
    private int quantity = 0;

    public QuantityWaitDialog(Frame owner, int seconds, boolean autoClose) {
        super(owner, "Waiting for Quantity", "Waiting for the high bidder to choose a quantity", "Cancel", seconds, autoClose);
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
