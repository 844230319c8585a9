/*
 * Stand-in for the ROM's telephony helper (replaces com.hihonor.android.telephony.TelephonyManagerEx):
 * more than one active modem on the stock TelephonyManager.
 */
package com.hihonor.android.telephony;

import android.telephony.TelephonyManager;

public class TelephonyManagerEx {
    public static boolean isMultiSimEnabled(TelephonyManager telephonyManager) {
        return telephonyManager.getActiveModemCount() > 1;
    }
}
