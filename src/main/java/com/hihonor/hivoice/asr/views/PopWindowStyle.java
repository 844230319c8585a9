/*
 * Abstract palette from which each ASR popup reads its colours, radio-button drawable and speaker
 * dialog style; PopWindowStyleFactory picks the concrete subclass.
 */
package com.hihonor.hivoice.asr.views;

import android.graphics.drawable.Drawable;

public abstract class PopWindowStyle {

    public abstract int getDisableColor();

    public abstract int getThemeColor();

    public abstract Drawable getRadioBtnDra();

    public abstract int getTextHighColor();

    public abstract int getCheckColor();

    public abstract int getSelectSpeakerDialogStyle();

    public interface SpeakerDialogStyle {
        int STYLE_DEFAULT = 1;

        int STYLE_V2 = 2;
    }
}
