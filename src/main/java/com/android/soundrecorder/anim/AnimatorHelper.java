/*
 * Drives the layout and fade animations that switch a recorder screen between a large waveform
 * card and an enlarged voice-to-text card, plus a static seek animation for playback. The
 * constructor looks up four views from the root view and caches pixel sizes from resources. Later
 * methods read those cached views and sizes, so a missing view turns most calls into logged
 * no-ops. voiceToTextAnimator interpolates sizes, paddings and alphas frame by frame. resetLayout
 * swaps which card has a fixed height and which takes the LinearLayout weight, before and after
 * the animation. The height getters derive target sizes from the measured main-content height, so
 * they need a laid-out view.
 */
package com.android.soundrecorder.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.speech.widget.WaveformBaseSurfaceView;
import com.android.soundrecorder.speech.widget.WaveformPlayAndEditorSurfaceView;
import com.android.soundrecorder.util.HwLog;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.hivoice.HiVoiceHelper;
import com.hihonor.uikit.hwcardview.widget.HwCardView;

import java.util.function.Consumer;

/**
 * This class can be used to initialize the relevant parameters and instances used for animation in Voice to Text mode.
 */
public class AnimatorHelper {
    /**
     * Standard cubic bezier curve used by both alpha fades; the fast-out-slow-in interpolator
     * drives the layout change and the seek animation.
     */
    private static final Interpolator S_CUBIC_BEZIER_INTERPOLATOR = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
    private static final Interpolator S_FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();
    /**
     * Static, so one seek animator is shared by every instance and every call; seekTagAnimator
     * cancels a running one before reusing it.
     */
    private static ValueAnimator mTagAnimator;
    private final Context mContext;
    private final View mRootView;
    private LinearLayout mAllMainContent;
    private HwCardView mWaveformContainer;
    private WaveformBaseSurfaceView mWaveformView;
    /**
     * These pixel sizes are read once in initViewParma and stay 0 if the context or its resources
     * are missing. Most pair a large-waveform value with a small one, or with 0, and
     * voiceToTextAnimator interpolates between the two.
     */
    private int mWaveHeightSmall;
    private int mWaveTimeTextSize;
    private int mWaveTimeTextSizeSmall;
    private int mWaveMarginBottom;
    private int mWavePaddingTop;
    private int mWavePaddingTopSmall;
    private int mMarginXs;
    private int mExplainTime;
    private View mVoiceContainerCard;
    private int mCardDefaultMargin;
    /**
     * Caller-set override for the text card's collapsed height; any value of zero or below makes
     * getVoiceContainerCardMinHeight fall back to the dimension resource.
     */
    private int mVoiceContainerCardMinHeight = 0;

    /**
     * The constructor of the AnimatorHelper class.
     * This method obtains the animated View instances by calling the initAnimatorView() method,
     * then calls the initViewParma() method to set the relevant parameters.
     * Obtain and store instances of rootView, mainContent, waveformContainer, waveformView, and voiceContainerCardView,
     * and set parameters such as mWaveHeightSmall, mWaveTimeTextSize, mWaveMarginBottom mWaveTimeTextSizeSmall,
     * mWavePaddingTop, mWavePaddingTopSmall, mMarginXs, mExplainTime, and mCardDefaultMargin.
     *
     * @param context                Used to obtain Resources, TypedValue, etc.
     * @param isRecording            Recording state flag; not used by the parameter setup.
     */
    public AnimatorHelper(Context context, View rootView, boolean isRecording) {
        mContext = context;
        mRootView = rootView;
        initAnimatorView();
        initViewParma(isRecording);
    }

    /**
     * Each lookup may yield null if the layout lacks that id, so later methods check the fields
     * they use.
     */
    private void initAnimatorView() {
        // Get animation view element
        if (mRootView == null) {
            HwLog.error("AnimatorHelper", "mRootView is null");
            return;
        }
        mAllMainContent = mRootView.findViewById(R.id.all_main_content);
        mWaveformContainer = mRootView.findViewById(R.id.waveform_container);
        mWaveformView = mRootView.findViewById(R.id.waveform_view);
        mVoiceContainerCard = mRootView.findViewById(R.id.voice_container_card);
    }

