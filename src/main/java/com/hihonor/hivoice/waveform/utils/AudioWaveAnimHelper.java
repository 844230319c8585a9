/*
 * Builds and runs one combined show/hide animation for the voice waveform area. getAllAnimations
 * collects up to seven ValueAnimators and plays them together in a single AnimatorSet. They cover
 * the voice card height, the waveform card bottom padding, the graduation alphas, the surface view
 * layout values, the content button alpha and height, and the cover view margins. showCoverView
 * can first lay a bitmap snapshot of the voice card content over the card; the cover animator
 * slides it, and the set's end listener removes it. Every duration passes through scaleDuration,
 * so the static sDurationScale applies to all animators built after setDurationScale.
 * startAudioWaveAnim is the entry point.
 */
package com.hihonor.hivoice.waveform.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.layout.VoiceLayout;
import com.hihonor.hivoice.utils.UiUtils;
import com.hihonor.hivoice.waveform.AudioWaveLayout;
import com.hihonor.hivoice.waveform.view.WaveformBaseSurfaceView;
import com.hihonor.uikit.hwcardview.widget.HwCardView;

import java.util.ArrayList;

/**
 * 语音波纹动画帮助类
 *
 */
public class AudioWaveAnimHelper {
    private static final String TAG = "AudioWaveAnimHelper";
    private static final long DURATION_100 = 100L;
    private static final long DURATION_150 = 150L;
    private static final long DURATION_200 = 200L;
    private static final long DURATION_250 = 250L;
    private static final long DURATION_350 = 350L;
    private static final long DURATION_400 = 400L;
    public static final float ALPHA_0 = 0f;
    public static final float ALPHA_1 = 1f;
    public static final float ALPHA_38 = 0.38f;
    /**
     * Duration multiplier shared by all layouts because it is static. It is read when the
     * animators are built, not while they run. getAsrContentBtnAnimation skips itself whenever
     * this is not exactly 1.
     */
    private static float sDurationScale = 1f;

    /**
     * 将view 转换为图片
     *
     * @param view   需要转换的view
     * @param height 转化的图片高度
     *
     * @return view对应的图片
     */
    @Nullable
    private static Bitmap convertViewToBitmap(View view, float height) {
        // Bitmap.createBitmap rejects a zero width or height, so a view that has not been laid out
        // yields null instead of a bitmap.
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Fills the bitmap with the card background colour first, so transparent parts of the view
        // come out in that colour rather than see-through.
        canvas.drawColor(view.getContext().getColor(R.color.magic_listcard_bg));

        view.draw(canvas);

        Bitmap temp = bitmap;
        // Keeps only the top rows when a smaller height is asked for. For example, a 300 px tall
        // view with height 200 is cropped to rows 0 to 199. A height of 0, or of 300 or more,
        // keeps the full bitmap.
        if (height != 0 && height < view.getHeight()) {
            bitmap = cropBitmap(bitmap, new Rect(0, 0, view.getWidth(), (int) height));
            // The caller only receives the cropped copy, so the full-size bitmap is recycled here
            // to free its pixels at once.
            if (!temp.isRecycled()) {
                temp.recycle();
            }
        }

        return bitmap;
    }

    /**
     * 裁剪bitmap
     *
     * @param bitmap 原bitmap
     * @param rect   裁剪范围
     *
     * @return 新bitmap
     */
    @Nullable
    private static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        if (bitmap == null || rect == null || rect.width() == 0 || rect.height() == 0) {
            return null;
        }
        // The crop is stored as RGB_565, which has no alpha channel. The source was filled with an
        // opaque colour before the view was drawn.
        Bitmap croppedBitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(croppedBitmap);

