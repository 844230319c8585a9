package com.hihonor.uikit.phone.hnbubble.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hihonor.uikit.hnbubble.widget.HnBubbleStyle;

/**
 * Stand-in for the UI kit's bubble popup (com.hihonor.uikit.phone.hnbubble.widget.HnBubblePop),
 * which no registry serves: a hint bubble, an optional image above a message, shown next to its
 * anchor view. A tap on it runs the click listener and closes it; a tap outside closes it. The
 * style number picks the kit's look, which is not reproduced: the bubble is dark with light text.
 */
public class HnBubblePop {
    private static final int PADDING_DP = 12;

    private final Context mContext;

    private final PopupWindow mPopup;

    private View mAnchor;

    private String mMessage;

    private int mImageRes;

    private boolean mSupportRtl;

    private HnBubbleStyle.ArrowDirection mArrowDirection = HnBubbleStyle.ArrowDirection.TOP;

    private float mArrowOffsetRatio = -1f;

    private int mOffsetY;

    private View.OnClickListener mClickListener;

    private OnBubbleDismissListener mDismissListener;

    /**
     * Told when the bubble closes, however it closes.
     */
    public interface OnBubbleDismissListener {
        void onDismiss();
    }

    public HnBubblePop(Context context, int style) {
        mContext = context;
        mPopup = new PopupWindow(context);
        mPopup.setOutsideTouchable(true);
        mPopup.setBackgroundDrawable(null);
        mPopup.setAnimationStyle(0);
        mPopup.setOnDismissListener(() -> {
            if (mDismissListener != null) {
                mDismissListener.onDismiss();
            }
        });
    }

    public HnBubblePop setAnchorView(View anchor) {
        mAnchor = anchor;
        return this;
    }

    public HnBubblePop setMessage(String message) {
        mMessage = message;
        return this;
    }

    public HnBubblePop setImage(int imageRes) {
        mImageRes = imageRes;
        return this;
    }

    public HnBubblePop setIsShowAnim(boolean showAnim) {
        mPopup.setAnimationStyle(showAnim ? android.R.style.Animation_Dialog : 0);
        return this;
    }

    public HnBubblePop setShowShadow(boolean showShadow) {
        mPopup.setElevation(showShadow ? 8 * mContext.getResources().getDisplayMetrics().density : 0);
        return this;
    }

    public HnBubblePop setSupportRTL(boolean supportRtl) {
        mSupportRtl = supportRtl;
        return this;
    }

    public HnBubblePop setArrowDirection(HnBubbleStyle.ArrowDirection direction) {
        mArrowDirection = direction;
        return this;
    }

    /**
     * Where along the bubble's width (0 to 1) its arrow meets the middle of the anchor; a negative
     * ratio centres the bubble on the anchor.
     */
    public HnBubblePop setArrowOffsetRatio(float ratio) {
        mArrowOffsetRatio = ratio;
        return this;
    }

    public HnBubblePop setBubbleOffsetY(int offsetY) {
        mOffsetY = offsetY;
        return this;
    }

    public HnBubblePop setOnClickListener(View.OnClickListener listener) {
        mClickListener = listener;
        return this;
    }

    public HnBubblePop setOnBubbleDismissListener(OnBubbleDismissListener listener) {
        mDismissListener = listener;
        return this;
    }

    public void show() {
        if (mAnchor == null || !mAnchor.isAttachedToWindow() || mPopup.isShowing()) {
            return;
        }
        View content = createContent();
        mPopup.setContentView(content);
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = content.getMeasuredWidth();
        float ratio = mArrowOffsetRatio < 0 ? 0.5f : Math.min(mArrowOffsetRatio, 1f);
        int x = (int) (mAnchor.getWidth() / 2f - width * ratio);
        int y = mArrowDirection == HnBubbleStyle.ArrowDirection.BOTTOM
                ? -mAnchor.getHeight() - content.getMeasuredHeight() - mOffsetY : mOffsetY;
        mPopup.showAsDropDown(mAnchor, x, y, Gravity.START | Gravity.TOP);
    }

    public void dismiss() {
        mPopup.dismiss();
    }

    public void dismissDelay(long delayMillis) {
        if (mAnchor != null) {
            mAnchor.postDelayed(this::dismiss, delayMillis);
        }
    }

    private View createContent() {
        float density = mContext.getResources().getDisplayMetrics().density;
        int padding = (int) (PADDING_DP * density);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setLayoutDirection(mSupportRtl ? View.LAYOUT_DIRECTION_LOCALE : View.LAYOUT_DIRECTION_LTR);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6303030);
        background.setCornerRadius(padding);
        layout.setBackground(background);
        if (mImageRes != 0) {
            ImageView image = new ImageView(mContext);
            image.setImageResource(mImageRes);
            layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView text = new TextView(mContext);
        text.setText(mMessage);
        text.setTextColor(0xFFFFFFFF);
        layout.addView(text);
        layout.setOnClickListener(view -> {
            if (mClickListener != null) {
                mClickListener.onClick(view);
            }
            dismiss();
        });
        return layout;
    }
}
