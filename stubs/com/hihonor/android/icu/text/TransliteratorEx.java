/*
 * Stand-in for the ROM's transliterator (replaces com.hihonor.android.icu.text.TransliteratorEx):
 * the stock ICU android.icu.text.Transliterator.
 */
package com.hihonor.android.icu.text;

import android.icu.text.Transliterator;

public class TransliteratorEx {
    private final Transliterator mTransliterator;

    private TransliteratorEx(Transliterator transliterator) {
        mTransliterator = transliterator;
    }

    public static TransliteratorEx getInstance(String id) {
        return new TransliteratorEx(Transliterator.getInstance(id));
    }

    public String transliterate(String source) {
        return mTransliterator.transliterate(source);
    }
}
