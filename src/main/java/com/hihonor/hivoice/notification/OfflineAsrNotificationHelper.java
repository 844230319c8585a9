/*
 * Shows and removes one ongoing custom-layout notification for offline speech recognition, and
 * keeps a bound OfflineAsrService in the foreground with it while it is shown. init stores the
 * context, channel, icon, id and view provider from an InitConfig. updateNotification builds the
 * notification, binds the service and either posts the notification or promotes the service with
 * it; cancelNotification unbinds and stops the service and removes the notification. Registering
 * the first event callback also registers a non-exported receiver for the close action that the
 * default layout's delete button broadcasts, each close broadcast is passed to every registered
 * callback, and removing the last callback unregisters the receiver. All of this state lives in
 * the single process-wide instance returned by getInstance.
 */
package com.hihonor.hivoice.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.app.NotificationEx;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.UiUtils;

import java.util.HashSet;
import java.util.Set;

public class OfflineAsrNotificationHelper {
    /**
     * Appended to the package name to form the close action, so the sender and the receiver agree
     * on it; for example, package com.example.app gives
     * com.example.app.hivoice.offlineAsr.notification.close.
     */
    public static final String ACTION_CLOSE_SUFFIX = ".hivoice.offlineAsr.notification.close";
    private static final String NOTIFICATION_NO_DELETE = "hw_disable_ntf_delete_menu";
    /**
     * Extra key that carries mNotificationName, which is set only when that name is non-empty.
     */
    private static final String RECORD_NOTIFICATION_NAME = "android.extraAppName";
    private static final String TAG = "OfflineAsrNotificationHelper";
    /**
     * Application context set by init; until then it is null, and most methods log and return.
     */
    private Context mContext;
    private String mNotificationChannel;
    /**
     * Built by the first updateNotification and reused, so later updates only swap the content
     * view; cancelNotification clears it so the next update rebuilds it.
     */
    private Notification.Builder mNotificationBuilder;
    /**
     * Non-null from the start of a bind until the unbind, and acts as the guard that stops repeat
     * binds.
     */
    private ServiceConnection mPlayConnection = null;
    /**
     * Set from the binder in onServiceConnected, so it stays null until the asynchronous bind
     * completes.
     */
    private Service mService = null;
    private IRemoteViewProvider mRemoteViewProvider;
    /**
     * Guarded by synchronizing on the set itself; whether it is empty decides whether the close
     * receiver stays registered.
     */
    private Set<IEventCallback> mNotificationCallbacks = new HashSet<>();
    private NotificationManager mNotificationManager;
    private BroadcastReceiver mActionReceiver = null;
    /**
     * Default icon; init replaces it with the config value even when that value was never set and
     * is 0.
     */
    private int mNotificationSmallIconId = R.drawable.hvc_ic_play_notification;
    /**
     * Stays 0 until init, and updateNotification treats 0 as not configured.
     */
    private int mNotificationId;
    private String mNotificationName = "";

    public static OfflineAsrNotificationHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Releases the service first, because its foreground notification uses the same id, and only
     * then cancels the posted notification through the manager.
     */
    private void cancelNotificationBy(int id) {
        startPlaybackService(false, id, null);
        NotificationManager manager = getManager(mContext);
        if (manager == null) {
            LogUtils.logInfo(TAG, "cancelNotificationBy: NotificationManager is null");
            return;
        }

        LogUtils.logInfo(TAG, "cancelNotificationBy. notificationId = " + id);
        manager.cancel(id);
    }

    private static String getActionClose(@NonNull Context context) {
        return context.getPackageName() + ACTION_CLOSE_SUFFIX;
    }

    /**
     * Looks up the system manager once and caches it; a null context before the first lookup
     * returns null.
     */
    private NotificationManager getManager(Context context) {
        if (mNotificationManager == null &&  context != null) {
            mNotificationManager = context.getSystemService(NotificationManager.class);
        }
        return mNotificationManager;
    }

    /**
     * Iterates over a copy, so a callback that registers or unregisters from inside onEvent on the
     * same thread cannot cause a ConcurrentModificationException; the lock is re-entrant and stays
     * held during every callback.
     */
    private void notifyCallbacks(String action) {
        synchronized (mNotificationCallbacks) {
            if (CollectionUtils.isNullOrEmpty(mNotificationCallbacks)) {
                return;
            }
            Set<IEventCallback> callbacks = new HashSet<>(mNotificationCallbacks);
            for (IEventCallback callback : callbacks) {
                if (callback == null) {
                    continue;
                }
                callback.onEvent(action);
            }
        }
    }

