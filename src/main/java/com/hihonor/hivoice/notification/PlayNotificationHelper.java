/*
 * Shows and updates one ongoing media-playback notification with custom play/pause and close
 * buttons, and turns taps on those buttons into "play", "pause" and "close" events for registered
 * callbacks. init must run first to supply the application context and channel; without them
 * updatePlayNotification returns early. Each update rebuilds the RemoteViews, binds
 * PlaybackService on first use so the notification can become a foreground-service notification,
 * and then either calls startForeground on the bound service or posts through NotificationManager.
 * The button broadcasts reach a receiver that exists only while at least one callback is
 * registered. cancelPlayNotification releases the service binding, the notification and the cached
 * builder together.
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
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.app.NotificationEx;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.UiUtils;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * 播放语音文件通知栏帮助类
 * 单例模式
 */
public class PlayNotificationHelper {
    public static final String ACTION_RECORD_NOTIFICATION = "com.hihonor.notepad.record.audio.notification";

    /**
     * Broadcast action sent by the play button while paused; the receiver maps it to the "play"
     * callback event.
     */
    public static final String ACTION_PLAY = "com.hihonor.note.hivoice.audio.action.play";

    /**
     * Broadcast action sent by the close button; the receiver only forwards it as the "close"
     * event and does not cancel the notification itself.
     */
    public static final String ACTION_CLOSE = "com.hihonor.note.hivoice.audio.action.close";

    /**
     * 播放Intent action pause
     */
    private static final String ACTION_PAUSE = "com.hihonor.note.hivoice.audio.action.pause";

    /**
     * Play-state values understood by initPlayRemoteViews; any other value gives the play button
     * no click action, icon or status text.
     */
    public static final int STATE_PLAYING = 1;

    public static final int STATE_PLAY_PAUSE = 2;

    /**
     * 通知id
     */
    private static final int NOTIFICATION_ID_PLAY = 20000;

    /** 通知栏的名称 */
    private static final String RECORD_NOTIFICATION_NAME = "android.extraAppName";

    /**
     * 禁用通知删除菜单的extra键
     */
    private static final String RECORD_NOTIFICATION_NO_DELETE = "hw_disable_ntf_delete_menu";

    private static final String TAG = "PlayNotificationHelper";

    /**
     * Application context set by init; most entry points log and return early while it is null.
     */
    private Context mContext = null;
    private String mNotificationChannel;
    private PendingIntent mPausePlayPendingIntent;
    private PendingIntent mResumePlayPendingIntent;
    private PendingIntent mClosePlayPendingIntent;
    /**
     * Created on the first accepted update and reused until cancelPlayNotification clears it, so
     * the small icon, app-name extra and content intent chosen at creation stay fixed until then.
     */
    private Notification.Builder mPlayNotifyBuilder;
    private NotificationManager mNotificationManager;
    private boolean mIsPlaying = false;
    /**
     * Last state and title rendered, compared in updatePlayNotification to skip repeat updates;
     * starts at 0, which matches neither state constant.
     */
    private int mPlayState = 0;
    private String mFileName = "";
    /**
     * Non-null from the bind request until stop, which keeps startPlaybackService from binding
     * twice.
     */
    private ServiceConnection mPlayConnection = null;
    /**
     * Filled in by onServiceConnected; stays null until the asynchronous bind completes.
     */
    private Service mPlayService = null;
    /**
     * Guarded by synchronizing on the set itself; whether it is empty decides whether the action
     * receiver is registered.
     */
    private Set<IPlayNotificationCallback> mNotificationCallbacks = new HashSet<>();
    private BroadcastReceiver mActionReceiver = null;
    private int mNotificationSmallIconId = R.drawable.hvc_ic_play_notification;

    private String mNotificationName = "";

    /**
     * Single id used for posting, foreground promotion, cancelling and the showing check.
     */
    private int mNotificationId = NOTIFICATION_ID_PLAY;

    /**
     * Initialization-on-demand holder: the JVM creates the instance when getInstance first touches
     * this class, which is thread-safe without explicit locking.
     */
    public static class SingletonHolder {
        private static final PlayNotificationHelper INSTANCE = new PlayNotificationHelper();

        private SingletonHolder() {
        }
    }

