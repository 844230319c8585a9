/*
 * Decides whether the app may use the network by combining platform connectivity state with a
 * per-UID policy value from HwNetworkManager. isAllowConnectNetwork first requires an available
 * active network and a policy value other than 7. It then also requires either Wi-Fi available
 * with policy bit 2 clear, or a cellular active network with policy bit 1 clear. getUidPolicy can
 * run up to three times per check and returns 0 when the context is null or the lookup fails, and
 * 0 passes every policy test.
 */
package com.hihonor.hivoice.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.util.Log;

import com.hihonor.android.systemmanager.netassistant.HwNetworkManager;

public class NetWorkUtils {

    /**
     * Worked cases with Wi-Fi and cellular both up. Policy 2: Wi-Fi is refused (2&2 is nonzero),
     * cellular is allowed (2&1 is 0), so the result is true. Policy 3: both bits are set, so the
     * result is false. Policy 0: the result is true.
     */
    public static boolean isAllowConnectNetwork(Context context) {
        boolean isConnectedNetWork = false;

        if (isActiveNetworkAvailable(context)) {
            int hwUidPolicy = getUidPolicy(context);
            Log.i("NetWorkUtils", "isAllowConnectNetwork hwUidPolicy = " + hwUidPolicy);
            // The single value 7 is rejected outright, before any per-transport test.
            isConnectedNetWork = hwUidPolicy != 7;
            if (isConnectedNetWork) {
                boolean isWifiNetWorkConnected = false;
                if (context != null) {
                    Object systemService = context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (systemService instanceof ConnectivityManager) {
                        NetworkInfo wifiNetworkInfo =
                                ((ConnectivityManager) systemService).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if (wifiNetworkInfo != null) {
                            // Wi-Fi counts when its NetworkInfo reports available, even if Wi-Fi
                            // is not the active network.
                            isWifiNetWorkConnected = wifiNetworkInfo.isAvailable();
                        }
                    } else {
                        Log.e("NetWorkUtils", "get system service CONNECTIVITY_SERVICE failed.");
                    }
                }
                boolean isWifiRealConnected = false;
                if (isWifiNetWorkConnected) {
                    int uidPolicy = NetWorkUtils.getUidPolicy(context);
                    Log.i("NetWorkUtils", "isAllowConnectWifi hwUidPolicy = " + uidPolicy);
                    isWifiRealConnected = ((uidPolicy & 2) == 0);
                }
                boolean isMobileNetWorkConnected = false;
                if (context != null) {
                    Object systemService = context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (systemService instanceof ConnectivityManager) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) systemService;
                        // Cellular is judged from the active network's transport. Only when its
                        // capabilities are null does the code fall back to legacy TYPE_MOBILE
                        // info, which must be both available and connected.
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager
                                .getActiveNetwork());
                        if (networkCapabilities != null) {
                            isMobileNetWorkConnected =
                                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                        } else {
                            NetworkInfo mobileNetworkInfo =
                                    connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            isMobileNetWorkConnected = mobileNetworkInfo != null && mobileNetworkInfo.isAvailable()
                                    && mobileNetworkInfo.isConnected();
                        }
                    } else {
                        Log.e("NetWorkUtils", "get system service CONNECTIVITY_SERVICE failed.");
                    }
                }
                boolean isMoOk = false;
                if (isMobileNetWorkConnected) {
                    int uidPolicy = NetWorkUtils.getUidPolicy(context);
                    Log.i("NetWorkUtils", "isAllowConnectMobile hwUidPolicy = " + uidPolicy);
                    isMoOk = ((uidPolicy & 1) == 0);
                }
                Log.i("NetWorkUtils", "isConnectedNetWork isWifiRealConnected = " + isWifiRealConnected
                        + ", isMoOk = " + isMoOk);
                // The result is overwritten here, so passing the check against 7 alone is not
                // enough; at least one transport must pass its bit test.
                isConnectedNetWork = (isWifiRealConnected || isMoOk);
            }
        }

        return isConnectedNetWork;
    }

    /**
     * Returns true only when the context is non-null, the connectivity service is a
     * ConnectivityManager, and the active NetworkInfo reports available. A null active NetworkInfo
     * counts as unavailable.
     */
    public static boolean isActiveNetworkAvailable(Context context) {
        boolean isAvailable = false;
        if (context != null) {
            Object systemService = context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (systemService instanceof ConnectivityManager) {
                ConnectivityManager connectivityManager = (ConnectivityManager) systemService;
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    isAvailable = networkInfo.isAvailable();
                }
            } else {
                Log.e("NetWorkUtils", "get system service CONNECTIVITY_SERVICE failed.");
            }
        }
        return isAvailable;
    }

    /**
     * Queries the policy for this app's own UID. NoClassDefFoundError is caught separately because
     * it is an Error, which the Exception clause would not catch; it covers devices lacking the
     * policy manager classes.
     */
    public static int getUidPolicy(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            int uid = context.getApplicationInfo().uid;
            return HwNetworkManager.getHwNetworkPolicyManager(context).getHwUidPolicy(uid);
        } catch (NoClassDefFoundError e) {
            Log.w("NetWorkUtils", "getUidPolicy, can not find IHwNetworkPolicyManager.");
        } catch (Exception e) {
            Log.e("NetWorkUtils", "get getUidPolicy with exception");
        }
        return 0;
    }
}
