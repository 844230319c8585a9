/*
 * Stand-in for the ROM's per-app network firewall (replaces
 * com.hihonor.android.systemmanager.netassistant.HwNetworkManager). An app's policy bits come from
 * the system property persist.sys.net_uid_policy.<uid>; a stock device blocks nothing (0).
 */
package com.hihonor.android.systemmanager.netassistant;

import android.content.Context;
import android.os.SystemProperties;

public class HwNetworkManager {
    private static final HwNetworkManager INSTANCE = new HwNetworkManager();

    public static HwNetworkManager getHwNetworkPolicyManager(Context context) {
        return INSTANCE;
    }

    public int getHwUidPolicy(int uid) {
        return SystemProperties.getInt("persist.sys.net_uid_policy." + uid, 0);
    }
}
