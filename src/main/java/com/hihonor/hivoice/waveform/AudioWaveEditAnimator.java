/*
 * Coordinates the on-screen switch into and out of an audio editing mode on a voice card. Entering
 * fades out the floating buttons and the voice center view, fades in the edit button card, and
 * moves the card and its background between AudioWaveLayout's menu height and a 72dp size. Leaving
 * runs the reverse. Both directions chain ViewPropertyAnimator steps on the playback waveform.
 * Later steps are posted to a main-looper Handler, so their timing depends on delays measured
 * against animation durations. The isShowContented flag decides whether the edit toolbar is set up
 * during or after the waveform fade. AudioWaveLayout is told when each phase starts and ends.
 */
package com.hihonor.hivoice.waveform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.audio.edit.view.EditButtonView;
import com.hihonor.hivoice.waveform.utils.AnimationUtils;
import com.hihonor.hivoice.waveform.view.WaveformBaseSurfaceView;
import com.hihonor.hivoice.waveform.view.WaveformPlayAndEditorSurfaceView;
import com.hihonor.uikit.phone.hwfloatingactionbutton.widget.HwFloatingActionButton;

/**
 * 音频波形编辑动画和逻辑管理器
 * 负责管理所有与编辑模式切换相关的动画和UI逻辑
 */
public class AudioWaveEditAnimator {
    
    /**
     * Log tag for the warning and error written when the playback waveform view is missing.
     */
    private static final String TAG = "AudioWaveEditManager";
    
    // 动画时长常量（毫秒）
    private static final int ANIM_DELEAY_TIME = 100;  // 延迟时长
    /**
     * Used only for the voice center view's fade-in on exit, which starts after the 100 ms delay.
     */
    private static final int ANIM_SHOW_TIME = 350; // 显示动画时长
    private static final int ANIM_IN_TIME = 250;     // 动画时长
    private static final int ANIM_HALF_TIME = 200;  // 半程动画时长
    private static final int ANIM_VOICE_BUTTON_TIME = 300;  // 动画时长
    /**
     * Serves as both the last animateHeight argument for the edit card on exit and the delay
     * before that card is set GONE, so both happen at 50 ms.
     */
    private static final int ANIM_BUTTON_TIME = 50;  // 动画时长

    // 透明度常量
    private static final float ALPHA_FADED = 0.2f;
    private static final float ALPHA_VISIBLE = 1.0f;
    /**
     * Passed to AudioWaveLayout.startCardAnimation on the entry path where content is shown.
     */
    private static final float CARD_ANIM_ALPHA = 0.5f;
    
    // 动画插值器
    private static final FastOutSlowInInterpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    
    // 上下文和依赖组件
    private Context mContext;
    /**
     * Bound to the main looper, so every posted and delayed step runs on the UI thread, where
     * views may be changed.
     */
    private Handler mHandler;

    
    /**
     * Receives the enter and exit notifications, acts as the content button's click listener and
     * supplies the card menu height; most uses check it for null first.
     */
    private AudioWaveLayout mAudioWaveLayout;
    private HwFloatingActionButton mCompleteLayout;
    private HwFloatingActionButton mQuickTagLayout;
    /**
     * The recording waveform is hidden on both entry and exit.
     */
    private WaveformBaseSurfaceView mWaveformRecoringView;
    private View mVoiceCenterView;
    private View mAsrContentWatchBtn;
    private View mWaveToolbar;
    /**
     * Not a constructor argument. It is looked up inside the wave layout by id and may be null,
     * which every later use checks. It is shown while heights animate and set GONE once the
     * waveform is restored.
     */
    private View mVoiceLayoutBackgroundView;
    private EditButtonView mEditBtnCardView;
    private WaveformPlayAndEditorSurfaceView mWaveformPlayingView;
    private String mVoiceId;
    /**
     * Set at construction and overwritten by startEnterEditModeAnimation. The toolbar lambdas read
     * this field when they run, so it must be set before animateToolbarAndWaveformForEditMode
     * starts. startQuitEditModeAnimation does not update it.
     */
    private boolean isShowContented;
   