    private void initViewParma(boolean isRecording) {
        if (mContext == null || mContext.getResources() == null) {
            HwLog.error("AnimatorHelper", "mContext is null");
            return;
        }
        // getDimensionPixelSize rounds and keeps a non-zero size at least 1 pixel, while
        // getDimensionPixelOffset truncates; the two are mixed here per dimension.
        mWaveHeightSmall = mContext.getResources().getDimensionPixelSize(R.dimen.wave_view_height_small);
        mWaveMarginBottom = mContext.getResources().getDimensionPixelOffset(
                R.dimen.hn_card_icon_text_margin_4x2);
        mWaveTimeTextSize = mContext.getResources().getDimensionPixelSize(
                R.dimen.custom_wave_view_time_text_size);
        mWaveTimeTextSizeSmall = mContext.getResources().getDimensionPixelSize(
                R.dimen.custom_wave_view_time_text_size_small);
        mWavePaddingTop = mContext.getResources().getDimensionPixelSize(R.dimen.wave_view_padding_top);
        mWavePaddingTopSmall = mContext.getResources().getDimensionPixelSize(R.dimen.wave_view_padding_top_small);
        mMarginXs = mContext.getResources().getDimensionPixelSize(R.dimen.margin_xs);
        mExplainTime = mContext.getResources().getDimensionPixelOffset(R.dimen.record_duration_explain_time);
        mCardDefaultMargin = mContext.getResources().getDimensionPixelOffset(
                R.dimen.hncard_button_small_bg_padding);

        // Resolves a theme attribute; the resolved value is not used further.
        TypedValue typedValue = new TypedValue();
        mContext.getTheme().resolveAttribute(33620317, typedValue, true);
    }

    /**
     * Applies the expanded waveform parameters without animation.
     */
    public void expandWaveformNoAnimator() {
        // Sets the waveform to the same end state voiceToTextAnimator reaches when collapsing the
        // text card: full graduation and explain-text alphas, large top padding, the expanded
        // timer margin, large timer text and visible explain text. Layout heights are left
        // untouched.
        if (mWaveformContainer == null) {
            HwLog.warn("AnimatorHelper", "voiceToTextAnimatorPrepare: mWaveformContainer is null");
            return;
        }
        mWaveformView.setGraduationLineColorAlpha(mWaveformView.getGraduationLineColorAlpha());
        mWaveformView.setGraduationTimeColorAlpha(mWaveformView.getGraduationTimeColorAlpha());
        mWaveformView.setTimerExplainTextAlpha(mWaveformView.getExplainTextColorAlpha());
        mWaveformView.setAnimatorParma(mWavePaddingTop,
                mWaveformView.getTimerTextMarginTop(true),
                mWaveTimeTextSize, mExplainTime, mMarginXs);
    }

