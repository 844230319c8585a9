/*
 * Notepad-themed variant of the popup style. Each getter resolves a notepad colour or radio-button
 * selector through CommonUtils from the stored context, and the speaker dialog uses STYLE_V2.
 * PopWindowStyleFactory returns this style for TYPE_NOTE. PopWindowAdapter then uses its disable
 * colour for selected-row backgrounds and its theme colour to tint check marks.
 */
package com.hihonor.hivoice.asr.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.utils.CommonUtils;

public class NotePopWindowStyle extends PopWindowStyle {

    private Context mContext;

    public NotePopWindowStyle(Context context) {
        mContext = context;
    }

    @Override
    public int getDisableColor() {
        return CommonUtils.getColorResource(mContext, R.color.magic_listcard_highlight_notepad);
    }

    @Override
    public int getThemeColor() {
        return CommonUtils.getColorResource(mContext, R.color.notepad_magic_functional);
    }

    @Override
    public Drawable getRadioBtnDra() {
        return CommonUtils.getDrawableResource(mContext, R.drawable.hnradio_button_selector_magic);
    }

    @Override
    public int getTextHighColor() {
        return CommonUtils.getColorResource(mContext, R.color.magic_text_highlight_notepad);
    }

    @Override
    public int getCheckColor() {
        return CommonUtils.getColorResource(mContext, R.color.notepad_high_bright_color);
    }

    @Override
    public int getSelectSpeakerDialogStyle() {
        return SpeakerDialogStyle.STYLE_V2;
    }
}