    /**
     * Stores the views to animate. audioWaveLayout must not be null, because the background card
     * is looked up on it straight away.
     */
    public AudioWaveEditAnimator(Context context,
                              AudioWaveLayout audioWaveLayout,
                              HwFloatingActionButton completeLayout,
                              HwFloatingActionButton quickTagLayout,
                              WaveformBaseSurfaceView waveformRecoringView,
                              View voiceCenterView,
                              View asrContentWatchBtn,
                              View waveToolbar, 
                              EditButtonView editButtonCardView,
                              WaveformPlayAndEditorSurfaceView waveformPlayingView,
                              String voiceId,
                              boolean isShowContented) {
        this.mContext = context;
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mAudioWaveLayout = audioWaveLayout;
        this.mCompleteLayout = completeLayout;
        this.mQuickTagLayout = quickTagLayout;
        this.mWaveformRecoringView = waveformRecoringView;
        this.mVoiceCenterView = voiceCenterView;
        this.mAsrContentWatchBtn = asrContentWatchBtn;
        this.mWaveToolbar = waveToolbar;
        this.mEditBtnCardView = editButtonCardView;
        this.mWaveformPlayingView = waveformPlayingView;
        this.mVoiceId = voiceId;
        this.isShowContented = isShowContented;

        mVoiceLayoutBackgroundView = audioWaveLayout.findViewById(R.id.voice_container_card_back);
    }
                      
    
    /**
     * 进入编辑模式时工具栏和波形的过渡动画
     */
    private void animateToolbarAndWaveformForEditMode() {
        // Runs in two phases. First the playback waveform fades to 0.2 over 200 ms while the
        // toolbar fades out and back in. Then the waveform switches to editor mode and returns to
        // full alpha over 250 ms.
        if (mWaveformPlayingView == null) {
            return;
        }
        mWaveformPlayingView.animate()
                .alpha(ALPHA_FADED) // 波形变淡
                .setDuration(ANIM_HALF_TIME)
                .setInterpolator(INTERPOLATOR)
                .withStartAction(() -> {
                    // The toolbar fades out together with the waveform. Its completion action sets
                    // the edit title only when isShowContented is false, then fades the toolbar
                    // back to full alpha.
                    AnimationUtils.fadeOutView(mWaveToolbar, ANIM_HALF_TIME, INTERPOLATOR,
                            () -> {
                                // When content is shown, the title setup moves to the waveform's
                                // end action below, so for a given flag value only one of the two
                                // places sets up the edit toolbar.
                                if (!isShowContented) {
                                    String title = mContext.getResources().getString(R.string.tag_edit);
                                    mWaveToolbar.setVisibility(View.VISIBLE);
                                    if (mAudioWaveLayout != null) {
                                        mAudioWaveLayout.initWaveLayoutToolBarEdit(title, true);
                                    }
                                }
                                mWaveToolbar.animate()
                                        .alpha(ALPHA_VISIBLE)
                                        .setDuration(ANIM_HALF_TIME)
                                        .setInterpolator(INTERPOLATOR)
                                        .start();
                            }, ALPHA_FADED);
                    // 通知进入编辑模式动画开始
                    mHandler.post(() -> {
                        if (mAudioWaveLayout != null) {
                            mAudioWaveLayout.onEnterEditModeAnimate(mVoiceId);
                        }
                    });
                })
                .withEndAction(() -> {
                    if (isShowContented) {
                        String title = mContext.getResources().getString(R.string.tag_edit);
                        mWaveToolbar.setVisibility(View.VISIBLE);
                        if (mAudioWaveLayout != null) {
                            mAudioWaveLayout.initWaveLayoutToolBarEdit(title, true);
                        }
                    }
                    if (mWaveformPlayingView != null) {
                        // Editor mode is switched on while the waveform is still faded, before it
                        // fades back in.
                        mWaveformPlayingView.enterEditorMode();
                        mWaveformPlayingView.animate()
                                .alpha(ALPHA_VISIBLE)  // 恢复不透明
                                .setDuration(ANIM_IN_TIME)
                                .setInterpolator(INTERPOLATOR)
                                .withEndAction(() -> {
                                // Only after the waveform is fully opaque again does this pass
                                // false to setEnterOrExitEditMode, hide the background card and
                                // redraw the cursor.
                                if (mAudioWaveLayout != null) {
                                    mAudioWaveLayout.setEnterOrExitEditMode(false);
                                }
                                if (mVoiceLayoutBackgroundView != null) {
                                    mVoiceLayoutBackgroundView.setVisibility(View.GONE);
                                }
                                mWaveformPlayingView.drawCursorTimeWave();
                            })
                                .start();
                    }
                })
                .start();

    }
    
