/*
 * Normal palette with the speaker dialog switched to STYLE_V2; every colour comes from
 * NormalPopWindowStyle.
 */
package com.hihonor.hivoice.asr.views;

import android.content.Context;

public class RecorderPopWindowStyle extends NormalPopWindowStyle {
    public RecorderPopWindowStyle(Context context) {
        super(context);
    }

    @Override
    public int getSelectSpeakerDialogStyle() {
        return SpeakerDialogStyle.STYLE_V2;
    }
}
