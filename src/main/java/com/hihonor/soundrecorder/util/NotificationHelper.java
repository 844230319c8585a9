/*
 * Builds and posts the sound recorder's system notifications on a single channel: the ongoing
 * recording notification, the playback notification, a speech-conversion progress notification,
 * low-disk or low-battery alerts and an outside-recording notice. One lazily created instance
 * holds the notification builders, cached broadcast PendingIntents and state flags, so callers go
 * through getInstance and pair each update with its cancel method, which drops the cached builder
 * and resets its flags. Recording and playback notifications become the service's foreground
 * notification through startForeground, while alerts go straight to NotificationManager by id. The
 * recording notification picks one of three RemoteViews layouts by device type and dynamic-display
 * support, and may send capsule data alongside it.
 */
package com.hihonor.soundrecorder.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.android.soundrecorder.RecordController;
import com.android.soundrecorder.RecordService;
import com.android.soundrecorder.common.ActivityStacker;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ScreenUtils;
import com.hihonor.hivoice.waveform.utils.TimeUtils;
import com.hihonor.soundrecorder.R;

import java.util.Objects;

/**
 * All public methods share the builder fields below; a later update reuses the builder from the
 * first one, so settings applied once, such as the ongoing flag or a content intent, persist until
 * the matching cancel method clears the builder.
 */
public class NotificationHelper {
    /**
     * Record limit states passed in by callers as recordLimitState. The WARN values only change
     * the label of an ongoing recording notification, the SHORT values raise a separate alert in
     * showLowDiskOrBatterySituation, and RECORD_NORMAL is the reset value.
     */
    private static final int RECORD_BATTERY_SHORT = 5;
    private static final int RECORD_BATTERY_SHORT_DISK_SHORT = 9;
    private static final int RECORD_BATTERY_WARN = 4;
    private static final int RECORD_BATTERY_WARN_DISK_WARN = 8;
    private static final int RECORD_NORMAL = 10;
    private static final int RECORD_STORAGE_SHORT = 7;
    private static final int RECORD_STORAGE_WARN = 6;

    /**
     * The only channel this helper keeps; createNotificationChannel deletes every other channel
     * the app owns.
     */
    private static final String NOTIFICATION_CHANNEL_DEFAULT = "notification_channel_record_default";

    /**
     * Record and playback share id 1, so whichever is posted last replaces the other; the wearable
     * id also goes through startForeground, while the low-disk/battery and outside-recording ids
     * are posted and cancelled directly through NotificationManager.
     */
    private static final int NOTIFICATION_ID_RECORD = 1;
    private static final int NOTIFICATION_ID_RECORD_PLAYBACK = 1;
    private static final int NOTIFICATION_ID_RECORD_WEARABLE_SERVICE = 2;
    private static final int NOTIFICATION_ID_CONVERSION = 3;
    private static final int NOTIFICATION_ID_OUTSIDE_RECORDING = 5;
    private static final int NOTIFICATION_ID_RECORD_LOW_DISK_OR_BATTERY = 6;

    /**
     * Recording and playback states reuse the values 1 and 2, so what a state argument means
     * depends on which method receives it; any other value falls to the default branches of the
     * view builders.
     */
    private static final int STATE_RECORDING = 1;
    private static final int STATE_PAUSED_RECORDING = 2;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED_PLAYBACK = 2;

    /**
     * Broadcast actions that getPendingIntent wraps for notification buttons, with delivery
     * limited to this app's package.
     */
    private static final String ACTION_RECORD_PAUSE = "com.android.soundrecorder.Pause";
    private static final String ACTION_RECORD_RESUME = "com.android.soundrecorder.Resume";
    private static final String ACTION_RECORD_STOP = "com.android.soundrecorder.Stop";
    private static final String ACTION_NOTIFICATION_RECORD_TAG = "com.android.soundrecorder.record.quicktag";
    private static final String ACTION_NOTIFICATION_PAUSE_PLAY = "com.android.soundrecorder.play.action.pause";
    private static final String ACTION_NOTIFICATION_RESUME_PLAY = "com.android.soundrecorder.play.action.play";
    private static final String ACTION_NOTIFICATION_PLAY_TAG = "com.android.soundrecorder.playback.quicktag";
    private static final String ACTION_NOTIFICATION_DISAPPEAR =
            "com.android.soundrecorder.play.action.disappear_notification";
    /**
     * Activity-intent actions: the speech action also serves as the content-intent action of the
     * playback notification, and the stop action opens RecordListActivity with
     * extras_key_show_stop_dialog set to true.
     */
    private static final String ACTION_SPEECH_NOTIFICATION = "com.android.soundrecorder.speech.action.notification";
    private static final String ACTION_SPEECH_STOP = "com.android.soundrecorder.speech.action.stop";

    /**
     * Set by initCapsuleData from the latest state, true only for STATE_PAUSED_RECORDING; it
     * selects the capsule icon and how the capsule start time is computed.
     */
    private boolean isTimePause = false;

    /**
     * Holder idiom: the JVM initializes INSTANCE once, thread-safely, on the first getInstance
     * call, which also runs createNotificationChannel once per process.
     */
    private static class SingletonHolder {
        private static final NotificationHelper INSTANCE = new NotificationHelper();
    }

    public static NotificationHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private NotificationHelper() {
        createNotificationChannel();
    }

    /**
     * Looks the service up lazily through AppUtils and caches it; a null result is retried on the
     * next call, and every caller logs and skips its work in that case.
     */
    private NotificationManager getManager() {
        if (mNotificationManager == null) {
            mNotificationManager = AppUtils.getSystemService(NotificationManager.class);
        }
        return mNotificationManager;
    }

    /**
     * Used for notifications not tied to a foreground service; posting an id again replaces the
     * earlier notification with that id.
     */
    private void notifyNotificationBy(int notificationId, @NonNull Notification notification) {
        NotificationManager nm = getManager();
        if (nm == null) {
            HwLog.error("NotificationHelper", "notifyNotificationBy: NotificationManager is null");
            return;
        }
        nm.notify(notificationId, notification);
    }

    private void cancelNotificationBy(int notificationId) {
        NotificationManager nm = getManager();
        if (nm == null) {
            HwLog.error("NotificationHelper", "cancelNotificationBy: NotificationManager is null");
            return;
        }
        HwLog.info("NotificationHelper", "cancelNotificationBy. notificationId = " + notificationId);
        nm.cancel(notificationId);
    }

