/*
 * Stand-in for the ROM's intent flags (replaces com.hihonor.android.content.IntentExEx). A stock
 * Intent has no field for the ROM's own flags, so, as on a stock device, they have no effect.
 */
package com.hihonor.android.content;

import android.content.Intent;

public class IntentExEx {
    public static void addHwFlags(Intent intent, int flags) {
    }
}
