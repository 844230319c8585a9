/*
 * Static helpers that drive Android view animations: alpha fades through the view's
 * ViewPropertyAnimator, background colour through a ValueAnimator with ArgbEvaluator, and height
 * changes written into the view's LayoutParams on each frame. Most methods that start an animation
 * log a warning and return on a null view, and any of them that takes an interpolator falls back
 * to the shared FastOutSlowInInterpolator when given null. The create* methods return an unstarted
 * ValueAnimator, so the caller decides when to start it. The half-modal method ties height, alpha,
 * translation and corner radius of two views to one progress value.
 */
package com.hihonor.hivoice.waveform.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Outline;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class AnimationUtils {

    // 默认插值器
    private static final Interpolator DEFAULT_INTERPOLATOR = new FastOutSlowInInterpolator();

    private static final String TAG = "AnimationUtils";

    /**
     * Throwing here means that even a reflective call cannot create an instance.
     */
    private AnimationUtils() {
        throw new UnsupportedOperationException("Cannot instantiate utility class");
    }

    /**
     * 基础alpha动画
     * @param view 目标view
     * @param fromAlpha 起始透明度
     * @param toAlpha 结束透明度
     * @param duration 动画时长
     * @param interpolator 插值器
     * @param onEnd 动画结束回调
     */
    public static void animateAlpha(
            View view,
            float fromAlpha,
            float toAlpha,
            int duration,
            Interpolator interpolator,
            Runnable onEnd) {
        // On a null view the method returns early and onEnd is never run, so callers that depend
        // on the callback get nothing.
        if (view == null) {
            Log.w(TAG, "animateAlpha: view is null");
            return;
        }

        if (interpolator == null) {
            interpolator = DEFAULT_INTERPOLATOR;
        }
        // Setting the alpha directly before animating makes the fade start at fromAlpha rather
        // than at whatever alpha the view currently has.
        view.setAlpha(fromAlpha);
        view.animate()
                .alpha(toAlpha)
                .setDuration(duration)
                .setInterpolator(interpolator)
                .withEndAction(onEnd)
                .start();
    }

    /**
     * view背景色动画
     * @param view 目标view
     * @param fromColor 起始颜色
     * @param toColor 结束颜色
     * @param duration 动画时长
     * @param interpolator 插值器
     * @param onEnd 动画结束回调
     */
    public static void animateBackgroundColor(
            View view,
            int fromColor,
            int toColor,
            int duration,
            Interpolator interpolator,
            Runnable onEnd) {

        if (view == null) {
            Log.w(TAG, "animateBackgroundColor: view is null");
            return;
        }

        if (interpolator == null) {
            interpolator = DEFAULT_INTERPOLATOR;
        }

        // ArgbEvaluator blends each channel, including alpha, separately instead of interpolating
        // the raw int. The boxed Integer it yields is unboxed by the cast in the update listener.
        ValueAnimator colorAnimator = ValueAnimator.ofObject(
                new ArgbEvaluator(),
                fromColor,
                toColor
        );
        colorAnimator.setDuration(duration);
        colorAnimator.setInterpolator(interpolator);
        colorAnimator.addUpdateListener(animator -> {
            int color = (int) animator.getAnimatedValue();
            view.setBackgroundColor(color);
        });

        // On Android, onAnimationEnd also fires after cancel(), so onEnd runs whether the colour
        // animation finishes or is cancelled.
        colorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });

        colorAnimator.start();
    }

    /**
     * 半身弹窗动画
     * @param halfModalPanel 半身弹窗
     * @param maskBackground 半身弹窗的背景
     * @param fromHeight 起始高度
     * @param toHeight 结束高度
     * @param halfModalAlpha 半身弹窗的透明度
     * @param halfModalPanelBackgroundRadius 半身弹窗的圆角
     * @param duration 动画时长
     * @param interpolator 插值器
     * @param onAnimationUpdateListener 动画更新回调
     * @param onEnd 动画结束回调
     */
    public static void animateHalfModalPanel(
            View halfModalPanel,
            View maskBackground,
            int fromHeight,
            int toHeight,
            float halfModalAlpha,
            float halfModalPanelBackgroundRadius,
            int duration,
            Interpolator interpolator,
            Consumer<Float> onAnimationUpdateListener,
            Runnable onEnd) {

        if (halfModalPanel == null || maskBackground == null) {
            Log.w(TAG, "animateHalfModalPanel: views are null");
            return;
        }

        if (interpolator == null) {
            interpolator = DEFAULT_INTERPOLATOR;
        }

        // At full progress both views have moved up by the starting height. For example, with
        // fromHeight 600 the end translation is -600.
        float endTranslationY = -fromHeight;
        ValueAnimator heightAnimator = ValueAnimator.ofInt(fromHeight, toHeight);
        heightAnimator.setDuration(duration);
        heightAnimator.setInterpolator(interpolator);
        // Progress is measured from the start, so it works in either direction. With 600→200 and a
        // current height of 400, progress is (600-400)/(600-200)=0.5. With 200→600 and 400, it is
        // (200-400)/(200-600)=0.5. Equal heights yield 1, which avoids a division by zero.
        heightAnimator.addUpdateListener(animation -> {
            int currentHeight = (int) animation.getAnimatedValue();

            // 计算动画进度 (0->1)
            float progress = fromHeight == toHeight
                    ? 1f  // 如果开始和结束高度相同，进度为1
                    : (float) (fromHeight - currentHeight) / (fromHeight - toHeight);

            // 更新弹窗高度
            ViewGroup.LayoutParams params = halfModalPanel.getLayoutParams();
            // The same LayoutParams object is changed and set back, and setLayoutParams is what
            // asks for a new layout at the new height.
            params.height = currentHeight;
            halfModalPanel.setLayoutParams(params);

            // 更新透明度
            halfModalPanel.setAlpha((1f - progress) * halfModalAlpha);

            // 计算并应用 translationY
            float currentTranslationY = endTranslationY * progress;
            halfModalPanel.setTranslationY(currentTranslationY);
            maskBackground.setTranslationY(currentTranslationY);

            // 更新背景圆角
            float curRadius = halfModalPanelBackgroundRadius * (1 - progress);
            // A new provider is made on each frame so that getOutline sees this frame's radius. At
            // progress 0.5 the radius is half of halfModalPanelBackgroundRadius, and at 1 the
            // corners are square.
            maskBackground.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), curRadius);
                }
            });
            // Without invalidateOutline the view keeps its cached outline, and the new radius
            // would not show.
            maskBackground.invalidateOutline();

            // The listener receives the same 0..1 progress that drives alpha, translation and
            // radius, so outside UI can stay in step.
            if (onAnimationUpdateListener != null) {
                onAnimationUpdateListener.accept(progress);
            }
        });
        // As with the colour animation, onEnd also runs when the height animator is cancelled.
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });

        heightAnimator.start();
    }

    /**
     * view高度动画
     * @param view 目标view
     * @param start 起始高度
     * @param end 结束高度
     * @param durationMs 动画时长
     */
    public static void animateHeight(View view, int start, int end, long durationMs) {
        // Unlike the other starters, this method returns silently on a null view or missing layout
        // params.
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        // No interpolator is set, so this animation uses ValueAnimator's default easing rather
        // than DEFAULT_INTERPOLATOR.
        ValueAnimator animator = ValueAnimator.ofInt(start, end).setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animValue) {
                // The captured LayoutParams object is reused on each frame. Calling
                // setLayoutParams again is what triggers the relayout.
                layoutParams.height = (int) animValue.getAnimatedValue();
                view.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }

    /**
     * 创建颜色动画
     */
    public static ValueAnimator createColorAnimator(
            View view,
            int fromColor,
            int toColor,
            long duration,
            @Nullable Interpolator interpolator,
            @Nullable Runnable onEnd) {

        // The animator is returned unstarted, and nothing is drawn until the caller calls start().
        ValueAnimator animator = ValueAnimator.ofObject(
                new ArgbEvaluator(),
                fromColor,
                toColor
        );

        animator.setDuration(duration);
        animator.setInterpolator(interpolator != null ? interpolator : DEFAULT_INTERPOLATOR);
        animator.addUpdateListener(animation -> {
            int color = (int) animation.getAnimatedValue();
            view.setBackgroundColor(color);
        });

        // The end listener is attached only when there is a callback, so a null onEnd adds no
        // listener.
        if (onEnd != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onEnd.run();
                }
            });
        }

        return animator;
    }

    /**
     * 通用属性动画创建方法
     */
    public static ValueAnimator createFloatAnimator(
            float start,
            float end,
            long duration,
            @Nullable Interpolator interpolator,
            @NonNull ValueAnimator.AnimatorUpdateListener updateListener) {

        // The caller's listener should read getAnimatedValue() as a Float, because ofFloat
        // produces Float values.
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator != null ? interpolator : DEFAULT_INTERPOLATOR);
        animator.addUpdateListener(updateListener);
        return animator;
    }

    /**
     * 通用属性动画创建方法（Int版本）
     */
    public static ValueAnimator createIntAnimator(
            int start,
            int end,
            long duration,
            @Nullable Interpolator interpolator,
            @NonNull ValueAnimator.AnimatorUpdateListener updateListener) {

        // Values come out as Integer here, so the caller's listener must cast to int, not float.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator != null ? interpolator : DEFAULT_INTERPOLATOR);
        animator.addUpdateListener(updateListener);
        return animator;
    }

    /**
     * 禁用父容器的裁剪能力
     */
    public static void disableParentClip(View view) {
        // A view without layout params is treated as invalid, and no parent is changed.
        if (!isViewValid(view)) {
            return;
        }
        ViewParent parent = view.getParent();
        // The loop climbs through every ViewGroup ancestor and stops at the first parent that is
        // not a ViewGroup, such as the root. It turns off clipping at each level so that content
        // animated outside its bounds stays visible all the way up.
        while (parent instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) parent;
            parentView.setClipChildren(false);
            parentView.setClipToPadding(false);
            parent = parent.getParent();
        }
    }

    /**
     * 淡入view
     * @param view 目标view
     * @param duration 动画时长
     * @param interpolator 插值器
     * @param onEnd 动画结束回调
     */
    public static void fadeInView(
            View view,
            int duration,
            Interpolator interpolator,
            Runnable onEnd,
            float startAlpha,
            float endAlpha) {
        if (view == null) {
            Log.w(TAG, "fadeInView: view is null");
            return;
        }
        if (interpolator == null) {
            interpolator = DEFAULT_INTERPOLATOR;
        }
        // Alpha is set before visibility so the view never shows a frame at its old alpha when it
        // becomes visible.
        view.setAlpha(startAlpha);
        view.setVisibility(View.VISIBLE);
        ViewPropertyAnimator animator = view.animate()
                .alpha(endAlpha)
                .setDuration(duration)
                .setInterpolator(interpolator);

        if (onEnd != null) {
            animator.withEndAction(onEnd);
        }
        animator.start();
    }

    /**
     * 淡出view
     * @param view 目标view
     * @param duration 动画时长
     * @param interpolator 插值器
     * @param onEnd 动画结束回调
     */
    public static void fadeOutView(
            View view,
            int duration,
            Interpolator interpolator,
            Runnable onEnd,
            float endAlpha) {
        if (view == null) {
            Log.w(TAG, "fadeOutView: view is null");
            return;
        }

        if (interpolator == null) {
            interpolator = DEFAULT_INTERPOLATOR;
        }
        // The fade always starts from fully opaque, whatever the current alpha. Visibility is left
        // unchanged, so a view faded to 0 stays VISIBLE unless onEnd hides it.
        view.setAlpha(1f);

        ViewPropertyAnimator animator = view.animate()
                .alpha(endAlpha)
                .setDuration(duration)
                .setInterpolator(interpolator);
        // The wrapper runs onEnd only when it is present, so withEndAction always receives a
        // non-null runnable.
        animator.withEndAction(() -> {
            if (onEnd != null) {
                onEnd.run();
            }
        });
        animator.start();
    }

    /**
     * 判断view是否有效
     */
    public static boolean isViewValid(@Nullable View view) {
        if (view == null) {
            Log.w(TAG, "isViewValid: view is null");
            return false;
        }
        // Layout params are missing on a view that has not been given any, for example one never
        // added to a parent, and such a view counts as invalid.
        if (view.getLayoutParams() == null) {
            Log.w(TAG, "isViewValid: view.getLayoutParams() is null for view: " + view);
            return false;
        }
        return true;
    }

    /**
     * The view only decides whether the action runs and is not passed to it. Exceptions thrown by
     * the action are logged instead of propagated, but Errors still escape.
     */
    public static void safeRun(View view, Runnable action) {
        if (view != null && action != null) {
            try {
                action.run();
            } catch (Exception e) {
                Log.e(TAG, "safeRun exception", e);
            }
        }
    }
}
