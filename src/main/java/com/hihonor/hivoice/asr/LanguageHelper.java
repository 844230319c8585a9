/*
 * Maps language codes, as given by Language.toString(), to Language values and to localized
 * display names. parseLanguage scans every Language constant, while both maps cover only CN,
 * EN_GB, DE, FR, ES and IT.
 */
package com.hihonor.hivoice.asr;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.entity.Language;

import java.util.Arrays;
import java.util.HashMap;

public class LanguageHelper {

    /**
     * Keyed by Language.toString() and filled once by the static block with the same six languages
     * as the display-name map.
     */
    private static final HashMap<String, Language> DEVICE_ASR_LANGUAGE_MAP = new HashMap<>();

    @NonNull
    private static final HashMap<String, String> DEVICE_ASR_LANGUAGE_STRING_MAP = new HashMap<>();

    static {
        DEVICE_ASR_LANGUAGE_MAP.put(Language.CN.toString(), Language.CN);
        DEVICE_ASR_LANGUAGE_MAP.put(Language.EN_GB.toString(), Language.EN_GB);
        DEVICE_ASR_LANGUAGE_MAP.put(Language.DE.toString(), Language.DE);
        DEVICE_ASR_LANGUAGE_MAP.put(Language.FR.toString(), Language.FR);
        DEVICE_ASR_LANGUAGE_MAP.put(Language.ES.toString(), Language.ES);
        DEVICE_ASR_LANGUAGE_MAP.put(Language.IT.toString(), Language.IT);
    }

    public static Language getLanguage(String language) {
        return parseLanguage(language);
    }

    public static @NonNull HashMap<String, String> getDeviceAsrLanguageStringMap(Context context) {
        if (context == null) {
            // A null context gets a fresh empty map, not the shared one.
            return new HashMap<>();
        }
        // Rebuilt on every call so the names follow the given context's resources. The returned
        // object is the shared static map, so a later call rewrites what earlier callers hold.
        DEVICE_ASR_LANGUAGE_STRING_MAP.clear();
        DEVICE_ASR_LANGUAGE_STRING_MAP.put(Language.CN.toString(), context.getString(R.string.asr_language_Chinese));
        DEVICE_ASR_LANGUAGE_STRING_MAP.put(Language.EN_GB.toString(), context.getString(R.string.overseas_asr_language_English));
        DEVICE_ASR_LANGUAGE_STRING_MAP.put(Language.DE.toString(), context.getString(R.string.overseas_asr_language_German));
        DEVICE_ASR_LANGUAGE_STRING_MAP.put(Language.FR.toString(), context.getString(R.string.overseas_asr_language_French));
        DEVICE_ASR_LANGUAGE_STRING_MAP.put(Language.ES.toString(), context.getString(R.string.overseas_asr_language_Spanish));
        DEVICE_ASR_LANGUAGE_STRING_MAP.put(Language.IT.toString(), context.getString(R.string.asr_language_Italian));
        return DEVICE_ASR_LANGUAGE_STRING_MAP;
    }

    public static @Nullable Language parseLanguage(String languageStr) {
        if (TextUtils.isEmpty(languageStr)) {
            return null;
        }
        // Null or empty input gives null. Otherwise it returns the first constant whose toString
        // matches exactly and case-sensitively, or null if none does.
        return Arrays.stream(Language.values()).filter(language -> languageStr.equals(language.toString()))
                .findFirst().orElse(null);
    }
}
