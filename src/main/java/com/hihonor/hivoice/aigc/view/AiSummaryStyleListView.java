/*
 * Shows a bottom-sheet panel of summary-style choices inflated from a layout, sized from the
 * screen's metrics, and picks either a preview layout or a plain list depending on locale. The
 * panel's height follows one expand state: COLLAPSED and EXPANDED both use the default content
 * height, and HIDDEN sets it to 0 and hides the scroll view. Swipe handlers move between these
 * states and report the new state to a caller-supplied consumer. Configuration changes recompute
 * the heights and reapply the current state. One shared click listener is attached to all ten
 * option views.
 */
package com.hihonor.hivoice.aigc.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.UiUtils;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;

import java.util.Locale;
import java.util.function.Consumer;

public class AiSummaryStyleListView extends FrameLayout {
    private static final String TAG = "AiSummaryStyleListView";

    private View mRootView;

    /**
     * Bound to the main looper so that executeOnMainThread can post work from other threads onto
     * the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private HwScrollView mSumPrompt;

    private LinearLayout mSumPromptRegular;

    private LinearLayout mSumPromptBrain;

    private LinearLayout mSumPromptInterview;

    private LinearLayout mSumPromptTraining;

    private LinearLayout mSumPromptPresentation;

    private View mPreviewRegular;

    private View mPreviewBrain;

    private LinearLayout mPreviewInterview;

    private LinearLayout mPreviewTraining;

    private LinearLayout mPreviewPresentation;

    // 指定可以展开到的最大高度
    private int mHighestContentHeight;

    // 展开后的默认高度
    private int mDefaultContentHeight;


    private LinearLayout mPromptPreviewContainer;

    private LinearLayout mPromptListContainer;


    // 展示状态：COLLAPSED 与 EXPANDED 使用默认高度，HIDDEN 高度为 0
    private static final int COLLAPSED = 0;
    private static final int HIDDEN = 1;
    private static final int EXPANDED = 3;
    /**
     * Takes the previous value of mExpandState on each changeExpandedState call.
     */
    private int mLastExpandState;
    private int mExpandState = COLLAPSED;
    private boolean mIsPreviewExpand = false;

    public AiSummaryStyleListView(Context context) {
        super(context);
        init(context);
    }

    public AiSummaryStyleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AiSummaryStyleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Heights are computed both before and after inflating. Because inflate is called with
     * attachToRoot true, it returns this view itself. The height set here and in
     * changeRootHeightImmediately therefore sizes the whole panel.
     */
    private void init(Context context) {
        initSumPromptHeight(context);

        mRootView = LayoutInflater.from(context).inflate(R.layout.hvc_meeting_summary_prompt_list_layout, this, true);
        if (mRootView == null) {
            LogUtils.logError(TAG, "mRootView is null");
            return;
        }

        initSumPromptHeight(context);
        ViewGroup.LayoutParams params = mRootView.getLayoutParams();
        // The default height is applied only when layout params already exist and the height is
        // nonzero. Otherwise the panel keeps the height it already has.
        if (params != null && mDefaultContentHeight != 0) {
            params.height = mDefaultContentHeight;
        }

        mSumPrompt = mRootView.findViewById(R.id.layout_bottomsheet_summary_prompt);

        mSumPromptRegular = mRootView.findViewById(R.id.aigc_summary_prompt_regular);
        mSumPromptBrain = mRootView.findViewById(R.id.aigc_summary_prompt_brain);
        mSumPromptInterview = mRootView.findViewById(R.id.aigc_summary_prompt_interview);
        mSumPromptTraining = mRootView.findViewById(R.id.aigc_summary_prompt_training);
        mSumPromptPresentation = mRootView.findViewById(R.id.aigc_summary_prompt_presentation);

        mPreviewRegular = mRootView.findViewById(R.id.layout_preview_regular);
        mPreviewBrain = mRootView.findViewById(R.id.layout_preview_brain);
        mPreviewInterview = mRootView.findViewById(R.id.layout_preview_interview);
        mPreviewTraining = mRootView.findViewById(R.id.layout_preview_training);
        mPreviewPresentation = mRootView.findViewById(R.id.layout_preview_presentation);

        mPromptListContainer = mRootView.findViewById(R.id.prompt_list_container);
        mPromptPreviewContainer = mRootView.findViewById(R.id.prompt_preview_container);

        // China builds and zh locales get the preview container and hide the list. Every other
        // locale gets the reverse. Each container is null-checked separately.
        if (CommonUtils.getIsChinaVersion() || TextUtils.equals("zh", Locale.getDefault().getLanguage())) {
            if (mPromptPreviewContainer != null) {
                mPromptPreviewContainer.setVisibility(VISIBLE);
            }

            if (mPromptListContainer != null) {
                mPromptListContainer.setVisibility(GONE);
            }
        } else {
            if (mPromptPreviewContainer != null) {
                mPromptPreviewContainer.setVisibility(GONE);
            }

            if (mPromptListContainer != null) {
                mPromptListContainer.setVisibility(VISIBLE);
            }
        }

        mIsPreviewExpand = false;
    }

    /**
     * With a null context, both heights keep their previous values, which start at 0. Example:
     * screen 2400, status bar 100, navigation bar 120, and dip2px giving 84 for 28dp and 240 for
     * 80dp. Highest is 2400-100-120-84-240=1856. Default is 1440-240=1200.
     */
    private void initSumPromptHeight(Context context) {
        if (context == null) {
            return;
        }
        int barHeight = CommonUtils.getStatusBarHeight(context);
        int screenHeight = CommonUtils.getScreenHeight(context);
        // 指定可以超过默认展开高度到达的最大高度
        mHighestContentHeight = screenHeight - barHeight - UiUtils.getNavigationBarHeight(context) -
                                CommonUtils.dip2px(context, 28.0) - CommonUtils.dip2px(context, 80.0);
        mDefaultContentHeight = (int) (screenHeight * 0.6) - CommonUtils.dip2px(context, 80.0);
        // Keeps the default below the maximum. Example: screen 900, bar 100, nav 200 gives highest
        // 276 and default 300, so the default becomes (int)(276*0.6)=165.
        if (mHighestContentHeight <= mDefaultContentHeight) {
            mDefaultContentHeight = (int) (mHighestContentHeight * 0.6);
        }
    }

