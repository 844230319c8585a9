/*
 * Hosts a panel that shows a streamed summary, rendered by an HTML page in a web view, with stop,
 * style, share, copy and more controls below it. Commands go out through mJsBridge.evaluateJs
 * (start, stream markdown, finish, pause, end, render). Page events come back through
 * mJsAndroidInterface into mRenderListener, which switches the stop and control buttons and drives
 * auto-scroll. Panel height is held in one of three expand states: initContentWebViewHeight
 * computes the heights from screen metrics and changeExpandedState applies them, and both run
 * again when the configuration or multi-window mode changes. User actions reach the caller through
 * FunctionClickListener names such as stopSummary, insertCallSummary and the dislike panel
 * results.
 */
package com.hihonor.hivoice.aigc.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.aigc.utils.AIgcUtils;
import com.hihonor.hivoice.aigc.utils.DialogUtils;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.asr.utils.NoteReporterUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.config.AiSummaryRenderConfig;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.ColorUtils;
import com.hihonor.hivoice.utils.FeedbackUtils;
import com.hihonor.hivoice.utils.FileUtils;
import com.hihonor.hivoice.utils.HiVoiceUtils;
import com.hihonor.hivoice.utils.PackageUtils;
import com.hihonor.hivoice.utils.StringUtils;
import com.hihonor.hivoice.utils.UiUtils;
import com.hihonor.hivoice.utils.UriProvider;
import com.hihonor.hivoice.webview.AIGCJsAndroidInterface;
import com.hihonor.hivoice.webview.AIGCJsInterface;
import com.hihonor.hivoice.webview.AIGCWebView;
import com.hihonor.uikit.hnlistpopupwindow.widget.HnListPopAdapter;
import com.hihonor.uikit.hnlistpopupwindow.widget.HnListPopupWindow;
import com.hihonor.uikit.hnlistpopupwindow.widget.ItemData;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.watermark.WaterMarkParams;
import com.hihonor.watermark.WaterMarkView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * ai 总结内容显示
 */
public class AiSummaryContentView extends FrameLayout implements View.OnClickListener {
    /**
     * Column count passed to WaterMarkParams when changeWaterMarkState builds the watermark.
     */
    private static final int WATER_MARK_COLUMN_NUM = 2;

    private static final String TAG = "AiSummaryContentView";

    /**
     * Delay in milliseconds before finishAiSummary scrolls to the bottom again, which gives the
     * page time to lay out the final content first.
     */
    private static final long AUTO_SCROLL_DELAY = 100;

    /**
     * This value and the inclination, text size and span values below go to WaterMarkParams; the
     * text size and both spans are first converted from dp with CommonUtils.dip2px.
     */
    private static final int WATER_MARK_ALPHA = 5;

    private static final int WATER_MARK_INCLINATION = 30;

    private static final int WATER_MARK_TEXT_SIZE = 8;

    private static final int WATER_MARK_LATERALSPAN = 110;

    private static final int WATER_MARK_VERTICALSPAN = 64;

    /**
     * Font file loaded with Typeface.createFromFile for the watermark text.
     */
    private static final String WATER_MARK_FONT = "/system/fonts/HONORSansVFNormal.ttf";

    // 展开状态：0 默认高度，1 最小化，3 最高高度
    private int mExpandState = 0;

    /**
     * Target height for expand state 3, set by initContentWebViewHeight and recomputed after
     * configuration or multi-window changes.
     */
    private int mHighestContentHeight;

    /**
     * Target height for expand state 0 and the starting root height in init and show; it is
     * reduced to 60% of the highest height when it would not otherwise be smaller.
     */
    private int mDefaultContentHeight;

    /**
     * Row holding the style, share, copy and more controls; setControlBtnStatus dims it to 0.38
     * alpha while a summary is generating.
     */
    private ViewGroup mControlBtnLayout;

    private View mStopBtn;

    /**
     * Shown by onStartAIPrviewFlow once streaming begins; hidden on finish, stop, close and
     * startAIPreview.
     */
    private ViewGroup mStopBtnLayout;

    private View mRootView;

    private ScrollView mScrollView;

    /**
     * Set once autoScroll has grown the panel from the default to the highest height; show clears
     * it, so the panel auto-expands at most once per showing.
     */
    private boolean mIsAutoAnimatedToHighest = false;

    /**
     * True from onStartAIPrviewFlow until finish, stop or close. Auto-scroll from onContentChange
     * and finishAiSummary only happens while it is set.
     */
    private boolean mIsMarkdownFlowingShow = false;

    /**
     * Set by the web view touch listener on the first ACTION_MOVE and cleared only by
     * startAIPreview. While it is set, new content no longer scrolls to the bottom, so a user
     * reading earlier text is not pulled down.
     */
    private boolean mIsWebViewMoved = false;

    /**
     * True while the page shows its loading animation; during that time updateLoadingWebviewHeight
     * stretches the web view to the scroll view height. markdownFlowingShow, pauseAIPreview and
     * endAIPreview clear it.
     */
    private boolean mIsLoading = false;

    /**
     * Style menu opened by the style_change control. It is set only through setmAiSumPopMenu;
     * initAiSumPopMenu returns a window without storing it here.
     */
    private HnListPopupWindow mAiSumPopMenu;

    /**
     * Outbound bridge that runs script calls in the web view and fetches the preview content.
     */
    private AIGCJsInterface mJsBridge;

    /**
     * Object registered as appAIBridge in the page; its listener field decides whether page events
     * reach mRenderListener.
     */
    private AIGCJsAndroidInterface mJsAndroidInterface;

    private ViewGroup mBottomControlContainer;

    private LinearLayout mAiSumMeetingType;

    private int mOrientation;

    /**
     * Previous expand state, recorded by changeExpandedState just before it overwrites
     * mExpandState.
     */
    private int mlastExpandState;

    /**
     * Template id stored by show and passed to usage reporting on copy and share.
     */
    private String mTemplateId;

    /**
     * Optional outside listener. Only onFinishAIPrview is forwarded to it, and that happens before
     * the main-thread handling.
     */
    private AIGCJsAndroidInterface.FlowShowListener mFlowShowListener;

    private WaterMarkView mWaterMarkView;

    /**
     * Parsed history JSON from renderHistoryData. A non-null value means a saved summary is on
     * screen, so a finished preview skips reading page state for mRenderFinishDataConsumer.
     * resetFlowingPage clears it.
     */
    private JsonObject mHistoryData;

