/*
 * A horizontal or vertical layout that treats its first child as the icon and its second child as
 * the label. It binds both once inflation is done, then forwards enabled state, images, text and
 * content descriptions to them. A child of an unexpected type leaves its field null, and every
 * method skips null fields. Disabled parts are dimmed to about 38% opacity.
 */
package com.hihonor.hivoice.waveform.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class ImageTextLinearLayout extends LinearLayout {
    /**
     * 97 out of 255 is about 0.38, the same dimming the alpha of 0.38 gives the image view and
     * text view.
     */
    private static final int DISABLE_DRAWABLE_ALPHA = 97;
    private static final int ENABLE_DRAWABLE_ALPHA = 255;

    private HwImageView mImageView;
    private ImageButton mImageButton;
    private HwTextView mTextView;

    public ImageTextLinearLayout(Context context) {
        super(context);
    }

    public ImageTextLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageTextLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The icon is either an HwImageView or an ImageButton, so at most one of the two fields is
        // set. getChildAt returns null when there are too few children, and instanceof is then
        // false.
        final View firstChild = getChildAt(0);
        if (firstChild instanceof HwImageView) {
            mImageView = (HwImageView) firstChild;
        } else if (firstChild instanceof ImageButton) {
            mImageButton = (ImageButton) firstChild;
        }

        final View secondChild = getChildAt(1);
        if (secondChild instanceof HwTextView) {
            mTextView = (HwTextView) secondChild;
        }
    }

    @Override
    public void setContentDescription(final CharSequence contentDescription) {
        super.setContentDescription(contentDescription);
        if (mImageButton != null) {
            mImageButton.setContentDescription(contentDescription);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mImageView != null) {
            mImageView.setEnabled(enabled);
            mImageView.setAlpha(enabled ? 1f : 0.38f);
        }
        if (mImageButton != null) {
            mImageButton.setEnabled(enabled);
            // The ImageButton is dimmed through its drawable's alpha instead of the view's alpha.
            // mutate() gives this drawable its own state, so the alpha does not carry over to
            // other drawables loaded from the same resource.
            final Drawable dr = mImageButton.getDrawable();
            if (dr != null) {
                dr.mutate().setAlpha(enabled ? ENABLE_DRAWABLE_ALPHA : DISABLE_DRAWABLE_ALPHA);
            }
        }
        if (mTextView != null) {
            mTextView.setEnabled(enabled);
            mTextView.setAlpha(enabled ? 1f : 0.38f);
        }
    }

    public void setImage(int resId) {
        // The HwImageView is used first; the ImageButton gets the image only when there is no
        // HwImageView.
        if (mImageView != null) {
            mImageView.setImageResource(resId);
        } else if (mImageButton != null) {
            mImageButton.setImageResource(resId);
        }
    }

    public void setTextAndImage(int drawableId, int stringId) {
        // An id of 0 or below means "leave unchanged". The drawable goes only to an HwImageView,
        // never to an ImageButton.
        if (drawableId > 0) {
            if (mImageView != null) {
                mImageView.setImageResource(drawableId);
            }
        }
        if (stringId > 0) {
            final String text = getResources().getString(stringId);
            // With an empty string nothing text-related changes, but the image set above stays
            // applied.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            if (mImageView != null) {
                mImageView.setContentDescription(text);
            }
            if (mTextView != null) {
                mTextView.setText(text);
                mTextView.setContentDescription(text);
            }
            // This goes through the override above, so an ImageButton icon also gets the same
            // description.
            setContentDescription(text);
        }
    }
}
