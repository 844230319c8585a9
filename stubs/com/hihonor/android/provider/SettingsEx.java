/*
 * Stand-in for the ROM's settings helper (replaces com.hihonor.android.provider.SettingsEx): the
 * stock per-user secure settings.
 */
package com.hihonor.android.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public class SettingsEx {
    public static class Secure {
        public static int getIntForUser(ContentResolver resolver, String name, int def, int userId) {
            return Settings.Secure.getIntForUser(resolver, name, def, userId);
        }
    }
}