    private AIGCWebView mWebview;

    /**
     * The single height animator; changeRootHeightByAnim cancels a running one before starting
     * another, so two animations never write the same layout params.
     */
    private ValueAnimator animator;

    private View mShareBtn;

    private View mCopyBtn;

    private View mMoreBtn;

    /**
     * Like state shared with the more menu, compared in showMorePopWindow as "0" none, "1" liked
     * and "2" disliked. It is read from history data or reset to "0" for a new page.
     */
    private String mLikeStatus = "0";

    private AiSummaryLayout.PopWindowCallback mPopWindowCallback;

    /**
     * No-op default, so callers never need a null check; setFunctionClickListener ignores null to
     * keep this true.
     */
    private AiSummaryLayout.FunctionClickListener mFunctionClickListener = new AiSummaryLayout.FunctionClickListener() {
        @Override
        public boolean onClick(String name, Object param) {
            return false;
        }
    };

    /**
     * Built from builder defaults and serialized to JSON as the base of every renderAIPreview
     * call.
     */
    private AiSummaryRenderConfig mRenderConfig = new AiSummaryRenderConfig.RenderConfigBuilder().build();

    /**
     * No-op default that receives the page state JSON after a live preview finishes;
     * setRenderFinishDataConsumer ignores null.
     */
    private Consumer<String> mRenderFinishDataConsumer = new Consumer<String>() {
        @Override
        public void accept(String data) {

        }
    };

    /**
     * Gates share, copy, style and more clicks. setControlBtnStatus sets it: false from
     * startAIPreview until the preview finishes or is stopped.
     */
    private boolean mIsGenerate = false;

    /**
     * Set when the user presses stop, cleared by finishAiSummary, and exposed through getIsStop.
     */
    private boolean mIsStopClick = false;

    /**
     * Last configuration seen by the layout listener. It starts null, so the first global layout
     * that has a configuration counts as a change and recomputes the heights.
     */
    private Configuration mLastConfigration;

    /**
     * Last multi-window mode seen; it is compared only when the configuration itself has not
     * changed.
     */
    private boolean mIsInMultiWindow;

    /**
     * Runs on every global layout. Heights are recomputed and reapplied without animation only
     * when the configuration differs from the last one or multi-window mode flips, such as after a
     * rotation or entering split screen; otherwise it returns without touching layout.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Skips a gone view without storing the configuration, so a change made while hidden
            // is still applied on a later layout.
            if (getContext() == null || getVisibility() == GONE) {
                LogUtils.error(TAG, "onGlobalLayout context is null: " + getVisibility());
                return;
            }

            Configuration newConfig = getResources().getConfiguration();
            if (newConfig == null || newConfig.equals(mLastConfigration)) {
                boolean isMultiWindow = UiUtils.isInMultiWindow(getContext());
                if (mIsInMultiWindow != isMultiWindow) {
                    mIsInMultiWindow = isMultiWindow;
                    LogUtils.info(TAG, "MultiWindowMode changed:" + mIsInMultiWindow);
                    initContentWebViewHeight(getContext());
                    // Reapplies the current state with the new heights and no animation, so the
                    // panel snaps to its new size.
                    changeExpandedState(mExpandState, false);
                }
                return;
            }
            LogUtils.info(TAG, "onGlobalLayout configration changed:" + mOrientation);
            // Stored before the heights are reapplied, so the layout pass this triggers sees an
            // equal configuration and returns early.
            mLastConfigration = newConfig;
            initContentWebViewHeight(getContext());
            changeExpandedState(mExpandState, false);
        }
    };

    /**
     * Receives page events and posts its UI changes to this view's queue.
     */
    private AIGCJsAndroidInterface.FlowShowListener mRenderListener = new AIGCJsAndroidInterface.FlowShowListener() {
        @Override
        public void onStartAIPrviewFlow() {
            post(() -> {
                mIsMarkdownFlowingShow = true;

                // While streaming, the control row is hidden and only the stop button shows.
                changeStopControlBtnVisible(false);
                changeStopBtnVisible(true);
            });
        }

        // Forwards to the outside listener first. Then, on this view's queue, it restores the
        // controls and, for a live rather than history preview, reads the page state and hands its
        // JSON to mRenderFinishDataConsumer.
        @Override
        public void onFinishAIPrview(String provder, String type, int amount) {
            if (null != mFlowShowListener) {
                mFlowShowListener.onFinishAIPrview(provder, type, amount);
            }
            post(() -> {
                LogUtils.info(TAG, "finish preview," + provder + "," + type);
                mIsMarkdownFlowingShow = false;

                // 按钮恢复、隐藏Stop
                setControlBtnStatus(true);
                changeStopBtnVisible(false);
                if (mHistoryData != null) {
                    return;
                }

                // Empty or unparsable state is logged and dropped, so the consumer only ever
                // receives a re-serialized JSON object.
                mJsBridge.evaluateJs("getAIPreviewState()", "AIBridge.", data -> {
                    if (TextUtils.isEmpty(data)) {
                        LogUtils.error(TAG, "finish data is empty");
                        return;
                    }
                    JsonObject jsonState = JsonUtils.parseJsonObject(data);
                    if (null == jsonState) {
                        LogUtils.error(TAG, "finish data to json error");
                        return;
                    }
                    mRenderFinishDataConsumer.accept(JsonUtils.toJsonString(jsonState));
                });
            });
        }

        @Override
        public void onContentChange() {
            if (!mIsMarkdownFlowingShow) {
                return;
            }
            if (mIsWebViewMoved) {
                return;
            }
            autoScroll();
        }
    };

    public AiSummaryContentView(@NonNull Context context) {
        super(context);
        init();
    }

    public AiSummaryContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AiSummaryContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Ends streaming and detaches mRenderListener from the page interface, so late page events are
     * ignored. It also sets mExpandState to 0 without resizing and pauses the preview; show
     * attaches the listener again.
     */
    public void close() {
        mIsMarkdownFlowingShow = false;
        mExpandState = 0;
        mJsAndroidInterface.listener = null;
        pauseAIPreview();
        changeStopBtnVisible(false);
    }

    /**
     * Ends the preview in the page. It also clears the loading flag and returns the web view to
     * WRAP_CONTENT, since the loading animation no longer needs the full scroll area.
     */
    public void endAIPreview() {
        mIsLoading = false;
        resetWebviewHeight();
        MainHandler.runOnMainThread(() -> {
            LogUtils.info("AIGCJsInterface", "endAIPreview");
            new HashMap<>();
            mJsBridge.evaluateJs("endAIPreview()", "AIBridge.", null);
        });
    }