    /**
     * 波形播放视图退出编辑模式动画
     */
    private void animateWaveformExitEditMode() {
        // Mirror of the entry animation. The waveform fades to 0.2 over 250 ms and AudioWaveLayout
        // is told at the start. The content button is then restored, editor mode is left, and the
        // waveform fades back over 200 ms.
        if (mWaveformPlayingView == null) {
            Log.e(TAG, "animateWaveformExitEditMode: mWaveformPlayingView is null");
            return;
        }
        final FastOutSlowInInterpolator interpolator = new FastOutSlowInInterpolator();
        
        mWaveformPlayingView.animate()
                .alpha(ALPHA_FADED)  
                .setDuration(ANIM_IN_TIME)
                .setInterpolator(interpolator)
                .withStartAction(() -> {

                    if (mAudioWaveLayout != null) {
                        mAudioWaveLayout.onExitEditModeAnimate(mVoiceId);
                    }
                    // Passing true here at the start pairs with the false passed in the final end
                    // action, so together they bracket the whole exit animation.
                    if (mAudioWaveLayout != null) {
                        mAudioWaveLayout.setEnterOrExitEditMode(true);
                    }
                    

                })
                .withEndAction(() -> {
                    // 恢复内容可见性
                    boolean showEmptyCard = mAudioWaveLayout != null && mAudioWaveLayout.isShowEmptyCard();

                    // If AudioWaveLayout reports an empty card, the content button stays
                    // INVISIBLE. Otherwise it becomes visible, gets the layout back as its click
                    // listener and fades from 0 to 1. When the layout is null, showEmptyCard is
                    // false, so the button is shown.
                    if (mAsrContentWatchBtn != null) {
                        if (showEmptyCard) {
                            mAsrContentWatchBtn.setVisibility(View.INVISIBLE);
                        } else {
                            mAsrContentWatchBtn.setVisibility(View.VISIBLE);
                            // Restores the click listener that was cleared on entry.
                            mAsrContentWatchBtn.setOnClickListener(mAudioWaveLayout);

                            AnimationUtils.fadeInView(mAsrContentWatchBtn, ANIM_HALF_TIME, null, null, 0.0f, 1.0f);
                        }
                    }

                    if (mWaveformPlayingView != null) {
                        // quiteEditorMode runs while the waveform is faded, before the 200 ms fade
                        // back to full alpha.
                        mWaveformPlayingView.quiteEditorMode();
                        mWaveformPlayingView.animate()
                                .setInterpolator(interpolator)
                                .alpha(ALPHA_VISIBLE)  // 恢复不透明
                                .setDuration(ANIM_HALF_TIME)  // 半程动画
                                .withEndAction(() -> { 
                                if (mAudioWaveLayout != null) {
                                    mAudioWaveLayout.setEnterOrExitEditMode(false);
                                }
                                if (mVoiceLayoutBackgroundView != null) {
                                    mVoiceLayoutBackgroundView.setVisibility(View.GONE);
                                }
                                mWaveformPlayingView.drawCursorTimeWave();
                            })
                                .start();
                    }
                })
                .start();
    }
    
    /**
     * 通知退出编辑模式，并恢复内容查看按钮
     */
    private void notifyExitEditModeAnimate() {
        // Immediate exit notification, used when content is shown. There is no waveform fade, the
        // false value is passed at once, and the content button fade has zero duration. With a
        // null layout the button is shown.
        boolean showEmptyCard = false;
        if (mAudioWaveLayout != null) {
            mAudioWaveLayout.onExitEditModeAnimate(mVoiceId);
            mAudioWaveLayout.setEnterOrExitEditMode(false);
            showEmptyCard = mAudioWaveLayout.isShowEmptyCard();
        }

        // Copied into a final local so the lambda can capture it.
        final boolean emptyCardShown = showEmptyCard;
        AnimationUtils.safeRun(mAsrContentWatchBtn, () -> {
            if (mAsrContentWatchBtn != null) {
                if (emptyCardShown) {
                    mAsrContentWatchBtn.setVisibility(View.INVISIBLE);
                } else {
                    mAsrContentWatchBtn.setVisibility(View.VISIBLE);
                    mAsrContentWatchBtn.setOnClickListener(mAudioWaveLayout);
                    AnimationUtils.fadeInView(mAsrContentWatchBtn, 0, null, null, 0.0f, 1.0f);
                }
            }
        });
    }

