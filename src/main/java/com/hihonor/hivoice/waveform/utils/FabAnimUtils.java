/*
 * Gives a HwFloatingActionButton a pressable icon whose down and up animation it chooses from a
 * button type constant. Each public setter maps the type to three drawable resources: a resting
 * image, a press-down animation and a release-up animation. It puts the two animation drawables in
 * a map under fixed keys and configures a FloatingActionButtonAnimatorItem with those keys, a 150
 * ms duration, a 1.0 to 0.95 background scale and an easing curve. It then wraps the image and
 * that item in a FloatingActionButtonDrawable set on the button. setFabAnimForRight also records
 * tag types in the static field that getmTagType reads; setFabAnim never writes it.
 */
package com.hihonor.hivoice.waveform.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.PathInterpolator;

import com.hihonor.hivoice.R;
import com.hihonor.hwfabengine.FloatingActionButtonAnimatorItem;
import com.hihonor.hwfabengine.FloatingActionButtonDrawable;
import com.hihonor.uikit.phone.hwfloatingactionbutton.widget.HwFloatingActionButton;

import java.util.HashMap;
import java.util.Map;

/**
 * for FAB Animation
 */
public class FabAnimUtils {

    /**
     * FAB play button item index 0
     */
    public static final int FAB_BTN_PLAY_TYPE = 0;

    /**
     * FAB play button item index 1
     */
    public static final int FAB_BTN_PLAY_RTL_TYPE = 1;

    /**
     * FAB pause button item index 2
     */
    public static final int FAB_BTN_PAUSE_TYPE = 2;

    /**
     * FAB record button item  index 3
     */
    public static final int FAB_BTN_RECORD_TYPE = 3;

    /**
     * FAB save button item index 4
     */
    public static final int FAB_BTN_SAVE_TYPE = 4;

    /**
     * FAB edit button item index 5
     */
    public static final int FAB_BTN_EDIT_TYPE = 5;

    /**
     * FAB tag button item index 6
     */
    public static final int FAB_BTN_TAG = 6;

    /**
     * FAB tag button item index 7
     */
    public static final int FAB_BTN_TAG_NO_ANIM = 7;

    /**
     * 动画时长
     */
    private static final int ANIMATION_DURATION = 150;

    /**
     * 按下后背景的缩放比
     */
    private static final float ANIMATOR_TO_VALUE = 0.95f;

    /**
     * 背景恢复常态值
     */
    private static final float ANIMATOR_FROM_VALUE = 1.0f;

    /**
     * 动画曲线第一个点的x
     */
    private static final float CONTROL_FIRST_X = 0.4f;

    /**
     * 动画曲线第一个点的y
     */
    private static final float CONTROL_FIRST_Y = 0.0f;

    /**
     * 动画曲线第二个点的x
     */
    private static final float CONTROL_SECOND_X = 0.2f;

    /**
     * 动画曲线第二个点的y
     */
    private static final float CONTROL_SECOND_Y = 1.0f;

    /**
     * FAB动画需要两种资源
     */
    private static final int RESOURCE_NUM = 2;

    private static final String TAG = "FabAnimUtils";

    /**
     * down Animation Key
     */
    private static final String DOWN_ANIMATION = "downAnimation";

    /**
     * up Animation Key
     */
    private static final String UP_ANIMATION = "upAnimation";

    /**
     * 当前标签按钮的类型
     */
    private static int mTagType;

    /**
     * Private so the class is used only through its static methods.
     */
    private FabAnimUtils() {
    }

    /**
     * Returns the tag type last stored by setFabAnimForRight or setmTagType; before either runs it
     * is the int default 0, which equals FAB_BTN_PLAY_TYPE.
     */
    public static int getmTagType() {
        return mTagType;
    }

