package com.hihonor.soundrecorder.util;

import com.android.soundrecorder.util.PreferenceUtil;

import java.util.Locale;

/**
 * Region and route answers for the privacy pages and the analytics set-up. The region follows the
 * release flags of PreferenceUtil. Service URLs come from the global route server, which cannot be
 * reached here: getGrsUrl finds no route and answers an empty URL, so nothing is uploaded.
 */
public class GrsUtils {
    private static final GrsUtils INSTANCE = new GrsUtils();

    private GrsUtils() {
    }

    public static GrsUtils getInstance() {
        return INSTANCE;
    }

    public String getGrsUrl(String serviceKey) {
        return "";
    }

    public boolean isEurope() {
        return PreferenceUtil.IS_EUROPE_RELEASE_VERSION;
    }

    /**
     * Asia, Africa and Latin America share one set of statements.
     */
    public boolean isAala() {
        return PreferenceUtil.IS_ASIA_RELEASE_VERSION;
    }

    public String getLanguage() {
        return Locale.getDefault().toLanguageTag();
    }
}