    /**
     * Used on the entry path where content is not shown. The content button fades out, then loses
     * its listener and becomes INVISIBLE. The toolbar and waveform animation starts right away,
     * without waiting for that fade.
     */
    private void openEditViewWithAnimate() {

        // 淡出内容查看按钮
        AnimationUtils.fadeOutView(mAsrContentWatchBtn, ANIM_HALF_TIME, null,
                () -> AnimationUtils.safeRun(mAsrContentWatchBtn, () -> {
                    if (mAsrContentWatchBtn != null) {
                        mAsrContentWatchBtn.setOnClickListener(null);
                        mAsrContentWatchBtn.setVisibility(View.INVISIBLE);
                    }
                }), 0f);


        animateToolbarAndWaveformForEditMode();
    }

    
    /**
     * 显示波形播放视图
     */
    private void showWaveformPlayingView() {
        // Shows the playback waveform and leaves editor mode with no fade; used on the exit path
        // where content is shown.
        AnimationUtils.safeRun(mWaveformPlayingView, () -> {
            if (mWaveformPlayingView != null) {
                mWaveformPlayingView.setVisibility(SurfaceView.VISIBLE);
                mWaveformPlayingView.quiteEditorMode();
            }
        });
    }
    
    /**
     * 开始进入编辑模式动画
     * @param isShowContented 是否显示内容
     */
    public void startEnterEditModeAnimation(boolean isShowContented) {
        // Nothing happens without the edit card. The floating buttons fade out and end up
        // unclickable, disabled and GONE, and the recording waveform is hidden. These steps run
        // before the playback-view check, so they still run when that view is null.
        if (mEditBtnCardView == null) {
            return;
        }

        // 隐藏主按钮
        AnimationUtils.fadeOutView(mCompleteLayout, ANIM_HALF_TIME, null,
                () -> {
                    if (mCompleteLayout != null) {
                        mCompleteLayout.setClickable(false);
                        mCompleteLayout.setEnabled(false);
                        mCompleteLayout.setVisibility(View.GONE);
                    }
                }, 0f);

        AnimationUtils.fadeOutView(mQuickTagLayout, ANIM_HALF_TIME, null,
                () -> {
                    if (mQuickTagLayout != null) {
                        mQuickTagLayout.setClickable(false);
                        mQuickTagLayout.setEnabled(false);
                        mQuickTagLayout.setVisibility(View.GONE);
                    }
                }, 0f);

        AnimationUtils.safeRun(mWaveformRecoringView, () -> mWaveformRecoringView.setVisibility(View.GONE));

        if (mWaveformPlayingView == null) {
            Log.w(TAG, "startEnterEditModeAnimation: mWaveformPlayingView is null");
            return;
        }

        // Stored before any animation starts, because the toolbar lambdas read the field rather
        // than the parameter.
        this.isShowContented = isShowContented;
        
        // 准备按钮视图
        final View editButtonView = mEditBtnCardView.findViewById(R.id.edit_button);
        final View tagListButtonView = mEditBtnCardView.findViewById(R.id.tag_list_button);

        // Reset to full alpha because the quit animation leaves both buttons faded to 0.
        if (editButtonView != null) {
            editButtonView.setAlpha(ALPHA_VISIBLE);
        }
        if (tagListButtonView != null) {
            tagListButtonView.setAlpha(ALPHA_VISIBLE);
        }

        if (mVoiceLayoutBackgroundView != null) {
            mVoiceLayoutBackgroundView.setVisibility(View.VISIBLE);
        }

        // 调整背景高度
        if (mAudioWaveLayout != null) {
            // The background moves between the card menu height and 72dp; the quit path passes the
            // same two heights in the opposite order.
            AnimationUtils.animateHeight(mVoiceLayoutBackgroundView, 
                (int) mAudioWaveLayout.getVoiceCardMenuHeight(""), 
                mContext.getResources().getDimensionPixelSize(R.dimen.dimen_72dp), 200);
        }
        // With content shown, the card animation, the center view fade and the toolbar and
        // waveform animation start together. The edit card is resized and fades in 200 ms later.
        // The center view is set INVISIBLE only when that fade ends.
        if (this.isShowContented) {
            if (mAsrContentWatchBtn != null) {
                mAsrContentWatchBtn.setOnClickListener(null);
                mAsrContentWatchBtn.setVisibility(View.INVISIBLE);
            }
            if (mAudioWaveLayout != null) {
                mAudioWaveLayout.startCardAnimation(false, CARD_ANIM_ALPHA, mCardAnimationListener);
            }
            mHandler.post(() -> AnimationUtils.fadeOutView(mVoiceCenterView, ANIM_VOICE_BUTTON_TIME, null, null, 0f));
            // The edit card receives the waveform's current marks before it appears.
            mEditBtnCardView.setMaskList(mWaveformPlayingView.getMarkList());
            mHandler.postDelayed(() -> {
                // 调整按钮卡片高度
                if (mAudioWaveLayout != null) {
                    AnimationUtils.animateHeight(mEditBtnCardView, 
                        (int) mAudioWaveLayout.getVoiceCardMenuHeight(""), 
                        mContext.getResources().getDimensionPixelSize(R.dimen.dimen_72dp), 200);
                }

                AnimationUtils.fadeInView(mEditBtnCardView, ANIM_IN_TIME, null, () -> {
                    if (mVoiceCenterView != null) {
                        mVoiceCenterView.setVisibility(View.INVISIBLE);
                    }
                }, 0f, 1f);
            }, 200);
            animateToolbarAndWaveformForEditMode();
        } else {
            // Without content, the center view fades out over 200 ms and is set INVISIBLE at the
            // end of its own fade, regardless of the edit card fade-in posted 200 ms later.
            mHandler.post(() -> AnimationUtils.fadeOutView(mVoiceCenterView, ANIM_HALF_TIME, null, () -> {
                if (mVoiceCenterView != null) {
                    mVoiceCenterView.setVisibility(View.INVISIBLE);
                }
            }, 0f));

            mHandler.postDelayed(() -> {
                AnimationUtils.fadeInView(mEditBtnCardView, ANIM_IN_TIME, null, null, 0f, 1f);
            }, 200);

            if (mAudioWaveLayout != null) {
                AnimationUtils.animateHeight(mEditBtnCardView, 
                    (int) mAudioWaveLayout.getVoiceCardMenuHeight(""), 
                    mContext.getResources().getDimensionPixelSize(R.dimen.dimen_72dp), 200);
            }

            // 调整按钮卡片高度
            if (mAudioWaveLayout != null) {
                AnimationUtils.animateHeight(mEditBtnCardView, 
                    (int) mAudioWaveLayout.getVoiceCardMenuHeight(""), 
                    mContext.getResources().getDimensionPixelSize(R.dimen.dimen_72dp), 200);
            }
            // The marks are handed over here too, before openEditViewWithAnimate starts the
            // toolbar and waveform animation.
            mEditBtnCardView.setMaskList(mWaveformPlayingView.getMarkList());
            openEditViewWithAnimate();
        }
    }
    