    /**
     * Before posting, tags the notification with a vendor feature flag when the fold-screen query
     * reports an inward vertical folding device; a platform without that query throws, which is
     * caught and treated as not foldable.
     */
    private void notifyNotificationBy(int id, @NonNull Notification notification) {
        boolean isVertical = false;
        try {
            isVertical = HwFoldScreenManagerEx.isVerticalInwardFoldDevice();
        } catch (Throwable e) {
            Log.w("UiUtils", "isVerticalInwardFoldDevice not support");
        }
        if (isVertical) {
            NotificationEx.setHnFeature(notification, "special_custom_notif", "1");
        }

        NotificationManager manager = getManager(mContext);
        if (manager == null) {
            LogUtils.logError(TAG, "notifyNotificationBy: NotificationManager is null");
            return;
        }

        manager.notify(id, notification);
    }

    /**
     * Returns early when a receiver already exists, so repeated callback registrations add only
     * one receiver.
     */
    private void registerBroadcastReceiver() {
        if (mActionReceiver != null) {
            return;
        }

        if (mContext == null) {
            LogUtils.logWarn(TAG, "registerBroadcastReceiver context is null");
            return;
        }

        String actionClose = getActionClose(mContext);

        LogUtils.logInfo(TAG, " registerActionBroadcastReceiver:actionClose"
                + actionClose);
        // Compares the incoming action with the one captured at registration, so a close broadcast
        // becomes EVENT_CLOSE for every registered callback.
        mActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (context == null || intent == null) {
                    return;
                }

                try {
                    String action = intent.getAction();
                    LogUtils.logInfo(TAG, " BroadcastReceiver onReceive action:"
                            + action);
                    if (TextUtils.equals(actionClose, action)) {
                        notifyCallbacks(IEventCallback.EVENT_CLOSE);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    LogUtils.logError(TAG, "receive intent data occur error");
                }
            }
        };

        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(actionClose);

