/*
 * Recolors a drawable. Gradient shapes get a new fill color, and other drawables get a SRC_IN
 * color filter plus a tint. Null input returns null.
 */
package com.hihonor.hivoice.audio.edit.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.Nullable;

/**
 * 改变给定view颜色的工具类
 *
 */
public class ChangeViewColorController {
    public ChangeViewColorController() {
    }

    /**
     * 修改drawable颜色
     *
     * @param input 图片资源
     * @param color 目标颜色，颜色值
     * @return 修改后颜色
     */
    @Nullable
    public static Drawable tintDrawable(Drawable input, int color) {
        if (input == null) {
            return null;
        }
        // Mutates first so the color change does not spread to other drawables that share the same
        // loaded state.
        input.mutate();
        Drawable result = input;
        if (input instanceof GradientDrawable) {
            ((GradientDrawable) input).setColor(color);
        } else {
            result.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            result.setTint(color);
        }
        return result;
    }
}