    /**
     * Runs once from the constructor. It first removes every channel whose id differs from
     * NOTIFICATION_CHANNEL_DEFAULT, then creates the default one; calling
     * createNotificationChannel with an id that already exists does not reset settings such as
     * importance that the user changed.
     */
    private void createNotificationChannel() {
        final NotificationManager nm = getManager();
        if (nm == null) {
            HwLog.error("NotificationHelper", "NotificationManager is null");
            return;
        }
        // 清理残留的通道.
        nm.getNotificationChannels().forEach(channel -> {
            // Null entries and the default channel are skipped, so an existing default channel
            // survives with the user's choices on it.
            if (channel != null && !Objects.equals(channel.getId(), NOTIFICATION_CHANNEL_DEFAULT)) {
                nm.deleteNotificationChannel(channel.getId());
            }
        });
        // 录音通知.
        final NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_DEFAULT,
                AppUtils.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
        // Public on the lock screen, with no vibration and no sound, so the frequent rebuilds of
        // the ongoing notification stay silent.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.enableVibration(false);
        channel.setSound(null, null);
        nm.createNotificationChannel(channel);
    }

    /**
     * Recording-notification fields; the PendingIntents are created on first use and never set
     * back to null, so they outlive cancelRecordNotification.
     */
    private Notification.Builder mRecordNotifyBuilder;
    private PendingIntent mPausePlayRecordIntent;
    private PendingIntent mStartPlayRecordIntent;
    private PendingIntent mClosePlayRecordIntent;
    private PendingIntent mQuickTagRecordPendingIntent;
    /**
     * Last recording notification built by updateRecordNotification, which is the only method that
     * writes it.
     */
    private Notification notification;
    private NotificationManager mNotificationManager;
    /**
     * When true, no content intent is added and warning labels are not shown;
     * cancelRecordNotification resets it to false.
     */
    private boolean mIsRecordFromOtherApp;

