/*
 * Turns Han text into uppercase ASCII romanization through one transliterator, held by a singleton
 * created on first use.
 */
package com.android.soundrecorder.util;

import android.text.TextUtils;

import com.hihonor.android.icu.text.TransliteratorEx;

public class HanziToPinyin {

    private TransliteratorEx mPinyinTransliterator = null;

    private HanziToPinyin() {
        // ICU transform chain: Han characters to Latin using name readings, accents stripped to
        // ASCII, then uppercased.
        mPinyinTransliterator =
                TransliteratorEx.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
    }

    private static class SingletonHolder {
        private static final HanziToPinyin INSTANCE = new HanziToPinyin();
    }

    /**
     * getInstance
     *
     * @return HanziToPinyin
     */
    public static HanziToPinyin getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * transliterate
     *
     * @param source source
     * @return String
     */
    public String transliterate(final String source) {
        // Null or empty input returns null, not an empty string.
        if (mPinyinTransliterator == null || TextUtils.isEmpty(source)) {
            return null;
        }
        return mPinyinTransliterator.transliterate(source);
    }
}