        Rect dstRect = new Rect(0, 0, rect.width(), rect.height());
        // The destination rect has the same size as the source rect, so the region is copied 1:1
        // into the top-left of the new bitmap.
        canvas.drawBitmap(bitmap, rect, dstRect, null);
        return croppedBitmap;
    }

    /**
     * Drops any animator that could not be built and plays the rest together. When the surface
     * view exists, it is forced on top, told that the animation started, and given an end
     * listener. That listener notifies the surface view and the layout, restores the z-order when
     * isRestore is set, and removes the cover view. Without a surface view, none of this start and
     * end handling runs.
     */
    @NonNull
    private static AnimatorSet getAllAnimations(AudioWaveLayout waveLayout, boolean isShow, boolean isRestore) {
        AnimatorSet animatorSet = new AnimatorSet();
        ArrayList<Animator> list = new ArrayList<>();
        // The voice card is animated between the layout's own minimum and maximum heights.
        ValueAnimator animatorVoiceCard = getVoiceCardAnimation(waveLayout, isShow,
                waveLayout.getVoiceCardMinHeight(), waveLayout.getVoiceLayoutMaxHeight());
        ValueAnimator animatorWavForm = getWavFormCardAnimation(waveLayout, isShow);
        ValueAnimator animatorAlpha = getWavAlphaAnimation(waveLayout, isShow);
        ValueAnimator animatorParma = getWavParamsAnimation(waveLayout, isShow);
        ValueAnimator hideAsrContentBtn = getAsrContentBtnAnimation(waveLayout, isShow);
        ValueAnimator asrContentParams = getAsrContentParamsAnimation(waveLayout, isShow);

        ValueAnimator coverView = getVoiceCardCoverViewAnimation(waveLayout, isShow);


        if (animatorVoiceCard != null) {
            list.add(animatorVoiceCard);
        }
        if (animatorWavForm != null) {
            list.add(animatorWavForm);
        }
        if (animatorAlpha != null) {
            list.add(animatorAlpha);
        }
        if (animatorParma != null) {
            list.add(animatorParma);
        }
        if (hideAsrContentBtn != null) {
            list.add(hideAsrContentBtn);
        }
        if (asrContentParams != null) {
            list.add(asrContentParams);
        }
        if (coverView != null) {
            list.add(coverView);
        }

        // All children start together, but their own start delays still stagger them. For example,
        // when isShow the content button fades out during the first 150 ms, and its height shrinks
        // only after a 200 ms delay.
        animatorSet.playTogether(list);
        WaveformBaseSurfaceView surfaceView = waveLayout.getSurfaceView();
        if (surfaceView != null) {
            // The previous z-order is captured before it is overridden, so the end listener can
            // put it back when isRestore is true.
            boolean zOrder = surfaceView.isZOrderOnTop();
            // Places the surface above the window for the whole animation.
            surfaceView.setZOrderOnTop(true);
            surfaceView.setIsExpand(!isShow);
            waveLayout.notifyAnimationStart();
            surfaceView.notifyAnimationStart();

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    surfaceView.notifyAnimationEnd();
                    waveLayout.notifyAnimationEnd(true);
                    if (isRestore) {
                        // Posted so the z-order change runs on a later pass of the message loop
                        // rather than inside the end callback.
                        surfaceView.post(() -> surfaceView.setZOrderOnTop(zOrder));
                    }
                    // The cover added by showCoverView is removed only here, after the whole set
                    // has ended.
                    hideCoverView(waveLayout);
                }
            });
        }

        return animatorSet;
    }

    /**
     * 获取语音内容按钮透明度动画
     *
     * @param layout 语音控件
     * @param isShow 是否展示
     */
    @Nullable
    private static ValueAnimator getAsrContentBtnAnimation(AudioWaveLayout layout, boolean isShow) {
        // Without a surface view this animator is skipped, the same as the other surface-related
        // animators.
        if (layout == null || layout.getSurfaceView() == null) {
            return null;
        }
        // 非1x速率播放时不处理，直接跳过
        if (AudioWaveAnimHelper.sDurationScale != 1f) {
            return null;
        }
        View view = layout.findViewById(R.id.asr_watch_content_btn);
        if (view == null) {
            return null;
        }
        // When isShow the button fades from 1 to 0, otherwise from 0 to 1. It is made visible and
        // given its start alpha first, so a fade-in starts from transparent.
        float start = isShow ? ALPHA_1 : ALPHA_0;
        float end = isShow ? ALPHA_0 : ALPHA_1;
        view.setAlpha(start);
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                view.setAlpha((Float) animation.getAnimatedValue());
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The end and cancel callbacks set the same final visibility: INVISIBLE after
                // fading out, VISIBLE after fading in. The state therefore holds even when the set
                // is cancelled.
                view.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                view.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
            }
        });

        // interpolator resource id
        animator.setInterpolator(AnimationUtils.loadInterpolator(layout.getContext(), 34078724));
        // This animator only exists at scale 1, so the times are literal. When isShow it fades
        // over 0 to 150 ms; otherwise it fades in over 150 to 350 ms, after the height has grown.
        long duration = isShow ? scaleDuration(DURATION_150) : scaleDuration(DURATION_200);
        long delay = isShow ? 0 : scaleDuration(DURATION_150);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        return animator;
    }

    /**
     * 获取语音内容高度动画
     *
     * @param layout 语音控件
     * @param isShow 是否展示动画
     */
    @Nullable
    private static ValueAnimator getAsrContentParamsAnimation(AudioWaveLayout layout, boolean isShow) {
        if (layout == null || layout.getSurfaceView() == null) {
            return null;
        }
        Context context = layout.getContext();
        View view = layout.findViewById(R.id.asr_watch_content_btn);
        if (view == null) {
            return null;
        }
        // The button's parent must supply MarginLayoutParams, or this cast throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        if (params == null) {
            return null;
        }
        // The height moves between 28dp and 0dp, converted to pixels. When isShow it shrinks from
        // 28dp to 0, otherwise it grows from 0 to 28dp.
        ValueAnimator animatorParams = ValueAnimator.ofInt(
                context.getResources().getDimensionPixelSize(isShow ? R.dimen.dimen_28dp : R.dimen.dimen_0dp),
                context.getResources().getDimensionPixelSize(isShow ? R.dimen.dimen_0dp : R.dimen.dimen_28dp));
        animatorParams.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                params.height = (int) animation.getAnimatedValue();
            }
        });
        animatorParams.setInterpolator(new FastOutSlowInInterpolator());
        animatorParams.setDuration(isShow ? scaleDuration(DURATION_200) : scaleDuration(DURATION_150));
        // When isShow the height shrinks from 200 to 400 ms, after the 150 ms fade-out has
        // finished. Otherwise it grows from 0 to 150 ms, before the fade-in starts.
        animatorParams.setStartDelay(isShow ? scaleDuration(DURATION_200) : 0);
        return animatorParams;
    }

    /**
     * The cover's bottom offset equals the voice layout's minimum height, queried with an empty
     * string. It is 0 when there is no voice layout.
     */
    private static float getCoverBotMargin(AudioWaveLayout layout) {
        VoiceLayout voice = getVoiceLayout(layout);
        if (voice == null) {
            return 0;
        }
        return voice.getVoiceLayoutMinHeight("");
    }

    /**
     * 获取缩放动画
     *
     * @param left  开始坐标
     * @param right 结束坐标
     *
     * @return 缩放动画
     */
    @NonNull
    private static ValueAnimator getScaleAnimation(int left, int right) {
        // Defaults to 400 ms with a fast-out-slow-in curve; callers may override the duration
        // afterwards.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(left, right);
        valueAnimator.setDuration(scaleDuration(DURATION_400));
        valueAnimator.setInterpolator(new FastOutSlowInInterpolator());
        return valueAnimator;
    }

    /**
     * 获取语音卡片的动画
     *
     * @param layout 语音控件
     * @param isShow 是否展示
     *
     * @return 语音卡片的动画
     */
    @Nullable
    private static ValueAnimator getVoiceCardAnimation(AudioWaveLayout layout, boolean isShow, int minHeight,
            int maxHeight) {
        // Grows from minHeight to maxHeight over 400 ms when isShow. Otherwise it shrinks from
        // maxHeight to minHeight over 350 ms.
        View view = layout.getVoiceCardView();
        if (view == null || view.getLayoutParams() == null) {
            return null;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        ValueAnimator animatorVoiceCard = getScaleAnimation(isShow ? minHeight : maxHeight,
                isShow ? maxHeight : minHeight);
        animatorVoiceCard.setDuration(scaleDuration(isShow ? DURATION_400 : DURATION_350));
        animatorVoiceCard.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                // Calling setLayoutParams on every frame triggers a new layout, so the card height
                // visibly follows the animated value.
                params.height = (int) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        return animatorVoiceCard;
    }

    /**
     * 获取遮盖view动画
     *
     * @param layout  语音控件
     * @param isShow  是否展示
     *
     * @return 遮盖view动画
     */
    @Nullable
    private static ValueAnimator getVoiceCardCoverViewAnimation(AudioWaveLayout layout, boolean isShow) {
        // The cover content view only exists after showCoverView. Otherwise the lookup below
        // returns null and this animator is skipped.
        VoiceLayout voice = getVoiceLayout(layout);
        if (voice == null) {
            return null;
        }
        View view = voice.findViewById(R.id.voice_card_cover_content);
        if (view == null) {
            return null;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (params == null) {
            return null;
        }
        float coverBotMargin = getCoverBotMargin(layout);
        // The travel distance is the maximum height minus the cover bottom offset (ALPHA_0 serves
        // as zero). For example, with max 600 and min 200, the margin goes from 400 to 0 when
        // isShow and from 0 to 400 otherwise.
        ValueAnimator animatorParams = ValueAnimator.ofInt((int) (isShow ? voice.getVoiceLayoutMaxHeight()
                        - coverBotMargin : ALPHA_0),
                (int) (!isShow ? voice.getVoiceLayoutMaxHeight() - coverBotMargin : ALPHA_0));
        animatorParams.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                // An equal positive top margin and negative bottom margin shift the view down by
                // that distance while keeping its height, so the snapshot slides rather than
                // stretches.
                params.topMargin = (int) animation.getAnimatedValue();
                params.bottomMargin = -(int) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animatorParams.setInterpolator(new FastOutSlowInInterpolator());
        animatorParams.setDuration(isShow ? scaleDuration(DURATION_400) : scaleDuration(DURATION_350));
        return animatorParams;
    }

    /**
     * Returns the layout's voice card view as a VoiceLayout, or null for a null layout.
     */
    @Nullable
    private static VoiceLayout getVoiceLayout(AudioWaveLayout layout) {
        if (layout == null) {
            return null;
        }
        return layout.getVoiceCardView();
    }

    /**
     * 获取语音波纹透明度动画
     *
     * @param layout 语音控件
     * @param isShow 是否展示动画
     *
     * @return 语音波Alpha纹动画
     */
    @Nullable
    private static ValueAnimator getWavAlphaAnimation(AudioWaveLayout layout, boolean isShow) {
        if (layout == null || layout.getSurfaceView() == null) {
            return null;
        }
        WaveformBaseSurfaceView waveformBaseSurfaceView = layout.getSurfaceView();
        if (waveformBaseSurfaceView == null) {
            return null;
        }
        float start = isShow ? ALPHA_1 : ALPHA_0;
        float end = isShow ? ALPHA_0 : ALPHA_1;
        // The surface view's current alphas are captured at build time and used as the maxima. For
        // example, a maximum of 255 at result 0.5 becomes 127.
        int timeMaxAlpha = waveformBaseSurfaceView.getGraduationTimeColorAlpha();
        int timeLineMaxAlpha = waveformBaseSurfaceView.getGraduationLineColorAlpha();
        int timeShortLineMaxAlpha = waveformBaseSurfaceView.getGraduationLineShortColorAlpha();
        int plaintMaxAlpha = waveformBaseSurfaceView.getExplainTextColorAlpha();
        // The evaluator is used only for its side effects. It interpolates the value itself,
        // pushes the four scaled alphas into the surface view and returns null, so the animated
        // value itself carries nothing.
        ValueAnimator animatorAlpha = ValueAnimator.ofObject(new TypeEvaluator<Float>() {
            @Override
            public Float evaluate(float fraction, Float startValue, Float endValue) {
                float result = startValue + (endValue - startValue) * fraction;
                waveformBaseSurfaceView.setGraduationTimeColorAlpha((int) (timeMaxAlpha * result));
                waveformBaseSurfaceView.setGraduationLineColorAlpha((int) (timeLineMaxAlpha * result));
                waveformBaseSurfaceView.setTimerExplainTextAlpha((int) (plaintMaxAlpha * result));
                waveformBaseSurfaceView.setGraduationShortLineColorAlpha((int) (result * timeShortLineMaxAlpha));
                return null;
            }
        }, start, end);
        // interpolator resource id
        animatorAlpha.setInterpolator(AnimationUtils.loadInterpolator(layout.getContext(), 34078724));
        // Same timing as the content button: when isShow it fades out immediately over 150 ms;
        // otherwise it fades in over 200 ms after a 150 ms delay.
        long duration = isShow ? scaleDuration(DURATION_150) : scaleDuration(DURATION_200);
        long delay = isShow ? 0 : scaleDuration(DURATION_150);
        animatorAlpha.setDuration(duration);
        animatorAlpha.setStartDelay(delay);
        return animatorAlpha;
    }

    /**
     * 获取语音波形卡片动画
     *
     * @param layout 语音控件
     * @param isShow 是否展示
     */
    @Nullable
    private static ValueAnimator getWavFormCardAnimation(AudioWaveLayout layout, boolean isShow) {
        // Animates the waveform card's bottom content padding from 24dp to 0 when isShow, and from
        // 0 to 24dp otherwise.
        HwCardView view = layout.getWavFormCardView();
        if (view.getLayoutParams() == null) {
            return null;
        }
        Context context = view.getContext();
        int itemBottom = context.getResources()
                .getDimensionPixelSize(isShow ? R.dimen.dimen_24dp : R.dimen.dimen_0dp);
        int itemBottomDefault = context.getResources()
                .getDimensionPixelSize(isShow ? R.dimen.dimen_0dp : R.dimen.dimen_24dp);
        ValueAnimator animatorWavForm = ValueAnimator.ofObject(new TypeEvaluator<Integer>() {
            @Override
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                // Interpolates linearly here, because the evaluator returns null instead of a
                // value. The left, top and right padding are reread on every frame so that only
                // the bottom padding changes.
                int result = (int) (startValue + (endValue - startValue) * fraction);
                view.setContentPadding(view.getContentPaddingLeft(), view.getContentPaddingTop(),
                        view.getContentPaddingRight(), result);
                return null;
            }
        }, itemBottom, itemBottomDefault);
        animatorWavForm.setInterpolator(new FastOutSlowInInterpolator());
        animatorWavForm.setDuration(scaleDuration(isShow ? DURATION_400 : DURATION_350));
        return animatorWavForm;
    }

    /**
     * 获取语音波纹动画参数
     *
     * @param layout 语音控件
     * @param isShow 是否展示动画
     *
     * @return 语音波纹动画
     */
    @Nullable
    private static ValueAnimator getWavParamsAnimation(AudioWaveLayout layout, boolean isShow) {
        if (layout == null || layout.getSurfaceView() == null) {
            return null;
        }
        Context context = layout.getContext();
        WaveformBaseSurfaceView waveformBaseSurfaceView = layout.getSurfaceView();
        // Each value pair below is a start and an end that swap with isShow. For example, this
        // padding starts at 16dp in free-form mode, or 42dp otherwise, and ends at 12dp when
        // isShow.
        int paddingTop = context.getResources()
                .getDimensionPixelSize(isShow ? (UiUtils.isInFreeFormMode(UiUtils.getActivity(layout))
                        ? R.dimen.dimen_16dp : R.dimen.dimen_42dp) : R.dimen.dimen_12dp);
        int paddingDefault = context.getResources()
                .getDimensionPixelSize(isShow ? R.dimen.dimen_12dp : (UiUtils.isInFreeFormMode(UiUtils.getActivity(layout))
                        ? R.dimen.dimen_16dp : R.dimen.dimen_42dp));
        int topPadding = context.getResources()
                .getDimensionPixelSize(isShow ? R.dimen.wave_view_padding_top : R.dimen.wave_view_padding_top_small);
        int topPaddingDefault = context.getResources()
                .getDimensionPixelSize(isShow ? R.dimen.wave_view_padding_top_small : R.dimen.wave_view_padding_top);
        int timerTextSize = context.getResources()
                .getDimensionPixelSize(isShow ? R.dimen.custom_wave_view_time_text_size
                        : R.dimen.custom_wave_view_time_text_size_small);
        int timerTextSizeDefault = context.getResources()
                .getDimensionPixelSize(isShow ? R.dimen.custom_wave_view_time_text_size_small
                        : R.dimen.custom_wave_view_time_text_size);
        int timerPlaintTextSize = context.getResources()
                .getDimensionPixelSize(isShow ? R.dimen.dimen_14dp : R.dimen.dimen_0dp);
        int timerPlaintTextSizeDefault = context.getResources()
                .getDimensionPixelSize(isShow ? R.dimen.dimen_0dp : R.dimen.dimen_14dp);
        int timerExplainTextMarginTop = context.getResources()
                .getDimensionPixelSize(isShow ? R.dimen.margin_xs : R.dimen.dimen_0dp);
        int timerExplainTextMarginTopDefault = context.getResources()
                .getDimensionPixelSize(isShow ? R.dimen.dimen_0dp : R.dimen.margin_xs);
        int timerTextMarginTop = context.getResources()
                .getDimensionPixelSize(isShow ? R.dimen.dimen_16dp : R.dimen.dimen_2dp);
        int timerTextMarginTopDefault = context.getResources()
                .getDimensionPixelSize(isShow ? R.dimen.dimen_2dp : R.dimen.dimen_16dp);
        int radius = context.getResources()
                .getDimensionPixelSize(isShow ? R.dimen.dimen_0dp : R.dimen.magic_corner_radius_card);
        int radiusDefault = context.getResources()
                .getDimensionPixelSize(isShow ? R.dimen.magic_corner_radius_card : R.dimen.dimen_0dp);
        // One shared fraction drives seven values passed to setAnimatorParma. Only the second
        // value, the top padding, comes from startValue and endValue; the others come from the
        // captured pairs.
        ValueAnimator animatorParma = ValueAnimator.ofObject(new TypeEvaluator<Integer>() {
            @Override
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                waveformBaseSurfaceView.setAnimatorParma(
                        (int) (paddingTop + (paddingDefault - paddingTop) * fraction),
                        (int) (startValue + (endValue - startValue) * fraction),
                        (int) (radius + (radiusDefault - radius) * fraction),
                        (int) (timerTextSize + (timerTextSizeDefault - timerTextSize) * fraction),
                        (int) (timerPlaintTextSize + (timerPlaintTextSizeDefault - timerPlaintTextSize) * fraction),
                        (int) (timerExplainTextMarginTop
                                + (timerExplainTextMarginTopDefault - timerExplainTextMarginTop) * fraction),
                        (int) (timerTextMarginTop + (timerTextMarginTopDefault - timerTextMarginTop) * fraction));
                return null;
            }
        }, topPadding, topPaddingDefault);
        animatorParma.setInterpolator(new FastOutSlowInInterpolator());
        animatorParma.setDuration(scaleDuration(isShow ? DURATION_400 : DURATION_350));
        return animatorParma;
    }

    /**
     * Removes the whole cover container added by showCoverView, its children first. Nothing
     * happens if no cover is present.
     */
    private static void hideCoverView(AudioWaveLayout layout) {
        VoiceLayout voice = getVoiceLayout(layout);
        if (voice == null) {
            return;
        }
        FrameLayout frameLayout = voice.findViewById(R.id.voice_card_cover_view);
        if (frameLayout == null) {
            return;
        }
        frameLayout.removeAllViews();
        voice.removeView(frameLayout);
    }

    /**
     * Scales and truncates the duration. For example, 400 ms at a scale of 1.5 becomes 600 ms, and
     * 150 ms at a scale of 0.333 becomes 49 ms.
     */
    private static long scaleDuration(long duration) {
        return (long) (duration * sDurationScale);
    }

    /**
     * 设置声波显示，消失动画速率
     *
     * @param durationScale 动画播放速率
     *                      <ul>
     *                      <li>大于 1 时：动画会变慢
     *                      <li>小于 1 时：动画会变快
     *                      </ul>
     *
     */
    public static void setDurationScale(float durationScale) {
        // Zero or a negative scale throws. A valid scale only affects animators built after this
        // call.
        if (durationScale <= 0) {
            throw new IllegalArgumentException("Duration scale must be positive");
        }
        sDurationScale = durationScale;
    }

    /**
     * Removes any previous cover first, so repeated calls leave at most one. Call it before
     * startAudioWaveAnim, so that getVoiceCardCoverViewAnimation can find the cover content.
     */
    public static void showCoverView(AudioWaveLayout layout) {
        hideCoverView(layout);
        VoiceLayout voice = getVoiceLayout(layout);
        if (voice == null) {
            return;
        }
        View middle = voice.getContentView();
        if (middle == null) {
            return;
        }
        Context context = layout.getContext();
        FrameLayout coverLayout = new FrameLayout(context);
        coverLayout.setId(R.id.voice_card_cover_view);
        float botMargin = getCoverBotMargin(layout);
        coverLayout.setBackgroundColor(context.getColor(R.color.magic_listcard_bg));
        // The cover covers the content view minus the bottom offset. For example, a content height
        // of 600 with an offset of 200 gives a 400 px cover sitting 200 px above the bottom.
        int coverHeight = (int) (middle.getHeight() - botMargin);
        FrameLayout.LayoutParams coverParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                coverHeight);
        coverParam.gravity = Gravity.BOTTOM;
        coverParam.bottomMargin = (int) botMargin;

        voice.addView(coverLayout, coverParam);

        View coverView = new View(voice.getContext());
        coverView.setId(R.id.voice_card_cover_content);
        ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(param);
        params.gravity = Gravity.BOTTOM;
        // Snapshots only the top coverHeight pixel rows of the content. If the content is not laid
        // out, the bitmap is null, and only the coloured container shows.
        Bitmap b = convertViewToBitmap(middle, coverHeight);
        if (b != null) {
            coverView.setBackground(new BitmapDrawable(b));
        }
        // Lets the snapshot draw outside its container while the cover animator shifts its
        // margins.
        coverLayout.setClipChildren(false);
        coverLayout.addView(coverView, params);
    }

    public static void startAudioWaveAnim(AudioWaveLayout layout, boolean isShow, boolean isRestore,
            Animator.AnimatorListener listener) {
        // The internal end listener is added inside getAllAnimations, before the caller's
        // listener, so the internal cleanup runs first on end.
        AnimatorSet animatorSet = getAllAnimations(layout, isShow, isRestore);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        try {
            animatorSet.start();
        } catch (Exception exception) {
            LogUtils.logError(TAG, "startAudioWaveAnim error! " + exception.getClass().getSimpleName() + ": "
                    + exception.getMessage());
            if (animatorSet.getListeners() != null) {
                // If start throws, every listener is told the set ended, which also runs the
                // internal cleanup. A copy of the list is iterated, so a listener that removes
                // itself does not disturb the loop.
                for (Animator.AnimatorListener animatorListener : new ArrayList<>(animatorSet.getListeners())) {
                    animatorListener.onAnimationEnd(animatorSet);
                }
            }
        }
    }
}
