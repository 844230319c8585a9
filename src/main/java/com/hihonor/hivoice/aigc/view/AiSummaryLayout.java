/*
 * Hosts an AI summary bottom sheet. A root layout is inflated into this FrameLayout, and its
 * container holds two child pages, a summary content view and a style list; showPage and
 * showChooseStylePage each make one of them visible and hide the other. showChooseStylePage slides
 * the sheet up from below with a translation animation and lays a transparent mask over the parent
 * that swallows touches above the sheet, while close animates it back down and closeImmediately
 * just hides it. Vertical swipes that start on the drop button or toolbar title are intercepted
 * and forwarded to the visible page, which reports a sheet state that picks the toolbar indicator
 * icon. startAIPreview, markdownFlowingShow and finishAiSummary disable the toolbar's right
 * button, and the wrapper listeners handed to the content view re-enable it after giving the
 * caller's listeners the first say.
 */
package com.hihonor.hivoice.aigc.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.config.AiSummaryRenderConfig;
import com.hihonor.hivoice.manager.config.I18nMapHelper;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.webview.AIGCJsAndroidInterface;
import com.hihonor.uikit.hnlistpopupwindow.widget.HnListPopupWindow;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Starts invisible; nothing appears until showPage sets it visible or showChooseStylePage runs the
 * expand animation.
 */
public class AiSummaryLayout extends FrameLayout {
    private static final String TAG = "AiSummaryView";

    /**
     * normal question type, regular report type, short abstract
     */
    public static final String QUESTION_TYPE_SUMMARY_REGULAR_REPORT = "note-summary-regular-report";
    /**
     * 会议纪要  头脑风暴
     */
    public static final String QUESTION_TYPE_SUMMARY_BRAINSTORMING = "note-summary-brainstorming";
    /**
     * 会议纪要  面谈/约谈
     */
    public static final String QUESTION_TYPE_SUMMARY_INTERVIEW = "note-summary-interview";
    /**
     * 会议纪要  培训提升
     */
    public static final String QUESTION_TYPE_SUMMARY_TRAIN_IMPROVE = "note-summary-training-improvement";
    /**
     * 会议纪要  汇报会议
     */
    public static final String QUESTION_TYPE_SUMMARY_PRESENTATION_MEET = "note-summary-presentation-meeting";

    /**
     * Minimum vertical swipe distance in dp
     */
    private static final int FLING_MIN_DISTANCE = 20;

    /**
     * Found by id inside the inflated root; both the content view and the style list are added to
     * it as WRAP_CONTENT children.
     */
    private FrameLayout mContentContainer;
    /**
     * Set true by showChooseStylePage just before the expand animation and cleared at the end of
     * the hide animation or in closeImmediately, so a second showChooseStylePage while shown does
     * not replay the slide-in.
     */
    private boolean mIsShowState = false;
    /**
     * Recomputed on every ACTION_DOWN from the hit rects of the drop button and the toolbar title;
     * a swipe only counts when the gesture started inside one of them, and it is false when either
     * view is missing.
     */
    private boolean isInTouchableArea;
    /**
     * Touch-move event start position
     */
    private float mTounchStartY;
    /**
     * The ending position of the touch move event
     */
    private float mTounchEndY;
    /**
     * Created once by initContentPage during init and never reset to null, so the methods that
     * call it without a null check rely on construction having finished.
     */
    private AiSummaryContentView mContentView;
    private AiSummaryStyleListView mStyleListView;
    private HwImageView mToolbarIndicate;
    private View mDropButton;
    private AutoTitleLayoutView mToolbarTitle;
    /**
     * Called from insertText only after the content view reports that the toolbar button action
     * completed.
     */
    private ExportListener mExportListener;

    /**
     * Starts as a default-built config so getI18nMap has something to read before setRenderConfig;
     * it is only ever replaced by a non-null config.
     */
    private AiSummaryRenderConfig mRenderConfig = new AiSummaryRenderConfig.RenderConfigBuilder().build(); // 行为配置

    //toolbar indicate icon status
    private static final int TOOLBAR_INDICATE_FLAT = 0;
    private static final int TOOLBAR_INDICATE_DOWN = 1;
    private static final int TOOLBAR_INDICATE_UP = 2;