    /**
     * Execute the animation for converting speech to text.
     * This method is called asynchronously, and the consumer is notified when the animation ends.
     *
     * @param isExpand     Whether the voice-to-text card is expanded (the waveform view collapses).
     * @param from     Caller source; "from_play_fragment" resyncs the voice playback while playing.
     * @param consumer Notified with true when the animation ends; may be null.
     */
    public void voiceToTextAnimator(boolean isExpand, String from, Consumer<Boolean> consumer) {
        if (mWaveformView == null || mWaveformContainer == null) {
            HwLog.error("AnimatorHelper", "WaveformView or WaveformContainer or WaveformLinearLayout is null");
            return;
        }
        // Three animators that each run from 0 to 1 share one timeline. Each listener maps the
        // fraction t onto its own start/end pair as start + (end - start) * t.
        final AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator layoutTransition = ValueAnimator.ofFloat(0f, 1f);
        ValueAnimator fadeOut = ValueAnimator.ofFloat(0f, 1f);
        ValueAnimator fadeIn = ValueAnimator.ofFloat(0f, 1f);

        // Collapsing the text card takes 400 ms and expanding takes 350 ms; the scheduling at the
        // end lines the fades up with these durations.
        layoutTransition.setDuration(isExpand ? 350L : 400L);
        fadeOut.setDuration(200L);
        fadeIn.setDuration(isExpand ? 150L : 200L);
        layoutTransition.setInterpolator(S_FAST_OUT_SLOW_IN_INTERPOLATOR);
        fadeOut.setInterpolator(S_CUBIC_BEZIER_INTERPOLATOR);
        fadeIn.setInterpolator(S_CUBIC_BEZIER_INTERPOLATOR);

        // Large waveform height: half the expanded container height plus the area the view reports
        // below the wave. Example: main content 2000, card minimum 300 and margin 20 make the
        // container 1680, so the waveform targets 840 plus the below-wave height.
        int endHeightBelow = getWaveformContainerExpandHeight() / 2 + mWaveformView.getBelowWaveformHeight();
        // When the text card expands, the waveform shrinks from that height to mWaveHeightSmall;
        // collapsing runs the same pair the other way.
        int startHeight = isExpand ? endHeightBelow : mWaveHeightSmall;
        int endHeight = isExpand ? mWaveHeightSmall : endHeightBelow;

        // The text card moves between its minimum height and the main height less the waveform's
        // collapsed height and margin.
        int containerExpandHeight = getVoiceToTextContainerExpandHeight();
        int containerStartHeight = isExpand ? getVoiceContainerCardMinHeight() : containerExpandHeight;
        int containerEndHeight = !isExpand ? getVoiceContainerCardMinHeight() : containerExpandHeight;

        // Every start/end pair swaps with isExpand, so one collapse exactly undoes one expand; the
        // view supplies the timer text margin for each state.
        int timerTextMarginTopStart = mWaveformView.getTimerTextMarginTop(isExpand);
        int timerTextMarginTopEnd = mWaveformView.getTimerTextMarginTop(!isExpand);
        int timerTextSizeStart = isExpand ? mWaveTimeTextSize : mWaveTimeTextSizeSmall;
        int timerTextSizeEnd = isExpand ? mWaveTimeTextSizeSmall : mWaveTimeTextSize;
        int waveformPaddingTopStart = isExpand ? mWavePaddingTop : mWavePaddingTopSmall;
        int waveformPaddingTopEnd = isExpand ? mWavePaddingTopSmall : mWavePaddingTop;
        int timerExplainTextMarginTopStart = isExpand ? mMarginXs : 0;
        int timerExplainTextMarginTopEnd = isExpand ? 0 : mMarginXs;
        int timerExplainTextStart = isExpand ? mExplainTime : 0;
        int timerExplainTextEnd = isExpand ? 0 : mExplainTime;
        int containerPaddingStart = isExpand ? 0 : mWaveMarginBottom;
        int containerPaddingEnd = isExpand ? mWaveMarginBottom : 0;
        // Alpha pairs run between the view's full alpha and 0: fading out when the text card
        // expands, fading in when it collapses.
        int graduationTimeAlphaStart = isExpand ? mWaveformView.getGraduationTimeColorAlpha() : 0;
        int graduationTimeAlphaEnd = isExpand ? 0 : mWaveformView.getGraduationTimeColorAlpha();
        int graduationLineAlphaStart = isExpand ? mWaveformView.getGraduationLineColorAlpha() : 0;
        int graduationLineAlphaEnd = isExpand ? 0 : mWaveformView.getGraduationLineColorAlpha();
        int explainTextAlphaStart = isExpand ? mWaveformView.getExplainTextColorAlpha() : 0;
        int explainTextAlphaEnd = isExpand ? 0 : mWaveformView.getExplainTextColorAlpha();
        // The current z-order is saved and the surface is raised for the duration; a runnable
        // posted after the animation restores it.
        boolean zOnTop = mWaveformView.isZOrderOnTop();
        mWaveformView.setZOrderOnTop(true);

        layoutTransition.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                // Each frame pushes the interpolated padding, margins and text sizes into the
                // waveform view. For example, padding 40 to 10 at t=0.5 sends 25, truncated by the
                // int cast.
                float animatedValue = (float) animation.getAnimatedValue();
                mWaveformView.setAnimatorParma(
                        (int) (waveformPaddingTopStart + (waveformPaddingTopEnd - waveformPaddingTopStart)
                                * animatedValue),
                        (int) (timerTextMarginTopStart + (timerTextMarginTopEnd - timerTextMarginTopStart)
                                * animatedValue),
                        (int) (timerTextSizeStart + (timerTextSizeEnd - timerTextSizeStart) * animatedValue),
                        (int) (timerExplainTextStart + (timerExplainTextEnd - timerExplainTextStart)
                                * animatedValue),
                        (int) (timerExplainTextMarginTopStart + (timerExplainTextMarginTopEnd
                                - timerExplainTextMarginTopStart) * animatedValue)
                );
                ViewGroup.LayoutParams params = mWaveformView.getLayoutParams();
                // The waveform's height is only animated when it sits in a ConstraintLayout;
                // otherwise its size is left to its parent.
                if ((params instanceof ConstraintLayout.LayoutParams)) {
                    ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) params;
                    constraintParams.height = (int) (startHeight + (endHeight - startHeight) * animatedValue);
                    mWaveformView.setLayoutParams(constraintParams);
                }
                mWaveformContainer.setContentPadding(mWaveformContainer.getContentPaddingLeft(),
                        mWaveformContainer.getContentPaddingTop(), mWaveformContainer.getContentPaddingRight(),
                        (int) (containerPaddingStart
                                + (containerPaddingEnd
                                - containerPaddingStart) * animatedValue));
                // The text card's explicit height is animated each frame. It acts as the real size
                // when the card's weight is 0, which resetLayout(false) ensures before a collapse.
                ViewGroup.LayoutParams lp = mVoiceContainerCard == null ? null : mVoiceContainerCard.getLayoutParams();
                if (lp instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) lp;
                    cardParams.height = (int) (containerStartHeight + (containerEndHeight - containerStartHeight)
                            * animatedValue);
                    mVoiceContainerCard.setLayoutParams(cardParams);
                }
            }
        });
        layoutTransition.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(@NonNull Animator animation, boolean isReverse) {
                // The waveform's flags are set to the target state at the start and again at the
                // end.
                mWaveformView.setIsExpand(!isExpand);
                mWaveformView.setGraduationEnable(!isExpand);
                mWaveformView.setExplainTextEnable(!isExpand);
                // Before a collapse, the text card gets a fixed height with weight 0 and the
                // waveform container takes weight 1. The card's animated height then drives the
                // split instead of a weight share.
                if (!isExpand) {
                    resetLayout(false);
                }
                mWaveformView.notifyAnimationStart();
                // syncPlayVoice(0.0) is sent as the animation begins only when called from the
                // play screen, the voice manager is present and the player reports playing state
                // 1.
                if (!TextUtils.isEmpty(from) && from.equals("from_play_fragment") && HiVoiceHelper.getVoiceManager().isPresent() && PlayController.getInstance().getPlayingState() == 1) {
                    HiVoiceHelper.getVoiceManager().get().syncPlayVoice(0.0);
                }
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation, boolean isReverse) {
                mWaveformView.setIsExpand(!isExpand);
                mWaveformView.setGraduationEnable(!isExpand);
                mWaveformView.setExplainTextEnable(!isExpand);
                mWaveformView.notifyAnimationEnd();
                // Restoring the saved z-order is deferred to the view's message queue rather than
                // done inside the end callback.
                mWaveformView.post(() -> { // wait for animation done.
                    if (mWaveformView != null) {
                        mWaveformView.setZOrderOnTop(zOnTop);
                    }
                });
                // Hands the final sizes back to weights. After expanding, the text card takes
                // weight 1 and the waveform container its collapsed height; after collapsing, the
                // reverse. Only then does the consumer get true; it is never called when the early
                // null check returns.
                resetLayout(isExpand);
                if (consumer != null) {
                    consumer.accept(true);
                }
            }
        });
        fadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                // fadeIn only changes alphas when expanding, so the scale and explain text vanish
                // in the first 150 ms while the layout is still moving.
                if (isExpand) {
                    mWaveformView.setGraduationTimeColorAlpha((int) (graduationTimeAlphaStart +
                            (graduationTimeAlphaEnd - graduationTimeAlphaStart) * animatedValue));
                    mWaveformView.setGraduationLineColorAlpha((int) (graduationLineAlphaStart +
                            (graduationLineAlphaEnd - graduationLineAlphaStart) * animatedValue));
                    mWaveformView.setTimerExplainTextAlpha((int) (explainTextAlphaStart +
                            (explainTextAlphaEnd - explainTextAlphaStart) * animatedValue));
                }
            }
        });

        fadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(@NonNull Animator animation, boolean isReverse) {
            }
        });

        fadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                // fadeOut only acts when collapsing; it starts after fadeIn, so the alphas rise
                // from 0 during the second half of the movement.
                if (!isExpand) {
                    mWaveformView.setGraduationTimeColorAlpha((int) (graduationTimeAlphaStart
                            + (graduationTimeAlphaEnd - graduationTimeAlphaStart) * animatedValue));
                    mWaveformView.setGraduationLineColorAlpha((int) (graduationLineAlphaStart
                            + (graduationLineAlphaEnd - graduationLineAlphaStart) * animatedValue));
                    mWaveformView.setTimerExplainTextAlpha((int) (explainTextAlphaStart + (explainTextAlphaEnd
                            - explainTextAlphaStart) * animatedValue));
                }
            }
        });

        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(@NonNull Animator animation, boolean isReverse) {
            }
        });
        // The layout animation and fadeIn start together, and fadeOut starts when fadeIn ends.
        // Expanding: fadeIn runs 0-150 ms, layout 0-350 and fadeOut 150-350 without effect.
        // Collapsing: fadeIn runs 0-200 without effect and fadeOut 200-400, ending with the 400 ms
        // layout. The end callbacks hang on layoutTransition, not on the set.
        animatorSet.playTogether(layoutTransition, fadeIn);
        animatorSet.play(fadeOut).after(fadeIn);
        animatorSet.start();
    }

    /**
     * Obtain the height of the container layout used to place the waveform and file name when the
     * container is expanded.
     *
     * @return The height of the container layout containing the waveform and filename when it is expanded.
     */
    public int getWaveformContainerExpandHeight() {
        // Reads the main content's current getHeight(), so the result is only meaningful once that
        // view has been measured. Example: 2000 - 300 card minimum - 20 margin = 1680.
        if (mContext == null || mAllMainContent == null) {
            HwLog.error("AnimatorHelper", "getWaveformContainerHeight mContext or mAllMainContent is null");
            return 0;
        }
        /*
         * The waveform container Card height when expanded =
         * Main layout height - VoiceContainerCard's minimum height - margin.
         */
        return mAllMainContent.getHeight() - getVoiceContainerCardMinHeight() - mCardDefaultMargin;
    }

    /**
     * Obtain the minimum height of the container layout when the waveform is collapsed.
     *
     * @return The minimum height of the container layout when the waveform is collapsed.
     */
    public int getWaveformContainerMinHeight() {
        // Falls back to 0 without a context; resetLayout(true) then gives the waveform container
        // that height.
        int minHeight = 0;
        if (mContext != null) {
            minHeight = mContext.getResources().getDimensionPixelSize(R.dimen.waveform_collapse_height);
        }
        return minHeight;
    }

    /**
     * Voice-to-text expands Card expansion height.
     *
     * @return The expanded height of the voice-to-text Card.
     */
    public int getVoiceToTextContainerExpandHeight() {
        // Mirrors getWaveformContainerExpandHeight, but subtracts the waveform's collapsed height
        // instead of the card minimum. Example: 2000 - 200 - 20 = 1780.
        if (mContext == null || mAllMainContent == null) {
            HwLog.error("AnimatorHelper", "getVoiceToTextContainerExpandHeight mContext or mAllMainContent is null");
            return 0;
        }
        /*
         * The expanded height of the text display container Card = Main layout height
         * - Waveform Container Minimum height - Margin.
         */
        return mAllMainContent.getHeight() - getWaveformContainerMinHeight() - mCardDefaultMargin;
    }

    /**
     * Obtain the minimum height of the voiceContainerCard when collapsed.
     *
     * @return The minimum height of the voiceContainerCard when it is collapsed.
     */
    public int getVoiceContainerCardMinHeight() {
        // A positive value from setVoiceContainerCardMinHeight wins. Otherwise the dimension
        // resource is read on each call, or 0 is used without a context.
        int voiceContainerCardMinHeight = this.mVoiceContainerCardMinHeight;
        if (voiceContainerCardMinHeight <= 0) {
            if (this.mContext != null) {
                voiceContainerCardMinHeight = this.mContext.getResources().getDimensionPixelSize(R.dimen.voice_container_card_min_height);
            } else {
                voiceContainerCardMinHeight = 0;
            }
        }
        return voiceContainerCardMinHeight;
    }

    /**
     * Only later calls see the new value: resetLayout(false), getWaveformContainerExpandHeight and
     * the text card heights of the next voiceToTextAnimator run.
     */
    public void setVoiceContainerCardMinHeight(int height) {
        HwLog.info("AnimatorHelper", "setVoiceContainerCardMinHeight " + height);
        this.mVoiceContainerCardMinHeight = height;
    }

    /**
     * Adjust the height of the waveform view when entering the voice-to-text mode or rotating the screen.
     *
     * @param isWaveExpand When the mode is expanded, it is true.
     */
    public void adjustWaveform(boolean isWaveExpand) {
        adjustWaveform(isWaveExpand, false);
    }

    /**
     * isWaveExpand true means the waveform is large, so resetLayout receives the inverse (text
     * card not expanded).
     */
    public void adjustWaveform(boolean isWaveExpand, boolean isPost) {
        if (mWaveformContainer == null) {
            HwLog.error("AnimatorHelper", "adjustWaveform: mWaveformContainer is null");
            return;
        }
        //resetLayout must be executed before adjustWaveformHeight.
        resetLayout(!isWaveExpand);
        // The direct path uses the height measured now. The posted path reads
        // getWaveformContainerExpandHeight only when the runnable runs, after the new weights from
        // resetLayout have reached the view tree.
        if (!isPost) {
            if (mWaveformView == null) {
                HwLog.error("AnimatorHelper", "adjustWaveform: mWaveformView is null");
                return;
            }
            mWaveformView.adjustWaveformHeight(isWaveExpand, getWaveformContainerExpandHeight());
        } else {
            mWaveformContainer.post(() -> {
                if (mWaveformView == null) {
                    HwLog.error("AnimatorHelper", "adjustWaveform: mWaveformView is null");
                    return;
                }
                mWaveformView.adjustWaveformHeight(isWaveExpand, getWaveformContainerExpandHeight());
            });
        }

    }

    /**
     * Restore layout parameters, corresponding to the moment when voiceToTextAnimator executed
     * setIsExpand(!expand)
     * 1. When isVoiceToTextExpand = true, expand the VoiceToText Card.
     * 2. When isVoiceToTextExpand is false, the waveform container is expanded.
     *
     * @param isVoiceToTextExpand Whether to expand the converted text card.
     */
    public void resetLayout(boolean isVoiceToTextExpand) {
        // Does nothing if either card is missing. Each update only applies to LinearLayout
        // children, since height and weight are set through LinearLayout params.
        if (mVoiceContainerCard == null || mWaveformContainer == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams;
        // In both branches exactly one card gets height 0 and weight 1, so it fills whatever the
        // other card's fixed height leaves.
        if (isVoiceToTextExpand) {
            layoutParams = mVoiceContainerCard.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) layoutParams;
                cardParams.height = 0;
                cardParams.weight = 1.0f;
                mVoiceContainerCard.setLayoutParams(cardParams);
            }
            layoutParams = mWaveformContainer.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams waveformParams = (LinearLayout.LayoutParams) layoutParams;
                waveformParams.height = getWaveformContainerMinHeight();
                waveformParams.weight = 0.0f;
                mWaveformContainer.setLayoutParams(waveformParams);
            }
        } else {
            layoutParams = mVoiceContainerCard.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) layoutParams;
                cardParams.height = getVoiceContainerCardMinHeight();
                cardParams.weight = 0.0f;
                mVoiceContainerCard.setLayoutParams(cardParams);
            }
            layoutParams = mWaveformContainer.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams waveformParams = (LinearLayout.LayoutParams) layoutParams;
                waveformParams.height = 0;
                waveformParams.weight = 1.0f;
                mWaveformContainer.setLayoutParams(waveformParams);
            }
        }

    }

    /**
     * Animate the playback progress from one time to another.
     *
     * Over 1000 milliseconds, the cursor time of the media controller and the current time of the
     * waveform view move from the start time to the end time, redrawing the waveform on each frame.
     * When the animation ends, the waveform view is restarted if the media is playing.
     *
     * @param startTime                      Start time.
     * @param endTime                        End time.
     * @param mMediaController               Play progress jump control.
     * @param waveformPlayAndEditorSurfaceView Used to update.
     */
    public static void seekTagAnimator(long startTime, long endTime,
                                       WaveformPlayAndEditorSurfaceView.MediaController mMediaController,
                                       WaveformPlayAndEditorSurfaceView waveformPlayAndEditorSurfaceView) {
        // Static and independent of any instance; a null controller or view logs and skips the
        // seek.
        if (mMediaController == null || waveformPlayAndEditorSurfaceView == null) {
            HwLog.info("AnimatorHelper", "mMediaController is null");
            return;
        }
        // The shared animator is created lazily; a seek arriving mid-animation cancels the
        // previous run first.
        if (mTagAnimator == null) {
            mTagAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        } else if (mTagAnimator.isRunning()) {
            mTagAnimator.cancel();
        }
        mTagAnimator.setDuration(1000L);
        mTagAnimator.setInterpolator(S_FAST_OUT_SLOW_IN_INTERPOLATOR);
        // Listeners are added on every call and rely on the end callback below to remove them.
        mTagAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                // Example: start 10000 and end 4000 at t=0.25 give 8500, so backward seeks work
                // through the negative difference.
                float animatedValue = (float) animation.getAnimatedValue();
                mMediaController.setCursorTime((long) (startTime +
                        (endTime - startTime) * animatedValue));
                waveformPlayAndEditorSurfaceView.setCurrentTime((long) (startTime +
                        (endTime - startTime) * animatedValue));
                // Each frame stops continuous drawing and draws a single frame at the new time.
                waveformPlayAndEditorSurfaceView.stopDrawing();
                waveformPlayAndEditorSurfaceView.drawWave();
            }
        });
        mTagAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(@NonNull Animator animation, boolean isReverse) {
                // Continuous drawing resumes only if the controller still reports playback;
                // otherwise the waveform stays on the last frame drawn.
                if (mMediaController != null && mMediaController.isPlaying()) {
                    waveformPlayAndEditorSurfaceView.start();
                }
                // Clearing the listeners here keeps the reused animator from stacking one set of
                // listeners per call.
                mTagAnimator.removeAllListeners();
                mTagAnimator.removeAllUpdateListeners();
            }
        });
        mTagAnimator.start();
    }
}
