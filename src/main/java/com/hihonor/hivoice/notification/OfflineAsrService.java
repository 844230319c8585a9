/*
 * A bound service that hands itself to OfflineAsrNotificationHelper through a KillBinder, so the
 * helper can put it in the foreground with the offline recognition notification and stop it later.
 * It records the default locale's language when it is created. When a configuration change brings
 * a different language, or the app's task is removed, it asks the helper to stop, which cancels
 * the notification and unbinds and stops this service.
 */
package com.hihonor.hivoice.notification;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.hivoice.log.LogUtils;

import java.util.Locale;

public class OfflineAsrService extends Service {
    private static final String TAG = "OfflineAsrService";
    /**
     * Language code recorded at creation and refreshed on each detected change; it stays empty if
     * the first read fails.
     */
    private String mLocalLanguage = "";

    private String getLocalLanguage() {
        Locale systemLocale = Locale.getDefault();
        return systemLocale.getLanguage();
    }

    private void initVars() {
        try {
            LogUtils.logInfo(TAG, "init vars in configuration");
            mLocalLanguage = getLocalLanguage();
        } catch (Exception e) {
            LogUtils.logInfo(TAG, "init vars with exception");
        }
    }

    /**
     * Returns true only when the current language differs from the stored one, and stores the new
     * value so the same change is not reported twice.
     */
    private boolean isNeedCancelNotification(Configuration newConfig) {
        boolean needCancel = false;
        try {
            if (!TextUtils.equals(mLocalLanguage, getLocalLanguage())) {
                mLocalLanguage = getLocalLanguage();
                needCancel = true;
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "isNeedCancelNotification with Exception");
        }
        return needCancel;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.logInfo(TAG, "onBind.");
        // Creates a new binder for each bind; the helper casts it to get the service instance.
        return new KillBinder(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isNeedCancelNotification(newConfig)) {
            LogUtils.logInfo(TAG, "need cancel record notification when config change");
            OfflineAsrNotificationHelper.getInstance().onStop();
        }
    }

    @Override
    public void onCreate() {
        LogUtils.logInfo(TAG, "onCreate.");
        initVars();
    }

    @Override
    public void onDestroy() {
        LogUtils.logInfo(TAG, "onDestroy.");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logInfo(TAG, "onStartCommand.");
        // A null intent returns START_REDELIVER_INTENT; any other intent gets the default start
        // mode from the superclass.
        if (intent == null) {
            return Service.START_REDELIVER_INTENT;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LogUtils.logInfo(TAG, "onTaskRemoved.");
        OfflineAsrNotificationHelper.getInstance().onStop();
    }

    /**
     * Carries the service instance back to the client that bound in the same process.
     */
    public class KillBinder extends Binder {
        public final Service service;

        public KillBinder(Service service) {
            this.service = service;
        }
    }
}