    /**
     * 判断参数中是否存在 null
     */
    public boolean areAnyNull(Object ...objects) {
        for (Object val: objects) {
            if (val == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only resets the state field; the height does not change until the next changeExpandedState
     * call, for example through resetExpandState.
     */
    public void close() {
        mExpandState = COLLAPSED;
    }

    /**
     * 提示列表是否可见
     */
    public boolean isSumPromptVisible() {
        return mSumPrompt != null && mSumPrompt.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // While the panel is not visible the heights are not recomputed, so later state changes
        // reuse the last computed default height.
        if (getVisibility() != View.VISIBLE) {
            LogUtils.logWarn(TAG, "onConfigurationChanged: not visible");
            return;
        }
        // Recomputes the heights first so that reapplying the current state picks up the new
        // default height, for example after rotation.
        initSumPromptHeight(getContext());
        changeExpandedState(mExpandState, false);
    }

    /**
     * 响应滑动事件
     */
    public void onSwipeDown(Consumer<Integer> consumer) {
        // COLLAPSED becomes HIDDEN and EXPANDED becomes COLLAPSED. In HIDDEN nothing changes and
        // the consumer is not called.
        LogUtils.logInfo(TAG, "onSwipeDown :" + mExpandState);
        if (mExpandState == COLLAPSED) {
            changeExpandedState(HIDDEN);
            consumer.accept(HIDDEN);
        } else if (mExpandState == EXPANDED) {
            changeExpandedState(COLLAPSED);
            consumer.accept(COLLAPSED);
        }
    }

    /**
     * 响应滑动事件
     */
    public void onSwipeUp(Consumer<Integer> consumer) {
        // mExpandState is only ever assigned one of the three constants, so every swipe up
        // collapses to the default height and reports COLLAPSED.
        if (mExpandState == COLLAPSED || mExpandState == HIDDEN || mExpandState == EXPANDED) {
            changeExpandedState(COLLAPSED);
            consumer.accept(COLLAPSED);
        }
    }

    /**
     * 恢复当前选择的展示状态
     */
    public void resetExpandState() {
        // Reapplies the stored state, which makes the panel visible again and resets its height.
        // After close(), this is the call that actually applies the collapsed height.
        changeExpandedState(mExpandState);
    }

    public void setBottomSheetSumPromptListener(View.OnClickListener onClickListener) {
        // All or nothing: if any of the ten views is missing from the layout, none of them gets
        // the listener.
        if (areAnyNull(
                mSumPromptRegular, mSumPromptBrain, mSumPromptInterview, mSumPromptTraining,
                mSumPromptPresentation, mPreviewRegular, mPreviewBrain, mPreviewInterview,
                mPreviewTraining, mPreviewPresentation
        )) {
            return;
        }
        mSumPromptRegular.setOnClickListener(onClickListener);
        mSumPromptBrain.setOnClickListener(onClickListener);
        mSumPromptInterview.setOnClickListener(onClickListener);
        mSumPromptTraining.setOnClickListener(onClickListener);
        mSumPromptPresentation.setOnClickListener(onClickListener);
        mPreviewRegular.setOnClickListener(onClickListener);
        mPreviewBrain.setOnClickListener(onClickListener);
        mPreviewInterview.setOnClickListener(onClickListener);
        mPreviewTraining.setOnClickListener(onClickListener);
        mPreviewPresentation.setOnClickListener(onClickListener);
    }

    public void setSumPromptVisible(int visibility) {
        if (mSumPrompt != null) {
            mSumPrompt.setVisibility(visibility);
        }
    }

    private void changeExpandedState(int expandedStateNew) {
        changeExpandedState(expandedStateNew, false);
    }

    /**
     * COLLAPSED and EXPANDED produce the same height. They differ only in how the swipe handlers
     * move away from them.
     */
    private void changeExpandedState(int expandedStateNew, boolean forcePreview) {
        LogUtils.logError(TAG, "changeExpandedState: " + expandedStateNew);

        // Visibility is set before the height change, so even a move to HIDDEN leaves the outer
        // view visible, though at height 0.
        setVisibility(VISIBLE);

        mLastExpandState = mExpandState;
        mExpandState = expandedStateNew;
        if (mExpandState == COLLAPSED || mExpandState == EXPANDED) {
            changeRootHeightImmediately(mDefaultContentHeight);
        } else if (mExpandState == HIDDEN) {
            changeRootHeightImmediately(0);
        }
    }

    private void changeRootHeightImmediately(int targetHeight) {
        if (mRootView == null) {
            return;
        }

        ViewGroup.LayoutParams params = mRootView.getLayoutParams();
        if (params == null) {
            return;
        }

        params.height = targetHeight;
        mRootView.setLayoutParams(params);
        // Height 0 also hides the scroll view, and any other height shows it. This step relies on
        // the scroll view found in init being present.
        if (targetHeight == 0) {
            mSumPrompt.setVisibility(View.GONE);
        } else {
            mSumPrompt.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
        }
    }

    private void executeOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        // Runs the task inline when already on the main thread. Otherwise it queues the task on
        // the main-looper handler. A null runnable is ignored.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    public void setFunctionClickListener(AiSummaryLayout.FunctionClickListener listener) {
    }
}
