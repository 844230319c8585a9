/*
 * Stand-in for the ROM's locale store (replaces com.hihonor.android.app.LocaleStoreEx): a locale
 * entry for a language tag.
 */
package com.hihonor.android.app;

import java.util.Locale;

public class LocaleStoreEx {
    public static LocaleInfo getLocaleInfo(String id) {
        return new LocaleInfo(id);
    }

    public static class LocaleInfo {
        private final String mId;

        LocaleInfo(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }

        Locale getLocale() {
            return Locale.forLanguageTag(mId.replace('_', '-'));
        }
    }
}
