/*
 * Exposes one personal text-to-speech service over two engine implementations, choosing between
 * them once in the constructor. Only one delegate is created, and the final flag routes every
 * later call to it, so the other field stays null. Results come back through this package's
 * InitListener and SynthesisCallback. Each call wraps the caller's object in an engine-specific
 * anonymous class that forwards every event unchanged. Remote exceptions from stop, destroy and
 * stream synthesis propagate to the caller.
 */
package com.hihonor.intelligent.voicesdk.adapter.personaltts;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.hihonor.intelligent.voicesdk.adapter.LogUtil;
import com.hihonor.intelligent.voicesdk.adapter.PluginUtils;

import java.util.Map;

public class PersonServiceImpl {
    private com.hihonor.aipluginengine.personaltts.service.PersonServiceImpl aipluginEnginePersonService;
    private final boolean isVoiceEngineAvailable;
    private com.hihonor.voicekit.personaltts.service.PersonServiceImpl voiceEnginePersonService;

    /**
     * Only the voice engine's "personaltts" split is checked; without it, the AI plugin engine
     * delegate is built with no further check. The order therefore differs from
     * isSupportPersonalTts, which asks the AI engine first.
     */
    public PersonServiceImpl(Context context) {
        boolean checkPluginInVoiceEngine = PluginUtils.checkPluginInVoiceEngine(context, "personaltts");
        this.isVoiceEngineAvailable = checkPluginInVoiceEngine;
        LogUtil.info("PersonServiceImpl", "use voice engine: " + checkPluginInVoiceEngine);
        if (checkPluginInVoiceEngine) {
            this.voiceEnginePersonService = new com.hihonor.voicekit.personaltts.service.PersonServiceImpl(context);
        } else {
            this.aipluginEnginePersonService = new com.hihonor.aipluginengine.personaltts.service.PersonServiceImpl(context);
        }
    }

    /**
     * Both listener methods pass code and message through untouched. The listener must be
     * non-null, because each event calls it directly.
     */
    public void init(Map<String, String> extra, final InitListener listener) {
        LogUtil.info("PersonServiceImpl", "startSynthesis");
        if (this.isVoiceEngineAvailable) {
            this.voiceEnginePersonService.init(extra, new com.hihonor.voicekit.personaltts.interfaces.InitListener() {
                @Override
                public void onSuccess() {
                    listener.onSuccess();
                }

                @Override
                public void onError(int code, String msg) {
                    listener.onError(code, msg);
                }
            });
        } else {
            this.aipluginEnginePersonService.init(extra, new com.hihonor.aipluginengine.personaltts.interfaces.InitListener() {
                @Override
                public void onSuccess() {
                    listener.onSuccess();
                }

                @Override
                public void onError(int code, String msg) {
                    listener.onError(code, msg);
                }
            });
        }
    }

    /**
     * engineId goes straight to the chosen delegate, and no state in this object changes.
     */
    public void stopSynthesis(String engineId) throws RemoteException {
        LogUtil.info("PersonServiceImpl", "stopSynthesis");
        if (this.isVoiceEngineAvailable) {
            this.voiceEnginePersonService.stopSynthesis(engineId);
        } else {
            this.aipluginEnginePersonService.stopSynthesis(engineId);
        }
    }

    /**
     * Forwards only to the chosen delegate. The delegate reference and engine flag stay as they
     * are.
     */
    public void destroyEngine() throws RemoteException {
        LogUtil.info("PersonServiceImpl", "destroyEngine");
        if (this.isVoiceEngineAvailable) {
            this.voiceEnginePersonService.destroyEngine();
        } else {
            this.aipluginEnginePersonService.destroyEngine();
        }
    }

    /**
     * personInfo reaches the delegate unchanged. onStart, onAudioAvailable, onDone and onError are
     * each relayed one-to-one to callback, with audio arriving as a String.
     */
    public void startStreamSynthesis(Bundle personInfo, final SynthesisCallback callback) throws RemoteException {
        LogUtil.info("PersonServiceImpl", "startStreamSynthesis");
        if (this.isVoiceEngineAvailable) {
            this.voiceEnginePersonService.startStreamSynthesis(personInfo, new com.hihonor.voicekit.personaltts.interfaces.SynthesisCallback() {
                @Override
                public void onDone() {
                    callback.onDone();
                }

                @Override
                public void onAudioAvailable(String audio) {
                    callback.onAudioAvailable(audio);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    callback.onError(errorCode, msg);
                }

                @Override
                public void onStart() {
                    callback.onStart();
                }
            });
        } else {
            this.aipluginEnginePersonService.startStreamSynthesis(personInfo, new com.hihonor.aipluginengine.personaltts.interfaces.SynthesisCallback() {
                @Override
                public void onDone() {
                    callback.onDone();
                }

                @Override
                public void onAudioAvailable(String audio) {
                    callback.onAudioAvailable(audio);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    callback.onError(errorCode, msg);
                }

                @Override
                public void onStart() {
                    callback.onStart();
                }
            });
        }
    }
}
