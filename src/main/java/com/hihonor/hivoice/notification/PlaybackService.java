/*
 * Bound service that hands itself to PlayNotificationHelper through KillBinder so the helper can
 * call startForeground and stopSelf on it. It records the default locale language at creation and,
 * on each configuration change, cancels the play notification only if that language differs. When
 * the app's task is removed it also has the helper cancel the notification and stop the service.
 */
package com.hihonor.hivoice.notification;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * 播放服务
 */
public class PlaybackService extends Service {
    private static final String TAG = "PlaybackService";

    private String mLocalLanguage = "";

    private String getLocalLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Called from onCreate to record the starting language that isNeedCancelNotification compares
     * against.
     */
    private void initVars() {
        try {
            Log.i(TAG, "init vars in configuration");
            mLocalLanguage = getLocalLanguage();
        } catch (Exception e) {
            Log.e(TAG, "init vars with exception");
        }
    }

    /**
     * Compares the cached language with the current default and updates the cache on a change;
     * e.g. cached "en" and new default "fr" returns true and caches "fr", so a later configuration
     * change with "fr" still set returns false. Any exception counts as no change.
     */
    private boolean isNeedCancelNotification(Configuration config) {
        try {
            boolean needCancel = !TextUtils.equals(mLocalLanguage, getLocalLanguage());
            if (needCancel) {
                mLocalLanguage = getLocalLanguage();
            }
            return needCancel;
        } catch (Exception e) {
            Log.e(TAG, "isNeedCancelNotification with Exception");
            return false;
        }
    }


    /**
     * 服务中的关联对象
     */
    public class KillBinder extends Binder {
        /**
         * 保存的service
         */
        public final Service service;

        /**
         * Constructor
         *
         * @param service 服务
         */
        public KillBinder(Service service) {
            this.service = service;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind.");
        // Each bind returns a new binder wrapping this instance.
        return new KillBinder(this);
    }

    // 监听系统语言设置改变,在语言改变时关闭播放通知栏
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(isNeedCancelNotification(newConfig)){
            Log.i(TAG, "need cancel record notification when config change");
            PlayNotificationHelper.getInstance().cancelPlayNotification();
        }
    }


    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate.");
        initVars();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy.");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand.");
        // A null intent, which the system passes when it restarts a sticky service, returns
        // START_REDELIVER_INTENT; otherwise the default result of Service is used.
        return intent != null ? super.onStartCommand(intent, flags, startId) : START_REDELIVER_INTENT;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i(TAG, "onTaskRemoved.");
        PlayNotificationHelper.getInstance().onStop();
    }
}
