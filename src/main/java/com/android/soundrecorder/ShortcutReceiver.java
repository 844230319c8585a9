/*
 * Refreshes the app's launcher shortcuts when the system locale changes or this package is
 * replaced, on Android N MR1 and later only. It then schedules RecorderUtils.checkKillSelf one
 * second later on a Handler bound to the receiving thread's looper.
 */
package com.android.soundrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ShortcutController;

import java.util.stream.Stream;

public class ShortcutReceiver extends BroadcastReceiver {
    private static final String[] ACTIONS = new String[]{
            Intent.ACTION_LOCALE_CHANGED,
            Intent.ACTION_MY_PACKAGE_REPLACED
    };

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (AppUtils.isAtLeastNMR1() && intent != null) {
            String action = intent.getAction();
            HwLog.info("SoundShortcut", "onReceive action = " + action);
            // A null action matches nothing, because each listed action is the receiver of equals.
            if (Stream.of(ACTIONS).anyMatch(s -> s.equals(action))) {
                ShortcutController.getInstance().updateShortcuts();
                new Handler().postDelayed(RecorderUtils::checkKillSelf, 1000L);
            }
        }
    }

}
