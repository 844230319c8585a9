/*
 * Publishes a code for the current validated internet connection: ConnectivityManager.TYPE_WIFI or
 * TYPE_MOBILE, -1 when there is no active network and -2 for other states. A single shared
 * instance computes its first value at construction. While it is observed, it follows a network
 * callback whose events recheck getNetWorkType on the main thread. Availability and capability
 * changes publish any code that differs at once, while a lost network is rechecked after three
 * seconds and published as -1 if neither Wi-Fi nor mobile is found. Static helpers test
 * connectivity directly or from a published code.
 */
package com.hihonor.soundrecorder.viewmodel;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.hihonor.soundrecorder.util.AppExecutors;

import java.util.Optional;

public class NetworkState extends LiveData<Integer> {

    /**
     * Matches networks that have internet capability over cellular or Wi-Fi; adding both
     * transports lets either one match.
     */
    private static final NetworkRequest NETWORK_REQUEST = new NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build();
    private ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            HwLog.info("NetworkState", "NetWork onLost");
            //延迟3秒后再检查网络状态
            Handler handler = AppExecutors.mainHandler();
            handler.postDelayed(() -> {
                int netWorkType = getNetWorkType();
                HwLog.info("NetworkState", "NetWork onLost, current state = " + netWorkType);
                // Any code other than Wi-Fi or mobile, including -2, is published as -1 here.
                if (netWorkType != ConnectivityManager.TYPE_MOBILE
                        && netWorkType != ConnectivityManager.TYPE_WIFI) {
                    setValue(-1);
                }
            }, 3000L);
        }

        /**
         * 监听网络是否连接成功
         */
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            HwLog.info("NetworkState", "NetWork onAvailable");
            updateConnectState();
        }

        /**
         * 监听网络权能的改变。即：网络的变更
         */
        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            HwLog.info("NetworkState", "NetWork onCapabilitiesChanged");
            updateConnectState();
        }

        private void updateConnectState() {
            // Network callbacks arrive off the main thread and setValue must run on it, so the
            // check is posted to the main handler.
            AppExecutors.mainHandler().post(() -> {
                int lastState = getValue();
                int currentState = getNetWorkType();
                HwLog.info("NetworkState", "setConnectionState: last state = " + lastState
                        + ", current state = " + currentState);
                // Publishes only on change, so repeated capability callbacks for the same network
                // do not wake observers.
                if (lastState != currentState) {
                    setValue(currentState);
                }
            });
        }
    };

    private NetworkState() {
        // 初始化数据
        if (AppUtils.isMainThread()) {
            setValue(getNetWorkType());
        } else {
            postValue(getNetWorkType());
        }
    }

    public static NetworkState getInstance() {
        return NetworkState.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final NetworkState INSTANCE = new NetworkState();
    }

    @Override
    protected void onActive() {
        // The callback is registered only while there are active observers and is removed in
        // onInactive.
        Optional.ofNullable(AppUtils.getSystemService(ConnectivityManager.class))
                .ifPresent(it -> it.registerNetworkCallback(NETWORK_REQUEST, mNetworkCallback));
    }

    @Override
    protected void onInactive() {
        Optional.ofNullable(AppUtils.getSystemService(ConnectivityManager.class))
                .ifPresent(it -> it.unregisterNetworkCallback(mNetworkCallback));
    }

    public static boolean isConnected() {
        ConnectivityManager connectivityManager = AppUtils.getSystemService(ConnectivityManager.class);
        if (connectivityManager == null) {
            HwLog.warn("NetworkState", "NO ConnectivityManager");
            return false;
        }
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            HwLog.warn("NetworkState", "NO active network");
            return false;
        }
        NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(network);
        if (caps == null) {
            HwLog.warn("NetworkState", "NO network capabilities");
            return false;
        }
        // A validated network counts as connected at once; otherwise the older NetworkInfo state
        // decides.
        boolean isValidated = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        if (isValidated) {
            HwLog.info("NetworkState", "Network Connected");
            return true;
        }
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
        if (networkInfo == null) {
            HwLog.info("NetworkState", "No network info");
            return false;
        }
        isValidated = networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED;
        HwLog.info("NetworkState", "Network checked by info isValidated = " + isValidated);
        return isValidated;
    }

    /**
     * Returns -2 when no manager or capabilities are available, when the network is not validated,
     * or when it is neither Wi-Fi nor cellular; it returns -1 only when there is no active
     * network.
     */
    private static int getNetWorkType() {
        ConnectivityManager connectivityManager =
                AppUtils.getSystemService(ConnectivityManager.class);
        if (connectivityManager == null) {
            return -2;
        }
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return -1;
        }
        NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(network);
        if (caps == null) {
            return -2;
        }
        boolean isValidated = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        if (!isValidated) {
            return -2;
        }
        // Wi-Fi is checked first, so a network that reports both transports yields TYPE_WIFI.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return ConnectivityManager.TYPE_WIFI;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return ConnectivityManager.TYPE_MOBILE;
        }
        return -2;
    }

    /**
     * is network connected
     *
     * @param state network state, -1 means no active network
     * @return connect status
     */
    public static boolean isConnected(int state) {
        // Only -1 counts as disconnected; -2 and both transport codes return true.
        return state != -1;
    }
}