        // Registered as not exported, so it accepts broadcasts from this app, such as the
        // package-targeted PendingIntent built by DefaultRemoteViewProvider.
        mContext.registerReceiver(mActionReceiver, actionFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Binds OfflineAsrService when isStart is true and unbinds it when false, with mPlayConnection
     * as the bound flag: starting while bound and stopping while unbound both do nothing. The
     * notification is captured by the connection made at the first bind, so later calls while
     * bound do not change what onServiceConnected passes to startForeground.
     */
    private void startPlaybackService(boolean isStart, int id, Notification notification) {
        if (mContext == null) {
            LogUtils.logError(TAG, "play back service but context is null, isStart:" + isStart);
            return;
        }

        if (isStart && mPlayConnection == null) {
            LogUtils.logInfo(TAG, "start play back service.");
            mPlayConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    LogUtils.logInfo(TAG, "notification service onServiceConnected.");
                    // The cast relies on OfflineAsrService.onBind returning a KillBinder.
                    mService = ((OfflineAsrService.KillBinder) binder).service;

                    if (mContext != null) {
                        Intent intent = new Intent(mContext, OfflineAsrService.class);
                        // Starts the already bound service as a started foreground service and
                        // then promotes it with the id and notification from the call that created
                        // this connection.
                        mContext.startForegroundService(intent);
                        LogUtils.logInfo(TAG, "startForegroundService PlaybackService.");
                    }

                    if (mService != null) {
                        if (notification != null) {
                            mService.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                            LogUtils.logInfo(TAG, "playService startForeground notification.");
                        } else {
                            LogUtils.logError(TAG, "notification is null, id:" + id);
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    LogUtils.logInfo(TAG, "notification service onServiceDisconnected.");
                }
            };
            try {
                mContext.bindService(new Intent(mContext, OfflineAsrService.class), mPlayConnection, Context.BIND_AUTO_CREATE);
            } catch (SecurityException | IllegalStateException | IllegalArgumentException e) {
                LogUtils.logError(TAG, "bind notification service security exception");
                mPlayConnection = null;
            }
        } else if (!isStart && mPlayConnection != null) {
            LogUtils.logInfo(TAG, "stop play back service.");
            try {
                // Unbinds before calling stopSelf; the fields below are reset even if unbinding
                // throws, so the next start binds afresh.
                mContext.unbindService(mPlayConnection);
                if (mService != null) {
                    mService.stopSelf();
                    LogUtils.logInfo(TAG, "PlaybackService stop.");
                }
            } catch (SecurityException e) {
                LogUtils.logError(TAG, "unbind notification service security exception");
            }
            mPlayConnection = null;
            mService = null;
        }
    }

    private void unRegisterReceiver() {
        LogUtils.logWarn(TAG, "unRegisterReceiver called");
        if (mContext == null) {
            LogUtils.logWarn(TAG, "unRegisterReceiver context is null");
            return;
        }

        if (mActionReceiver == null) {
            LogUtils.logWarn(TAG, "mActionReceiver is null");
            return;
        }

        // Once both context and receiver are present, the field is cleared even if unregistering
        // fails.
        try {
            mContext.unregisterReceiver(mActionReceiver);
        } catch (Exception e) {
            LogUtils.logError(TAG, "unRegisterReceiver error," + e.getMessage());
        }
        mActionReceiver = null;
    }

    public void cancelNotification() {
        LogUtils.logInfo(TAG, "cancelPlayNotification");
        cancelNotificationBy(mNotificationId);

        // Clearing the builder makes the next updateNotification build a new notification with the
        // current name, icon and pending intent.
        mNotificationBuilder = null;
    }

    /**
     * Must run before updateNotification; a null context or config leaves all earlier settings as
     * they were. Only the application context is kept, so the long-lived singleton holds no
     * shorter-lived context, and a missing view provider falls back to DefaultRemoteViewProvider.
     */
    public void init(Context context, InitConfig config) {
        if (context == null || config == null) {
            LogUtils.logWarn(TAG, "init context or config is null");
            return;
        }
        mContext = context.getApplicationContext();
        mNotificationChannel = config.channel;
        mNotificationSmallIconId = config.smallIconId;
        mNotificationId = config.notificationId;
        mRemoteViewProvider = config.remoteViewProvider;
        if (mRemoteViewProvider == null) {
            mRemoteViewProvider = new DefaultRemoteViewProvider();
        }
        LogUtils.logInfo(TAG, "init, mNotificationChannel:" + mNotificationChannel);
    }

    /**
     * Called by OfflineAsrService when the language changes or its task is removed, and does the
     * same as cancelNotification.
     */
    public void onStop() {
        LogUtils.logInfo(TAG, "onStop");
        cancelNotification();
    }

    /**
     * Ignores a callback that is already registered; the first one added registers the close
     * receiver, and later ones find it already registered.
     */
    public void registerEventCallback(IEventCallback callback) {
        synchronized (mNotificationCallbacks) {
            if (mNotificationCallbacks.contains(callback)) {
                LogUtils.logWarn(TAG, "registerEventCallback already registered");
                return;
            }
            mNotificationCallbacks.add(callback);
            registerBroadcastReceiver();
        }
    }

    /**
     * Removing the last callback also unregisters the close receiver; removing an unknown callback
     * only checks again whether the set is empty.
     */
    public void unregisterEventCallbacks(IEventCallback callback) {
        synchronized (mNotificationCallbacks) {
            mNotificationCallbacks.remove(callback);
            if (CollectionUtils.isNullOrEmpty(mNotificationCallbacks)) {
                unRegisterReceiver();
            }
        }
    }

    /**
     * Posts or refreshes the notification with fresh RemoteViews from the provider and
     * pendingIntent as the tap action. It does nothing unless init supplied a context, a non-empty
     * channel and a non-zero id, and the provider returns views.
     */
    @SuppressLint("ForegroundServiceType")
    public void updateNotification(PendingIntent pendingIntent) {
        if (mContext == null || TextUtils.isEmpty(mNotificationChannel) || mNotificationId == 0) {
            LogUtils.logWarn(TAG, "context is null, or channel is null, channel:"
                    + mNotificationChannel);
            return;
        }

        if (pendingIntent == null) {
            LogUtils.logWarn(TAG, "pendingIntent is null");
            return;
        }

        if (mRemoteViewProvider == null) {
            LogUtils.logError(TAG, "mRemoteViewProvider is null");
            return;
        }

        RemoteViews remoteViews = mRemoteViewProvider.createRemoteViews(mContext);
        if (remoteViews == null) {
            LogUtils.logError(TAG, "remoteViews is null");
            return;
        }

        // The builder and its content intent are fixed at the first build; on later calls
        // pendingIntent is only checked for null, until cancelNotification clears the builder.
        if (mNotificationBuilder == null) {
            Bundle extras = new Bundle();
            if (!TextUtils.isEmpty(mNotificationName)) {
                extras.putString(RECORD_NOTIFICATION_NAME, mNotificationName);
            }

            extras.putBoolean(NOTIFICATION_NO_DELETE, true);

            mNotificationBuilder = new Notification.Builder(mContext, mNotificationChannel)
                    .setSmallIcon(mNotificationSmallIconId)
                    .setShowWhen(false)
                    .setOngoing(true)
                    .setAutoCancel(true)
                    .addExtras(extras)
                    .setStyle(new Notification.DecoratedCustomViewStyle());
            mNotificationBuilder.setContentIntent(pendingIntent);
            // The group alert mode follows the inward-fold state at the time of the first build
            // only.
            if (UiUtils.isInwardFolded()) {
                mNotificationBuilder.setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY);
            } else {
                mNotificationBuilder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
            }
        }
        // When the builder is reused, only the content view changes.
        mNotificationBuilder.setCustomContentView(remoteViews);

        // Binding is asynchronous, so on the first call mService is still null here and the
        // notification is posted through the manager; onServiceConnected later promotes the
        // service with the notification built at this step.
        startPlaybackService(true, mNotificationId, mNotificationBuilder.build());
        // A bound service that is not yet running in the foreground is promoted with the new
        // notification; in every other case the manager replaces the notification with the same id
        // in place.
        if (mService != null && !ContextUtils.isForegroundServiceRunning(mContext, mService.getClass())) {
            mService.startForeground(mNotificationId, mNotificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            notifyNotificationBy(mNotificationId, mNotificationBuilder.build());
        }
    }

    /**
     * Receives events from notifyCallbacks, which in this code sends only EVENT_CLOSE.
     */
    public interface IEventCallback {
        String EVENT_CLOSE = "close";
        void onEvent(String action);
    }

    /**
     * Supplies the custom content view; returning null makes updateNotification skip the update.
     */
    public interface IRemoteViewProvider {

        RemoteViews createRemoteViews(Context context);
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialisation makes that thread-safe.
     */
    public static class SingletonHolder {
        private static final OfflineAsrNotificationHelper INSTANCE = new OfflineAsrNotificationHelper();

        private SingletonHolder() {
        }
    }

    /**
     * Default layout with the app label as the title, a processing message as the subtitle and a
     * delete button that broadcasts the close action.
     */
    public static class DefaultRemoteViewProvider implements IRemoteViewProvider {

        /**
         * Created once for each provider instance and reused for every layout it builds.
         */
        private PendingIntent mClosePlayPendingIntent;

        private PendingIntent getPendingIntent(@NonNull Context context, String action) {
            Intent intent = new Intent();
            intent.setPackage(context.getPackageName());
            intent.setAction(action);
            // Uses request code 0 and an explicit package target, so an equal intent gives back
            // the same PendingIntent; FLAG_IMMUTABLE stops the sender from changing the intent.
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }

        private void initPendingIntent(@NonNull Context context) {
            if (mClosePlayPendingIntent == null) {
                String actionClose = getActionClose(context);

                LogUtils.logInfo(TAG, "initPendingIntent action:" + actionClose);
                mClosePlayPendingIntent = getPendingIntent(context, actionClose);
            }
        }

        @Nullable
        private RemoteViews initPlayRemoteViews(Context context) {
            if (context == null) {
                return null;
            }

            initPendingIntent(context);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.hvc_layout_view_offline_asr_notification);

            // The title falls back to an empty string if the label lookup fails.
            String appName = "";
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                appName = packageManager.getApplicationLabel(applicationInfo).toString();
            } catch (Exception e) {
                LogUtils.logError("HiVoice-PackageUtils", "getAppName error");
            }
            remoteViews.setTextViewText(R.id.main_title, appName);

            remoteViews.setOnClickPendingIntent(R.id.delete_button, mClosePlayPendingIntent);
            remoteViews.setTextViewText(R.id.second_title,
                    context.getString(R.string.hvc_audio_offline_asr_processing));

            return remoteViews;
        }

        @Override
        public RemoteViews createRemoteViews(Context context) {
            return initPlayRemoteViews(context);
        }
    }

