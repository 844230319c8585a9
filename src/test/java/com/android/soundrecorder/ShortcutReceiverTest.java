package com.android.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

/**
 * The launcher shortcut that starts a recording, published again when the language changes.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutReceiverTest {
    @Test
    public void localeChangePublishesTheRecordShortcut() {
        Application app = RuntimeEnvironment.getApplication();
        // The application's start publishes the shortcut on the common pool; let it finish first,
        // as the test's shortcut manager is not safe for two threads at once.
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
        new ShortcutReceiver().onReceive(app, new Intent(Intent.ACTION_LOCALE_CHANGED));

        ShortcutManager manager = app.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> shortcuts = manager.getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        Intent intent = shortcuts.get(0).getIntent();
        assertEquals("com.android.soundrecorder.Start", intent.getAction());
        assertEquals(SoundRecorderInner.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("intent_from_shortcut", false));
    }
}
