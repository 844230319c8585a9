/*
 * Sizes an image view as a square whose side is a fixed fraction of the full window height,
 * ignoring whatever size the parent offers.
 */
package com.hihonor.soundrecorder.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.soundrecorder.util.ScreenUtils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

public class PreImageView extends HwImageView {
    public PreImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽高相同：平板横屏大显示模式下为窗口高度的1/6，其余为1/3
        float hightScale = ScreenUtils.isPadInLandscapeBiggerDisplayMode() ? 0.16666667F : 0.33333334F;
        // Example: a 2400 px window with the 1/3 scale gives 2400 × 0.33333334 = 800.0000016,
        // which the cast truncates to 800 px.
        int finalHeight = (int) (ScreenUtils.getFullWindowHeight() * hightScale);// 读取到的为px（像素）
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