    /**
     * 获取PlayNotificationHelper的实例，公开方法
     */
    public static PlayNotificationHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Caches the manager on the first call with a non-null context; returns null while no context
     * has been supplied.
     */
    private NotificationManager getManager(Context context) {
        if (mNotificationManager == null && context != null) {
            mNotificationManager = context.getSystemService(NotificationManager.class);
        }
        return mNotificationManager;
    }

    /**
     * Each intent is limited to this package and made immutable; all three share request code 0
     * but differ in action, so the system keeps them as separate PendingIntents instead of reusing
     * one.
     */
    private PendingIntent getPendingIntent(String action) {
        Intent intent = new Intent();
        intent.setPackage(mContext.getPackageName());
        intent.setAction(action);
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Each button intent is created once and reused by every later render.
     */
    private void initPlayPendingIntent() {
        if (mPausePlayPendingIntent == null) {
            mPausePlayPendingIntent = getPendingIntent(ACTION_PAUSE);
        }
        if (mResumePlayPendingIntent == null) {
            mResumePlayPendingIntent = getPendingIntent(ACTION_PLAY);
        }
        if (mClosePlayPendingIntent == null) {
            mClosePlayPendingIntent = getPendingIntent(ACTION_CLOSE);
        }
    }

    /**
     * Records state and title before rendering so the skip check in updatePlayNotification
     * compares against what was last drawn. In STATE_PLAYING the button shows the pause icon and
     * sends ACTION_PAUSE; in STATE_PLAY_PAUSE it shows the play icon and sends ACTION_PLAY, so the
     * button offers the opposite of the current state.
     */
    @Nullable
    private RemoteViews initPlayRemoteViews(@NonNull String notificationTitle, int playState) {
        if (mContext == null) {
            return null;
        }
        mPlayState = playState;
        mFileName = notificationTitle;
        initPlayPendingIntent();
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
                R.layout.hvc_layout_view_notification_aduio_play);
        remoteViews.setTextViewText(R.id.file_name, notificationTitle);
        remoteViews.setOnClickPendingIntent(R.id.notification_delete_button, mClosePlayPendingIntent);
        switch (playState) {
            case STATE_PLAYING:
                remoteViews.setOnClickPendingIntent(R.id.notification_play_button, mPausePlayPendingIntent);
                remoteViews.setImageViewResource(R.id.notification_play_button, R.drawable.ic_notification_pause);
                // TalkBack添加 描述暂停按钮
                remoteViews.setContentDescription(R.id.notification_play_button,
                        mContext.getString(R.string.hvc_audio_perform_notification_pause_btn));
                remoteViews.setTextViewText(R.id.play_status, mContext.getString(
                        R.string.hvc_audio_perform_notification_playing_status));
                break;
            case STATE_PLAY_PAUSE:
                remoteViews.setOnClickPendingIntent(R.id.notification_play_button, mResumePlayPendingIntent);
                remoteViews.setImageViewResource(R.id.notification_play_button, R.drawable.ic_notification_play);
                // TalkBack添加 描述播放按钮
                remoteViews.setContentDescription(R.id.notification_play_button,
                        mContext.getString(R.string.hvc_audio_perform_notification_start_btn));
                remoteViews.setTextViewText(R.id.play_status, mContext.getString(
                        R.string.hvc_audio_perform_notification_pausing_status));
                break;
            default:
                break;
        }
        return remoteViews;
    }

    private void notifyNotificationBy(int id, @NonNull Notification notification) {
        // Any Throwable from the fold query, such as a missing class or method on a device without
        // it, counts as not folding, so the notification is still posted.
        boolean isVerticalInwardFold;
        try {
            isVerticalInwardFold = HwFoldScreenManagerEx.isVerticalInwardFoldDevice();
        } catch (Throwable e) {
            Log.w("UiUtils", "isVerticalInwardFoldDevice not support");
            isVerticalInwardFold = false;
        }
        // 特殊通知属性，折叠屏上弹
        if (isVerticalInwardFold) {
            NotificationEx.setHnFeature(notification, "special_custom_notif", "1");
        }
        NotificationManager notificationManager = getManager(mContext);
        if (notificationManager == null) {
            Log.e(TAG, "notifyNotificationBy: NotificationManager is null");
            return;
        }
        notificationManager.notify(id, notification);
    }

