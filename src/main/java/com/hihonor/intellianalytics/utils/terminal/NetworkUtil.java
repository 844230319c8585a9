/*
 * Tells whether the device currently has a connected default network, using the
 * ConnectivityManager system service, and treats any missing piece as "not connected".
 */
package com.hihonor.intellianalytics.utils.terminal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hihonor.intellianalytics.utils.log.RunLog;

import java.util.Optional;

/**
 * Network Util
 *
 */
public final class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /**
     * 网络是否连接
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isNetworkConnected(Context context) {
        Optional<NetworkInfo> info = getActiveNetworkInfo(context);
        // Returns false when the context or service is unavailable or no network is active. An
        // active network that is still connecting also yields false.
        return info.isPresent() && info.get().isConnected();
    }

    /**
     * 获取ActiveNetworkInfo
     *
     * @param context Context
     * @return Optional<NetworkInfo>
     */
    private static Optional<NetworkInfo> getActiveNetworkInfo(Context context) {
        if (context == null) {
            RunLog.e(TAG, "getActiveNetworkInfo context is null");
            return Optional.empty();
        }
        Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // instanceof also rejects a null service, so this one check covers both a missing service
        // and an unexpected type.
        if (!(systemService instanceof ConnectivityManager)) {
            RunLog.e(TAG, "it's not instanceof ConnectivityManager");
            return Optional.empty();
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) systemService;

        // getActiveNetworkInfo returns null when no default network exists, and that null becomes
        // an empty Optional.
        return Optional.ofNullable(connectivityManager.getActiveNetworkInfo());
    }
}
