/*
 * Part of the stand-ins for the AI translation services (they can't be had here): a translation is
 * the given text with the target language marked in front of it, e.g. "[en-GB] text".
 */
package com.hihonor.intelligent.standin;

public final class TranslationMarks {
    private TranslationMarks() {
    }

    public static String mark(String language, String text) {
        return "[" + language + "] " + text;
    }
}
