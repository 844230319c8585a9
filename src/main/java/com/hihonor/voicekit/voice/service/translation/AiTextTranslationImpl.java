/*
 * Wraps a remote text-translation engine behind a bind-then-init lifecycle. init stores the app
 * listener and parameters and asks AiEngineService to bind; the ServiceCallback then builds the
 * remote text translator, inits it with a listener adapter, and forwards every service failure to
 * the app listener. detect works only after the adapter reports a successful init. destroy
 * releases the remote object and the engine service, after which the instance counts as dead and
 * rejects further calls with code 1007.
 */
package com.hihonor.voicekit.voice.service.translation;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.voicekit.voice.interfaces.translation.AiDetectListener;
import com.hihonor.voicekit.voice.interfaces.translation.AiTranslationListener;
import com.hihonor.voicekit.voice.remote.translation.ITextTranslation;
import com.hihonor.voicekit.voice.remote.translation.ITranslation;
import com.hihonor.voicekit.voice.service.AiEngineService;
import com.hihonor.voicekit.voice.utils.LogUtil;

import java.util.Map;
import java.util.Objects;

public class AiTextTranslationImpl {
    /**
     * Remote translator; set only inside onServiceConnected and cleared by destroy, so it is
     * non-null only between a successful connection and teardown.
     */
    private ITextTranslation mAidlTranslation = null;

    private AiTranslationListener mAppListener;

    /**
     * Liveness marker: isDead checks only this field, and destroy nulls it, so an instance cannot
     * be reused after destroy.
     */
    private AiEngineService mAiEngineService;

    private Map<String, String> mInitParas;

    /**
     * Recreated on every connection; its isInited state is what gates detect through isSuccInited.
     */
    private AiTranslationListenerAdapter mAidlListenerAdapter;

    private AiEngineService.ServiceCallback mServiceCallback;

    public AiTextTranslationImpl(Context context) {
        mAiEngineService = new AiEngineService(context);
        mServiceCallback = new AiEngineService.ServiceCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The connection can complete after destroy has already run, so the remote object
                // is not created for a dead instance.
                if (isDead()) {
                    safeOnError(1001, "service connected, but object dead");
                    return;
                }
                try {
                    // The adapter must exist before the remote init call because it receives that
                    // call's result.
                    mAidlListenerAdapter = new AiTranslationListenerAdapter(mAppListener);
                    final ITranslation translation = ITranslation.Stub.asInterface(service);
                    mAidlTranslation = translation.createTextTranslation();
                    mAidlTranslation.init(mInitParas, mAidlListenerAdapter);
                } catch (RemoteException e) {
                    safeOnError(1003, "init remote error");
                } catch (IllegalStateException | NullPointerException e) {
                    safeOnError(1003, "init error " + e.getMessage());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The error is reported before destroy because destroy clears mAppListener, after
                // which safeOnError would drop it.
                safeOnError(1006,
                        "service disconnected");
                destroy();
            }

            @Override
            public void onServiceError(int code, String desc) {
                safeOnError(code, desc);
            }
        };
    }

    /**
     * init
     *
     * @param parameters parameters map
     * @param listener listener
     */
    public void init(Map<String, String> parameters, AiTranslationListener listener) {
        LogUtil.info("AiTextTranslationImpl", "init called");
        // A null listener throws NullPointerException; parameters may be null and are passed to
        // the remote init unchanged.
        Objects.requireNonNull(listener);
        if (isDead()) {
            listener.onError(1007, "init call dead object");
            return;
        }
        // An already-initialised instance reports onInited at once and does not bind again.
        if (isSuccInited()) {
            listener.onInited();
            return;
        }
        // A second call made before the connection completes replaces the stored listener and
        // parameters and calls bindService again.
        mAppListener = listener;
        mInitParas = parameters;
        mAiEngineService.bindService("translation_binder", mServiceCallback);
    }

    /**
     * detect
     *
     * @param parameters parameters map
     * @param listener AiDetectListener
     */
    public void detect(Map<String, String> parameters, AiDetectListener listener) {
        LogUtil.info("AiTextTranslationImpl", "detect called ");
        // Null arguments throw instead of reporting, since there is no listener to report to.
        if (parameters == null || listener == null) {
            throw new NullPointerException("invalid parameters or listener");
        }
        if (isDead()) {
            listener.onDetectError(1007, "detect object dead");
            return;
        }
        // Covers both "never connected" and "remote init not yet confirmed"; both map to code
        // 1003.
        if (!isSuccInited()) {
            listener.onDetectError(1003, "detect not service");
            return;
        }
        try {
            // Each call wraps its listener in a fresh adapter, so concurrent detects keep separate
            // listeners.
            mAidlTranslation.detect(parameters, new AiDetectListenerAdapter(listener));
        } catch (RemoteException e) {
            listener.onDetectError(1003, "detect remote exception");
        } catch (IllegalStateException | NullPointerException e) {
            listener.onDetectError(1003, "detect error " + e.getMessage());
        }
    }

    /**
     * destroy
     */
    public void destroy() {
        LogUtil.info("AiTextTranslationImpl", "destroy called");
        // Remote destroy failures are only logged; the reference is cleared either way, so a
        // second destroy skips this block.
        if (mAidlTranslation != null) {
            try {
                mAidlTranslation.destroy();
            } catch (RemoteException e) {
                LogUtil.warning("AiTextTranslationImpl", "destroy error");
            } catch (IllegalStateException | NullPointerException e) {
                LogUtil.warning("AiTextTranslationImpl", "destroy error " + e.getMessage());
            }
            mAidlTranslation = null;
        }

        // Nulling the service here is what makes isDead true from now on.
        if (mAiEngineService != null) {
            mAiEngineService.unbindService();
            mAiEngineService = null;
        }
        mServiceCallback = null;
        mAppListener = null;
        mAidlListenerAdapter = null;
    }

    private boolean isDead() {
        return mAiEngineService == null;
    }

    private boolean isSuccInited() {
        return mAidlListenerAdapter != null && mAidlListenerAdapter.isInited();
    }

    /**
     * Callbacks may arrive before init has stored a listener or after destroy has cleared it, so a
     * null listener drops the error silently.
     */
    private void safeOnError(int code, String desc) {
        LogUtil.debug("AiTextTranslationImpl", "safeOnError called");
        if (mAppListener != null) {
            mAppListener.onError(code, desc);
        }
    }
}