    /**
     * animate constant
     */
    public static final int ANIMATOR_DURATION_NORMAL = 307;

    /**
     * bottomsheet style
     */
    private static final float LIST_HEIGHT_RATIO = (float)0.6;
    /**
     * Created anew on each expand by addMaskView and detached and cleared by removeMaskView.
     */
    private View mMaskView;
    private View mRootView;
    /**
     * Obtained from the content view in initListPage and handed back to it by setAiSumPopMenu.
     */
    private HnListPopupWindow mSummaryPopMenu;
    /**
     * Index chosen from the meeting question type by setAbsAndSumPopMenuStateWithMeetType, 0
     * through 4; it is only stored here and read back through the getter.
     */
    private int mAiSumPopMenuState;
    /**
     * Passed to the content view when the toolbar button is pressed; showPage sets it true only
     * for the "call-summary-normal" type and false for every other type.
     */
    private boolean insertToOrigin = true;
    /**
     * Read only when the sheet expands, so changing it does not add or remove a mask already on
     * screen.
     */
    private volatile boolean mIsShowMaskView = true;
    private FunctionClickListener mUserFunctionClickListener;
    /**
     * The listener actually given to the content view and used by closePage; it wraps the caller's
     * listener so this layout can react to some function names.
     */
    private FunctionClickListener mFunctionClickListener = new FunctionClickListener() {
        @Override
        public boolean onClick(String funcName, Object param) {
            // The caller's listener runs first, and returning true stops all handling here,
            // including the stopSummary button reset below.
            if (mUserFunctionClickListener != null) {
                boolean isIntercept = mUserFunctionClickListener.onClick(funcName, param);
                if (isIntercept) {
                    return true;
                }
            }

            // Re-enables the toolbar button that the streaming calls disabled; the name is still
            // reported as handled.
            if ("stopSummary".equals(funcName)) {
                setOperationBtnStatus(true);
                return true;
            }

            // Every other name, including the "closeSummaryView" sent by closePage, reaches here
            // unhandled unless the caller's listener took it.
            return false;
        }
    };

    /**
     * user implemented callback when the dialog rendering is complete
     */
    private AIGCJsAndroidInterface.FlowShowListener mUserFlowShowListener;
    /**
     * Stored until the next showPage, which passes it to the content view; setting it after
     * showPage has no effect on the page already shown.
     */
    private PopWindowCallback mPopWindowCallback;

    /**
     * Given to the content view in showPage; forwards start and finish events to the caller's
     * listener and adds its own button handling on finish.
     */
    private AIGCJsAndroidInterface.FlowShowListener mFlowShowListener = new AIGCJsAndroidInterface.FlowShowListener() {
        @Override
        public void onFinishAIPrview(String msgId, String funcName, int streamlingSize) {

            if (mUserFlowShowListener != null) {
                mUserFlowShowListener.onFinishAIPrview(msgId, funcName, streamlingSize);
            }

            // Posted through MainHandler, like the other button changes from the streaming calls,
            // after the caller's listener has run.
            MainHandler.post(() -> setOperationBtnStatus(true));
        }

        @Override
        public void onStartAIPrviewFlow() {
            if (mUserFlowShowListener != null) {
                mUserFlowShowListener.onStartAIPrviewFlow();
            }
        }

        // Content changes are neither forwarded to the caller's listener nor acted on.
        @Override
        public void onContentChange() {}
    };

    /**
     * Toolbar height
     */
    public static final int TOOL_BAR_HEIGHT = 80;
    /**
     * The hidden state of the control
     */
    public static final int BOTTOM_SHEET_HIDDEN = 2;
    /**
     * Expanded state of control
     */
    public static final int BOTTOM_SHEET_EXPANDED = 0;

    /**
     * E.g. distance of status bar
     */
    public static final int MARGIN_STATUS_BAR = 8;

    /**
     * Top expansion state of bottomsheet
     */
    public static final int BOTTOM_SHEET_HEIGHEST = 3;

    /**
     * Maps to the up-arrow indicator, whose click performs a swipe up.
     */
    public static final int BOTTOM_SHEET_MINIBAR = 1;

    public static final int EXPAND_VIEW_HEIGHT = 36;

