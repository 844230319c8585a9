/*
 * Default colour and drawable set for the ASR popups. The accent colour serves for the theme,
 * highlighted text and check marks, and the normal control colour for selected-row backgrounds;
 * the speaker dialog uses STYLE_DEFAULT. Each getter resolves its resource through CommonUtils on
 * every call, using the context passed at construction.
 */
package com.hihonor.hivoice.asr.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.utils.CommonUtils;

public class NormalPopWindowStyle extends PopWindowStyle {
    
    /**
     * Every getter reads resources through this context, so it has to remain usable for as long as
     * the style object is used.
     */
    private Context mContext;

    public NormalPopWindowStyle(Context context) {
        mContext = context;
    }

    @Override
    public int getDisableColor() {
        return CommonUtils.getColorResource(mContext, R.color.magic_control_normal_2);
    }

    @Override
    public int getThemeColor() {
        return CommonUtils.getColorResource(mContext, R.color.magic_accent);
    }

    @Override
    public Drawable getRadioBtnDra() {
        return CommonUtils.getDrawableResource(mContext, R.drawable.hwradiobutton_selector_magic);
    }

    @Override
    public int getTextHighColor() {
        return CommonUtils.getColorResource(mContext, R.color.magic_accent);
    }

    @Override
    public int getSelectSpeakerDialogStyle() {
        return SpeakerDialogStyle.STYLE_DEFAULT;
    }

    @Override
    public int getCheckColor() {
        return CommonUtils.getColorResource(mContext, R.color.magic_accent);
    }
}
