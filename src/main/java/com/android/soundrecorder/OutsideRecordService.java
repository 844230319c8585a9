/*
 * Toggles sound recording in response to an external start command. onStartCommand turns each
 * matching action into at most one queued message on a main-looper handler. The handler either
 * stops an active recording and shows a stop notification, or runs doStart. doStart refuses during
 * a phone call, then counts existing recordings on a background task. Back in onPostExecute, it
 * checks the count limit, microphone availability and permissions before starting through the
 * shared RecordController.
 */
package com.android.soundrecorder;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.file.FileOperator;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PhoneUtils;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ToastUtils;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.thread.EventAsyncTask;
import com.hihonor.soundrecorder.thread.ThreadManager;
import com.hihonor.soundrecorder.util.NotificationHelper;
import com.hihonor.soundrecorder.util.PermissionUtils;

public class OutsideRecordService extends Service {

    private static final String TAG = "OutsideRecordService";
    /**
     * Created in onCreate; onStartCommand uses it without a null check, so it relies on the
     * framework calling onCreate before any start command.
     */
    private Handler mServiceHandler = null;
    private final static int MSG_OUTSIDE_RECORD = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Bound to the main looper, so start and stop decisions run on the main thread, one message at
     * a time.
     */
    private final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops anything else still queued, so only this message's toggle is acted on.
            mServiceHandler.removeCallbacksAndMessages(null);

            if (msg.what == MSG_OUTSIDE_RECORD) {
                RecordController recordController = RecordController.getInstance();
                // state 0: no recording in progress
                if (recordController.currentState() == 0) {
                    HwLog.info(TAG, " doStart");
                    doStart();
                } else {
                    HwLog.info(TAG, "stop");
                    recordController.stop();
                    NotificationHelper.getInstance().showStopRecordingNotification();
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mServiceHandler = new ServiceHandler(getMainLooper());
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A null intent carries no action to act on, so nothing is queued.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        HwLog.info(TAG, "action = " + action);
        if ("com.android.soundrecorder.outside.action.record".equals(action)) {
            // While a toggle message is still pending, further commands are ignored. Two rapid
            // triggers therefore cause one toggle instead of a start immediately followed by a
            // stop.
            if (!mServiceHandler.hasMessages(MSG_OUTSIDE_RECORD)) {
                HwLog.debug(TAG, " message MSG_OUTSIDE_RECORD will send ..");
                mServiceHandler.sendEmptyMessage(MSG_OUTSIDE_RECORD);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void doStart() {
        // Recording is refused during an active call; the user sees a toast and the count is never
        // queried.
        if (PhoneUtils.isPhoneOffHook(this)) {
            ToastUtils.makeText(this, R.string.record_forbidden_when_offhook_Toast, Toast.LENGTH_LONG).show();
            return;
        }

        ThreadManager.getInstance().enqueue(new EventAsyncTask<String, Integer, Integer>(new String[0]) {
            @Override
            protected Integer doInBackground(String... params) {
                // A cached count of zero triggers a direct scan of the "Sounds" record list, so a
                // zero result is always confirmed against the file list.
                int num =  FileListCache.getInstance().getNormalRecordNum();
                if (num == 0) {
                    num = FileOperator.getRecordFileList("Sounds", true).size();
                }
                return num;
            }

            @Override
            protected void onPostExecute(Integer num) {
                // Strictly greater than: with 1500 existing recordings a new one may still start,
                // while 1501 shows the limit toast and stops here.
                if (num > 1500) {
                    ToastUtils.makeText(OutsideRecordService.this, R.string.audio_max_number_reached_Toast, Toast.LENGTH_LONG).show();
                    return;
                }
                if (RecorderUtils.isAudioSourceActive()) {
                    ToastUtils.makeText(OutsideRecordService.this, R.string.audio_occupy_error_Toast, Toast.LENGTH_LONG).show();
                    return;
                }
                // Starts only when no permission is denied and storage access is granted.
                // Otherwise nothing starts and no toast is shown, though the notification below is
                // still cancelled.
                if (PermissionUtils.getAllDeniedPermissions(OutsideRecordService.this).length == 0) {
                    if (PermissionUtils.hasStoragePermission(OutsideRecordService.this)) {
                        RecordController.getInstance().start(false, -1L);
                    }
                }
                // Reached on every path that passes both toast checks, whether or not recording
                // actually started.
                NotificationHelper.getInstance().cancelOutsideNotification();
            }
        });
    }
}