    /**
     * Stops and unbinds the playback service before cancelling, so the service is released along
     * with its notification.
     */
    private void cancelNotificationBy(int id) {
        // 停止前台服务
        startPlaybackService(false, id, null);
        NotificationManager notificationManager = getManager(mContext);
        if (notificationManager == null) {
            Log.i(TAG, "cancelNotificationBy: NotificationManager is null");
            return;
        }
        Log.i(TAG, "cancelNotificationBy. notificationId = " + id);
        notificationManager.cancel(id);
    }

    /**
     * 发送播放通知栏
     *
     * @param playPendingIntent Intent
     * @param notificationTitle text
     * @param playState 播放状态
     */
    @SuppressLint("ForegroundServiceType")
    public void updatePlayNotification(PendingIntent playPendingIntent, String notificationTitle, int playState) {
        // Needs init to have supplied a context and a non-empty channel. A null content intent
        // only logs a warning and posting continues, while an empty title aborts.
        if (mContext == null || TextUtils.isEmpty(mNotificationChannel)) {
            Log.w(TAG, "context is null, or channel is null, channel:" + mNotificationChannel);
            return;
        }
        if (playPendingIntent == null) {
            Log.w(TAG, "pendingIntent is null");
        }
        if (TextUtils.isEmpty(notificationTitle)) {
            Log.w(TAG, "audioDisplayName is null");
            return;
        }
        // Skips work only when the notification is showing and neither state nor title changed;
        // e.g. state 1 with title "a" twice in a row renders once. If the notification was removed
        // meanwhile, the same values are posted again.
        if (!isPlayNotificationNotShowing() && mPlayState == playState && Objects.equals(mFileName, notificationTitle)) {
            Log.w(TAG, "updatePlayNotification no need update");
            return;
        }
        // The content intent, icon and name of the first call are kept; later calls change only
        // the custom view until cancelPlayNotification clears the builder.
        if (mPlayNotifyBuilder == null) {
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(mNotificationName)) {
                bundle.putString(RECORD_NOTIFICATION_NAME, mNotificationName);
            }
            bundle.putBoolean(RECORD_NOTIFICATION_NO_DELETE, true);
            mPlayNotifyBuilder = new Notification.Builder(mContext, mNotificationChannel)
                    .setSmallIcon(mNotificationSmallIconId)
                    .setShowWhen(false)
                    .setOngoing(true)
                    .setAutoCancel(true).addExtras(bundle)
                    .setStyle(new Notification.DecoratedCustomViewStyle());
            if (playPendingIntent != null) {
                mPlayNotifyBuilder.setContentIntent(playPendingIntent);
            }
            // Inward-folded devices alert only for a group summary; otherwise every notification
            // in the group may alert.
            if (UiUtils.isInwardFolded()) {
                mPlayNotifyBuilder.setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY);
            } else {
                mPlayNotifyBuilder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
            }
        }
        RemoteViews remoteViews = initPlayRemoteViews(notificationTitle, playState);
        mPlayNotifyBuilder.setCustomContentView(remoteViews);
        // Does nothing once a connection exists; on the first call it starts the asynchronous
        // bind, whose callback later promotes the latest builder content to the foreground.
        startPlaybackService(true, mNotificationId, mPlayNotifyBuilder.build());
        mIsPlaying = true;
        // 服务已连接但未在前台运行时，以前台服务方式发送通知，否则直接更新通知
        if (mPlayService != null && !ContextUtils.isForegroundServiceRunning(mContext, mPlayService.getClass())) {
            mPlayService.startForeground(mNotificationId, mPlayNotifyBuilder.build(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            notifyNotificationBy(mNotificationId, mPlayNotifyBuilder.build());
        }
    }

    /**
     * 关闭播放通知栏
     */
    public void cancelPlayNotification() {
        Log.i(TAG, "cancelPlayNotification");
        // Clearing the builder afterwards makes the next update create a new one with the current
        // icon, name and content intent.
        cancelNotificationBy(mNotificationId);
        mIsPlaying = false;
        mPlayNotifyBuilder = null;
    }

    /**
     * 判断通知栏是否显示
     */
    public boolean isPlayNotificationNotShowing() {
        // Returns true only when this app's active notifications contain none with
        // mNotificationId; a missing context returns false, the same answer as "showing".
        if (mContext == null) {
            Log.w(TAG, "isPlayNotificationNotShowing context is null");
            return false;
        }
        NotificationManager manager = getManager(mContext);
        StatusBarNotification[] notifications = manager.getActiveNotifications();
        for (StatusBarNotification notification : notifications) {
            if (notification != null && notification.getId() == mNotificationId) {
                return false;
            }
        }
        return true;
    }

    /**
     * 设置通知名称
     *
     * @param notificationName name
     */
    public void setNotificationName(String notificationName) {
        // Applied only when the builder is next created, i.e. before the first update or after a
        // cancel.
        this.mNotificationName = notificationName;
    }

    /**
     * 设置小图标id
     *
     * @param id id
     */
    public void setSmallIconId(int id) {
        // Like the name, the icon is read only when the builder is next created.
        mNotificationSmallIconId = id;
    }

    /**
     * 设置id
     *
     * @param id id
     */
    public void setNotificationId(int id) {
        // Later posts, cancels and the showing check use the new id; a notification already posted
        // under the old id is left as it is by this setter.
        mNotificationId = id;
    }

    /**
     * 通知回调暂停播放
     */
    public void notifyPauseAudio() {
        // Delivers the same "pause" event as the notification button, but directly rather than
        // through the broadcast receiver.
        if (mContext == null) {
            Log.e(TAG, "sendPauseAudioBroadcast context is null.");
            return;
        }
        notifyCallbacks("pause");
        Log.i(TAG, "sendPauseAudioBroadcast success.");
    }


    /**
     * Starting is a no-op while a connection exists, and stopping is a no-op without one. The id
     * captured by onServiceConnected is that of the first start call only; the notification is
     * rebuilt from the current builder when one exists.
     */
    private void startPlaybackService(boolean isStart, int notifyId, Notification notification) {
        if (mContext == null) {
            Log.e(TAG, "play back service but context is null, isStart:" + isStart);
            return;
        }
        // Binding with BIND_AUTO_CREATE creates the service when needed; the connection callback
        // then also starts it with startForegroundService and promotes it with startForeground.
        if (isStart && mPlayConnection == null) {
            // 起前台播放服务
            Log.i(TAG, "start play back service.");
            mPlayConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.i(TAG, "notification service onServiceConnected.");
                    // The cast relies on PlaybackService.onBind returning a KillBinder that wraps
                    // the service instance.
                    mPlayService = ((PlaybackService.KillBinder) service).service;
                    if (mContext != null) {
                        mContext.startForegroundService(new Intent(mContext, PlaybackService.class));
                        Log.i(TAG, "startForegroundService PlaybackService.");
                    }
                    if (mPlayService != null) {
                        // Prefers the live builder so changes made between the bind request and
                        // the connection appear; uses the captured notification if a cancel
                        // cleared the builder.
                        Notification latest = mPlayNotifyBuilder != null ? mPlayNotifyBuilder.build() : notification;
                        if (latest != null) {
                            mPlayService.startForeground(notifyId, latest,
                                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                            Log.i(TAG, "playService startForeground notification.");
                        } else {
                            Log.e(TAG, "notification is null, id:" + notifyId);
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.i(TAG, "notification service onServiceDisconnected.");
                }
            };
            try {
                mContext.bindService(new Intent(mContext, PlaybackService.class), mPlayConnection,
                        Context.BIND_AUTO_CREATE);
            } catch (SecurityException | IllegalStateException | IllegalArgumentException e) {
                Log.e(TAG, "bind notification service security exception");
                // Resetting the connection lets the next start call try to bind again.
                mPlayConnection = null;
            }
        } else if (!isStart && mPlayConnection != null) {
            // 停止前台播放服务
            Log.i(TAG, "stop play back service.");
            try {
                // Unbinds first and then stops the service; both fields are cleared afterwards
                // even if unbinding threw, so a later start binds afresh.
                mContext.unbindService(mPlayConnection);
                if (mPlayService != null) {
                    mPlayService.stopSelf();
                    Log.i(TAG, "PlaybackService stop.");
                }
            } catch (SecurityException e) {
                Log.e(TAG, "unbind notification service security exception");
            }
            mPlayConnection = null;
            mPlayService = null;
        }
    }

    private void notifyCallbacks(String event) {
        // Iterates over a copy so a callback can register or unregister during onEvent without a
        // ConcurrentModificationException; the lock is reentrant, so such calls from the same
        // thread do not block.
        synchronized (mNotificationCallbacks) {
            if (CollectionUtils.isNullOrEmpty(mNotificationCallbacks)) {
                return;
            }
            Set<IPlayNotificationCallback> callbacksCopy = new HashSet<>(mNotificationCallbacks);
            for (IPlayNotificationCallback callback : callbacksCopy) {
                if (callback == null) {
                    continue;
                }
                callback.onEvent(event);
            }
        }
    }


    /**
     * Registered once, for the first callback; RECEIVER_NOT_EXPORTED limits it to broadcasts from
     * this app, which is where the button PendingIntents send them.
     */
    private void registerBroadcastReceiver() {
        if (mActionReceiver != null) {
            return;
        }
        if (mContext == null) {
            Log.w(TAG, "registerBroadcastReceiver context is null");
            return;
        }
        Log.i(TAG, " registerActionBroadcastReceiver.");
        mActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, android.content.Intent intent) {
                if (context == null || intent == null) {
                    return;
                }
                try {
                    String action = intent.getAction();
                    Log.i(TAG, " BroadcastReceiver onReceive action:" + action);
                    if (TextUtils.equals(ACTION_PAUSE, action)) {
                        notifyCallbacks("pause");
                    } else if (TextUtils.equals(ACTION_PLAY, action)) {
                        notifyCallbacks("play");
                    } else if (TextUtils.equals(ACTION_CLOSE, action)) {
                        notifyCallbacks("close");
                    } else {
                        Log.i(TAG, "BroadcastReceiver other case.");
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.e(TAG, "receive intent data occur error");
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PAUSE);
        intentFilter.addAction(ACTION_PLAY);
        intentFilter.addAction(ACTION_CLOSE);
        mContext.registerReceiver(mActionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Errors while unregistering are logged and the field is cleared anyway, so a later
     * registration starts over.
     */
    private void unRegisterReceiver() {
        if (mContext == null) {
            Log.w(TAG, "unRegisterReceiver context is null");
            return;
        }
        if (mActionReceiver == null) {
            Log.w(TAG, "mActionReceiver is null");
            return;
        }
        try {
            mContext.unregisterReceiver(mActionReceiver);
        } catch (Exception e) {
            Log.e(TAG, "unRegisterReceiver error," + e.getMessage());
        }
        mActionReceiver = null;
    }

    /**
     * 初始化上下文和通知渠道
     *
     * @param context 调用者的上下文
     * @param notificationChannel 通知渠道
     */
    public void init(Context context, String notificationChannel) {
        // A null context keeps any earlier context and channel. Only the application context is
        // stored, so the singleton does not hold on to an Activity.
        if (context == null) {
            Log.w(TAG, "init context is null");
            return;
        }
        mContext = context.getApplicationContext();
        this.mNotificationChannel = notificationChannel;
        Log.i(TAG, "init, mNotificationChannel:" + mNotificationChannel);
    }

    /**
     * 停止时取消播放通知
     */
    public void onStop() {
        // Also reached from PlaybackService.onTaskRemoved.
        Log.i(TAG, "onStop");
        cancelPlayNotification();
    }

    /**
     * 注册通知回调
     *
     * @param callback 通知回调
     */
    public void registerNotificationCallbacks(IPlayNotificationCallback callback) {
        synchronized (mNotificationCallbacks) {
            // The set ignores duplicates, so registering the same callback twice keeps one entry;
            // the receiver is registered only if absent.
            mNotificationCallbacks.add(callback);
            registerBroadcastReceiver(); // 注册事件
        }
    }

    /**
     * 关闭回调
     *
     * @param callback 通知回调
     */
    public void unregisterNotificationCallbacks(IPlayNotificationCallback callback) {
        synchronized (mNotificationCallbacks) {
            // The receiver goes away only when the last callback leaves; removing an unknown
            // callback changes nothing.
            mNotificationCallbacks.remove(callback);
            if (CollectionUtils.isNullOrEmpty(mNotificationCallbacks)) {
                unRegisterReceiver(); // 注销事件
            }
        }
    }
}
