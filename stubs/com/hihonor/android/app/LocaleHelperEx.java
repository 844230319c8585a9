/*
 * Stand-in for the ROM's locale helper (replaces com.hihonor.android.app.LocaleHelperEx): orders
 * locale entries by their names in the given display locale.
 */
package com.hihonor.android.app;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class LocaleHelperEx {
    public static class LocaleInfoComparatorEx implements Comparator<LocaleStoreEx.LocaleInfo> {
        private final Locale mDisplayLocale;
        private final Collator mCollator;

        public LocaleInfoComparatorEx(Locale displayLocale, boolean countryMode) {
            mDisplayLocale = displayLocale;
            mCollator = Collator.getInstance(displayLocale);
        }

        @Override
        public int compare(LocaleStoreEx.LocaleInfo first, LocaleStoreEx.LocaleInfo second) {
            return mCollator.compare(first.getLocale().getDisplayName(mDisplayLocale),
                    second.getLocale().getDisplayName(mDisplayLocale));
        }
    }
}
