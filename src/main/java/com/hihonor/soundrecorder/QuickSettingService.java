/*
 * Quick Settings tile that opens the recording list when tapped and collapses the shade, and logs
 * and absorbs runtime failures during binding.
 */
package com.hihonor.soundrecorder;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.service.quicksettings.TileService;

import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;

public class QuickSettingService extends TileService {
    @Override
    public void onClick() {
        HwLog.info("QuickSettingService", "click status bar start sound recorder");
        Intent voiceIntent = new Intent(this, RecordListActivity.class);
        voiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Adds a boolean extra marking this launch as coming from the drop-down menu.
        voiceIntent.putExtra("from_drop-down_menu", true);
        try {
            // From Android 14 the tile is given a PendingIntent, built immutable with request code
            // 0 from the app context; older versions pass the Intent directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startActivityAndCollapse(PendingIntent.getActivity(AppUtils.getApp(), 0, voiceIntent, PendingIntent.FLAG_IMMUTABLE));
            } else {
                startActivityAndCollapse(voiceIntent);
            }
        } catch (ActivityNotFoundException e) {
            HwLog.error("QuickSettingService", "activity not found");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A RuntimeException from the base binding is logged and turned into a null binder instead
        // of propagating.
        try {
            return super.onBind(intent);
        } catch (RuntimeException e) {
            HwLog.error("QuickSettingService", "onBind --> an exception happened!");
            return null;
        }
    }
}
