package manager.dialogs;

import java.awt.Frame;

/**
 * Modal wait, after bidding starts, for the absentee bids requested from the server. The operator
 * goes on with Continue.
 */
public class AbsenteeWaitDialog extends WaitDialog {
    public AbsenteeWaitDialog(Frame owner, int seconds, boolean autoClose) {
        super(owner, "Waiting for Absentee Bids", "Waiting for absentee bids", "Continue", seconds, autoClose);
    }
}
