package com.android.soundrecorder.util;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.android.soundrecorder.SoundRecorderInner;
import com.hihonor.soundrecorder.R;

import java.util.Collections;
import java.util.List;

/**
 * The launcher shortcut that starts a new recording. It opens the recording screen with the
 * start action and marks the intent as coming from the shortcut. While an edited copy of a
 * recording is unsaved, the shortcut is turned off.
 */
public final class ShortcutController {
    private static final String ID_RECORD = "record";
    private static final List<String> RECORD_IDS = Collections.singletonList(ID_RECORD);
    private static final ShortcutController INSTANCE = new ShortcutController();

    private ShortcutController() {
    }

    public static ShortcutController getInstance() {
        return INSTANCE;
    }

    /**
     * Publishes the shortcut again, with its label in the current language.
     */
    public void updateShortcuts() {
        ShortcutManager manager = AppUtils.getApp().getSystemService(ShortcutManager.class);
        if (manager == null) {
            return;
        }
        Intent intent = new Intent("com.android.soundrecorder.Start")
                .setClass(AppUtils.getApp(), SoundRecorderInner.class)
                .putExtra("intent_from_shortcut", true);
        ShortcutInfo shortcut = new ShortcutInfo.Builder(AppUtils.getApp(), ID_RECORD)
                .setShortLabel(AppUtils.getString(R.string.record_start_btn))
                .setIntent(intent)
                .build();
        manager.setDynamicShortcuts(Collections.singletonList(shortcut));
        manager.enableShortcuts(RECORD_IDS);
    }

    public void changeRecordShortcuts(boolean isEnabled) {
        if (isEnabled) {
            updateShortcuts();
            return;
        }
        ShortcutManager manager = AppUtils.getApp().getSystemService(ShortcutManager.class);
        if (manager != null) {
            manager.disableShortcuts(RECORD_IDS);
        }
    }
}
