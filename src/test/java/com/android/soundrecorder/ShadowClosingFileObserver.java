package com.android.soundrecorder;

import android.os.FileObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFileObserver;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.WatchService;

/**
 * The host's file observer, which also gives its watch (an inotify instance, of which the host
 * allows 128 to a user, whatever process holds them) back when it stops watching, as a device's
 * does; the host's keeps it until the test run ends.
 */
@Implements(FileObserver.class)
public class ShadowClosingFileObserver extends ShadowFileObserver {
    @Implementation
    @Override
    protected void stopWatching() {
        super.stopWatching();
        try {
            ReflectionHelpers.<WatchService>getField(this, "watchService").close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
