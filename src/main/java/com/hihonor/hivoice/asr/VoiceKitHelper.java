/*
 * Initialises the shared VoiceKit with the application context and builds translators on top of
 * it. initVoiceKit returns 0 at once after an earlier success. createTranslator chains onto it and
 * passes null to its callback when init fails.
 */
package com.hihonor.hivoice.asr;

import com.hihonor.hivoice.asr.entity.Language;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.intelligent.interfaces.TextTranslation;
import com.hihonor.intelligent.voicekit.VoiceKit;

import java.util.function.Consumer;

public class VoiceKitHelper {

    /**
     * Set only on a successful init and never cleared, so a failed init is attempted again on the
     * next call.
     */
    public static volatile boolean initialized;

    public static void initVoiceKit(Consumer<Integer> callback) {
        if (initialized) {
            callback.accept(0);
            return;
        }
        VoiceKit.getInstance().init(ContextUtils.appContext, null, (errorCode, message) -> {
            if (errorCode == 0) {
                initialized = true;
                callback.accept(errorCode);
                return;
            }
            LogUtils.logError("VoiceKitInit", "Error occur in initRecognizer. message = " + message
                    + ",code:" + errorCode);
            // Any nonzero VoiceKit code reaches the caller as -1.
            callback.accept(-1);
        });
    }

    public static void createTranslator(Consumer<HnAiTranslator> callback) {
        initVoiceKit(integer -> {
            if (integer == 0) {
                TextTranslation textTranslation = VoiceKit.getInstance().createTextTranslation(null);
                callback.accept(new HnAiTranslator(textTranslation));
                return;
            }
            LogUtils.logError("VoiceKitInit", "Error occur in initRecognizer. message = ");
            callback.accept(null);
        });
    }

    public static Language normalizeLanguage(Language sourceLanguage) {
        // EN_US becomes EN_GB; every other value, null included, passes through unchanged.
        return sourceLanguage == Language.EN_US ? Language.EN_GB : sourceLanguage;
    }
}
