/*
 * Stand-in for the maker's security library's safe intent (replaces
 * com.hihonor.secure.android.common.intent.SafeIntent): an Intent whose extras reads give the default
 * instead of throwing on bad extras (for example a class that cannot be unparcelled).
 */
package com.hihonor.secure.android.common.intent;

import android.content.Intent;

public class SafeIntent extends Intent {
    public SafeIntent(Intent intent) {
        super(intent);
    }

    @Override
    public int getIntExtra(String name, int defaultValue) {
        try {
            return super.getIntExtra(name, defaultValue);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
