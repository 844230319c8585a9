/*
 * Stand-in for the ROM's progress dialog (replaces com.hihonor.android.app.HwProgressDialog): the
 * stock ProgressDialog, whose cancel button, if one was set, can be disabled.
 */
package com.hihonor.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

public class HwProgressDialog extends ProgressDialog {
    public HwProgressDialog(Context context) {
        super(context);
    }

    public void disableCancelButton() {
        Button cancel = getButton(DialogInterface.BUTTON_NEGATIVE);
        if (cancel != null) {
            cancel.setEnabled(false);
        }
    }
}
