/*
 * Decides whether the app may use the network by combining Android connectivity state with a
 * per-uid policy value from the vendor network manager. isAllowConnectNetwork first needs an
 * available active network and a policy other than 7. It then accepts if Wi-Fi is available with
 * policy bit 2 clear, or if the active network is cellular with policy bit 1 clear. getUidPolicy
 * is queried afresh for each of these checks.
 */
package com.hihonor.hivoice.asr.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.util.Log;

import com.hihonor.android.systemmanager.netassistant.HwNetworkManager;

public class AsrNetWorkUtils {
    /**
     * Returns 0 for a null context, for any exception, or when the manager class can't be loaded
     * at runtime. A policy of 0 passes every check in isAllowConnectNetwork, so these cases never
     * block the network by themselves.
     */
    public static int getUidPolicy(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            int hwUidPolicy = HwNetworkManager.getHwNetworkPolicyManager(context).getHwUidPolicy(context.getApplicationInfo().uid);
            return hwUidPolicy;
        } catch (Exception e) {
            Log.e("NetWorkUtils", "get getUidPolicy with exception");
            return 0;
        } catch (NoClassDefFoundError e) {
            Log.w("NetWorkUtils", "getUidPolicy, can not find IHwNetworkPolicyManager.");
            return 0;
        }
    }

    public static boolean isAllowConnectNetwork(Context context) {
        boolean isConnAvi;
        boolean isWifiRealConnected;
        boolean isMoOk;
        if (context != null) {
            Context localContext = context.getApplicationContext();
            Object service = localContext.getSystemService("connectivity");
            boolean isManagerOk = service instanceof ConnectivityManager;
            if (!isManagerOk) {
                Log.e("NetWorkUtils", "get system service CONNECTIVITY_SERVICE failed.");
                isConnAvi = false;
            } else {
                ConnectivityManager localCm = (ConnectivityManager) service;
                NetworkInfo networkInfo = localCm.getActiveNetworkInfo();
                isConnAvi = networkInfo != null ? networkInfo.isAvailable() : false;
            }
        } else {
            isConnAvi = false;
        }
        if (!isConnAvi) {
            return false;
        }
        int hwUidPolicy = getUidPolicy(context);
        Log.i("NetWorkUtils", "isAllowConnectNetwork hwUidPolicy = " + hwUidPolicy);
        // Policy 7 rejects outright, before the Wi-Fi and mobile paths are looked at.
        boolean isConnOk = hwUidPolicy != 7;
        if (isConnOk) {
            boolean isWifiOk;
            if (context != null) {
                Context localContext = context.getApplicationContext();
                Object service = localContext.getSystemService("connectivity");
                boolean isManagerOk = service instanceof ConnectivityManager;
                if (!isManagerOk) {
                    Log.e("NetWorkUtils", "get system service CONNECTIVITY_SERVICE failed.");
                    isWifiOk = false;
                } else {
                    ConnectivityManager connectivityManager = (ConnectivityManager) service;
                    // Wi-Fi counts when its NetworkInfo reports available, even if a different
                    // network is the active one.
                    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    isWifiOk = wifiInfo != null ? wifiInfo.isAvailable() : false;
                }
            } else {
                isWifiOk = false;
            }
            if (isWifiOk) {
                int wifiUidPolicy = getUidPolicy(context);
                Log.i("NetWorkUtils", "isAllowConnectWifi hwUidPolicy = " + wifiUidPolicy);
                isWifiRealConnected = (wifiUidPolicy & 2) == 0;
            } else {
                isWifiRealConnected = false;
            }
            boolean isMobileOk;
            if (context != null) {
                Context localContext = context.getApplicationContext();
                Object service = localContext.getSystemService("connectivity");
                boolean isManagerOk = service instanceof ConnectivityManager;
                if (!isManagerOk) {
                    Log.e("NetWorkUtils", "get system service CONNECTIVITY_SERVICE failed.");
                    isMobileOk = false;
                } else {
                    ConnectivityManager localCm = (ConnectivityManager) service;
                    // Cellular is judged from the active network's capabilities. The TYPE_MOBILE
                    // NetworkInfo is consulted only when capabilities are null, and then it must
                    // be both available and connected.
                    NetworkCapabilities capabilities = localCm.getNetworkCapabilities(localCm.getActiveNetwork());
                    if (capabilities != null) {
                        isMobileOk = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    } else {
                        NetworkInfo mobileInfo = localCm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        isMobileOk = mobileInfo != null && mobileInfo.isAvailable() && mobileInfo.isConnected();
                    }
                }
            } else {
                isMobileOk = false;
            }
            if (isMobileOk) {
                int mobileUidPolicy = getUidPolicy(context);
                Log.i("NetWorkUtils", "isAllowConnectMobile hwUidPolicy = " + mobileUidPolicy);
                isMoOk = (mobileUidPolicy & 1) == 0;
            } else {
                isMoOk = false;
            }
            Log.i("NetWorkUtils", "isConnectedNetWork isWifiRealConnected = " + isWifiRealConnected + ", isMoOk = " + isMoOk);
            // Example: policy 2 blocks the Wi-Fi path but still allows an active cellular network.
            // Policy 3 blocks both paths, so the method returns false.
            if (!isWifiRealConnected && !isMoOk) {
                return false;
            }
            return true;
        }
        return false;
    }
}