    /**
     * set Fab Animation
     *
     * @param fab FloatingActionButton
     * @param fabType fab Type
     * @param context context
     */
    public static void setFabAnim(HwFloatingActionButton fab, int fabType, Context context) {
        // Each accepted branch assigns all three ids and the final else returns, so the ids are
        // always set before the shared assembly below reads them.
        int imgRes;
        int downRes;
        int upRes;
        // Accepts types 0 to 4 only; FAB_BTN_RECORD_TYPE and FAB_BTN_SAVE_TYPE select the same
        // play resources as FAB_BTN_PLAY_TYPE.
        if (fabType == FabAnimUtils.FAB_BTN_PLAY_TYPE) {
            imgRes = R.drawable.hnfab_play_item;
            downRes = R.drawable.hnfab_play_down_animation;
            upRes = R.drawable.hnfab_play_up_animation;
        } else if (fabType == FabAnimUtils.FAB_BTN_PLAY_RTL_TYPE) {
            imgRes = R.drawable.hnfab_play_rtl_item;
            downRes = R.drawable.hnfab_play_rtl_down_animation;
            upRes = R.drawable.hnfab_play_rtl_up_animation;
        } else if (fabType == FabAnimUtils.FAB_BTN_PAUSE_TYPE) {
            imgRes = R.drawable.hnfab_pause_item;
            downRes = R.drawable.hnfab_pause_down_animation;
            upRes = R.drawable.hnfab_pause_up_animation;
        } else if (fabType == FabAnimUtils.FAB_BTN_RECORD_TYPE) {
            imgRes = R.drawable.hnfab_play_item;
            downRes = R.drawable.hnfab_play_down_animation;
            upRes = R.drawable.hnfab_play_up_animation;
        } else if (fabType == FabAnimUtils.FAB_BTN_SAVE_TYPE) {
            imgRes = R.drawable.hnfab_play_item;
            downRes = R.drawable.hnfab_play_down_animation;
            upRes = R.drawable.hnfab_play_up_animation;
        } else {
            // Any other type, including FAB_BTN_EDIT_TYPE and both tag types, returns here and
            // leaves the button's current drawable in place.
            return;
        }
        Map<String, Drawable> resourceMap = new HashMap<>(RESOURCE_NUM);
        // These keys must match the names given to setDownAnimationKey and setUpAnimationKey
        // below, because the animator item receives both the key names and this map.
        resourceMap.put(DOWN_ANIMATION, context.getDrawable(downRes));
        resourceMap.put(UP_ANIMATION, context.getDrawable(upRes));

        FloatingActionButtonAnimatorItem fabAnimatorItem = new FloatingActionButtonAnimatorItem();
        // A cubic Bezier curve from (0,0) to (1,1) with control points (0.4, 0) and (0.2, 1), so
        // the animation starts slowly and settles gently.
        fabAnimatorItem.setPathInterpolator(
                new PathInterpolator(CONTROL_FIRST_X, CONTROL_FIRST_Y, CONTROL_SECOND_X,
                        CONTROL_SECOND_Y));
        fabAnimatorItem.setUpAnimationKey(UP_ANIMATION);
        fabAnimatorItem.setDownAnimationKey(DOWN_ANIMATION);
        fabAnimatorItem.setDuration(ANIMATION_DURATION);
        fabAnimatorItem.setBackgroundToValue(ANIMATOR_TO_VALUE);
        fabAnimatorItem.setBackgroundCurrentValue(ANIMATOR_FROM_VALUE);
        fabAnimatorItem.setResourceDrawableMap(resourceMap);
        // The resting image is loaded as a separate drawable from imgRes and is not one of the two
        // animation drawables in the map.
        FloatingActionButtonDrawable floatingActionButtonDrawable =
                new FloatingActionButtonDrawable(context, context.getDrawable(imgRes));
        floatingActionButtonDrawable.setFloatingActionButtonAnimatorItem(fabAnimatorItem);

        // Replaces whatever image drawable the button had, so calling again with another type
        // swaps the icon and its animations.
        fab.setImageDrawable(floatingActionButtonDrawable);
    }
    /**
     * set Fab Animation
     *
     * @param fab FloatingActionButton
     * @param fabType fab Type
     * @param context context
     */
    public static void setFabAnimForRight(HwFloatingActionButton fab, int fabType, Context context) {
        // Accepts types 0 to 7 with its own mapping. Types 0, 2 and 4 use the record resources,
        // type 1 pairs the RTL play image with the record animations, and type 3 uses the save
        // resources.
        int imgRes;
        int downRes;
        int upRes;
        if (fabType == FabAnimUtils.FAB_BTN_PLAY_TYPE) {
            imgRes = R.drawable.hnfab_record_item;
            downRes = R.drawable.hnfab_record_down_animation;
            upRes = R.drawable.hnfab_record_up_animation;
        } else if (fabType == FabAnimUtils.FAB_BTN_PLAY_RTL_TYPE) {
            imgRes = R.drawable.hnfab_play_rtl_item;
            downRes = R.drawable.hnfab_record_down_animation;
            upRes = R.drawable.hnfab_record_up_animation;
        } else if (fabType == FabAnimUtils.FAB_BTN_PAUSE_TYPE) {
            imgRes = R.drawable.hnfab_record_item;
            downRes = R.drawable.hnfab_record_down_animation;
            upRes = R.drawable.hnfab_record_up_animation;
        } else if (fabType == FabAnimUtils.FAB_BTN_RECORD_TYPE) {
            imgRes = R.drawable.hnfab_save_item;
            downRes = R.drawable.hnfab_save_down_animation;
            upRes = R.drawable.hnfab_save_up_animation;
        } else if (fabType == FabAnimUtils.FAB_BTN_SAVE_TYPE) {
            imgRes = R.drawable.hnfab_record_item;
            downRes = R.drawable.hnfab_record_down_animation;
            upRes = R.drawable.hnfab_record_up_animation;
        } else if (fabType == FabAnimUtils.FAB_BTN_EDIT_TYPE) {
            imgRes = R.drawable.hnfab_voice_edit_item;
            downRes = R.drawable.hnfab_voice_edit_down_animation;
            upRes = R.drawable.hnfab_voice_edit_up_animation;
        } else if (fabType == FAB_BTN_TAG) {
            // Stored before the drawable is built; only the two tag branches write the field, so
            // other types keep the previous tag value.
            setmTagType(FAB_BTN_TAG);
            imgRes = R.drawable.hnfab_voice_tag_item;
            downRes = R.drawable.hnfab_voice_tag_down_animation;
            upRes = R.drawable.hnfab_voie_tag_up_animation;
        } else if (fabType == FAB_BTN_TAG_NO_ANIM) {
            setmTagType(FAB_BTN_TAG_NO_ANIM);
            imgRes = R.drawable.hnfab_voice_tag_item;
            // With no animation, the down and up entries both use the static tag image, so a press
            // shows the same icon; the animator item is still configured in full.
            downRes = imgRes;
            upRes = downRes;
        } else {
            // Unknown types return without touching the button or the stored tag type.
            return;
        }
        // From here on the assembly is identical to setFabAnim, with the same keys, curve,
        // duration and scale values.
        Map<String, Drawable> resourceMap = new HashMap<>(RESOURCE_NUM);
        resourceMap.put(DOWN_ANIMATION, context.getDrawable(downRes));
        resourceMap.put(UP_ANIMATION, context.getDrawable(upRes));

        FloatingActionButtonAnimatorItem fabAnimatorItem = new FloatingActionButtonAnimatorItem();
        fabAnimatorItem.setPathInterpolator(
                new PathInterpolator(CONTROL_FIRST_X, CONTROL_FIRST_Y, CONTROL_SECOND_X,
                        CONTROL_SECOND_Y));
        fabAnimatorItem.setUpAnimationKey(UP_ANIMATION);
        fabAnimatorItem.setDownAnimationKey(DOWN_ANIMATION);
        fabAnimatorItem.setDuration(ANIMATION_DURATION);
        fabAnimatorItem.setBackgroundToValue(ANIMATOR_TO_VALUE);
        fabAnimatorItem.setBackgroundCurrentValue(ANIMATOR_FROM_VALUE);
        fabAnimatorItem.setResourceDrawableMap(resourceMap);
        FloatingActionButtonDrawable floatingActionButtonDrawable =
                new FloatingActionButtonDrawable(context, context.getDrawable(imgRes));
        floatingActionButtonDrawable.setFloatingActionButtonAnimatorItem(fabAnimatorItem);

        fab.setImageDrawable(floatingActionButtonDrawable);
    }

    /**
     * Stores any int without a range check; getmTagType returns it as given.
     */
    public static void setmTagType(int tagType) {
        FabAnimUtils.mTagType = tagType;
    }
}