    /**
     * Toolbar margin
     */
    private static final int TOOLBAR_MARGIN = 20;
    private static final int LOCATION_X_Y = 2;
    /**
     * The animation effect takes extremely long
     */
    public static final int ANIMATOR_DURATION_HIGHEST = 512;
    private int mDefaultContentHeight;

    /**
     * Every constructor ends in init, which inflates the layout, creates both child pages and
     * leaves the sheet invisible.
     */
    public AiSummaryLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public AiSummaryLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AiSummaryLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AiSummaryLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void startAIPreview(String questionType) {
        // Posted through MainHandler; disables the toolbar button until onFinishAIPrview or a
        // stopSummary click enables it again.
        MainHandler.post(() -> {
            setOperationBtnStatus(false);
            mContentView.startAIPreview(questionType);
        });
    }

    public void endAIPreview(){
        Log.e(TAG,"endAIPreview");
        // Uses runOnMainThread rather than post and leaves the toolbar button state alone.
        MainHandler.runOnMainThread(() -> mContentView.endAIPreview());
    }

    public void pauseAIPreview(){
        Log.e(TAG,"pauseAIPreview");
        MainHandler.runOnMainThread(() -> mContentView.pauseAIPreview());
    }

    public boolean getIsStop(){
        // Reads the content view directly; it exists from construction onward.
        return  mContentView.getIsStop();
    }

    /**
     * open new page.
     */
    public void showPage(String type) {
        // Only a missing content view stops this; the type must be non-null, since it is compared
        // with equals further down.
        if (mContentView == null) {
            return;
        }
        // hide button list
        if (mStyleListView != null) {
            mStyleListView.setVisibility(GONE);
        }
        // display ai layout toolbar
        if (mToolbarTitle != null) {
            mToolbarTitle.setButtonVisible(true);
        }
        // set toolbar title for normal type
        if (type.equals("call-summary-normal")) {
            // For "call-summary-normal" the title comes from the i18n map and the button inserts
            // into the original note; any other type gets the meeting-minutes title, an export
            // button and a visible left icon.
            mToolbarTitle.setTitleText(
                    CollectionUtils.safeGet(I18nMapHelper.getMap(), "aiSummaryTitle"));
            mToolbarTitle.setButtonTextId(R.string.insert_into_original_note);
            insertToOrigin = true;
        } else {
            mToolbarTitle.setTitleTextId(R.string.voice_meeting_minutes);
            mToolbarTitle.setButtonTextId(R.string.export_to_note);
            mToolbarTitle.setLeftIconVisibility(View.VISIBLE);
            insertToOrigin = false;
        }
        // The listeners are attached again on every showPage, so callers replaced since the last
        // call reach the content view here.
        setVisibility(VISIBLE);
        setOperationBtnStatus(true);
        mContentView.setVisibility(VISIBLE);
        mContentView.show(type);
        mContentView.setFunctionClickListener(mFunctionClickListener);
        mContentView.setPopWindowCallback(mPopWindowCallback);
        mContentView.setFlowRenderListener(mFlowShowListener);
        // TOOLBAR_INDICATE_FLAT is 0, which matches BOTTOM_SHEET_EXPANDED in
        // changeToolbarIndicater, so the indicator becomes flat.
        changeToolbarIndicater(TOOLBAR_INDICATE_FLAT);
    }

    public void finishAiSummary(String msgId) {
        MainHandler.post(() -> {
            setOperationBtnStatus(false);
            mContentView.finishAiSummary(msgId);
        });
    }

    public void markdownFlowingShow(String data) {
        MainHandler.post(() -> {
            setOperationBtnStatus(false);
            mContentView.markdownFlowingShow(data);
        });
    }

    public void resetFlowingPage(String msgId, boolean funcSuccess) {
        mContentView.resetFlowingPage(msgId, funcSuccess);
    }

    public void renderHistoryData(String data) {
        mContentView.renderHistoryData(data);
    }

