/*
 * Binds to a fixed plugin host service and hands the caller a Binder for one sub-service chosen by
 * a numeric id. bindService stores the callback and id and starts the bind; the system reports
 * connection changes to mConn on a cached thread pool, and mConn reposts them to mQueueHandler so
 * connect and disconnect handling run as queued tasks. mBindState is 1 while bound and 0
 * otherwise, which blocks repeat binds and makes unbindService act once. Failures reach the caller
 * as onServiceError with code 1001 rather than as exceptions.
 */
package com.hihonor.aipluginengine.voice.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.aipluginengine.pdk.pluginservice.IPluginService;
import com.hihonor.aipluginengine.voice.utils.LogUtil;
import com.hihonor.aipluginengine.voice.utils.QueueWorker;

import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AiEngineService {
    private Context mAppContext;

    private ServiceConnection mConn;

    private AtomicInteger mBindState;

    private QueueWorker.QueueHandler mQueueHandler;

    /**
     * Volatile because bind and unbind callers write it while queued tasks read it; cleared on
     * unbind so later events find no callback.
     */
    private volatile ServiceCallback mCallback;

    private ExecutorService executor;

    private int mServiceId;

    public AiEngineService(Context context) {
        mAppContext = context.getApplicationContext();
        mBindState = new AtomicInteger(0);
        mQueueHandler = QueueWorker.newHandler("AsrEngineService");
        mConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service) {
                mQueueHandler.post(new QueueWorker.QueueRunnable("onServiceConnected") {
                    @Override
                    public void run() {
                        onServiceConnectedInThread(name, service);
                    }
                });
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
                mQueueHandler.post(new QueueWorker.QueueRunnable("onServiceDisconnected") {
                    @Override
                    public void run() {
                        onServiceDisconnectedInThread(name);
                    }
                });
            }
        };
    }

    public void bindService(int serviceId, ServiceCallback callback) {
        if (callback == null) {
            LogUtil.warning("AsrEngineService", "bind callback is null");
            return;
        }
        // A second call while bound is ignored, so the id and callback from the first call stay in
        // force.
        if (mBindState.get() == 1) {
            LogUtil.warning("AsrEngineService", "bind service not repeat call");
            return;
        }
        // Both must be stored before binding, since the connection task reads them.
        mCallback = callback;
        mServiceId = serviceId;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.hihonor.aipluginengine",
                "com.hihonor.aipluginengine.plugin.PluginService"));
        // The system delivers mConn's callbacks on this executor; it is created lazily and dropped
        // after a failed bind or an unbind, so the next bind gets a fresh one.
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        try {
            // Failures are reported through the callback with code 1001, not thrown.
            if (!mAppContext.bindService(intent, Context.BIND_AUTO_CREATE, executor, mConn)) {
                LogUtil.warning("AsrEngineService", "bind service fail");
                try {
                    // The connection is released even though binding failed;
                    // IllegalArgumentException, thrown when it was never registered, is only
                    // logged.
                    mAppContext.unbindService(mConn);
                } catch (IllegalArgumentException e) {
                    LogUtil.warning("AsrEngineService", "unbind service error", e);
                }
                executor.shutdown();
                executor = null;
                callback.onServiceError(1001, "bind service fail");
            } else {
                LogUtil.info("AsrEngineService", "bind service succ");
                mBindState.set(1);
            }
        } catch (SecurityException e) {
            LogUtil.error("AsrEngineService", "no permission to bind service");
            callback.onServiceError(1001, "no permission");
        }
    }

    public void unbindService() {
        // compareAndSet lets only one of several repeated or concurrent callers actually unbind.
        if (mBindState.compareAndSet(1, 0)) {
            try {
                mAppContext.unbindService(mConn);
                if (executor != null) {
                    executor.shutdown();
                    executor = null;
                }
                LogUtil.info("AsrEngineService", "unbind service succ");
            } catch (SecurityException | IllegalArgumentException | NoSuchElementException e) {
                LogUtil.warning("AsrEngineService", "unbind service error", e);
            }
        }
        // Runs even when not bound, so events that arrive afterwards find no callback.
        mCallback = null;
        mQueueHandler.removeCallbacksAndMessages();
    }

    private void onServiceConnectedInThread(ComponentName name, IBinder service) {
        LogUtil.debug("AsrEngineService", "service connected ");
        // Read once into a local, since unbindService on another thread can null the field between
        // the check and the use.
        ServiceCallback callback = mCallback;
        if (callback == null) {
            LogUtil.warning("AsrEngineService", "service connected, but callback has dead");
            // No one is waiting for the connection, so it is released at once.
            unbindService();
            return;
        }
        try {
            IPluginService pluginService = IPluginService.Stub.asInterface(service);
            if (pluginService == null) {
                callback.onServiceError(1001, "plu service is null");
                return;
            }
            // The caller receives the sub-service Binder for mServiceId, not the host's own
            // Binder; a null one is reported as an error.
            IBinder subService = pluginService.getSplitBinder(mServiceId);
            if (subService == null) {
                callback.onServiceError(1001, "sub service is null");
                return;
            }
            callback.onServiceConnected(name, subService);
        } catch (RemoteException e) {
            LogUtil.warning("AsrEngineService", "service connected error", e);
            callback.onServiceError(1001, "connected error");
        }
    }

    private void onServiceDisconnectedInThread(ComponentName name) {
        LogUtil.debug("AsrEngineService", "service disconnected");
        ServiceCallback callback = mCallback;
        // The callback is captured first because unbindService clears mCallback; the disconnect is
        // still reported to it afterward.
        unbindService();
        if (callback == null) {
            LogUtil.warning("AsrEngineService", "service disconnected, but callback has dead");
            return;
        }
        callback.onServiceDisconnected(name);
    }

    /**
     * Extends ServiceConnection, so the caller gets the usual connected and disconnected calls
     * plus onServiceError.
     */
    public interface ServiceCallback extends ServiceConnection {
        void onServiceError(int errCode, String errMsg);
    }
}