    /**
     * 启动退出编辑模式动画
     * @param isShowContented 是否显示内容
     */
    public void startQuitEditModeAnimation(boolean isShowContented) {
        // Both edit card buttons fade to 0 over 250 ms. When each fade ends, the card's mark list
        // is refreshed from the playback waveform, or set to null if that view is missing.
        if (mEditBtnCardView != null) {
            View editButtonView = mEditBtnCardView.findViewById(R.id.edit_button);
            View tagListButtonView = mEditBtnCardView.findViewById(R.id.tag_list_button);
            if (editButtonView != null) {
                AnimationUtils.fadeOutView(editButtonView, ANIM_IN_TIME, null, 
                    () -> AnimationUtils.safeRun(mEditBtnCardView, () -> {
                        if (mEditBtnCardView != null) {
                            mEditBtnCardView.setMaskList(
                                mWaveformPlayingView != null ? mWaveformPlayingView.getMarkList() : null);
                        }
                    }), 0f);
            }

            if (tagListButtonView != null) {
                AnimationUtils.fadeOutView(tagListButtonView, ANIM_IN_TIME, null, 
                    () -> AnimationUtils.safeRun(mEditBtnCardView, () -> {
                        if (mEditBtnCardView != null) {
                            mEditBtnCardView.setMaskList(
                                mWaveformPlayingView != null ? mWaveformPlayingView.getMarkList() : null);
                        }
                    }), 0f);
            }
        }

        // 恢复主按钮可见性
        AnimationUtils.fadeInView(mCompleteLayout, ANIM_IN_TIME, null, () -> {
            // The floating buttons become clickable and enabled only in the fade-in's end action.
            if (mCompleteLayout != null) {
                mCompleteLayout.setClickable(true);
                mCompleteLayout.setEnabled(true);
                mCompleteLayout.setVisibility(View.VISIBLE);
            }
        }, 0f, 1f);

        AnimationUtils.fadeInView(mQuickTagLayout, ANIM_IN_TIME, null, () -> {
            if (mQuickTagLayout != null) {
                mQuickTagLayout.setClickable(true);
                mQuickTagLayout.setEnabled(true);
                mQuickTagLayout.setVisibility(View.VISIBLE);
            }
        }, 0f, 1f);
        
        // Starts 100 ms after the button fades, then takes 350 ms.
        mHandler.postDelayed(() -> {
            AnimationUtils.fadeInView(mVoiceCenterView, ANIM_SHOW_TIME, null, null, 0f, 1f);
        }, ANIM_DELEAY_TIME);
        
        // 显示背景视图
        if (mVoiceLayoutBackgroundView != null) {
            mVoiceLayoutBackgroundView.setVisibility(View.VISIBLE);
        }
        
        // 恢复按钮卡片高度
        if (mAudioWaveLayout != null) {
            // The card grows back from 72dp to the menu height with 50 and the background with
            // 100. These match the delays after which the card and, on the content-shown path, the
            // background are set GONE.
            AnimationUtils.animateHeight(mEditBtnCardView,
                mContext.getResources().getDimensionPixelSize(R.dimen.dimen_72dp),
                (int) mAudioWaveLayout.getVoiceCardMenuHeight(""), ANIM_BUTTON_TIME);

            // 同时调整背景高度
            AnimationUtils.animateHeight(mVoiceLayoutBackgroundView,
                mContext.getResources().getDimensionPixelSize(R.dimen.dimen_72dp),
                (int) mAudioWaveLayout.getVoiceCardMenuHeight(""), ANIM_DELEAY_TIME);
        }
        mHandler.postDelayed(() -> {
            if (mEditBtnCardView != null) {
                mEditBtnCardView.setVisibility(View.GONE);
            }
        }, ANIM_BUTTON_TIME);
        // Uses the parameter, not the field. With content shown, the waveform is restored at once
        // and the exit is reported immediately. Otherwise animateWaveformExitEditMode fades the
        // waveform and reports at the start of its fade.
        if (isShowContented) {
            // 显示波形播放视图
            showWaveformPlayingView();

            // 通知退出编辑模式
            notifyExitEditModeAnimate();
            if (mAudioWaveLayout != null) {
                mAudioWaveLayout.setEnterOrExitEditMode(false);
            }
            // 背景高度动画结束后隐藏背景视图
            mHandler.postDelayed(() -> {
                if (mVoiceLayoutBackgroundView != null) {
                    mVoiceLayoutBackgroundView.setVisibility(View.GONE);
                }
            }, ANIM_DELEAY_TIME);
        } else {
            animateWaveformExitEditMode();
        }

        // 隐藏录制波形视图
        AnimationUtils.safeRun(mWaveformRecoringView, () -> mWaveformRecoringView.setVisibility(View.GONE));
    }
    

    // 卡片动画的通用监听器
    private final AnimatorListenerAdapter mCardAnimationListener = new AnimatorListenerAdapter() {
        // Passed to startCardAnimation on entry. When that animation ends, the voice center view's
        // alpha is reset to 1 and the content button is set INVISIBLE.
        @Override
        public void onAnimationEnd(Animator animation) {
            AnimationUtils.safeRun(mVoiceCenterView, () -> {
                if (mVoiceCenterView != null) {
                    mVoiceCenterView.setAlpha(ALPHA_VISIBLE);
                }
            });
            
            AnimationUtils.safeRun(mAsrContentWatchBtn, () -> {
                if (mAsrContentWatchBtn != null) {
                    mAsrContentWatchBtn.setVisibility(View.INVISIBLE);
                }
            });

            AnimationUtils.safeRun(mAsrContentWatchBtn, () -> {
                if (mAsrContentWatchBtn != null) {
                    mAsrContentWatchBtn.setVisibility(View.INVISIBLE);
                }
            });
    
        }
    };
}