    /**
     * animate show model in state.
     */
    private void animateToExpandedFromHidden() {
        // Adds the touch mask before the slide starts so touches above the sheet are caught during
        // the animation too.
        Log.i(TAG, "animateToExpandedFromHidden");
        addMaskView();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        // Measured before being shown, as wide as its parent and at most as tall, so its own height
        // is known. The sheet then starts translated down by that height and slides to 0.
        View parent = (View) getParent();
        measure(MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(parent.getHeight(), MeasureSpec.AT_MOST));
        final int mContentHeight = getMeasuredHeight();
        // The style list's expand state is reset on each slide-in.
        mStyleListView.resetExpandState();
        Log.e(TAG, "mContentHeight2:" + getMeasuredHeight());
        setTranslationY(mContentHeight);
        setVisibility(View.VISIBLE);
        animator.setDuration(ANIMATOR_DURATION_NORMAL); // Set the duration of the animation
        // The value runs from 0 to 1 and the offset is height times (1 - value); with a measured
        // height of 900 px the sheet sits 450 px low halfway through and reaches 0 at the end,
        // decelerating with factor 2.
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();

            float newHeight = mContentHeight * (1 - value);
            Log.e(TAG, "mContentHeight,getHeight:" + getHeight());
            setTranslationY(newHeight);

        });
        animator.setInterpolator(new DecelerateInterpolator((float) 2.0));
        animator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * controller model from show state to none.
     */
    private void animateToHidden() {
        // Slides the sheet down by its own height, then hides it; the mask is removed by the
        // caller before this starts.
        Log.i(TAG, "animateToHidden");
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(ANIMATOR_DURATION_NORMAL); // Set the duration of the animation
        // The value runs from 1 to 0, so the offset is height times (1 - value) and grows from 0
        // to the full height; with a height of 900 px and a value of 0.25 the sheet is 675 px
        // down. The height is read live on each frame.
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            float newHeight = getHeight() * (1 - value);
            setTranslationY(newHeight);
        });
        animator.setInterpolator(new DecelerateInterpolator((float) 2.0));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            public void onAnimationEnd(Animator animation) {
                // Translation is reset before hiding so the next expand, which measures the height
                // again and starts from it, begins from a clean state; mIsShowState is cleared
                // only when the slide-down finishes.
                setTranslationY(0);
                setVisibility(View.INVISIBLE);
                mIsShowState = false;
            }

            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.start();
    }

    private void init() {
        // The sheet stays hidden until a show call, so inflating and adding the children here
        // draws nothing yet.
        setVisibility(View.INVISIBLE);
        ContextUtils.setAppContext(getContext());
        // Inflated with no parent and then added with explicit MATCH_PARENT params, since
        // inflating without a root drops the layout's own root params.
        mRootView = LayoutInflater.from(getContext())
                .inflate(R.layout.ai_summary_container_layout, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mRootView,lp);
        mContentContainer = mRootView.findViewById(R.id.bottom_sheet_content);
        // These lookups search this layout's children, so they only work after the root view has
        // been added above.
        mDropButton = findViewById(R.id.drop_down_button);
        mToolbarIndicate = findViewById(R.id.wisdom_bottomsheet_indicate);
        mToolbarTitle = findViewById(R.id.auto_title_layout_view);
        setAutoLayoutClickListener();
        // The close icon is shown from the start, while the action button stays hidden until
        // showPage.
        if (mToolbarTitle != null) {
            mToolbarTitle.setIconVisible(true);
            mToolbarTitle.setButtonVisible(false);
        }
        // Order matters: initContentPage creates the content view and adds it to the container,
        // then initListPage hides it, adds the style list and reads the pop menu from the content
        // view.
        initContentPage();
        initListPage();
    }

    private void setAutoLayoutClickListener() {
        // Toolbar close goes through closePage and toolbar export through insertText.
        if (mToolbarTitle == null) {
            return;
        }
        mToolbarTitle.setAutoLayoutClickListener(new AutoTitleLayoutView.OnAutoLayoutClickListener() {
            @Override
            public void onClose() {
                closePage();
            }

            @Override
            public void onExport() {
                insertText();
            }
        });
    }

    private void closePage() {
        // Sends "closeSummaryView" through the wrapper listener; the layout itself does not close,
        // so the caller's listener must act on it.
        if (mFunctionClickListener != null) {
            mFunctionClickListener.onClick("closeSummaryView", null);
        }
    }

    private void insertText() {
        // The content view decides how to handle the press from insertToOrigin and runs the
        // callback when done; with no export listener set the callback does nothing and the
        // content stays open.
        if (mContentView != null) {
            mContentView.onToolbarRightBtnClick(insertToOrigin, () -> {
                if (mExportListener != null) {
                    mExportListener.onExport();
                    Log.i(TAG, " insert to notes");
                    if (mContentView != null) {
                        mContentView.close();
                    }
                }
            });
        }
    }

    /**
     * Steals the gesture from the children only once it has moved at least the threshold distance
     * from a DOWN inside the drop button or title; after that, later events go to onTouchEvent.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Recorded here because an intercepted gesture never delivers its DOWN to
                // onTouchEvent, which measures from this start value.
                mTounchStartY = ev.getY();
                Rect dropButtonRect = new Rect();
                Rect titleRect = new Rect();
                if (mDropButton == null || mToolbarTitle == null) {
                    isInTouchableArea = false;
                } else {
                    mDropButton.getHitRect(dropButtonRect);
                    mToolbarTitle.getHitRect(titleRect);
                    isInTouchableArea = dropButtonRect.contains((int) x, (int) y)
                            || titleRect.contains((int) x, (int) y);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Also kept because the MOVE that triggers interception is not passed to
                // onTouchEvent; if UP follows directly, this is the end value used.
                this.mTounchEndY = ev.getY();
                float yDistance = this.mTounchEndY - this.mTounchStartY;
                LogUtils.logInfo(TAG, "onInterceptTouchEvent:" + isInTouchableArea + ","
                        + yDistance);
                // FLING_MIN_DISTANCE is 20 dp converted to pixels, so on a screen with density 3 a
                // drag of 60 px or more in either direction is intercepted.
                if (Math.abs(yDistance) >= CommonUtils.dip2px(getContext(), FLING_MIN_DISTANCE)
                        && isInTouchableArea) {
                    LogUtils.logWarn(TAG, "onInterceptTouchEvent,intercept true");
                    return true;
                }
                break;
            default:
                break;
        }
        // Otherwise the FrameLayout default decides, leaving the gesture with the children.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Receives gestures the children did not consume or this layout intercepted, and turns a large
     * enough vertical drag into a swipe up or down on the visible page.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTounchStartY = event.getY();
                mTounchEndY = mTounchStartY;
                Rect dropButtonRect = new Rect();
                Rect titleRect = new Rect();
                if (mDropButton != null && mToolbarTitle != null) {
                    mDropButton.getHitRect(dropButtonRect);
                    mToolbarTitle.getHitRect(titleRect);
                    isInTouchableArea = dropButtonRect.contains((int) x, (int) y)
                            || titleRect.contains((int) x, (int) y);
                } else {
                    isInTouchableArea = false;
                }
                // Returning true on DOWN claims the gesture so the following MOVE and UP arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                mTounchEndY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Uses the last MOVE position, or the DOWN position when the finger did not move.
                // For example, a start of 300 and an end of 420 gives 120 px; if that reaches the
                // 20 dp threshold in pixels, it is a swipe down. A negative value is a swipe up.
                float yDistance = mTounchEndY - mTounchStartY;
                LogUtils.logInfo(TAG, "onTouchEvent:" + isInTouchableArea + "," + yDistance);
                if (Math.abs(yDistance) >= CommonUtils.dip2px(getContext(), FLING_MIN_DISTANCE)
                        && isInTouchableArea) {
                    if (yDistance > 0) {
                        onLayoutSwipeDown();
                    } else {
                        onLayoutSwipeUp();
                    }
                    // A recognised swipe is consumed; shorter drags or drags that started
                    // elsewhere fall to the default handling.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * set style change button visible or not.
     *
     * @param visible
     */
    public void setToolBarCangeTypeVisible(boolean visible) {
        // Looks up the style_change view inside the content view each time; it does nothing when
        // the content view is missing.
        if (mContentView != null) {
            mContentView.findViewById(R.id.style_change)
                    .setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * initialize list view to get ready to display, ai type list.
     */
    public void initListPage() {
        // When the content view already exists it is only hidden; the pop menu below is always
        // read from the content view.
        if (mContentView != null) {
            mContentView.setVisibility(GONE);
        } else {
            mContentView = new AiSummaryContentView(getContext());
            mContentView.setVisibility(GONE);
        }
        if (mStyleListView == null) {
            mStyleListView = new AiSummaryStyleListView(getContext());
        }
        // get ai summary pop menu from content view
        mSummaryPopMenu = mContentView.initAiSumPopMenu();
        // The style list is added only when it is not already attached, because adding a view that
        // already has a parent throws.
        if (mStyleListView.getParent() == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mContentContainer.addView(mStyleListView,lp);
        }
        mStyleListView.setVisibility(GONE);
    }

    /**
     * initialize list view to get ready to display, ai content page.
     */
    public void initContentPage() {
        // remove list page and ready too add ai content page.
        if (mStyleListView != null) {
            // The style list is detached from the container here, and showChooseStylePage does not
            // add it back; it stays detached until initListPage runs again.
            mStyleListView.setVisibility(GONE);
            mContentContainer.removeView(mStyleListView);
        }
        // The content view is created and added only once; later calls leave the existing one in
        // place.
        if (mContentView == null) {
            mContentView = new AiSummaryContentView(getContext());
            setToolBarCangeTypeVisible(false);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mContentContainer.addView(mContentView,lp);
        }
    }


    /**
     * controller of title in list page.
     */
    public void showChooseStylePage() {
        // Shows the style list in place of the content view, sets the meeting-minutes title, shows
        // the change-type button and slides the sheet in if it is not already shown.
        if (mContentView != null) {
            mContentView.setVisibility(GONE);
        }
        if (mToolbarTitle != null) {
            mToolbarTitle.setButtonVisible(false);
        }
        if (mStyleListView == null) {
            mStyleListView = new AiSummaryStyleListView(getContext());
        }
        mStyleListView.setVisibility(VISIBLE);
        if (mToolbarTitle != null) {
            mToolbarTitle.setTitleTextId(R.string.voice_meeting_minutes);
            mToolbarTitle.setLeftIconVisibility(View.VISIBLE);
        }
        mStyleListView.setSumPromptVisible(View.VISIBLE);
        setToolBarCangeTypeVisible(true);
        if (!mIsShowState) {
            mIsShowState = true;
            animateToExpandedFromHidden();
        }
        changeToolbarIndicater(TOOLBAR_INDICATE_FLAT);
    }

    public void setRenderConfig(AiSummaryRenderConfig renderConfig) {
        // A null config is logged and ignored, keeping the previous one.
        if (renderConfig == null) {
            Log.w(TAG, "setRenderConfig null");
            return;
        }

        mRenderConfig = renderConfig;
        if (mContentView != null) {
            // Forwarded so the content view uses the same config as getI18nMap.
            mContentView.setRenderConfig(renderConfig);
        }
    }

    public void setIsNeedShowMaskView(boolean isShowMaskView) {
        // Takes effect at the next expand, when addMaskView checks it.
        mIsShowMaskView = isShowMaskView;
    }

    public void setChooseListener(View.OnClickListener listener) {
        // The style list exists from init, so this is only meaningful after construction.
        mStyleListView.setBottomSheetSumPromptListener(listener);
    }

    public void setRenderFinishDataConsumer(Consumer<String> renderPageConsumer) {
        if (mContentView != null) {
            mContentView.setRenderFinishDataConsumer(renderPageConsumer);
        }
    }

    public Map<String, String> getI18nMap() {
        // Before any setRenderConfig this returns the map of the default-built config.
        return mRenderConfig.getI18n();
    }

    public void close() {
        // Same as closeWithAnimation.
        closeWithAnimation();
    }

    public void closeWithAnimation() {
        // The mask is removed before the slide-down starts, and both pages are closed at once
        // rather than when the animation ends; mIsShowState stays true until the animation
        // finishes.
        removeMaskView();
        animateToHidden();
        if (mContentView != null) {
            mContentView.close();
        }

        if (mStyleListView != null) {
            mStyleListView.close();
        }
    }

    public void closeImmediately() {
        // Hides without animation and clears mIsShowState at once, so the next showChooseStylePage
        // animates in again.
        removeMaskView();
        setVisibility(View.INVISIBLE);
        mIsShowState = false;

        if (mContentView != null) {
            mContentView.close();
        }

        if (mStyleListView != null) {
            mStyleListView.close();
        }
    }

    private void onLayoutSwipeUp() {
        Log.i(TAG, "onLayoutSwipeUp :");
        // Each page is checked on its own and swiped only if visible; the page reports its new
        // sheet state back through the callback, which updates the indicator.
        if (mContentView != null && mContentView.getVisibility() == View.VISIBLE) {
            mContentView.onSwipeUp(integer -> changeToolbarIndicater(integer));
        }
        if (mStyleListView != null && mStyleListView.getVisibility() == View.VISIBLE) {
            mStyleListView.onSwipeUp(integer -> changeToolbarIndicater(integer));
        }
    }

    private void onLayoutSwipeDown() {
        Log.i(TAG, "onLayoutSwipeDown :");
        // Mirrors onLayoutSwipeUp with swipe down.
        if (mContentView != null && mContentView.getVisibility() == View.VISIBLE) {
            mContentView.onSwipeDown(integer -> changeToolbarIndicater(integer));
        }
        if (mStyleListView != null && mStyleListView.getVisibility() == View.VISIBLE) {
            mStyleListView.onSwipeDown(integer -> changeToolbarIndicater(integer));
        }
    }

    private void changeToolbarIndicater(int state) {
        // Maps a sheet state to an indicator: expanded gives flat, minibar gives the up arrow,
        // highest gives the down arrow; hidden or unknown states leave the icon unchanged.
        switch (state) {
            case BOTTOM_SHEET_EXPANDED:
                changeToolbarIndicateImageSource(TOOLBAR_INDICATE_FLAT);
                break;
            case BOTTOM_SHEET_MINIBAR:
                changeToolbarIndicateImageSource(TOOLBAR_INDICATE_UP);
                break;
            case BOTTOM_SHEET_HEIGHEST:
                changeToolbarIndicateImageSource(TOOLBAR_INDICATE_DOWN);
                break;
            case BOTTOM_SHEET_HIDDEN:
            default:
                break;
        }
    }

    private void changeToolbarIndicateImageSource(int state) {
        // The indicator is also a button: the down icon performs a swipe down when clicked, the up
        // icon a swipe up, and the flat icon removes the click handler.
        if (mToolbarIndicate == null) {
            return;
        }
        switch (state) {
            case TOOLBAR_INDICATE_FLAT:
                mToolbarIndicate.setImageResource(R.drawable.ic_bottomsheet_toolbar_flat);
                mToolbarIndicate.setOnClickListener(null);
                break;
            case TOOLBAR_INDICATE_DOWN:
                mToolbarIndicate.setImageResource(R.drawable.ic_bottomsheet_toolbar_down);
                mToolbarIndicate.setOnClickListener(view -> {
                    onLayoutSwipeDown();
                });
                break;
            case TOOLBAR_INDICATE_UP:
                mToolbarIndicate.setImageResource(R.drawable.ic_bottomsheet_toolbar_up);
                mToolbarIndicate.setOnClickListener(view -> {
                    onLayoutSwipeUp();
                });
                break;
            default:
                break;
        }
    }


    public void setFunctionClickListener(FunctionClickListener functionClickListener) {
        // Consulted first by the wrapper listener; returning true from it suppresses this layout's
        // own handling of that name.
        mUserFunctionClickListener = functionClickListener;
    }

    public void setFlowShowListener(AIGCJsAndroidInterface.FlowShowListener flowListener) {
        // Called by the wrapper listener before this layout handles finish and start events
        // itself.
        mUserFlowShowListener = flowListener;
    }

    public boolean isHidden() {
        // True when INVISIBLE or GONE; during the slide-down the sheet still counts as shown until
        // the animation ends.
        return getVisibility() != VISIBLE;
    }

    public void setAiSumPopMenu() {
        // Hands the menu obtained in initListPage back to the content view.
        mContentView.setmAiSumPopMenu(mSummaryPopMenu);
    }

    public HnListPopupWindow getAiSumPopMenu() {
        return mSummaryPopMenu;
    }

    public int getAiSumPopMenuState() {
        return mAiSumPopMenuState;
    }

    /**
     * set ai pop menu state.
     *
     * @param mAiSumPopMenuState pop menu state
     */
    public void setAiSumPopMenuState(int mAiSumPopMenuState) {
        this.mAiSumPopMenuState = mAiSumPopMenuState;
    }

    public void setAbsAndSumPopMenuStateWithMeetType(String questionType) {
        // Regular report maps to 0, brainstorming 1, interview 2, training 3 and presentation 4;
        // any other type leaves the state unchanged, and a null type throws in the string switch.
        switch (questionType) {
            case QUESTION_TYPE_SUMMARY_REGULAR_REPORT:
                // normal state
                setAiSumPopMenuState(0);
                break;
            case QUESTION_TYPE_SUMMARY_BRAINSTORMING:
                setAiSumPopMenuState(1);
                break;
            case QUESTION_TYPE_SUMMARY_INTERVIEW:
                setAiSumPopMenuState(2);
                break;
            case QUESTION_TYPE_SUMMARY_TRAIN_IMPROVE:
                setAiSumPopMenuState(3);
                break;
            case QUESTION_TYPE_SUMMARY_PRESENTATION_MEET:
                setAiSumPopMenuState(4);
                break;
            default:
                break;
        }
    }

    /**
     * set pop menu item click listner.
     *
     * @param popupWindow window to set listener.
     * @param listener    set listener for list view.
     */
    public void setPopMenuListener(HnListPopupWindow popupWindow, AdapterView.OnItemClickListener listener) {
        // A null window is ignored.
        if (popupWindow == null) {
            return;
        }
        popupWindow.setOnItemClickListener(listener);
    }

    public void setExportListener(ExportListener listener) {
        mExportListener = listener;
    }

    public void setOperationBtnStatus(boolean enable) {
        // Disabled by the streaming calls and enabled again by showPage, a stopSummary click or a
        // finished preview flow.
        if (mToolbarTitle == null) {
            return;
        }
        mToolbarTitle.setButtonEnable(enable);
    }

    public void setPopWindowCallback(PopWindowCallback callback) {
        mPopWindowCallback = callback;
    }

    private void addMaskView() {
        // Adds a transparent full-size view to this layout's parent, on top of its existing
        // children, that swallows touches landing above the sheet.
        Log.i(TAG, "show mask view: " + mIsShowMaskView);

        if (!mIsShowMaskView) {
            return;
        }

        mMaskView = new View(getContext());
        mMaskView.setBackgroundColor(getContext().getColor(R.color.transparent));
        //消除透明区域触摸事件
        mMaskView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int[] location = new int[2];
                mRootView.getLocationInWindow(location);
                int[] maskLocation = new int[2];
                v.getLocationInWindow(maskLocation);
                // event.getY is relative to the mask, so adding the mask's window y gives a window
                // coordinate comparable with the root view's window top; with the root's top at
                // 800 and a touch at 500 the touch is consumed, while one at 900 passes through to
                // the sheet.
                float touchY = event.getY() + maskLocation[1];
                int bottomLocation = location[1];
                // A root top of 0 means no area above the sheet to block, so every touch passes
                // through.
                if (bottomLocation == 0) {
                    return false;
                }
                if ((int) touchY <= bottomLocation) {
                    return true;
                }
                return false;
            }
        });

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        ViewParent parent = mRootView.getParent();
        // Without a grandparent of the root view there is nowhere to attach the mask, so nothing
        // is added.
        if (parent == null || parent.getParent() == null) {
            return;
        }

        if (parent.getParent() instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) parent.getParent();
            vg.addView(mMaskView, params);
            Log.i(TAG, "add mask view end");
        }
    }

    private void removeMaskView() {
        Log.i(TAG, "remove mask view");
        // Does nothing when no mask exists, so closing twice or closing an unexpanded sheet is
        // harmless.
        if (mMaskView != null) {
            ViewParent parent = mMaskView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) parent;
                vg.removeView(mMaskView);
            }
            mMaskView = null;
        }
    }

    /**
     * Return true to mark a function name as handled and stop the wrapper's own handling.
     */
    public interface FunctionClickListener {
        boolean onClick(String funcName, Object param);
    }

    /**
     * Passed to the content view by showPage, which decides when these methods are called.
     */
    public interface PopWindowCallback {
        void onCreatePopItems(List<AiSummaryContentView.ItemDataWrapper> items);
        boolean onClick(HnListPopupWindow popupWindow, View anchorView, AiSummaryContentView.ItemDataWrapper item);
    }
}