    /**
     * OfflineAsrNotificationHelper.init reads these fields directly; builder fields that were
     * never set stay null or 0.
     */
    public static class InitConfig {
        private String channel;
        private int smallIconId;
        private int notificationId;
        private IRemoteViewProvider remoteViewProvider;

        private InitConfig(Builder builder) {
            channel = builder.channel;
            smallIconId = builder.smallIconId;
            notificationId = builder.notificationId;
            remoteViewProvider = builder.remoteViewProvider;
        }

        /**
         * Each setter returns the builder for chaining, and build copies the current values into a
         * new InitConfig.
         */
        public static class Builder {
            private String channel;
            private int smallIconId;
            private int notificationId;
            private IRemoteViewProvider remoteViewProvider;

            public InitConfig build() {
                return new InitConfig(this);
            }

            public Builder setChannel(String channel) {
                this.channel = channel;
                return this;
            }

            public Builder setNotificationId(int notificationId) {
                this.notificationId = notificationId;
                return this;
            }

            public Builder setRemoteViewProvider(IRemoteViewProvider remoteViewProvider) {
                this.remoteViewProvider = remoteViewProvider;
                return this;
            }

            public Builder setSmallIconId(int smallIconId) {
                this.smallIconId = smallIconId;
                return this;
            }
        }
    }
}