    public void finishAiSummary(String content) {
        LogUtils.debug(TAG, "finishAiSummary");
        MainHandler.runOnMainThread(() -> {
            // Gson.toJson turns the content into a quoted, escaped string literal, so quotes or
            // newlines in the summary cannot break the script call.
            mJsBridge.evaluateJs("finishAIPreview(" + new Gson().toJson(content) + "," + new Gson().toJson("")
                    + ",true)", "AIBridge.", null);
            mIsStopClick = false;
            // Scrolls again only while still streaming and before the user has taken over
            // scrolling.
            if (!mIsMarkdownFlowingShow || mIsWebViewMoved) {
                return;
            }

            // 刷新后重新滚动到底部
            postDelayed(this::autoScroll, AUTO_SCROLL_DELAY);
        });
    }

    public HnListPopupWindow getAiSumPopMenu() {
        return mAiSumPopMenu;
    }

    public boolean getIsStop() {
        return mIsStopClick;
    }

    /**
     * Builds a new style menu with five fixed meeting types, item ids 0 to 4, anchored to the
     * style_change layout and modal. The icon and title hooks are left empty because those items
     * need no extra styling.
     */
    public HnListPopupWindow initAiSumPopMenu() {
        LinearLayout view = mAiSumMeetingType;
        Context context = getContext();
        List<ItemData> aiSumItems = new ArrayList<>();
        aiSumItems.add(new ItemData(0, null, context.getString(R.string.hvc_prompt_regular_report_meeting)));
        aiSumItems.add(new ItemData(1, null, context.getString(R.string.hvc_prompt_brain_storm_meeting)));
        aiSumItems.add(new ItemData(2, null, context.getString(R.string.hvc_prompt_interview_meeting)));
        aiSumItems.add(new ItemData(3, null, context.getString(R.string.hvc_prompt_training_improve_meeting)));
        aiSumItems.add(new ItemData(4, null, context.getString(R.string.hvc_prompt_presentation_meeting)));

        MeetListPopWindow promptPopupWindow = new MeetListPopWindow(context);
        promptPopupWindow.setAnchorView(view);
        promptPopupWindow.setModal(true);

        promptPopupWindow.setDataAdapter(new HnMeetPopAdapter.MeetDataAdapter() {
            @Override
            public int getItemCount() {
                return aiSumItems.size();
            }

            @Override
            public MeetListPopWindow.ItemStyle getItemStyle() {
                return MeetListPopWindow.ItemStyle.BG_NO_ICON;
            }

            @Override
            public ItemData getItemData(int position) {
                return aiSumItems.get(position);
            }

            @Override
            public void getIconImageView(int position, HwImageView iconImageView) {

            }

            @Override
            public void getTitleTextView(int position, HwTextView titleTextView) {

            }
        });

        return promptPopupWindow;
    }

    /**
     * Sends one chunk of markdown to the page. Receiving a chunk ends the loading state, so the
     * web view height goes back to WRAP_CONTENT.
     */
    public void markdownFlowingShow(String content) {
        LogUtils.debug(TAG, "markdownFlowingShow");
        mIsLoading = false;
        resetWebviewHeight();
        MainHandler.post(() -> {
            LogUtils.info("AIGCJsInterface", "markdownFlowingShow");
            new HashMap<>();
            mJsBridge.evaluateJs("markdownFlowingShow(" + new Gson().toJson(content) + ")", "AIBridge.", null);
        });
    }

