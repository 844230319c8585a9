/*
 * Keeps two power-kit resource grants, one tagged recorder:speech and one tagged recorder:cpu,
 * alive for the app through a process-wide singleton. Every public request or revoke goes through
 * active, which posts it to the main looper. If the service is not connected yet, the work is
 * queued in mTasks, the first queued task triggers connect, and onServiceConnected runs the queue
 * and clears it. A granted resource lasts 30 minutes, and a delayed handler message requests it
 * again at 28 minutes until the matching revoke removes that message. The speech grant also holds
 * a partial wake lock with the same timeout.
 */
package com.android.soundrecorder.speech;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.hihonor.android.powerkit.HiHonorPowerKit;
import com.hihonor.android.powerkit.PowerKitConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PowerKitManager {
    private static final String TAG = "PowerKitManager";

    private static final String TAG_SPEECH = "recorder:speech";
    private static final String TAG_CPU = "recorder:cpu";

    /**
     * Grants and the wake lock last 30 minutes and renewal fires at 28, so each new grant is made
     * two minutes before the old one would lapse.
     */
    private static final long TIME_IN_MS = TimeUnit.MINUTES.toMillis(30);
    private static final long TIME_IN_MS_DELAY = TimeUnit.MINUTES.toMillis(28);

    private Handler mHandler;
    private PowerManager.WakeLock mWakeLock;
    private HiHonorPowerKit mPowerKit;
    /**
     * Work waiting for the service connection; it is appended only inside active's main-looper
     * runnables and drained by onConnect.
     */
    private List<Runnable> mTasks = new ArrayList<>(16);
    private boolean mIsPowerKitConnected;

    private static class InstanceHolder {
        private static final PowerKitManager INSTANCE = new PowerKitManager();
    }

    /**
     * Renewal messages run on the main looper, the same thread that runs the work posted by
     * active.
     */
    private static class RequestHandler extends Handler {
        private RequestHandler() {
            super(Looper.getMainLooper());
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // renew speech resource
                case 101:
                    // A renewal goes back through the public request, so it takes the same
                    // connect-or-run path and schedules the next renewal itself.
                    PowerKitManager.getInstance().requestSpeechResource();
                    break;
                // renew cpu resource
                case 102:
                    PowerKitManager.getInstance().requestCpuResource();
                    break;
                default:
                    break;
            }
        }
    }

    private PowerKitManager() {
        mHandler = new RequestHandler();
    }

    public static PowerKitManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void connect() {
        PowerKitConnection connection = new PowerKitConnection() {
            @Override
            public void onServiceConnected() {
                mIsPowerKitConnected = true;
                HwLog.info(TAG, "onServiceConnected: version = " + getPowerKitVersion());
                onConnect();
            }

            @Override
            public void onServiceDisconnected() {
                mIsPowerKitConnected = false;
                HwLog.info(TAG, "onServiceDisconnected: ");
            }
        };
        // Only the connection callback sets mIsPowerKitConnected, so tasks stay queued until
        // onServiceConnected fires.
        mPowerKit = HiHonorPowerKit.getInstance(AppUtils.getApp(), connection);
    }

    /**
     * Queued tasks run in arrival order. mIsPowerKitConnected is already true at this point, so
     * each task reaches the service.
     */
    private void onConnect() {
        for (Runnable task : mTasks) {
            task.run();
        }
        mTasks.clear();
    }

    private String getPowerKitVersion() {
        String retValue;
        // Returns unknown without calling the service when disconnected, and also when the remote
        // call fails.
        if (mIsPowerKitConnected) {
            try {
                retValue = mPowerKit.getPowerKitVersion();
            } catch (RemoteException ex) {
                retValue = "unknown";
                HwLog.error(TAG, "getPowerKitVersion: error");
            }
        } else {
            retValue = "unknown";
        }
        return retValue;
    }

    /**
     * Both a disconnected service and a RemoteException yield false, so callers treat them the
     * same as a refused grant.
     */
    private boolean applyForResourceUse(int type, long timeoutMills, String tag) {
        boolean retValue = false;
        if (mIsPowerKitConnected) {
            try {
                retValue = mPowerKit.applyForResourceUse(AppUtils.getPackageName(), type, timeoutMills, tag);
            } catch (RemoteException ex) {
                retValue = false;
                HwLog.error(TAG, "applyForResourceUse: error");
            }
        }
        return retValue;
    }

    private boolean unapplyForResourceUse(int type) {
        boolean retValue = false;
        if (mIsPowerKitConnected) {
            try {
                retValue = mPowerKit.unapplyForResourceUse(AppUtils.getPackageName(), type);
            } catch (RemoteException ex) {
                retValue = false;
                HwLog.error(TAG, "unapplyForResourceUse: error");
            }
        }
        return retValue;
    }

    /**
     * Posting runs every request one after another on the main thread. Only the task that finds
     * the queue empty calls connect; later tasks just join the queue while the service is still
     * disconnected. For example, a request followed by a revoke before connection gives one
     * connect call, and both then run in that order.
     */
    private void active(@NonNull Runnable task) {
        mHandler.post(() -> {
            if (mIsPowerKitConnected) {
                task.run();
            } else {
                if (mTasks.isEmpty()) {
                    mTasks.add(task);
                    connect();
                } else {
                    mTasks.add(task);
                }
            }
        });
    }

    public void requestSpeechResource() {
        active(() -> {
            HwLog.info(TAG, "requestSpeechResource: connected = " + mIsPowerKitConnected);
            long timeoutMills = TIME_IN_MS;
            // On success the wake lock is taken and a renewal is scheduled. On failure nothing is
            // scheduled, so there is no retry.
            boolean isSuccess = applyForResourceUse(513, timeoutMills, TAG_SPEECH);
            HwLog.info(TAG, "requestSpeechResource: isSuccess = " + isSuccess);
            if (isSuccess) {
                PowerManager power = AppUtils.getSystemService(PowerManager.class);
                if (power != null) {
                    if (mWakeLock == null) {
                        // The lock is created once and is not reference counted, so each renewal
                        // acquire just restarts the timeout and one release frees it.
                        mWakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG_SPEECH);
                        mWakeLock.setReferenceCounted(false);
                    }
                    mWakeLock.acquire(timeoutMills);
                }
                // Removing any pending renewal first keeps at most one message queued, even if the
                // request is repeated before 28 minutes pass.
                mHandler.removeMessages(101);
                mHandler.sendEmptyMessageDelayed(101, TIME_IN_MS_DELAY);
            } else {
                HwLog.warn(TAG, "requestSpeechResource: apply resource failed.");
            }
        });
    }

    public void requestCpuResource() {
        active(() -> {
            HwLog.info(TAG, "requestCpuResource: connected = " + mIsPowerKitConnected);
            boolean isSuccess = applyForResourceUse(1, TIME_IN_MS, TAG_CPU);
            HwLog.info(TAG, "requestCpuResource: isSuccess = " + isSuccess);
            if (isSuccess) {
                mHandler.removeMessages(102);
                mHandler.sendEmptyMessageDelayed(102, TIME_IN_MS_DELAY);
            } else {
                HwLog.warn(TAG, "requestCpuResource: apply resource failed.");
            }
        });
    }

    public void revokeSpeechResource() {
        active(() -> {
            HwLog.info(TAG, "revokeSpeechResource: connected = " + mIsPowerKitConnected);
            // The renewal is cancelled first so a pending message cannot apply the grant again
            // after it has been revoked.
            mHandler.removeMessages(101);
            // isHeld guards the release because the lock may be absent, never acquired, or already
            // timed out.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            unapplyForResourceUse(513);
        });
    }

    public void revokeCpuResource() {
        active(() -> {
            HwLog.info(TAG, "revokeCpuResource: connected = " + mIsPowerKitConnected);
            mHandler.removeMessages(102);
            unapplyForResourceUse(1);
        });
    }
}
