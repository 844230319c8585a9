/*
 * Broadcast receiver that reloads the downloaded config through the shared AllowListControl when
 * it gets the config-updated action; intents without an action are logged and ignored.
 */
package com.hihonor.soundrecorder.allowlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.soundrecorder.util.HwLog;

public class AllowListUpdateReceiver extends BroadcastReceiver {

    private static final String TAG = "AllowListCfgUpdatedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            HwLog.error(TAG, "onReceive action is null");
            return;
        }
        HwLog.info(TAG, "AllowListUpdateReceiver onReceive " + action);
        // Any other action is only logged and changes nothing.
        if ("hihonor.android.hnouc.intent.action.CFG_UPDATED".equals(action)) {
            // update the config when receive the broadcast
            AllowListControl.getInstance().updateConfig();
        }
    }
}