    @Override
    public void onClick(View v) {
        // Stop always works; every other control does nothing until mIsGenerate is true, that is,
        // after generation finished or was stopped.
        if (v.getId() == R.id.bottom_stop_button) {
            onStopClick();
        } else if (v.getId() == R.id.style_change) {
            if (!mIsGenerate) {
                return;
            }
            mAiSumPopMenu.show();
            // Marks the anchor selected while the menu is open.
            v.setSelected(true);
        } else if (v.getId() == R.id.ai_summary_share) {
            if (!mIsGenerate) {
                return;
            }

            MainHandler.runOnMainThread(() -> onShareClick());
        } else if (v.getId() == R.id.ai_summary_copy) {
            if (!mIsGenerate) {
                return;
            }
            copySummary();
        } else if (v.getId() == R.id.ai_summary_get_more) {
            if (!mIsGenerate) {
                return;
            }
            showMorePopWindow(v);
            v.setSelected(true);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in init, so a detached view no longer reacts to layout
        // passes.
        getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    /**
     * Moves one step down: from default to minimized, or from highest to default. When already
     * minimized nothing changes and the callback is not called. The callback receives the new
     * state after the animation starts.
     */
    public void onSwipeDown(Consumer<Integer> expandStateCallback) {
        LogUtils.info(TAG, "onSwipeDown :" + mExpandState);
        switch (mExpandState) {
            // 默认高度下滑到最小化
            case 0:
                changeExpandedState(1);
                expandStateCallback.accept(1);
                break;
            // 最高高度下滑恢复默认高度
            case 3:
                changeExpandedState(0);
                expandStateCallback.accept(0);
                break;
            default:
                break;
        }
    }

    /**
     * Mirror of onSwipeDown: from default to highest, or from minimized to default; at highest
     * nothing happens and the callback is skipped.
     */
    public void onSwipeUp(Consumer<Integer> expandStateCallback) {
        switch (mExpandState) {
            case 0:
                changeExpandedState(3);
                expandStateCallback.accept(3);
                break;
            case 1:
                changeExpandedState(0);
                expandStateCallback.accept(0);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the page state, then the preview content, and passes the state to the click listener
     * as insertCallSummary, after which listener runs. plainText and insertToOrigin are added only
     * when the content text is non-empty. An empty or invalid state stops before either callback
     * is called.
     */
    public void onToolbarRightBtnClick(boolean insertToOrigin, OnInsertCompleteListener listener) {
        if (null == mJsBridge) {
            LogUtils.error(TAG, "insert summary bridge is null");
            return;
        }
        // 插入逻辑
        mJsBridge.evaluateJs("getAIPreviewState()", "AIBridge.", aiState -> {
            if (TextUtils.isEmpty(aiState)) {
                LogUtils.error(TAG, "insert summary value empty");
                return;
            }
            JsonObject aiPreviewState = JsonUtils.parseJsonObject(aiState);
            if (null == aiPreviewState) {
                LogUtils.error(TAG, "insert summary json is null");
                return;
            }

            mJsBridge.getPreviewContent(text -> {
                if (!TextUtils.isEmpty(text)) {
                    Map<String, Object> resultMap = JsonUtils.jsonToMaps(text);
                    String plainText = (String) CollectionUtils.safeGet(resultMap, "text");
                    aiPreviewState.addProperty("plainText", plainText);
                    aiPreviewState.addProperty("insertToOrigin", insertToOrigin);
                }
                LogUtils.info(TAG, "insert summary call onclick");
                mFunctionClickListener.onClick("insertCallSummary", aiPreviewState);
                if (listener != null) {
                    listener.onInsertComplete();
                }
            });
        });
    }

    /**
     * Pauses streaming in the page and drops the loading layout; close and the stop button both
     * use it.
     */
    public void pauseAIPreview() {
        LogUtils.debug(TAG, "pauseAIPreview");
        mIsLoading = false;
        resetWebviewHeight();
        MainHandler.runOnMainThread(() -> {
            LogUtils.info("AIGCJsInterface", "pauseAIPreview");
            mJsBridge.evaluateJs("pauseAIPreview()", "AIBridge.", null);
        });
    }

    /**
     * Shows a saved summary. History fields are copied over the render config JSON, so a key
     * present in both takes the history value, and the merged object is passed to renderAIPreview.
     * When mHistoryData is null, only the config is rendered.
     */
    public void renderHistoryData(String content) {
        // 解析历史数据
        mHistoryData = JsonUtils.parseJsonObject(content);
        mLikeStatus = JsonUtils.getString(mHistoryData, "likeStatus", "0");
        LogUtils.info("AIGCJsInterface", "renderHistoryData");
        JsonObject renderData = JsonUtils.toJsonObject(mRenderConfig);
        // Falls back to a minimal object with only env set when the config cannot be serialized.
        if (renderData == null) {
            renderData = new JsonObject();
            renderData.addProperty("env", "android");
        }
        if (mHistoryData != null) {
            for (Map.Entry<String, JsonElement> entry : mHistoryData.entrySet()) {
                if (entry == null) {
                    continue;
                }
                renderData.add(entry.getKey(), entry.getValue());
            }
        }
        mJsBridge.evaluateJs("renderAIPreview(" + JsonUtils.toJsonString(renderData) + ")", "window.", null);
    }

    /**
     * Prepares the page for a new live summary: it clears history and like state, then renders an
     * empty preview for the template. With isLoading, it picks the flow animation when the web
     * view context supports it, adding a background color in dark mode; otherwise it picks the
     * star animation.
     */
    public void resetFlowingPage(String temlateId, boolean isLoading) {
        mHistoryData = null;
        mLikeStatus = "0";
        LogUtils.info("AIGCJsInterface", "renderAIPreview");
        if (mRenderConfig == null) {
            LogUtils.debug("AIGCJsInterface", "renderAIPreview config is null");
        } else {
            JsonObject renderData = JsonUtils.toJsonObject(mRenderConfig);
            if (renderData == null) {
                renderData = new JsonObject();
                renderData.addProperty("env", "android");
            }
            renderData.addProperty("templateId", temlateId);
            if (isLoading) {
                View bridgeView = mJsBridge.webView;
                if (bridgeView != null && PackageUtils.isFlowAnimSupported(bridgeView.getContext())) {
                    renderData.addProperty("loadingAnimBgSrc",
                        HiVoiceUtils.getAnimAssetUrl("flowStrearmerLoadingBg", mRenderConfig.isDarkMode(), true));
                    renderData.addProperty("loadingAnim", "flow");
                    if (mRenderConfig.isDarkMode()) {
                        renderData.addProperty("webviewBgColor", ColorUtils.toRgbaString(
                            mJsBridge.webView.getContext().getColor(R.color.ai_sumy_bottomsheet_bg_new)));
                    }
                } else {
                    renderData.addProperty("loadingAnimBgSrc",
                        HiVoiceUtils.getAnimAssetUrl("strearmerLoadingBg", mRenderConfig.isDarkMode(), false));
                    renderData.addProperty("loadingAnim", "star");
                }
            }
            renderData.addProperty("flowAnim", "true");
            mJsBridge.evaluateJs("renderAIPreview(" + JsonUtils.toJsonString(renderData) + ")", "window.", null);
        }
        // The reset runs before mIsLoading is updated, so an earlier stretched height is cleared
        // and the loading height is then applied again after layout.
        resetWebviewHeight();
        mIsLoading = isLoading;
        if (mIsLoading) {
            updateLoadingWebviewHeight();
        }
    }

    public void setFlowRenderListener(AIGCJsAndroidInterface.FlowShowListener listener) {
        mFlowShowListener = listener;
    }

    public void setFunctionClickListener(AiSummaryLayout.FunctionClickListener clickListener) {
        if (null == clickListener) {
            return;
        }
        mFunctionClickListener = clickListener;
    }

    public void setPopWindowCallback(AiSummaryLayout.PopWindowCallback popWindowCallback) {
        this.mPopWindowCallback = popWindowCallback;
    }

    public void setRenderConfig(AiSummaryRenderConfig config) {
        mRenderConfig = config;
    }

    public void setRenderFinishDataConsumer(Consumer<String> consumer) {
        if (null == consumer) {
            return;
        }
        mRenderFinishDataConsumer = consumer;
    }

    public void setmAiSumPopMenu(HnListPopupWindow listPopupWindow) {
        mAiSumPopMenu = listPopupWindow;
    }

    /**
     * Makes the panel visible with a 500 ms fade-in, reattaches the render listener, allows one
     * auto-expansion again and shows the watermark. Only in state 0 is the height forced back to
     * the default; other states keep their current height.
     */
    public void show(String promptId) {
        mTemplateId = promptId;

        mJsAndroidInterface.listener = mRenderListener;
        setVisibility(VISIBLE);

        // 重置自动展开标记
        mIsAutoAnimatedToHighest = false;

        mRootView.setAlpha(0f);
        mRootView.setVisibility(VISIBLE);

        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(mRootView, "alpha", 0f, 1f);
        alphaAnimation.setDuration(500);
        // 开始动画
        alphaAnimation.start();

        // 默认状态下恢复默认高度
        if (mExpandState == 0) {
            ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
            layoutParams.height = mDefaultContentHeight;
            mRootView.setLayoutParams(layoutParams);
        }
        resetWebviewHeight();
        changeWaterMarkState(true);
    }

    /**
     * Starts generation. The controls are dimmed and disabled, the stop button stays hidden until
     * the page reports streaming, and the touch flag is cleared so auto-scroll follows the new
     * stream.
     */
    public void startAIPreview(String command) {
        Map<String, Object> metaInfo = new HashMap<>();
        setControlBtnStatus(false);
        changeStopBtnVisible(false);
        setVisibility(VISIBLE);
        mIsWebViewMoved = false;
        MainHandler.post(() -> {
            LogUtils.info("AIGCJsInterface", "startAIPreview");
            new HashMap<>();
            mJsBridge.evaluateJs("startAIPreview(" + new Gson().toJson(command) + ")", "AIBridge.", null);
        });
    }

    /**
     * Scrolls to the bottom only when the web content is taller than its scroll container. The
     * first time that happens in the default state, the panel grows to the highest height, for
     * example from 1200 to 1856; later scrolls leave the height alone until the next show.
     */
    private void autoScroll() {
        LogUtils.debug(TAG, "autoScroll");
        MainHandler.post(() -> {
            if (mWebview.getHeight() <= mScrollView.getHeight()) {
                return;
            }
            mScrollView.smoothScrollTo(0, mWebview.getHeight());
            // Any state other than default, or an expansion already done, stops here, so a panel
            // the user shrank or minimized is not expanded again.
            if (mExpandState != 0 || mIsAutoAnimatedToHighest) {
                return;
            }
            // 首次滚动->拓展高
            changeExpandedState(3);
            mIsAutoAnimatedToHighest = true;
        });
    }

    private void changeExpandedState(int state) {
        changeExpandedState(state, true);
    }

    /**
     * Records the previous state, stores the new one and moves mRootView to the matching height:
     * the default height, zero for minimized, or the highest height for state 3. An unknown state
     * still updates mExpandState but changes no height. needAnimated false snaps the height, as
     * used after configuration changes.
     */
    private void changeExpandedState(int state, boolean needAnimated) {
        LogUtils.debug(TAG, "changeExpandedState");
        setVisibility(VISIBLE);
        mlastExpandState = mExpandState;
        mExpandState = state;

        switch (mExpandState) {
            case 0:
                // 0.6预计高度
                if (needAnimated) {
                    changeRootHeightByAnim(mRootView.getHeight(), mDefaultContentHeight, 0);
                } else {
                    changeRootHeightImmediately(mDefaultContentHeight);
                }
                break;
            case 1:
                if (needAnimated) {
                    changeRootHeightByAnim(mRootView.getHeight(), 0, 1);
                } else {
                    changeRootHeightImmediately(0);
                }
                break;
            case 3:
                // 展开到最高高度
                if (needAnimated) {
                    changeRootHeightByAnim(mRootView.getHeight(), mHighestContentHeight, 3);
                } else {
                    changeRootHeightImmediately(mHighestContentHeight);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Animates the mRootView height from currentHeight to targetHeight over 307 ms by
     * interpolating a 0 to 1 fraction. When minimizing from 1200 to 0, at fraction 0.5 the height
     * is 600 and the bottom controls are shifted down by 600. When growing from 0 to default, the
     * shift starts at the full gap and shrinks to 0. The end listener clears the shift, which also
     * runs after a cancel.
     */
    private void changeRootHeightByAnim(int currentHeight, int targetHeight, final int targetState) {
        if (null == mRootView || null == mBottomControlContainer) {
            LogUtils.error(TAG, "changeRootHeightByAnim, rootview is null");
            return;
        }
        // 开始动画
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, 1f);
        animator.setDuration(307L);
        int heightDiff = targetHeight - currentHeight;

        // The same LayoutParams instance is changed on every frame and set again to trigger a
        // relayout.
        ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 获取动画当前的百分比值
                float animatedValue = (float) animation.getAnimatedValue();
                float newHeight = currentHeight + heightDiff * animatedValue;
                layoutParams.height = (int) newHeight;
                mRootView.setLayoutParams(layoutParams);
                // Keeps a loading web view filled to the scroll height as it changes.
                updateLoadingWebviewHeight();

                if (targetState == 1) {
                    mBottomControlContainer.setTranslationY(currentHeight - newHeight);
                }

                if (targetState == 0 && currentHeight < targetHeight) {
                    mBottomControlContainer.setTranslationY(targetHeight - newHeight);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mBottomControlContainer.setTranslationY(0f);
            }
        });
        animator.start();
    }

    /**
     * Changes the height without animation and leaves any bottom control shift untouched.
     */
    private void changeRootHeightImmediately(int height) {
        ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
        layoutParams.height = height;
        mRootView.setLayoutParams(layoutParams);
    }

    private void changeStopBtnVisible(boolean toVisible) {
        if (toVisible) {
            mStopBtnLayout.setVisibility(VISIBLE);
        } else {
            mStopBtnLayout.setVisibility(GONE);
        }
    }

    private void changeStopControlBtnVisible(boolean toVisible) {
        mControlBtnLayout.setVisibility(toVisible ? VISIBLE : GONE);
    }

    /**
     * Shows the watermark with newly built params, or hides it. The id text comes from a static
     * getUDID call made by reflection on a Build class; any failure or non-string result gives an
     * empty string.
     */
    private void changeWaterMarkState(boolean isShown) {
        if (null == mWaterMarkView) {
            return;
        }
        Context context = getContext();
        if (null == context) {
            return;
        }
        if (isShown) {
            String userId;
            try {
                Class<?> buildClass = Class.forName("com.hihonor.android.os.Build");
                Object udid = buildClass.getDeclaredMethod("getUDID").invoke(buildClass);
                if (udid instanceof String) {
                    userId = (String) udid;
                } else {
                    userId = "";
                }
            } catch (Exception e) {
                LogUtils.debug("DeviceUtil", "method getUdid, get uid failed " + e.getMessage());
                userId = "";
            }
            String text = getContext().getString(R.string.hvc_water_mark_second_row);
            // The font is loaded from its fixed system path on each call.
            Typeface typeface = Typeface.createFromFile(WATER_MARK_FONT);
            int textSize = CommonUtils.dip2px(context, WATER_MARK_TEXT_SIZE);
            int color = getContext().getColor(R.color.magic_primary);
            int lateralSpan = CommonUtils.dip2px(context, WATER_MARK_LATERALSPAN);
            int verticalSpan = CommonUtils.dip2px(context, WATER_MARK_VERTICALSPAN);
            WaterMarkParams params = new WaterMarkParams(userId, text, WATER_MARK_ALPHA, typeface, textSize, color,
                WATER_MARK_INCLINATION, lateralSpan, verticalSpan, WATER_MARK_COLUMN_NUM, Paint.Align.CENTER);
            mWaterMarkView.setWaterMarkParams(params);
            mWaterMarkView.setVisibility(VISIBLE);
        } else {
            mWaterMarkView.setVisibility(GONE);
        }
    }

    /**
     * Copies the preview as HTML plus plain text to the clipboard, then shows a toast and reports
     * function 1 for the template. Nothing happens when the content, the map or the plain text is
     * empty.
     */
    private void copySummary() {
        mJsBridge.getPreviewContent(text -> {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            Map<String, Object> resultMap = JsonUtils.jsonToMaps(text);
            if (null == resultMap) {
                return;
            }
            String html = (String) resultMap.get("html");
            String plainText = (String) resultMap.get("text");
            if (TextUtils.isEmpty(plainText)) {
                return;
            }
            CommonUtils.addDataToClipboard(getContext(), html, plainText);
            Toast.makeText(getContext(), R.string.copy_success_tips, Toast.LENGTH_SHORT).show();
            NoteReporterUtils.reportAigcCardFunction(getContext(), 1,
                    AIgcUtils.getAigcScenes(mTemplateId), mTemplateId);
        });
    }

    /**
     * Inflates the layout once; the guard stops a repeated call from adding a second root. Order
     * matters: heights are computed before inflation so the root starts at the default height, and
     * the JS interface is registered before loadUrl so the page can reach it once loaded.
     */
    private void init() {
        if (mRootView != null) {
            return;
        }

        initContentWebViewHeight(getContext());
        // 加载布局
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.ai_summary_content_layout, null);
        // If the default height is 0, as when there is no context, the root wraps its content
        // instead.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (mDefaultContentHeight != 0) {
            params.height = mDefaultContentHeight;
        }

        addView(mRootView, params);
        mScrollView = mRootView.findViewById(R.id.webview_container);
        mScrollView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                int oldRight, int oldBottom) {
                int viewHeight = bottom - top;
                LogUtils.debug(TAG, "ttt,onLayoutChange:" + viewHeight);
            }
        });

