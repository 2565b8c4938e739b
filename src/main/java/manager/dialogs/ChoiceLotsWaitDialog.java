package manager.dialogs;

import java.awt.Frame;
import java.util.List;

/**
 * Modal wait for the high bidder's answer to a lots request. The answer is put in with setLots
 * and close; Cancel leaves no lots (null).
 */
public class ChoiceLotsWaitDialog extends WaitDialog {
    private List lots = null;

    public ChoiceLotsWaitDialog(Frame owner, int seconds, boolean autoClose) {
        super(owner, "Waiting for Lots", "Waiting for the high bidder to choose the lots", "Cancel", seconds, autoClose);
    }

    public List getLots() {
        return lots;
    }

    public void setLots(List lots) {
        this.lots = lots;
    }
}