    /*
     * 更新录音通知
     *
     * [param] service 录音服务
     * [param] state 录音状态
     * [param] recordApiType 为1时发送空胶囊
     */
    public void updateRecordNotification(Service service, int state, int recordApiType) {
        // Without a service there is nothing to put in the foreground, so the call is dropped and
        // no builder is created.
        if (service == null) {
            return;
        }
        // Created once per session and reused until cancelRecordNotification; because of that, a
        // content intent set on an earlier call stays on the builder even if mIsRecordFromOtherApp
        // turns true later.
        if (mRecordNotifyBuilder == null) {
            mRecordNotifyBuilder = new Notification.Builder(AppUtils.getApp(), NOTIFICATION_CHANNEL_DEFAULT)
                    .setSmallIcon(getSmallIconRes())
                    .setShowWhen(false)
                    .setOngoing(true)
                    .setAutoCancel(false);
        }
        // On API 31 and above, asks the system to show the foreground notification at once instead
        // of deferring it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            mRecordNotifyBuilder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }
        // Tapping the notification opens SoundRecorderInner in this package; this is skipped for
        // recordings started by another app.
        if (!mIsRecordFromOtherApp) {
            Intent intent = new Intent();
            intent.setClassName(AppUtils.getPackageName(),
                    "com.android.soundrecorder.SoundRecorderInner");
            PendingIntent contentIntent = PendingIntent.getActivity(AppUtils.getApp(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
            mRecordNotifyBuilder.setContentIntent(contentIntent);
        }
        // Elapsed time of the current session, read once here and shared by the views and the
        // capsule so both show the same value.
        long recordTime = RecordController.getInstance().getCurrentTimeInSession();

        // Three layouts: vertical inward-fold devices use the Lyra layout for both normal and
        // heads-up views; other devices with dynamic display use rv_recorder_view plus a card
        // heads-up view; the rest use the plain record layout with a tag button and no custom
        // heads-up view. The capsule is sent after build because initCapsuleData needs the built
        // Notification.
        if (ScreenUtils.isVerticalInwardFoldDevice()) {
            RemoteViews recordView = initLyraRemoteViews(state, mRecordNotifyBuilder, recordTime);
            mRecordNotifyBuilder.setCustomContentView(recordView);
            mRecordNotifyBuilder.setCustomHeadsUpContentView(recordView);
            notification = mRecordNotifyBuilder.build();
            // On fold devices the capsule depends on dynamic-display support, whereas the next
            // branch only runs when that support is present.
            if (CapsuleDataBuilder.isSupportDynamicDisplay()) {
                initCapsuleData(notification, recordTime, state, recordApiType);
            }
        } else if (CapsuleDataBuilder.isSupportDynamicDisplay()) {
            RemoteViews recordView = initNotificationsRecordRemoteViews(state, mRecordNotifyBuilder, recordTime);
            mRecordNotifyBuilder.setCustomContentView(recordView);
            RemoteViews recordCardView = initCardRecordRemoteViews(state, mRecordNotifyBuilder, recordTime);
            mRecordNotifyBuilder.setCustomHeadsUpContentView(recordCardView);
            notification = mRecordNotifyBuilder.build();
            initCapsuleData(notification, recordTime, state, recordApiType);
        } else {
            RemoteViews recordView = initRecordRemoteViews(state, mRecordNotifyBuilder, recordTime);
            mRecordNotifyBuilder.setCustomContentView(recordView);
            notification = mRecordNotifyBuilder.build();
        }
        // Posting under the same id replaces the shown notification, so each state change is a
        // full rebuild rather than a partial update.
        service.startForeground(NOTIFICATION_ID_RECORD, notification);
    }

    /**
     * Puts the given service in the foreground with a bare, auto-cancel notification under its own
     * id 2, separate from the recording id.
     */
    public void showRecorderWearableServiceNotification(Service service) {
        if (service == null) {
            HwLog.error("NotificationHelper", "service is null, show notification return.");
            return;
        }
        Notification.Builder builder = new Notification.Builder(AppUtils.getApp(), NOTIFICATION_CHANNEL_DEFAULT)
                .setSmallIcon(getSmallIconRes())
                .setShowWhen(false)
                .setOngoing(false)
                .setAutoCancel(true);
        HwLog.info("NotificationHelper", "show wearable notification.");
        service.startForeground(NOTIFICATION_ID_RECORD_WEARABLE_SERVICE, builder.build());
    }

    /**
     * stopForeground(true) removes whatever foreground notification the service currently shows,
     * not only the wearable one.
     */
    public void stopRecorderWearableServiceNotification(Service service) {
        if (service == null) {
            HwLog.error("NotificationHelper", "service is null, stop notification return.");
            return;
        }
        HwLog.info("NotificationHelper", "stop wearable notification.");
        service.stopForeground(true);
    }

    /**
     * Rebuilds the recording notification to enable or disable the tag button; it does nothing
     * before updateRecordNotification has created the builder or after cancelRecordNotification.
     * It always uses initRecordRemoteViews, whichever layout updateRecordNotification chose, and
     * takes recordTime from the caller instead of RecordController.
     */
    public void updateRecordNotificationTag(Service service, int state, boolean tagEnable, long recordTime) {
        if (service == null || mRecordNotifyBuilder == null) {
            return;
        }
        HwLog.info("NotificationHelper", "updateRecordNotificationTag. state = "
                + state + ", tagEnable = " + tagEnable);
        // Other states are ignored and leave the shown notification unchanged.
        if (state == STATE_RECORDING || state == STATE_PAUSED_RECORDING) {
            RemoteViews recordView = initRecordRemoteViews(state, mRecordNotifyBuilder, recordTime);
            // With tags disabled the pressed icon is shown and the click intent is cleared with
            // null, so taps do nothing.
            recordView.setImageViewResource(R.id.notification_tag_button,
                    tagEnable ? R.drawable.ic_notification_tag : R.drawable.ic_menu_tag_press);
            recordView.setOnClickPendingIntent(R.id.notification_tag_button,
                    tagEnable ? mQuickTagRecordPendingIntent : null);
            mRecordNotifyBuilder.setCustomContentView(recordView);
            service.startForeground(NOTIFICATION_ID_RECORD, mRecordNotifyBuilder.build());
        }
    }

    /**
     * Last limit state applied; every view builder reads it to choose between the normal status
     * text and a warning label. It starts at RECORD_NORMAL and cancelRecordNotification resets it
     * there.
     */
    private int mRecordLimitState = RECORD_NORMAL;

    public void updateRecordNotificationWarning(Service service, int state,
                                                int recordLimitState, int recordApiType) {
        // Only changes are acted on. The new state is stored before the recording-state check, so
        // a change that arrives while not recording is remembered, and a later call with the same
        // value returns here without rebuilding.
        if (mRecordLimitState == recordLimitState) {
            return;
        }
        mRecordLimitState = recordLimitState;
        HwLog.info("NotificationHelper", "updateRecordNotificationWarning. state = "
                + state + ", recordLimitState = " + recordLimitState);

        // Only RECORD_NORMAL and the three WARN states rebuild the ongoing notification; going
        // back to RECORD_NORMAL restores the recording or pausing text. The SHORT states are only
        // stored here and are shown as a separate alert by showLowDiskOrBatterySituation.
        boolean normalOrBothWarn = recordLimitState == RECORD_NORMAL
                || recordLimitState == RECORD_BATTERY_WARN_DISK_WARN;
        boolean singleWarn = recordLimitState == RECORD_BATTERY_WARN
                || recordLimitState == RECORD_STORAGE_WARN;
        if (normalOrBothWarn || singleWarn) {
            if (state == STATE_RECORDING || state == STATE_PAUSED_RECORDING) {
                updateRecordNotification(service, state, recordApiType);
            }
        }
    }

    /**
     * Posts a dismissible alert under NOTIFICATION_ID_RECORD_LOW_DISK_OR_BATTERY whose title comes
     * from getRecordLimitText; tapping it opens SoundRecorder, and posting again replaces the
     * previous alert. Any state other than the three SHORT values is ignored.
     */
    public void showLowDiskOrBatterySituation(int recordLimitState) {
        boolean needNotify = recordLimitState == RECORD_BATTERY_SHORT_DISK_SHORT
                || recordLimitState == RECORD_BATTERY_SHORT
                || recordLimitState == RECORD_STORAGE_SHORT;
        if (!needNotify) {
            return;
        }
        HwLog.info("NotificationHelper", "showLowDiskOrBatterySituation. recordLimitState = " + recordLimitState);
        Intent intent = new Intent();
        intent.setClassName(AppUtils.getPackageName(), "com.android.soundrecorder.SoundRecorder");
        PendingIntent contentIntent = PendingIntent.getActivity(AppUtils.getApp(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification limitNotification = new Notification.Builder(AppUtils.getApp(), NOTIFICATION_CHANNEL_DEFAULT)
                .setSmallIcon(getSmallIconRes())
                .setContentTitle(getRecordLimitText(recordLimitState))
                .setShowWhen(false)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();

        notifyNotificationBy(NOTIFICATION_ID_RECORD_LOW_DISK_OR_BATTERY, limitNotification);
    }

    /**
     * Sends capsule data for an already built notification: an empty capsule when resourceType is
     * 1, otherwise a timer capsule whose icon depends on the pause state and the layout direction.
     */
    private void initCapsuleData(Notification notification, long recordTime, int state, int resourceType) {
        if (state == STATE_PAUSED_RECORDING) {
            isTimePause = true;
        } else {
            isTimePause = false;
        }
        if (resourceType == 1) {
            CapsuleDataBuilder.sendEmptyCapsule(notification);
        } else {
            // While running, the start time is the wall-clock moment recording began: with
            // currentTimeMillis at 1,000,000 and recordTime at 30,000 it is 970,000. When paused,
            // recordTime itself is passed together with setTimePause(true).
            long startTime = !isTimePause ? (System.currentTimeMillis() - recordTime) : recordTime;
            // Icons are passed as resource names rather than ids: the pause icon while paused and
            // the animation while running, each with an RTL variant.
            new CapsuleDataBuilder()
                    .setStatusBarTemplate("image_timer")
                    .setIcon(isTimePause ? (RecorderUtils.isLayoutRtl()
                            ? AppUtils.getResources().getResourceName(R.drawable.ic_recording_pause_rtl)
                            : AppUtils.getResources().getResourceName(R.drawable.ic_recording_pause))
                            : (RecorderUtils.isLayoutRtl()
                                    ? AppUtils.getResources().getResourceName(R.drawable.recorder_animation_rtl)
                                    : AppUtils.getResources().getResourceName(R.drawable.recorder_animation)))
                    .setStartTime(startTime)
                    .setTimePause(isTimePause)
                    .setBrandColor(8) // 设置品牌色
                    .sendCapsule(notification);
        }
    }

    /**
     * Fold-device layout. The pause, resume and stop broadcast intents are created on first use
     * and shared with the other two button layouts. Stop is wired in every state; the play
     * button's intent, icon and description follow the state, with recording showing pause and
     * sending ACTION_RECORD_PAUSE, and paused showing play and sending ACTION_RECORD_RESUME.
     */
    @SuppressLint("RemoteViewLayout")
    private RemoteViews initLyraRemoteViews(int state,
                                   @NonNull Notification.Builder notifyBuilder, long recordTime) {
        if (mPausePlayRecordIntent == null) {
            mPausePlayRecordIntent = getPendingIntent(ACTION_RECORD_PAUSE);
        }
        if (mStartPlayRecordIntent == null) {
            mStartPlayRecordIntent = getPendingIntent(ACTION_RECORD_RESUME);
        }
        if (mClosePlayRecordIntent == null) {
            mClosePlayRecordIntent = getPendingIntent(ACTION_RECORD_STOP);
        }
        RemoteViews rv = new RemoteViews(AppUtils.getPackageName(),
                R.layout.rv_lyra_recorder_view);
        rv.setOnClickPendingIntent(R.id.operation_button_stop, mClosePlayRecordIntent);
        switch (state) {
            case STATE_RECORDING:
                rv.setOnClickPendingIntent(R.id.operation_button_play, mPausePlayRecordIntent);
                notifyBuilder.setSmallIcon(getSmallIconRes());
                rv.setImageViewResource(R.id.operation_button_play,
                        R.drawable.ic_notification_pause);
                // The status label is set here only in the normal state; in warning states the
                // block after the switch fills it in.
                if (mRecordLimitState == RECORD_NORMAL) {
                    rv.setTextViewText(R.id.tv_alarm_label,
                            AppUtils.getString(R.string.recording));
                }
                rv.setViewVisibility(R.id.tv_pause_time, View.GONE);
                rv.setViewVisibility(R.id.tv_alarm_time, View.VISIBLE);

                // The chronometer base is now minus recordTime, so it continues from the recorded
                // time: with recordTime 65000 the base lies 65 seconds back and the running
                // counter starts at 65 seconds.
                rv.setChronometer(R.id.tv_alarm_time, SystemClock.elapsedRealtime() - recordTime,
                        null, true);
                rv.setContentDescription(R.id.operation_button_play,
                    AppUtils.getString(R.string.record_pause_btn));
                break;
            case STATE_PAUSED_RECORDING:
                rv.setOnClickPendingIntent(R.id.operation_button_play, mStartPlayRecordIntent);
                notifyBuilder.setSmallIcon(getSmallIconRes());
                rv.setImageViewResource(R.id.operation_button_play, R.drawable.ic_notification_play);
                if (mRecordLimitState == RECORD_NORMAL) {
                    rv.setTextViewText(R.id.tv_alarm_label,
                            AppUtils.getString(R.string.pausing));
                }
                // While paused the chronometer is hidden and a static text of the same time is
                // shown; the chronometer still gets the same base but is stopped.
                rv.setViewVisibility(R.id.tv_pause_time, View.VISIBLE);
                rv.setTextViewText(R.id.tv_pause_time, TimeUtils.secToTime(recordTime, false));
                rv.setViewVisibility(R.id.tv_alarm_time, View.GONE);
                rv.setChronometer(R.id.tv_alarm_time, SystemClock.elapsedRealtime() - recordTime,
                        null, false);
                rv.setContentDescription(R.id.operation_button_play,
                    AppUtils.getString(R.string.record_resume_btn));
                rv.setContentDescription(R.id.tv_pause_time, TimeUtils.formatDuration(recordTime));
                break;
            // Any other state leaves the play button without a click intent and uses the current
            // time as the chronometer base, so it shows zero and is stopped.
            default:
                notifyBuilder.setSmallIcon(getSmallIconRes());
                if (mRecordLimitState == RECORD_NORMAL) {
                    rv.setTextViewText(R.id.tv_alarm_label,
                        AppUtils.getString(R.string.pausing));
                }
                rv.setChronometer(R.id.tv_alarm_time, SystemClock.elapsedRealtime(),
                        null, false);
                break;
        }

        // Reads the static RecordService.mAodState. At 1 both buttons take the alpha from
        // R.dimen.magic_tertiary_content_alpha and the chronometer's setForbiddenSecondsShow
        // method, called by name through RemoteViews, gets true; at 0 it gets false; other values
        // keep the layout defaults.
        int aodState = RecordService.mAodState;
        if (aodState == 1) {
            float alpha = AppUtils.getResources().getFloat(
                    R.dimen.magic_tertiary_content_alpha);
            rv.setFloat(R.id.operation_button_play, "setAlpha", alpha);
            rv.setFloat(R.id.operation_button_stop, "setAlpha", alpha);
            rv.setBoolean(R.id.tv_alarm_time, "setForbiddenSecondsShow", true);
        } else if (aodState == 0) {
            rv.setBoolean(R.id.tv_alarm_time, "setForbiddenSecondsShow", false);
        }
        // The warning label overrides the status text only for recordings not started by another
        // app. With mIsRecordFromOtherApp set and a warning state, both texts are skipped and the
        // label keeps whatever the layout defines.
        if (!mIsRecordFromOtherApp && (mRecordLimitState == RECORD_BATTERY_WARN
                || mRecordLimitState == RECORD_STORAGE_WARN || mRecordLimitState == RECORD_BATTERY_WARN_DISK_WARN)) {
            HwLog.info("NotificationHelper", "initNotificationsRecordRemoteViews. mRecordLimitState = "
                    + mRecordLimitState);
            rv.setTextViewText(R.id.tv_alarm_label, getRecordLimitText(mRecordLimitState));
        }
        return rv;
    }

    /**
     * Plain layout, used on devices without dynamic display and by updateRecordNotificationTag. It
     * has a tag button wired to ACTION_NOTIFICATION_RECORD_TAG but no pause or stop buttons;
     * status text and chronometer follow the same rules as the other builders.
     */
    private RemoteViews initRecordRemoteViews(int state, @NonNull Notification.Builder notifyBuilder, long recordTime) {
        if (mQuickTagRecordPendingIntent == null) {
            mQuickTagRecordPendingIntent = getPendingIntent(ACTION_NOTIFICATION_RECORD_TAG);
        }
        RemoteViews recordRemoteView = new RemoteViews(AppUtils.getPackageName(),
                R.layout.view_notification_record);
        recordRemoteView.setOnClickPendingIntent(R.id.notification_tag_button,
                mQuickTagRecordPendingIntent);
        switch (state) {
            case STATE_RECORDING:
                notifyBuilder.setSmallIcon(getSmallIconRes());
                if (mRecordLimitState == RECORD_NORMAL) {
                    recordRemoteView.setTextViewText(R.id.record_status,
                            AppUtils.getString(R.string.recording));
                }
                HwLog.info("NotificationHelper", "RemoteViews.setChronometer --> recording");
                recordRemoteView.setViewVisibility(R.id.tv_pause_time, View.GONE);
                recordRemoteView.setViewVisibility(R.id.chronometer, View.VISIBLE);
                recordRemoteView.setChronometer(R.id.chronometer,
                        SystemClock.elapsedRealtime() - recordTime,
                        null, true);
                break;
            case STATE_PAUSED_RECORDING:
                notifyBuilder.setSmallIcon(getSmallIconRes());
                if (mRecordLimitState == RECORD_NORMAL) {
                    recordRemoteView.setTextViewText(R.id.record_status,
                            AppUtils.getString(R.string.pausing));
                }
                recordRemoteView.setViewVisibility(R.id.tv_pause_time, View.VISIBLE);
                // The static paused time comes from TimeUtils.secToTime, and a spoken form from
                // TimeUtils.formatDuration is set as its content description.
                recordRemoteView.setTextViewText(R.id.tv_pause_time, TimeUtils.secToTime(recordTime, false));
                recordRemoteView.setViewVisibility(R.id.chronometer, View.GONE);
                recordRemoteView.setChronometer(R.id.chronometer,
                        SystemClock.elapsedRealtime() - recordTime,
                        null, false);
                recordRemoteView.setContentDescription(R.id.tv_pause_time, TimeUtils.formatDuration(recordTime));
                break;
            default:
                notifyBuilder.setSmallIcon(getSmallIconRes());
                if (mRecordLimitState == RECORD_NORMAL) {
                    recordRemoteView.setTextViewText(R.id.record_status,
                            AppUtils.getString(R.string.pausing));
                }
                // Unlike the default branches of the Lyra, notification and card builders, this
                // one keeps the recordTime offset, so the stopped chronometer shows recordTime
                // rather than zero.
                recordRemoteView.setChronometer(R.id.chronometer,
                        SystemClock.elapsedRealtime() - recordTime,
                        null, false);
                break;
        }
        if (!mIsRecordFromOtherApp && (mRecordLimitState == RECORD_BATTERY_WARN
                || mRecordLimitState == RECORD_STORAGE_WARN
                || mRecordLimitState == RECORD_BATTERY_WARN_DISK_WARN)) {
            HwLog.info("NotificationHelper", "initRecordRemoteViews. mRecordLimitState = "
                    + mRecordLimitState);
            recordRemoteView.setTextViewText(R.id.record_status, getRecordLimitText(mRecordLimitState));
        }
        return recordRemoteView;
    }

    /**
     * Normal content view for dynamic-display devices, using the rv_recorder_view layout with the
     * same button wiring, state handling and mAodState handling as initLyraRemoteViews.
     */
    @SuppressLint("RemoteViewLayout")
    private RemoteViews initNotificationsRecordRemoteViews(int state,
            @NonNull Notification.Builder notifyBuilder, long recordTime) {
        if (mPausePlayRecordIntent == null) {
            mPausePlayRecordIntent = getPendingIntent(ACTION_RECORD_PAUSE);
        }
        if (mStartPlayRecordIntent == null) {
            mStartPlayRecordIntent = getPendingIntent(ACTION_RECORD_RESUME);
        }
        if (mClosePlayRecordIntent == null) {
            mClosePlayRecordIntent = getPendingIntent(ACTION_RECORD_STOP);
        }
        RemoteViews rv = new RemoteViews(AppUtils.getPackageName(),
                R.layout.rv_recorder_view);
        rv.setOnClickPendingIntent(R.id.operation_button_stop, mClosePlayRecordIntent);
        switch (state) {
            case STATE_RECORDING:
                rv.setOnClickPendingIntent(R.id.operation_button_play, mPausePlayRecordIntent);
                notifyBuilder.setSmallIcon(getSmallIconRes());
                rv.setImageViewResource(R.id.operation_button_play,
                        R.drawable.ic_notification_pause);
                if (mRecordLimitState == RECORD_NORMAL) {
                    rv.setTextViewText(R.id.tv_alarm_label,
                            AppUtils.getString(R.string.recording));
                }
                rv.setViewVisibility(R.id.tv_pause_time, View.GONE);
                rv.setViewVisibility(R.id.tv_alarm_time, View.VISIBLE);

                rv.setChronometer(R.id.tv_alarm_time, SystemClock.elapsedRealtime() - recordTime,
                        null, true);
                rv.setContentDescription(R.id.operation_button_play,
                        AppUtils.getString(R.string.record_pause_btn));
                break;
            case STATE_PAUSED_RECORDING:
                rv.setOnClickPendingIntent(R.id.operation_button_play, mStartPlayRecordIntent);
                notifyBuilder.setSmallIcon(getSmallIconRes());
                rv.setImageViewResource(R.id.operation_button_play, R.drawable.ic_notification_play);
                if (mRecordLimitState == RECORD_NORMAL) {
                    rv.setTextViewText(R.id.tv_alarm_label,
                            AppUtils.getString(R.string.pausing));
                }
                rv.setViewVisibility(R.id.tv_pause_time, View.VISIBLE);
                rv.setTextViewText(R.id.tv_pause_time, TimeUtils.secToTime(recordTime, false));
                rv.setViewVisibility(R.id.tv_alarm_time, View.GONE);
                rv.setChronometer(R.id.tv_alarm_time, SystemClock.elapsedRealtime() - recordTime,
                        null, false);
                rv.setContentDescription(R.id.operation_button_play,
                        AppUtils.getString(R.string.record_resume_btn));
                rv.setContentDescription(R.id.tv_pause_time, TimeUtils.formatDuration(recordTime));
                break;
            default:
                notifyBuilder.setSmallIcon(getSmallIconRes());
                if (mRecordLimitState == RECORD_NORMAL) {
                    rv.setTextViewText(R.id.tv_alarm_label,
                            AppUtils.getString(R.string.pausing));
                }
                rv.setChronometer(R.id.tv_alarm_time, SystemClock.elapsedRealtime(),
                        null, false);
                break;
        }

        int aodState = RecordService.mAodState;
        if (aodState == 1) {
            float alpha = AppUtils.getResources().getFloat(
                    R.dimen.magic_tertiary_content_alpha);
            rv.setFloat(R.id.operation_button_play, "setAlpha", alpha);
            rv.setFloat(R.id.operation_button_stop, "setAlpha", alpha);
            rv.setBoolean(R.id.tv_alarm_time, "setForbiddenSecondsShow", true);
        } else if (aodState == 0) {
            rv.setBoolean(R.id.tv_alarm_time, "setForbiddenSecondsShow", false);
        }
        if (!mIsRecordFromOtherApp && (mRecordLimitState == RECORD_BATTERY_WARN
                || mRecordLimitState == RECORD_STORAGE_WARN || mRecordLimitState == RECORD_BATTERY_WARN_DISK_WARN)) {
            HwLog.info("NotificationHelper", "initNotificationsRecordRemoteViews. mRecordLimitState = "
                    + mRecordLimitState);
            rv.setTextViewText(R.id.tv_alarm_label, getRecordLimitText(mRecordLimitState));
        }
        return rv;
    }

    /**
     * Heads-up card view for dynamic-display devices. It uses card-specific play and pause icons
     * and, unlike initLyraRemoteViews and initNotificationsRecordRemoteViews, applies no mAodState
     * alpha or seconds handling.
     */
    @SuppressLint("RemoteViewLayout")
    private RemoteViews initCardRecordRemoteViews(int state,
            @NonNull Notification.Builder notifyBuilder, long recordTime) {
        if (mPausePlayRecordIntent == null) {
            mPausePlayRecordIntent = getPendingIntent(ACTION_RECORD_PAUSE);
        }
        if (mStartPlayRecordIntent == null) {
            mStartPlayRecordIntent = getPendingIntent(ACTION_RECORD_RESUME);
        }
        if (mClosePlayRecordIntent == null) {
            mClosePlayRecordIntent = getPendingIntent(ACTION_RECORD_STOP);
        }
        RemoteViews rv = new RemoteViews(AppUtils.getPackageName(),
                R.layout.rv_recorder_card_view);
        rv.setOnClickPendingIntent(R.id.operation_button_stop, mClosePlayRecordIntent);
        switch (state) {
            case STATE_RECORDING:
                rv.setOnClickPendingIntent(R.id.operation_button_play, mPausePlayRecordIntent);
                notifyBuilder.setSmallIcon(getSmallIconRes());
                rv.setImageViewResource(R.id.operation_button_play,
                        R.drawable.ic_notification_card_pause);
                if (mRecordLimitState == RECORD_NORMAL) {
                    rv.setTextViewText(R.id.tv_alarm_label,
                            AppUtils.getString(R.string.recording));
                }
                rv.setViewVisibility(R.id.tv_pause_time, View.GONE);
                rv.setViewVisibility(R.id.tv_alarm_time, View.VISIBLE);
                rv.setChronometer(R.id.tv_alarm_time, SystemClock.elapsedRealtime() - recordTime,
                        null, true);
                rv.setContentDescription(R.id.operation_button_play,
                        AppUtils.getString(R.string.record_pause_btn));
                break;
            case STATE_PAUSED_RECORDING:
                rv.setOnClickPendingIntent(R.id.operation_button_play, mStartPlayRecordIntent);
                notifyBuilder.setSmallIcon(getSmallIconRes());
                rv.setImageViewResource(R.id.operation_button_play, R.drawable.ic_notification_card_play);
                if (mRecordLimitState == RECORD_NORMAL) {
                    rv.setTextViewText(R.id.tv_alarm_label,
                            AppUtils.getString(R.string.pausing));
                }
                rv.setViewVisibility(R.id.tv_pause_time, View.VISIBLE);
                rv.setTextViewText(R.id.tv_pause_time, TimeUtils.secToTime(recordTime, false));
                rv.setViewVisibility(R.id.tv_alarm_time, View.GONE);
                rv.setChronometer(R.id.tv_alarm_time, SystemClock.elapsedRealtime() - recordTime,
                        null, false);
                rv.setContentDescription(R.id.operation_button_play,
                        AppUtils.getString(R.string.record_resume_btn));
                rv.setContentDescription(R.id.tv_pause_time, TimeUtils.formatDuration(recordTime));
                break;
            default:
                notifyBuilder.setSmallIcon(getSmallIconRes());
                if (mRecordLimitState == RECORD_NORMAL) {
                    rv.setTextViewText(R.id.tv_alarm_label,
                            AppUtils.getString(R.string.pausing));
                }
                rv.setChronometer(R.id.tv_alarm_time, SystemClock.elapsedRealtime(),
                        null, false);
                break;
        }
        if (!mIsRecordFromOtherApp && (mRecordLimitState == RECORD_BATTERY_WARN
                || mRecordLimitState == RECORD_STORAGE_WARN || mRecordLimitState == RECORD_BATTERY_WARN_DISK_WARN)) {
            HwLog.info("NotificationHelper", "initNotificationsRecordRemoteViews. mRecordLimitState = "
                    + mRecordLimitState);
            rv.setTextViewText(R.id.tv_alarm_label, getRecordLimitText(mRecordLimitState));
        }
        return rv;
    }

    /**
     * Maps a limit state to its localized message; RECORD_NORMAL and unknown values give an empty
     * string.
     */
    private String getRecordLimitText(int showRecordLimitType) {
        String showText = "";
        switch (showRecordLimitType) {
            case RECORD_STORAGE_WARN:
                showText = AppUtils.getString(R.string.disk_warn_only);
                break;
            case RECORD_STORAGE_SHORT:
                showText = AppUtils.getString(R.string.disk_short_only);
                break;
            case RECORD_BATTERY_WARN:
                showText = AppUtils.getString(R.string.battery_warn_only);
                break;
            case RECORD_BATTERY_SHORT:
                showText = AppUtils.getString(R.string.battery_short_only);
                break;
            case RECORD_BATTERY_WARN_DISK_WARN:
                showText = AppUtils.getString(R.string.battery_warn_disk_warn);
                break;
            case RECORD_BATTERY_SHORT_DISK_SHORT:
                showText = AppUtils.getString(R.string.battery_short_disk_short);
                break;
            default:
                break;
        }
        return showText;
    }

    /**
     * Removes the foreground notification and clears per-session state: the builder, so the next
     * session starts fresh, the other-app flag and the limit state. The low-disk/battery alert
     * stays until cancelRecordLimitNotification is called.
     */
    public void cancelRecordNotification(Service service) {
        if (service == null) {
            return;
        }
        HwLog.info("NotificationHelper", "cancelRecordNotification");
        service.stopForeground(true);
        mRecordNotifyBuilder = null;
        mIsRecordFromOtherApp = false;
        mRecordLimitState = RECORD_NORMAL;
    }

    public void cancelRecordLimitNotification() {
        // Removes only the alert posted by showLowDiskOrBatterySituation.
        cancelNotificationBy(NOTIFICATION_ID_RECORD_LOW_DISK_OR_BATTERY);
    }

    /**
     * Read on each rebuild, but it only keeps the content intent off if set before the builder
     * first gets one, since the reused builder keeps intents from earlier calls.
     */
    public void setRecordFromOtherApp(boolean fromOtherApp) {
        mIsRecordFromOtherApp = fromOtherApp;
    }

    /**
     * Playback fields mirror the recording ones; initPlayPendingIntent creates all four
     * PendingIntents, and they are kept for the life of the singleton.
     */
    private Notification.Builder mPlayNotifyBuilder;
    private PendingIntent mPausePlayPendingIntent;
    private PendingIntent mResumePlayPendingIntent;
    private PendingIntent mQuickTagPlayPendingIntent;
    private PendingIntent mClosePlayPendingIntent;

    /**
     * When true, updatePlayNotification does nothing, so playback started by another app gets no
     * notification here; cancelPlayNotification resets it.
     */
    private boolean mIsPlayFromOtherApp;

    /**
     * Posts or refreshes the playback notification as the service's foreground notification,
     * skipping a null service or an empty audio name. Tapping it reopens the activity on top of
     * ActivityStacker, or RecordListActivity if there is none, with ACTION_SPEECH_NOTIFICATION and
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public void updatePlayNotification(
            Service service, String audioName, int state, boolean tagEnable) {
        if (mIsPlayFromOtherApp) {
            return;
        }
        if (service == null || TextUtils.isEmpty(audioName)) {
            return;
        }
        Activity topActivity = ActivityStacker.getInstance().getTop();
        String activityName = (topActivity == null)
                ? "com.android.soundrecorder.RecordListActivity"
                : topActivity.getClass().getName();
        HwLog.info("NotificationHelper", "updatePlayNotification. state = "
                + state + ", activity = " + activityName);
        Intent resultIntent = new Intent(ACTION_SPEECH_NOTIFICATION);
        resultIntent.setClassName(AppUtils.getPackageName(), activityName);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent intent = PendingIntent.getActivity(AppUtils.getApp(),
                0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
        if (mPlayNotifyBuilder == null) {
            mPlayNotifyBuilder = new Notification.Builder(AppUtils.getApp(),
                    NOTIFICATION_CHANNEL_DEFAULT)
                    .setSmallIcon(getSmallIconRes())
                    .setShowWhen(false)
                    .setOngoing(true)
                    .setAutoCancel(false);
        }
        // The content intent is replaced on every call so it follows the current top activity.
        mPlayNotifyBuilder.setContentIntent(intent);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            mPlayNotifyBuilder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }
        RemoteViews playView = initPlayRemoteViews(audioName, state);
        mPlayNotifyBuilder.setCustomContentView(playView);
        // Set after initPlayRemoteViews has wired the tag button, overriding that default: with
        // tags disabled, the pressed icon is shown and the click intent is removed.
        playView.setImageViewResource(R.id.notification_tag_button,
                tagEnable ? R.drawable.ic_notification_tag : R.drawable.ic_menu_tag_press);
        playView.setOnClickPendingIntent(R.id.notification_tag_button,
                tagEnable ? mQuickTagPlayPendingIntent : null);

        service.startForeground(NOTIFICATION_ID_RECORD_PLAYBACK, mPlayNotifyBuilder.build());
    }

    /**
     * Repeats the tag handling of updatePlayNotification, but only for the two playback states and
     * only once a builder exists; the content intent is not refreshed here.
     */
    public void updatePlayNotificationTag(Service service, String audioName, int state, boolean tagEnable) {
        if (service == null || TextUtils.isEmpty(audioName) || mPlayNotifyBuilder == null) {
            return;
        }
        HwLog.info("NotificationHelper", "updatePlayNotificationTag. state = " + state
                + "tagEnable = " + tagEnable);
        if (state == STATE_PLAYING || state == STATE_PAUSED_PLAYBACK) {
            RemoteViews oldRemoteViews = initPlayRemoteViews(audioName, state);
            oldRemoteViews.setImageViewResource(R.id.notification_tag_button,
                    tagEnable ? R.drawable.ic_notification_tag : R.drawable.ic_menu_tag_press);
            oldRemoteViews.setOnClickPendingIntent(R.id.notification_tag_button,
                    tagEnable ? mQuickTagPlayPendingIntent : null);
            mPlayNotifyBuilder.setCustomContentView(oldRemoteViews);
            service.startForeground(NOTIFICATION_ID_RECORD_PLAYBACK, mPlayNotifyBuilder.build());
        }
    }

    /**
     * Creates each playback intent at most once; it runs at the start of every
     * initPlayRemoteViews, so the fields are non-null when the view is wired.
     */
    private void initPlayPendingIntent() {
        if (mPausePlayPendingIntent == null) {
            mPausePlayPendingIntent = getPendingIntent(ACTION_NOTIFICATION_PAUSE_PLAY);
        }
        if (mResumePlayPendingIntent == null) {
            mResumePlayPendingIntent = getPendingIntent(ACTION_NOTIFICATION_RESUME_PLAY);
        }
        if (mQuickTagPlayPendingIntent == null) {
            mQuickTagPlayPendingIntent = getPendingIntent(ACTION_NOTIFICATION_PLAY_TAG);
        }
        if (mClosePlayPendingIntent == null) {
            mClosePlayPendingIntent = getPendingIntent(ACTION_NOTIFICATION_DISAPPEAR);
        }
    }

    /**
     * Every broadcast uses request code 0; they remain separate PendingIntents because their
     * actions differ and the system compares actions when matching intents. setPackage restricts
     * delivery to receivers in this app, and FLAG_IMMUTABLE keeps the intent from being filled in
     * by whoever fires it.
     */
    private PendingIntent getPendingIntent(String action) {
        Intent pendingIntent = new Intent();
        pendingIntent.setPackage(AppUtils.getPackageName());
        pendingIntent.setAction(action);
        return PendingIntent.getBroadcast(AppUtils.getApp(), 0, pendingIntent,
                PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Playback layout: file name, a delete button sending ACTION_NOTIFICATION_DISAPPEAR, a tag
     * button, and a play button whose intent, icon, description and status text follow the state.
     * Other states leave the play button unwired and the status as the layout defines it.
     */
    @SuppressLint("RemoteViewLayout")
    private RemoteViews initPlayRemoteViews(@NonNull String audioName, int state) {
        initPlayPendingIntent();
        RemoteViews playRemoteView = new RemoteViews(AppUtils.getPackageName(),
                R.layout.view_notification_play);
        playRemoteView.setTextViewText(R.id.file_name, audioName);
        playRemoteView.setOnClickPendingIntent(R.id.notification_delete_button,
                mClosePlayPendingIntent);
        playRemoteView.setOnClickPendingIntent(R.id.notification_tag_button,
                mQuickTagPlayPendingIntent);
        switch (state) {
            case STATE_PLAYING:
                playRemoteView.setOnClickPendingIntent(R.id.notification_play_button,
                        mPausePlayPendingIntent);
                playRemoteView.setImageViewResource(R.id.notification_play_button,
                        R.drawable.ic_notification_pause);
                playRemoteView.setContentDescription(R.id.notification_play_button,
                        AppUtils.getString(R.string.record_pause_btn));
                playRemoteView.setTextViewText(R.id.play_status,
                        AppUtils.getString(R.string.playing));
                break;
            case STATE_PAUSED_PLAYBACK:
                playRemoteView.setOnClickPendingIntent(R.id.notification_play_button,
                        mResumePlayPendingIntent);
                playRemoteView.setImageViewResource(R.id.notification_play_button,
                        R.drawable.ic_notification_play);
                playRemoteView.setContentDescription(R.id.notification_play_button,
                        AppUtils.getString(R.string.visual_play));
                playRemoteView.setTextViewText(R.id.play_status,
                        AppUtils.getString(R.string.pausing));
                break;
            default:
                break;
        }
        return playRemoteView;
    }

    /**
     * Removes the foreground notification and drops the builder so the next updatePlayNotification
     * starts fresh; it also clears the other-app flag.
     */
    public void cancelPlayNotification(Service service) {
        if (service == null) {
            return;
        }
        HwLog.info("NotificationHelper", "cancelPlayNotification");
        service.stopForeground(true);
        mPlayNotifyBuilder = null;
        mIsPlayFromOtherApp = false;
    }

    /**
     * Removes and reposts the playback notification, only for the two playback states. If
     * mIsPlayFromOtherApp is set, updatePlayNotification returns early and the service is left
     * with no foreground notification.
     */
    public void repeatPlayNotification(
            @NonNull Service service, String audioName, int state, boolean tagEnable) {
        if (state != STATE_PLAYING && state != STATE_PAUSED_PLAYBACK) {
            return;
        }
        HwLog.info("NotificationHelper", "repeatPlayNotification");
        service.stopForeground(true);
        updatePlayNotification(service, audioName, state, tagEnable);
    }

    public void setPlayFromOtherApp(boolean fromOtherApp) {
        mIsPlayFromOtherApp = fromOtherApp;
    }

    /**
     * mLastProgress starts at -1, meaning no progress has been applied yet, so the first call sets
     * the bar even when the progress is 0.
     */
    private Notification.Builder mConversionNotifyBuilder;
    private int mLastProgress = -1;

    /**
     * 取转写的通知栏，假如没有则新建
     */
    public Notification createSpeechNotification(int progress) {
        // Builds the conversion notification once: a title, a tap that opens RecordListActivity,
        // and an interrupt action that opens the same activity with ACTION_SPEECH_STOP and
        // extras_key_show_stop_dialog true. Both activity intents use request code 0 but differ in
        // action, so they stay distinct PendingIntents.
        if (mConversionNotifyBuilder == null) {
            HwLog.info("NotificationHelper", "updateSpeechNotification");
            Intent intent = new Intent(ACTION_SPEECH_NOTIFICATION);
            intent.setClassName(AppUtils.getPackageName(),
                    "com.android.soundrecorder.RecordListActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(AppUtils.getApp(),
                    0, intent, PendingIntent.FLAG_IMMUTABLE);
            mConversionNotifyBuilder = new Notification.Builder(AppUtils.getApp(),
                    NOTIFICATION_CHANNEL_DEFAULT)
                    .setSmallIcon(getSmallIconRes())
                    .setContentTitle(AppUtils.getResources().getString(R.string.conversion_going_on_91))
                    .setShowWhen(false)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent);
            Intent stopIntent = new Intent(ACTION_SPEECH_STOP);
            stopIntent.setClassName(AppUtils.getPackageName(),
                    "com.android.soundrecorder.RecordListActivity");
            stopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            stopIntent.putExtra("extras_key_show_stop_dialog", true);
            PendingIntent stopPendingIntent = PendingIntent.getActivity(AppUtils.getApp(),
                    0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
            Notification.Action action = new Notification.Action(R.id.notifaction_conversion_action,
                    AppUtils.getString(R.string.interrupt), stopPendingIntent);
            mConversionNotifyBuilder.addAction(action);
        }
        // Progress is a percentage with a maximum of 100: progress 45 fills the bar to 45% and
        // sets the sub text to "45%". A fresh Notification is built and returned on every call,
        // but it is not posted here.
        if (mLastProgress != progress) {
            mLastProgress = progress;
            mConversionNotifyBuilder.setProgress(100, progress, false);
            mConversionNotifyBuilder.setSubText(progress + "%");
        }
        return mConversionNotifyBuilder.build();
    }

    /**
     * 取消转写的通知栏
     */
    public void cancelSpeechNotification() {
        // Cancels the conversion id and forgets the builder and progress; the next
        // createSpeechNotification then builds a new builder, so the interrupt action is added
        // once per builder.
        HwLog.info("NotificationHelper", "cancelSpeechNotification");
        cancelNotificationBy(NOTIFICATION_ID_CONVERSION);
        mConversionNotifyBuilder = null;
        mLastProgress = -1;
    }

    /**
     * 显示外部录音停止通知
     */
    public void showStopRecordingNotification() {
        // Posts a dismissible notice with timestamp, ticker, title, body and large icon under
        // NOTIFICATION_ID_OUTSIDE_RECORDING; tapping it opens SoundRecorder, and posting again
        // replaces the earlier notice.
        HwLog.info("NotificationHelper", "showStopRecordingNotification");
        Intent intent = new Intent();
        intent.setClassName(AppUtils.getPackageName(), "com.android.soundrecorder.SoundRecorder");
        PendingIntent contentIntent = PendingIntent.getActivity(AppUtils.getApp(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification outSideRecordNotification = new Notification.Builder(AppUtils.getApp(), NOTIFICATION_CHANNEL_DEFAULT)
                .setSmallIcon(getSmallIconRes())
                .setTicker(AppUtils.getString(R.string.outside_record_file_tick_text))
                .setContentTitle(AppUtils.getString(R.string.outside_record_file_title))
                .setContentText(AppUtils.getString(R.string.outside_record_file_body))
                .setLargeIcon(Icon.createWithResource(AppUtils.getApp(), R.drawable.btn_outside_record_tick))
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();
        notifyNotificationBy(NOTIFICATION_ID_OUTSIDE_RECORDING, outSideRecordNotification);
    }

    /**
     * 消除外部录音停止通知
     */
    public void cancelOutsideNotification() {
        HwLog.info("NotificationHelper", "cancelOutsideNotification");
        cancelNotificationBy(NOTIFICATION_ID_OUTSIDE_RECORDING);
    }

    /**
     * The icon resources image
     *
     * @return resources Id
     */
    @DrawableRes
    private static int getSmallIconRes() {
        // One small icon shared by every notification here; the recording view builders set it
        // again on each rebuild.
        return R.drawable.ic_notification_recorder;
    }
}
