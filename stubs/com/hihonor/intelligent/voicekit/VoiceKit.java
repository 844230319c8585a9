/*
 * Stand-in for the AI SDK's entry point (outside code, missing from the tree). It keeps the context
 * and configuration, and hands out the abilities: the tree's own cloud implementations
 * (TextTranslationImpl, LlmAbilityImpl, NlgAbilityWrapper) and, for the speech engines and the
 * speech synthesizer that can't be had here, the stand-ins in com.hihonor.intelligent.standin.
 */
package com.hihonor.intelligent.voicekit;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intelligent.callback.SdkInitCallBack;
import com.hihonor.intelligent.http.RequestParams;
import com.hihonor.intelligent.interfaces.LlmAbility;
import com.hihonor.intelligent.interfaces.SpeechOfflineRecognizer;
import com.hihonor.intelligent.interfaces.SpeechRecognizer;
import com.hihonor.intelligent.interfaces.TextTranslation;
import com.hihonor.intelligent.kit.ability.nlg.wrapper.NlgAbilityWrapper;
import com.hihonor.intelligent.llm.impl.LlmAbilityImpl;
import com.hihonor.intelligent.standin.FileSpeechRecognizer;
import com.hihonor.intelligent.standin.StreamingSpeechRecognizer;
import com.hihonor.intelligent.translate.impl.TextTranslationImpl;

public class VoiceKit {
    private static final VoiceKit INSTANCE = new VoiceKit();

    private volatile VoiceKitConfig config;

    public static VoiceKit getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context and the configuration (a default one when null), then reports
     * code 0 to the callback.
     */
    public void init(Context context, VoiceKitConfig config, SdkInitCallBack callBack) {
        if (context == null) {
            if (callBack != null) {
                callBack.result(-1, "context is null");
            }
            return;
        }
        VoiceKitContext.getInstance().setContext(context.getApplicationContext());
        this.config = config != null ? config : new VoiceKitConfig();
        if (callBack != null) {
            callBack.result(0, "success");
        }
    }

    public SpeechRecognizer createSpeechRecognizer(Bundle options) {
        return new StreamingSpeechRecognizer(options);
    }

    public SpeechRecognizer createSpeechRecognizerMulti(Bundle options) {
        return new StreamingSpeechRecognizer(options);
    }

    public SpeechOfflineRecognizer createSpeechOfflineRecognizer(Bundle options) {
        return new FileSpeechRecognizer(getContext());
    }

    public TextTranslation createTextTranslation(Bundle options) {
        return new TextTranslationImpl(requestParams());
    }

    public LlmAbility createLlmAbility(Bundle options) {
        return new LlmAbilityImpl(requestParams());
    }

    public NlgAbilityWrapper createNlgAbility(Bundle options) {
        return new NlgAbilityWrapper(getConfig());
    }

    public SpeechSynthesizerStreamWrapper createSpeechSynthesizerStreamWrapper(Bundle options) {
        return new SpeechSynthesizerStreamWrapper(options);
    }

    public SpeechSynthesizerPlayerWrapper createSpeechSynthesizerPlayerWrapper(Bundle options) {
        return new SpeechSynthesizerPlayerWrapper(options);
    }

    private Context getContext() {
        return VoiceKitContext.getInstance().getContext();
    }

    private VoiceKitConfig getConfig() {
        if (config == null) {
            config = new VoiceKitConfig();
        }
        return config;
    }

    private RequestParams requestParams() {
        RequestParams params = new RequestParams();
        params.setEndpoint(getConfig().getEndpoint());
        return params;
    }
}
