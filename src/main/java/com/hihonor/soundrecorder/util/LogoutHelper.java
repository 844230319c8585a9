/*
 * Listens for the broadcast that an account was removed, between a lifecycle owner's create and
 * destroy, and runs a caller-supplied callback when it arrives. The receiver is registered on the
 * application context, so the register call in onCreate and the unregister call in onDestroy must
 * stay paired.
 */
package com.hihonor.soundrecorder.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.hihonor.android.app.GtaPkgNameConstant;

import java.util.Objects;

/**
 * Logout helper entity
 */
public class LogoutHelper implements DefaultLifecycleObserver {
    private static final String ACTION_REMOVE_ACCOUNT = GtaPkgNameConstant.GTA_PACKAGE_NAME_HWID + ".ACTION_REMOVE_ACCOUNT";
    /**
     * A sender must hold this permission for the receiver to get the broadcast.
     */
    private static final String REQUEST_HWID_PERMISSION = "com." + GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER + ".android.permission.INNER_RECEIVER";

    private Runnable mOnLogoutListener;

    private  BroadcastReceiver mAccountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // Objects.equals tolerates a null action; any other action is ignored.
            if (Objects.equals(intent.getAction(), ACTION_REMOVE_ACCOUNT)) {
                HwLog.info("LogoutHelper", "onReceive: account logged out.");
                if (mOnLogoutListener != null) {
                    mOnLogoutListener.run();
                }
            }
        }
    };

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // Exported so that other apps can deliver the broadcast, with the permission above
        // limiting which senders are accepted.
        AppUtils.getApp().registerReceiver(mAccountReceiver, new IntentFilter(ACTION_REMOVE_ACCOUNT), REQUEST_HWID_PERMISSION, null, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        AppUtils.getApp().unregisterReceiver(mAccountReceiver);
    }

    /**
     * Set a callback which will be triggered after account logged out.
     *
     * @param onLogoutListener Callback which will be triggered on account logout
     */
    public void setOnLogoutListener(@Nullable Runnable onLogoutListener) {
        // May be set or cleared at any time; with null, a logout is only logged.
        this.mOnLogoutListener = onLogoutListener;
    }

}
