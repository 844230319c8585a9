/*
 * Binds to the voice engine's plugin service and hands the caller a sub-service binder chosen by
 * name. bindService stores the caller's ServiceCallback and the name, then starts the bind. The
 * platform's connect and disconnect events are posted to a QueueWorker handler. There,
 * onServiceConnectedInThread asks IPluginService.getSplitBinderByEngineName for the named binder
 * and forwards it. mBindState (0 unbound, 1 bound) lets the unbind happen once, and unbindService
 * also clears the callback, so later events reach no caller.
 */
package com.hihonor.voicekit.voice.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.voicekit.IPluginService;
import com.hihonor.voicekit.voice.utils.LogUtil;
import com.hihonor.voicekit.voice.utils.QueueWorker;

import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AiEngineService {
    private static final String TAG = "VoiceEnginePluginService";
    private ExecutorService executor;
    private AtomicInteger mBindState;
    private ServiceConnection mConn;
    private Context mAppContext;
    /**
     * Read by the posted connection tasks and cleared by unbindService. Readers copy it into a
     * local once, so a concurrent clear cannot make it null between the check and the call.
     */
    private volatile ServiceCallback mCallback;
    private QueueWorker.QueueHandler mQueueHandler;
    private String mServiceBinderName;

    /**
     * The caller's onServiceConnected receives the named sub-service binder, not the plugin
     * service binder. Failures arrive through onServiceError, with code 1001 in every case here.
     */
    public interface ServiceCallback extends ServiceConnection {
        void onServiceError(int errorCode, String errorMessage);
    }

    public AiEngineService(Context appContext) {
        this.mAppContext = appContext.getApplicationContext();
        this.mBindState = new AtomicInteger(0);
        this.mQueueHandler = QueueWorker.newHandler(TAG);
        this.mConn = new ServiceConnection() {
            @Override // android.content.ServiceConnection
            public void onServiceConnected(final ComponentName name, final IBinder service) {
                // The work is posted rather than done inline, so the plugin binder call and the
                // caller's callbacks run on the handler's queue instead of the thread that
                // delivered the event.
                AiEngineService.this.mQueueHandler.post(new QueueWorker.QueueRunnable("onServiceConnected") {
                    @Override
                    public void run() {
                        AiEngineService.this.onServiceConnectedInThread(name, service);
                    }
                });
            }

            @Override // android.content.ServiceConnection
            public void onServiceDisconnected(final ComponentName name) {
                AiEngineService.this.mQueueHandler.post(new QueueWorker.QueueRunnable("onServiceDisconnected") {
                    @Override
                    public void run() {
                        AiEngineService.this.onServiceDisconnectedInThread(name);
                    }
                });
            }
        };
    }

    public void bindService(String serviceName, ServiceCallback callback) {
        if (callback == null) {
            LogUtil.warning(TAG, "bind callback is null");
        } else if (this.mBindState.get() == 1) {
            LogUtil.warning(TAG, "bind service not repeat call");
        } else {
            this.mCallback = callback;
            this.mServiceBinderName = serviceName;
            Intent bindIntent = new Intent();
            bindIntent.setComponent(new ComponentName("com.hihonor.voiceengine", "com.hihonor.voiceengine.plugin.PluginService"));
            bindIntent.setPackage(this.mAppContext.getPackageName());
            if (this.executor == null) {
                this.executor = Executors.newCachedThreadPool();
            }
            try {
                // Android expects unbinding even after bindService returns false, so the
                // connection is released before error 1001 is reported. In that case, and after a
                // SecurityException, the state stays 0 and a later call can try again.
                if (!this.mAppContext.bindService(bindIntent, this.mConn, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT)) {
                    LogUtil.warning(TAG, "bind service fail");
                    try {
                        this.mAppContext.unbindService(this.mConn);
                    } catch (IllegalArgumentException e) {
                        LogUtil.warning(TAG, "unbind service error", e);
                    }
                    this.executor.shutdown();
                    this.executor = null;
                    callback.onServiceError(1001, "bind service fail");
                } else {
                    LogUtil.info(TAG, "bind service succ");
                    this.mBindState.set(1);
                }
            } catch (SecurityException e) {
                LogUtil.error(TAG, "no permission to bind service");
                callback.onServiceError(1001, "no permission");
            }
        }
    }

    public void unbindService() {
        // compareAndSet from 1 to 0 lets only one caller actually unbind, so the disconnect path
        // and the owner never unbind twice. The clearing after this block runs on every call.
        if (this.mBindState.compareAndSet(1, 0)) {
            try {
                this.mAppContext.unbindService(this.mConn);
                ExecutorService executorService = this.executor;
                if (executorService != null) {
                    executorService.shutdown();
                    this.executor = null;
                }
                LogUtil.info(TAG, "unbind service succ");
            } catch (SecurityException | IllegalArgumentException | NoSuchElementException e) {
                LogUtil.warning(TAG, "unbind service error", e);
            }
        }
        this.mCallback = null;
        this.mQueueHandler.removeCallbacksAndMessages();
    }

    private void onServiceConnectedInThread(ComponentName name, IBinder service) {
        LogUtil.debug(TAG, "service connected ");
        ServiceCallback callback = this.mCallback;
        // A null callback means unbindService already cleared it, so the connection is not
        // forwarded to anyone.
        if (callback == null) {
            LogUtil.warning(TAG, "service connected, but callback has dead");
            unbindService();
            return;
        }
        try {
            IPluginService pluginService = IPluginService.Stub.asInterface(service);
            if (pluginService != null) {
                // mServiceBinderName, stored by bindService, selects which engine's binder the
                // plugin service returns. A null answer is reported as error 1001 rather than
                // forwarded.
                IBinder iBinder = pluginService.getSplitBinderByEngineName(this.mServiceBinderName);
                if (iBinder != null) {
                    callback.onServiceConnected(name, iBinder);
                } else {
                    callback.onServiceError(1001, "sub service is null");
                }
            } else {
                callback.onServiceError(1001, "plu service is null");
            }
        } catch (RemoteException e) {
            LogUtil.warning(TAG, "service connected error", e);
            callback.onServiceError(1001, "connected error");
        }
    }

    private void onServiceDisconnectedInThread(ComponentName name) {
        LogUtil.debug(TAG, "service disconnected");
        // The callback is copied before unbindService, which sets mCallback to null. Reading it
        // afterwards would always find null, and the caller would never hear of the disconnect.
        ServiceCallback callback = this.mCallback;
        unbindService();
        if (callback == null) {
            LogUtil.warning(TAG, "service disconnected, but callback has dead");
        } else {
            callback.onServiceDisconnected(name);
        }
    }
}