        mWebview = mRootView.findViewById(R.id.bottomsheet_webview);

        mJsBridge = new AIGCJsInterface(mWebview);

        mJsAndroidInterface = new AIGCJsAndroidInterface();
        mJsAndroidInterface.listener = mRenderListener;
        mWebview.addJavascriptInterface(mJsAndroidInterface, "appAIBridge");

        // 进行webview设置
        mWebview.configWebView();
        mWebview.loadUrl("file:///android_asset/hivoice/voicejs/indexAI.html");

        initControlBtn();
        // 配置或分屏变化时重新计算高度
        getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        mWaterMarkView = findViewById(R.id.water_mark_view);

        initWebTouchListener();
    }

    /**
     * The highest height is the screen height minus the status bar, the navigation bar, a 28 dp
     * top gap and an 80 dp bottom area; the default is 60% of screen height minus 80 dp. Example:
     * a 2400 px screen with a 100 px status bar, a 120 px navigation bar and density 3 gives
     * 2400-100-120-84-240 = 1856 and 1440-240 = 1200. On short screens where highest <= default,
     * the default becomes 60% of highest.
     */
    private void initContentWebViewHeight(Context context) {
        if (context == null) {
            return;
        }
        // content 最高高度=屏幕高度-状态栏-导航栏-顶部间距-底部区域
        int statusHeight = CommonUtils.getStatusBarHeight(context);
        int screenHeight = CommonUtils.getScreenHeight(context);
        int navigationBarSize = UiUtils.getNavigationBarHeight(context);
        mHighestContentHeight = screenHeight - statusHeight - navigationBarSize - CommonUtils.dip2px(context,
            28.0) - CommonUtils.dip2px(context, 80.0);
        mDefaultContentHeight = (int) (screenHeight * 0.6) - CommonUtils.dip2px(context, 80.0);

        if (mHighestContentHeight <= mDefaultContentHeight) {
            mDefaultContentHeight = (int) (mHighestContentHeight * 0.6);
        }
    }

    /**
     * Looks up the control views. The stop button is required, while style, share, copy and more
     * are wired only if the layout contains them. The stop row starts hidden.
     */
    private void initControlBtn() {
        mBottomControlContainer = mRootView.findViewById(R.id.control_container);

        mControlBtnLayout = mRootView.findViewById(R.id.ai_summary_control_layout);
        mStopBtnLayout = mRootView.findViewById(R.id.layout_bottomsheet_stop);
        mStopBtn = mRootView.findViewById(R.id.bottom_stop_button);
        mStopBtn.setOnClickListener(this);
        mStopBtnLayout.setVisibility(GONE);

        mAiSumMeetingType = findViewById(R.id.style_change);
        if (null != mAiSumMeetingType) {
            mAiSumMeetingType.setOnClickListener(this);
        }
        mShareBtn = findViewById(R.id.ai_summary_share);
        if (null != mShareBtn) {
            mShareBtn.setOnClickListener(this);
        }
        mCopyBtn = findViewById(R.id.ai_summary_copy);
        if (null != mCopyBtn) {
            mCopyBtn.setOnClickListener(this);
        }
        mMoreBtn = findViewById(R.id.ai_summary_get_more);
        if (null != mMoreBtn) {
            mMoreBtn.setOnClickListener(this);
        }
    }

    /**
     * Any drag inside the web view sets mIsWebViewMoved, which stops auto-scroll until the next
     * startAIPreview.
     */
    private void initWebTouchListener() {
        mWebview.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // 一旦移动，则不跟随移动
                LogUtils.info(TAG, "web view touch move.");
                mIsWebViewMoved = true;
            }
            return super.onTouchEvent(event);
        });
    }

    /**
     * Writes the plain preview text to a .txt file in a hiVoiceShare cache folder and opens a
     * chooser for it. The title is the first 15 characters, with the first colon turned into a
     * space and illegal file-name characters removed: "Meeting: plan/Q3 review" gives "Meeting
     * planQ". An empty title falls back to a timestamp, then to share_file.
     */
    private void onShareClick() {
        if (null == mJsBridge || null == getContext()) {
            LogUtils.error(TAG, "onShareClick mJsBridge is null");
            return;
        }
        mJsBridge.getPreviewContent(data -> {
            if (TextUtils.isEmpty(data)) {
                LogUtils.error(TAG, "onShareClick data empty");
                return;
            }
            Map<String, Object> contentMap = JsonUtils.jsonToMaps(data);
            if (contentMap == null) {
                LogUtils.error(TAG, "onShareClick contentMap empty");
                return;
            }
            String plainContent = (String) contentMap.get("text");
            if (TextUtils.isEmpty(plainContent)) {
                LogUtils.error(TAG, "onShareClick plainContent  empty");
                return;
            }

            String autoTitle = StringUtils.safeSubstring(plainContent, 0, 15);
            if (!TextUtils.isEmpty(autoTitle)) {
                autoTitle = autoTitle.replaceFirst(":", " ");
            }
            if (TextUtils.isEmpty(autoTitle)) {
                autoTitle = String.valueOf(System.currentTimeMillis());
            }
            if (!TextUtils.isEmpty(autoTitle)) {
                // 去掉文件名中的非法字符
                autoTitle = autoTitle.replaceAll("[\\\\/:.*?\"<>|\n]", "");
                // Caps the file name at 50 characters.
                if (autoTitle.length() > 50) {
                    autoTitle = autoTitle.substring(0, 50);
                }
            }
            if (TextUtils.isEmpty(autoTitle)) {
                autoTitle = "share_file";
            }

            LogUtils.info(TAG, "onShareClick,autoTitle:" + autoTitle);
            Context context = getContext();
            File shareDir;
            if (context == null) {
                shareDir = null;
            } else {
                shareDir = new File(context.getCacheDir(), "hiVoiceShare");
                if (!shareDir.exists() && !shareDir.mkdirs()) {
                    Log.e("HiVoiceShareUtils", "File cache dir mk failed");
                }
            }
            File txtFile = new File(shareDir, autoTitle + ".txt");
            FileUtils.saveStrToFile(plainContent, FileUtils.getFileCanonicalPath(txtFile));
            Uri targetTxtUri = UriProvider.getUri(txtFile);
            // Stops without reporting if no content URI can be made for the file.
            if (targetTxtUri == null) {
                LogUtils.error(TAG, "targetTxtUri is mull");
                return;
            }
            Context shareContext = getContext();
            if (shareContext == null) {
                Log.w("HiVoiceShareUtils", "shareFile context is null");
            } else {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_STREAM, targetTxtUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Every activity able to receive the send intent is granted read access to the
                // URI. Entries from this app and from one fixed transfer package are then removed
                // from the chooser.
                List<ResolveInfo> resolveInfos = shareContext.getPackageManager()
                    .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                List<ComponentName> excludeComponents = new ArrayList<>();
                String selfPackageName = shareContext.getPackageName();
                for (ResolveInfo resolveInfo : resolveInfos) {
                    if (resolveInfo == null) {
                        continue;
                    }
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    if (activityInfo == null) {
                        continue;
                    }
                    String targetPackage = activityInfo.packageName;
                    String targetName = activityInfo.name;
                    if (TextUtils.isEmpty(targetPackage) || TextUtils.isEmpty(targetName)) {
                        continue;
                    }
                    shareContext.grantUriPermission(targetPackage, targetTxtUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // 排除自身和互传
                    if (selfPackageName.equals(targetPackage)
                        || "com.hihonor.android.instantshare".equals(targetPackage)) {
                        excludeComponents.add(new ComponentName(targetPackage, targetName));
                    }
                }
                Intent chooserIntent = Intent.createChooser(shareIntent,
                    shareContext.getString(R.string.Dialog_NoteDetail_ShareTo));
                if (!excludeComponents.isEmpty()) {
                    chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS,
                        (Parcelable[]) excludeComponents.toArray(new ComponentName[0]));
                }
                // A fixed office package gets read plus persistable access only when it is an
                // enabled system app; a failure is logged and sharing still goes ahead.
                if (!PackageUtils.isSystemAppEnabled(shareContext.getPackageManager(), "com.hihonor.hnoffice")) {
                    Log.e("HiVoiceShareUtils", "office permission, not system app");
                } else {
                    try {
                        shareContext.grantUriPermission("com.hihonor.hnoffice", targetTxtUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    } catch (Exception e) {
                        Log.e("HiVoiceShareUtils", "office permission error:" + e.getMessage());
                    }
                }
                CommonUtils.startActivitySafty(shareContext, chooserIntent);
                Log.i("HiVoiceShareUtils", "shareFile success");
            }
            // Reports function 3 whenever a URI was made, even if the context was null and no
            // chooser started.
            NoteReporterUtils.reportAigcCardFunction(getContext(), 3,
                    AIgcUtils.getAigcScenes(mTemplateId), mTemplateId);
        });
    }

    /**
     * Tells the listener first, then marks the stop, hides the stop button, re-enables the
     * controls, ends streaming and pauses the page. mIsStopClick stays set until finishAiSummary.
     */
    private void onStopClick() {
        if (null != mFunctionClickListener) {
            mFunctionClickListener.onClick("stopSummary", null);
        }
        // 标记已停止
        mIsStopClick = true;
        // 隐藏停止按钮
        changeStopBtnVisible(false);
        // 按钮恢复、隐藏Stop
        setControlBtnStatus(true);
        mIsMarkdownFlowingShow = false;
        pauseAIPreview();
    }

    /**
     * Returns the web view to WRAP_CONTENT, skipping setLayoutParams when it already is, to avoid
     * an extra layout.
     */
    private void resetWebviewHeight() {
        if (null == mWebview) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mWebview.getLayoutParams();
        if (null != layoutParams && layoutParams.height != LayoutParams.WRAP_CONTENT) {
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            mWebview.setLayoutParams(layoutParams);
        }
    }

    /**
     * Always shows the control row. isOn sets mIsGenerate and full alpha; off dims the row to 0.38
     * while onClick blocks its actions.
     */
    private void setControlBtnStatus(boolean isOn) {
        changeStopControlBtnVisible(true);
        mIsGenerate = isOn;
        if (isOn) {
            mControlBtnLayout.setAlpha(1.0f);
        } else {
            mControlBtnLayout.setAlpha(0.38f);
        }
    }

    /**
     * Builds a new more menu on each click from PopWindowHelper items for the current like state.
     * Icons are tinted primary, except like when its status is "1" and dislike when "2", which get
     * the active color. Dismissing the menu clears the anchor's selected state.
     */
    private void showMorePopWindow(View view) {
        Context context = getContext();
        if (null == context) {
            return;
        }
        HnListPopupWindow morePopWindow = new HnListPopupWindow(getContext(), HnListPopupWindow.ThemeStyle.Light);
        morePopWindow.setAnchorView(view);
        morePopWindow.setOnDismissListener(() -> view.setSelected(false));
        List<ItemDataWrapper> menuItems = PopWindowHelper.createDefaultMorePopItems(context, mLikeStatus);

        if (null == menuItems) {
            return;
        }

        morePopWindow.setDataAdapter(new HnListPopAdapter.HnDataAdapter() {
            @Override
            public int getItemCount() {
                return menuItems.size();
            }

            @Override
            public HnListPopupWindow.ItemStyle getItemStyle() {
                return HnListPopupWindow.ItemStyle.NO_BG_ICON;
            }

            @Override
            public ItemData getItemData(int position) {
                return menuItems.get(position);
            }

            @Override
            public HwImageView getImageView(int position, HwImageView itemImageView) {
                if (itemImageView == null || menuItems == null || position < 0 || position >= menuItems.size()) {
                    return itemImageView;
                }
                int color = context.getColor(R.color.magic_color_primary);
                ItemDataWrapper newItemValue = menuItems.get(position);
                if (null != newItemValue) {
                    switch (newItemValue.getOperationId()) {
                        case "content-like":
                            if ("1".equals(newItemValue.status)) {
                                color = context.getColor(R.color.hivoice_active_color);
                            }
                            break;
                        case "content-dislike":
                            if ("2".equals(newItemValue.status)) {
                                color = context.getColor(R.color.hivoice_active_color);
                            }
                            break;
                        default:
                            break;
                    }
                }
                itemImageView.getDrawable().setTint(color);
                return itemImageView;
            }
        });

        morePopWindow.setModal(true);
        morePopWindow.setOnItemClickListener((parent, itemView, position, id) -> {
            ItemDataWrapper clickItem = menuItems.get(position);
            if (null == clickItem) {
                return;
            }
            // The callback can claim any item by returning true; otherwise like, dislike and
            // report are handled here.
            if (mPopWindowCallback.onClick(morePopWindow, itemView, clickItem)) {
                return;
            }
            // Like toggles between "1" and "0"; then both the like and dislike items are updated
            // from the new status and the open menu is redrawn.
            if ("content-like".equals(clickItem.getOperationId())) {
                // 1----->0取消状态
                if ("1".equals(clickItem.status)) {
                    mLikeStatus = "0";
                } else {
                    mLikeStatus = "1";
                }
                ItemDataWrapper disLikeItem = PopWindowHelper.getItemByOperation(menuItems, "content-dislike");
                PopWindowHelper.updateLikeItem(context, clickItem, mLikeStatus);
                PopWindowHelper.updateDisLikeItem(context, disLikeItem, mLikeStatus);
                // 刷新弹窗数据
                PopWindowHelper.notifyPopWindowDataChanged(morePopWindow);
            } else if ("content-dislike".equals(clickItem.getOperationId())) {
                // Dislike toggles between "2" and "0", and turning it on opens the feedback
                // dialog. Submitted reasons are joined with trailing semicolons, so [a, b] gives
                // "a;b;"; an empty result sends "" and cancel sends "NA".
                if ("2".equals(clickItem.status)) {
                    mLikeStatus = "0";
                } else {
                    mLikeStatus = "2";
                    DialogUtils.showFeedbackDialog(getContext(),
                        result -> {
                            String reasons = "";
                            if (!CollectionUtils.isNullOrEmpty(result)) {
                                StringBuilder builder = new StringBuilder();
                                for (Object feelResult : result) {
                                    builder.append(String.valueOf(feelResult)).append(";");
                                }
                                reasons = builder.toString();
                            }
                            mFunctionClickListener.onClick("dislikePanelSubmit", reasons);
                        },
                        result -> {
                            mFunctionClickListener.onClick("dislikePanelCancel", "NA");
                        });
                }
                ItemDataWrapper likeItem = PopWindowHelper.getItemByOperation(menuItems, "content-like");
                PopWindowHelper.updateLikeItem(context, likeItem, mLikeStatus);
                PopWindowHelper.updateDisLikeItem(context, clickItem, mLikeStatus);
                PopWindowHelper.notifyPopWindowDataChanged(morePopWindow);
            } else if ("content-report".equals(clickItem.getOperationId())) {
                // Report opens the complaint view and closes the menu, while like and dislike keep
                // it open.
                FeedbackUtils.openComplaintView(getContext(), "");
                morePopWindow.dismiss();
            }
        });
        morePopWindow.setPostShow(false);
        morePopWindow.show();
    }

    /**
     * Does nothing unless loading. The work is posted to the scroll view so its height is read
     * after the pending layout; the web view then matches that height and fills the area behind
     * the loading animation.
     */
    private void updateLoadingWebviewHeight() {
        if (null != mScrollView && mIsLoading) {
            mScrollView.post(() -> {
                if (null == mWebview || null == mScrollView) {
                    return;
                }
                ViewGroup.LayoutParams layoutParams = mWebview.getLayoutParams();
                if (null == layoutParams) {
                    return;
                }
                layoutParams.height = mScrollView.getHeight();
                mWebview.setLayoutParams(layoutParams);
            });
        }
    }

    /**
     * 插入完成回调
     */
    public interface OnInsertCompleteListener {
        /**
         * 插入完成回调
         */
        void onInsertComplete();
    }

    /**
     * item包装类
     */
    public static class ItemDataWrapper extends ItemData {
        /**
         * 按钮状态
         */
        public String status;

        /**
         * Key that showMorePopWindow switches on, such as content-like, content-dislike and
         * content-report.
         */
        public final String operationId;

        /**
         * 赋值构造
         *
         * @param operationId operationId
         * @param itemId      itemId
         * @param icon        icon
         * @param title       title
         */
        public ItemDataWrapper(String operationId, int itemId, Drawable icon, String title) {
            super(itemId, icon, title);
            this.operationId = operationId;
        }

        public String getOperationId() {
            return operationId;
        }

        /**
         * 设置状态
         *
         * @param status status
         */
        public void setStatus(String status) {
            this.status = status;
        }
    }

}
