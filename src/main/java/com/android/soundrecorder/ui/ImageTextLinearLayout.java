/*
 * Lets one call set the icon, enabled state and content description of a row made of an image
 * child and a text child. onFinishInflate caches child 0 as an HwImageView or ImageButton and
 * child 1 as an HwTextView. Every other method acts only on whichever of those cached views were
 * found.
 */
package com.android.soundrecorder.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * Custom LinearLayout containing [ImageView/ImageBtn, TextView]
 */
public class ImageTextLinearLayout extends LinearLayout {
    /**
     * onFinishInflate sets at most one of mImageButton and mImageView, chosen by the type of child
     * 0. Both stay null if child 0 is neither type.
     */
    private ImageButton mImageButton;
    private HwImageView mImageView;
    private HwTextView mTextView;

    public ImageTextLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * on finish inflate
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View view = getChildAt(0);
        if (view instanceof HwImageView) {
            mImageView = (HwImageView) view;
        } else if (view instanceof ImageButton) {
            mImageButton = (ImageButton) view;
        }

        // Child 1 is kept only if it is an HwTextView. Otherwise mTextView stays null and the text
        // view is skipped by setEnabled.
        view = getChildAt(1);
        if (view instanceof HwTextView) {
            mTextView = (HwTextView) view;
        }
    }

    /**
     * set image
     *
     * @param resId resource ID
     */
    public void setImage(int resId) {
        // The image view takes priority over the button. With neither image child cached, the call
        // does nothing.
        if (mImageView != null) {
            mImageView.setImageResource(resId);
        } else if (mImageButton != null) {
            mImageButton.setImageResource(resId);
        }
    }

    /**
     * set enabled
     *
     * @param enabled enabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (null != mImageView) {
            mImageView.setEnabled(enabled);
            mImageView.setAlpha(enabled ? 1.0f : 0.38f);
        }
        if (null != mImageButton) {
            mImageButton.setEnabled(enabled);
            Drawable drawable = mImageButton.getDrawable();
            if (drawable != null) {
                // A disabled button's drawable gets alpha 97 of 255, about the same 0.38 applied
                // to the other views. mutate() gives this view its own drawable state, so the
                // alpha change does not reach other users of the same drawable.
                drawable.mutate().setAlpha(enabled ? 255 : 97);
            }
        }
        if (null != mTextView) {
            mTextView.setEnabled(enabled);
            mTextView.setAlpha(enabled ? 1.0f : 0.38f);
        }
    }

    /**
     * set content description
     *
     * @param contentDescription the description to set
     */
    @Override
    public void setContentDescription(CharSequence contentDescription) {
        super.setContentDescription(contentDescription);
        // Only the ImageButton receives the description. An HwImageView child and the text view
        // keep their own.
        if (null != mImageButton) {
            mImageButton.setContentDescription(contentDescription);
        }
    }
}
