/*
 * Builds the image of a floating action button for one of five states. It picks a resting drawable
 * plus press-down and release animation drawables by state number, then wraps them in the fab
 * engine's animated drawable. The down and up drawables go into a map under string keys, and the
 * animator item is given those same keys so the engine can find each animation when the button is
 * pressed and released. The call replaces whatever drawable the button had.
 */
package com.hihonor.soundrecorder.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.PathInterpolator;

import com.hihonor.hwfabengine.FloatingActionButtonAnimatorItem;
import com.hihonor.hwfabengine.FloatingActionButtonDrawable;
import com.hihonor.soundrecorder.R;
import com.hihonor.uikit.phone.hwfloatingactionbutton.widget.HwFloatingActionButton;

import java.util.HashMap;

public class FabAnimUtils {
    /**
     * Set the fab drawable and its press animation.
     * stateType: 0 play, 1 play (RTL), 2 pause, 3 record, 4 save; other values are ignored.
     */
    public static void setFabAnim(HwFloatingActionButton playFab, int stateType, Context context) {
        // Declared final and assigned once in each branch; the else branch returns, so all three
        // are set before they are used.
        final int fabDrawableItem;
        final int fabDrawableDown;
        final int fabDrawableUp;
        if (stateType == 0) {
            fabDrawableItem = R.drawable.hnfab_play_item;
            fabDrawableDown = R.drawable.hnfab_play_down_animation;
            fabDrawableUp = R.drawable.hnfab_play_up_animation;
        } else if (stateType == 1) {
            fabDrawableItem = R.drawable.hnfab_play_rtl_item;
            fabDrawableDown = R.drawable.hnfab_play_rtl_down_animation;
            fabDrawableUp = R.drawable.hnfab_play_rtl_up_animation;
        } else if (stateType == 2) {
            fabDrawableItem = R.drawable.hnfab_pause_item;
            fabDrawableDown = R.drawable.hnfab_pause_down_animation;
            fabDrawableUp = R.drawable.hnfab_pause_up_animation;
        } else if (stateType == 3) {
            fabDrawableItem = R.drawable.hnfab_record_item;
            fabDrawableDown = R.drawable.hnfab_record_down_animation;
            fabDrawableUp = R.drawable.hnfab_record_up_animation;
        } else if (stateType == 4) {
            fabDrawableItem = R.drawable.hnfab_save_item;
            fabDrawableDown = R.drawable.hnfab_save_down_animation;
            fabDrawableUp = R.drawable.hnfab_save_up_animation;
        } else {
            // Any other state number leaves the button's current drawable untouched.
            return;
        }

        // The keys here are the same strings later passed to setUpAnimationKey and
        // setDownAnimationKey, so they must be changed together.
        HashMap<String, Drawable> animDrawable = new HashMap<>(2);
        animDrawable.put("downAnimation", context.getDrawable(fabDrawableDown));
        animDrawable.put("upAnimation", context.getDrawable(fabDrawableUp));
        FloatingActionButtonAnimatorItem fabAnimatorItem = new FloatingActionButtonAnimatorItem();
        // Cubic curve with control points (0.4, 0) and (0.2, 1): the motion starts gently and
        // settles slowly at the end.
        fabAnimatorItem.setPathInterpolator(
                new PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f));
        fabAnimatorItem.setUpAnimationKey("upAnimation");
        fabAnimatorItem.setDownAnimationKey("downAnimation");
        fabAnimatorItem.setDuration(150);
        // The background moves from a current value of 1.0 down to 0.95, over the duration of 150
        // set above.
        fabAnimatorItem.setBackgroundToValue(0.95f);
        fabAnimatorItem.setBackgroundCurrentValue(1.0f);
        fabAnimatorItem.setResourceDrawableMap(animDrawable);
        FloatingActionButtonDrawable fabDrawable = new FloatingActionButtonDrawable(context,
                context.getDrawable(fabDrawableItem));
        fabDrawable.setFloatingActionButtonAnimatorItem(fabAnimatorItem);
        playFab.setImageDrawable(fabDrawable);
    }
}
