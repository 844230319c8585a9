/*
 * Builds the editor help bubble pointing up at an anchor view and hands it to the base class,
 * which shows it only the first time. This class's TAG string is the preference key for that
 * once-only check. Clicks on the bubble are forwarded to an optional listener set through
 * setOnButtonClickListener.
 */
package com.android.soundrecorder.guide;

import android.app.Activity;
import android.view.View;

import com.hihonor.soundrecorder.R;
import com.hihonor.uikit.hnbubble.widget.HnBubbleStyle;
import com.hihonor.uikit.phone.hnbubble.widget.HnBubblePop;

public class RecorderEditorGuide extends BaseGuide {
    private static final String TAG = "RecorderEditorGuide";
    private OnButtonClickListener mOnButtonClickListener;

    public void showHelpPop(Activity activity, View anchor, int offsetY) {
        HnBubblePop bubble = new HnBubblePop(activity, 516);
        bubble.setAnchorView(anchor)
                .setBubbleOffsetY(offsetY)
                .setImage(R.drawable.help_editor)
                .setMessage(activity.getResources().getString(R.string.editor_hint))
                .setArrowDirection(HnBubbleStyle.ArrowDirection.TOP)
                .setOnClickListener((View view) -> {
                    // The listener is read at click time, so one set after showHelpPop still
                    // receives clicks; with none set a click does nothing.
                    if (mOnButtonClickListener != null) {
                        mOnButtonClickListener.onClick();
                    }
                });
        // Using TAG as the key means every instance of this guide shares one shown-once flag.
        showHelpPop(bubble, activity, TAG);
    }

    public interface OnButtonClickListener {
        void onClick();
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }
}
