/*
 * Shows a full-screen popup whose visible content is a bottom sheet for choosing a
 * speech-recognition translation pair (source side and target side), plus a dropdown list for
 * picking either side's language. The constructor runs initData, which resolves the start and end
 * items from the incoming TransStatus or from defaults, and then initView, which inflates the
 * layout, configures the sheet and wires every listener. show() hides the keyboard and then
 * re-adds a dim mask view and the sheet to the activity's decor view; collapsing the sheet removes
 * the mask and closes the dropdown. Each change is reported through OnTransChangeListener as a
 * TransStatus from createTransLanguageArgs, or through closeTrans when translation is switched
 * off. The current start and end items and their list indices are shared state, and every handler
 * updates them together; an index is mOverIndex or mChIndex depending on AsrItem.isOverSea().
 */
package com.hihonor.hivoice.asr.views;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CompoundButton;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.OnTransChangeListener;
import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.asr.entity.Language;
import com.hihonor.hivoice.asr.entity.TransStatus;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.PreferenceUtil;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.AccessibilityUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.UiUtils;
import com.hihonor.uikit.hwbottomsheet.widget.HwBottomSheet;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwspinner.widget.HwDropDownListView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.phone.hwswitch.widget.HwSwitch;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Although the window is created at MATCH_PARENT size, the user-facing UI is the HwBottomSheet
 * added straight to the decor view; isShowing and dismiss are overridden to follow the sheet and
 * the language dropdown instead of this window.
 */
public class TranslatorPopWidow extends HwPopupWindow {

    private static final String TAG = "TranslatorPopWidow";
    /**
     * Duration in milliseconds of the arrow rotation run by startTriangleAnimation.
     */
    private static final int ASR_TR_POP_LOAD_DURATION = 300;
    /**
     * Opening turns the arrow from 0 to 180 degrees; the two CLOSE constants run the same turn in
     * reverse.
     */
    private static final float EXTEND_ICON_RORATION_OPEN_FROM = 0f;

    private static final float EXTEND_ICON_RORATION_OPEN_TO = 180f;

    private static final float EXTEND_ICON_RORATION_CLOSE_FROM = 180f;

    private static final float EXTEND_ICON_RORATION_CLOSE_TO = 0f;

    /**
     * Used as a factor of 2 on the background's top padding when computing the dropdown's vertical
     * offset.
     */
    private static final int HALF = 2;

    private static final float DISABLE_ALPHA = 0.38f;

    /**
     * Alpha restored on the swap button when the end language can be swapped; the disabled case
     * uses a literal 0.3 instead.
     */
    private static final float ENABLE_ALPHA = 1.0f;

    /**
     * With this style the on/off HwSwitch is shown; any other value hides it and shows a
     * cancel/confirm button bar.
     */
    public static final int STYLE_TYPE_DEFAULT = 1;

    public static final int STYLE_TYPE_V2 = 2;

    /**
     * Activity decor view; the bottom sheet is added to it directly, and the mask view goes into
     * its first child.
     */
    private ViewGroup mRootView;

    private HwBottomSheet mHwBottomSheet;

    /**
     * Language dropdown; a new one is built every time a language row is tapped, and it is set to
     * null once dismissed.
     */
    private HwPopupWindow mHwPopupWindow;

    /**
     * Dim mask placed behind the sheet while it is showing, and removed again on collapse, hide or
     * dismiss.
     */
    private View mShadowView;

    private PopWindowStyle mPopWindowStyle;

    private TransStatus mTransStatus;
    /**
     * Whether translation is on. It is seeded from TransStatus.isOn and changed by the switch and
     * the cancel/confirm buttons, and it is copied into every TransStatus that gets built.
     */
    private boolean mIsAsrTranslatorOpen = false;
    private AsrItem mCurStartTransItem;
    private AsrItem mCurEndTransItem;
    /**
     * Positions into the lists returned by AsrItem.getOverSeaTransInfo, taken from the item's
     * mOverIndex or mChIndex; they have to be kept in step with the matching item fields.
     */
    private int mCurStartTransIndex;
    private int mCurEndTransIndex;
    private View switchView;
    private View mTansStartView;
    private View mTansEndView;
    private View mTransBottomConfirmLayout;
    private View mTransBottomPlaceHolder;
    private View mTransCancelBtn;
    private View mTransConfirmBtn;
    private HwTextView mTransStartTv;
    private HwTextView mTransEndTv;
    private OnTransChangeListener mCallback;
    /**
     * When true, together with an accepted agreement and translation on, a language pick goes
     * through a confirmation dialog instead of being reported at once.
     */
    private boolean misRecording;
    private Activity mActivity;
    /**
     * In offline mode the start list is narrowed to offline-capable languages, and swapping is
     * allowed only toward such a language.
     */
    private boolean mIsOfflineAsr;
    private int mStyleType;

    /**
     * Delegates with online recognition and the default style, so the switch is shown instead of
     * the button bar.
     */
    public TranslatorPopWidow(Activity activity, boolean misRecording, TransStatus transStatus,
            OnTransChangeListener callback, PopWindowStyle popWindowStyle) {
        this(activity, misRecording, transStatus, callback, popWindowStyle, false, STYLE_TYPE_DEFAULT);
    }

    /**
     * The order matters: the fields are assigned before initData, which reads mTransStatus and
     * mActivity, and initData must finish before initView, which dereferences the resolved start
     * and end items. transStatus must not be null because initData calls isOn on it without a
     * check.
     */
    public TranslatorPopWidow(Activity activity, boolean misRecording, TransStatus transStatus,
            OnTransChangeListener callback, PopWindowStyle popWindowStyle,
            boolean isOffLineAsr, int styleType) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.mPopWindowStyle = popWindowStyle;
        this.misRecording = misRecording;
        this.mActivity = activity;
        this.mCallback = callback;
        this.mTransStatus = transStatus;
        this.mIsOfflineAsr = isOffLineAsr;
        this.mStyleType = styleType;
        initData();
        initView();
    }

    /**
     * A null item returns false. In online mode every non-null item returns true. In offline mode
     * the result is true only when the item's language appears among the languages of
     * getChinaOfflineAsrItemList.
     */
    private boolean canSwitchTransLanguage(AsrItem item) {
        if (item == null) {
            return false;
        }
        if (!mIsOfflineAsr) {
            return true;
        }
        List<Language> offLineLanguageList =
                AsrItem.getChinaOfflineAsrItemList().stream()
                        .map(asrItem -> asrItem.language)
                        .collect(Collectors.toList());
        return offLineLanguageList.contains(item.language);
    }

    private void setTransPopWindowListener(View view) {
        // Both lists are built once here and captured by the listeners below, so the switch, swap
        // and button handlers all resolve items against these same lists.
        final ArrayList<AsrItem> asrStartItems = getAsrStartItems();
        final ArrayList<AsrItem> asrEndItems = AsrItem.getOverSeaTransInfo(false);
        View mTansStartLayout = view.findViewById(R.id.trans_start_ll);
        View mTansEndLayout = view.findViewById(R.id.trans_end_ll);
        switchView = view.findViewById(R.id.trans_switch_iv);
        mTansStartView = view.findViewById(R.id.trans_start_iv);
        mTansEndView = view.findViewById(R.id.trans_end_iv);
        mTransBottomConfirmLayout = view.findViewById(R.id.trans_bottom_confirm_layout);
        mTransCancelBtn = view.findViewById(R.id.trans_bottom_cancel);
        mTransConfirmBtn = view.findViewById(R.id.trans_bottom_confirm);
        mTransBottomPlaceHolder = view.findViewById(R.id.trans_bottom_placeholder);

        HwSwitch mHwSwitch = view.findViewById(R.id.asr_translate_switch);

        // V2款式处理
        if (mStyleType == STYLE_TYPE_DEFAULT) {
            // Default style: the switch controls on/off. Otherwise the bar replaces the switch,
            // the content loses its top padding and the bar's placeholder is adjusted for the
            // navigation bar.
            mTransBottomConfirmLayout.setVisibility(View.GONE);
            mHwSwitch.setVisibility(View.VISIBLE);
        } else {
            mHwSwitch.setVisibility(View.GONE);
            mTransBottomConfirmLayout.setVisibility(View.VISIBLE);
            // mHwBottomSheet is already assigned here, because initView finds it before it calls
            // this method.
            View transContentLayout = mHwBottomSheet.findViewById(R.id.two_way_translate_content);
            transContentLayout.setPadding(transContentLayout.getPaddingLeft(),
                    0,
                    transContentLayout.getPaddingRight(),
                    transContentLayout.getPaddingBottom());
            // 适配三段式手势导航
            fitThreeGestureNavigation();
        }
        // The checked track colour comes from the style's check colour when a style is given,
        // otherwise from colorAccent; the second colour is used for the unchecked track.
        mHwSwitch.setTrackColor(mPopWindowStyle != null ? mPopWindowStyle.getCheckColor() : CommonUtils
                        .getColorResource(mActivity, R.color.colorAccent),
                CommonUtils.getColorResource(mActivity, R.color.magic_control_normal_2));
        // The checked state is set before the change listener is attached, so restoring the
        // initial state does not fire onSwitchChanged or notify the callback.
        mHwSwitch.setChecked(mIsAsrTranslatorOpen);

        mTansStartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rotates that side's arrow open, then builds and shows the dropdown with the
                // current selection marked.
                startTriangleAnimation(true, mTansStartView);
                showLanguagePopWindow(view, asrStartItems, true);
            }
        });
        mTansEndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTriangleAnimation(true, mTansEndView);
                showLanguagePopWindow(view, asrEndItems, false);
            }
        });
        mHwSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onSwitchChanged(asrStartItems, asrEndItems, isChecked);
            }
        });
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard checks the end item because it is about to become the start item; in
                // offline mode the start side may only be an offline-capable language.
                if (!canSwitchTransLanguage(mCurEndTransItem)) {
                    LogUtils.logWarn(TAG, "can not switch trans language");
                    return;
                }
                // Only the two labels are exchanged. The items are then looked up again by index,
                // each in its own list: with start index 3 and end index 7, start becomes the item
                // at 7 in the start list and end becomes the item at 3 in the end list.
                CharSequence tempText = mTransStartTv.getText();
                CharSequence tempEndText = mTransEndTv.getText();
                mTransStartTv.setText(tempEndText);
                mTransEndTv.setText(tempText);
                int tempIndex = mCurStartTransIndex;
                mCurStartTransIndex = mCurEndTransIndex;
                mCurEndTransIndex = tempIndex;
                mCurEndTransItem = AsrItem.getCurrentTranslatorItem(asrEndItems, mCurEndTransIndex);
                mCurStartTransItem = AsrItem.getCurrentTranslatorItem(asrStartItems, mCurStartTransIndex);
                TransStatus transStatus = createTransLanguageArgs(mCurStartTransItem, mCurEndTransItem);
                // createTransLanguageArgs returns null when either looked-up item is null, and in
                // that case nothing is reported.
                if (mCallback != null && transStatus != null) {
                    mCallback.clickSwitchTransItem(transStatus);
                }
            }
        });
        // When this window is dismissed, the mask view is removed through mRootView.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mRootView != null && mShadowView != null) {
                    mRootView.removeView(mShadowView);
                }
            }
        });
        mTransCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports translation as off through closeTrans and then forces the sheet
                // to collapse.
                onSwitchChanged(asrStartItems, asrEndItems, false);
                collapsePopWindow();
            }
        });
        mTransConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm turns translation on and reports the current pair; the sheet stays open,
                // and only the accessibility flags of the surrounding views are restored.
                onSwitchChanged(asrStartItems, asrEndItems, true);
                setTalkbackFocusYes();
            }
        });
    }

    /**
     * Runs during initView, after mRootView is assigned. When UiUtils reports the navigation bar
     * as hidden, the placeholder's bottom margin is set to the navigation bar height; this applies
     * only if its layout params are margin params.
     */
    private void fitThreeGestureNavigation() {
        if (mTransBottomPlaceHolder == null || mRootView == null || mRootView.getContext() == null) {
            return;
        }
        if (UiUtils.isNavigationBarHidden(mRootView.getContext())) {
            ViewGroup.LayoutParams layoutParams = mTransBottomPlaceHolder.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLParams.bottomMargin = UiUtils.getNavigationBarHeight(mRootView.getContext());
            }
        }
    }

    /**
     * The flag is set first because createTransLanguageArgs copies it into setOn and the display
     * name. Turning on reports the pair found by the current indices; turning off reports the
     * close status built by CommonUtils.
     */
    private void onSwitchChanged(@NonNull ArrayList<AsrItem> asrStartItems,
            @NonNull ArrayList<AsrItem> asrEndItems,
            boolean isChecked) {
        mIsAsrTranslatorOpen = isChecked;
        if (isChecked) {
            AsrItem asrStartItem =
                    AsrItem.getCurrentTranslatorItem(asrStartItems, mCurStartTransIndex);
            AsrItem asrEndItem = AsrItem.getCurrentTranslatorItem(asrEndItems, mCurEndTransIndex);
            TransStatus transStatus = createTransLanguageArgs(asrStartItem, asrEndItem);
            if (mCallback != null && transStatus != null) {
                mCallback.clickSwitchTransItem(transStatus);
            }
        } else {
            if (mCallback != null) {
                mCallback.closeTrans(CommonUtils.getTransCloseStatus(mActivity));
            }
        }
    }

    /**
     * collapseByForce fires the sheet's state listener, which removes the mask and dismisses the
     * dropdown, so this also tears down the dropdown after the direct check above.
     */
    public void collapsePopWindow() {
        if (mHwPopupWindow != null && mHwPopupWindow.isShowing()) {
            mHwPopupWindow.dismiss();
        }
        if (mHwBottomSheet != null) {
            mHwBottomSheet.collapseByForce();
        }
        setTalkbackFocusYes();
    }

    /**
     * getFrom and getTo hold numeric item ids as strings; a non-empty value that is not numeric
     * makes Integer.parseInt throw NumberFormatException. An empty value falls back to the default
     * item for that side.
     */
    private void initData() {
        mIsAsrTranslatorOpen = mTransStatus.isOn();
        if (!TextUtils.isEmpty(mTransStatus.getFrom())) {
            mCurStartTransItem = AsrItem.getChildItem(Integer.parseInt(mTransStatus.getFrom()));
        } else {
            mCurStartTransItem = getDefaultStartItem();
        }
        // An item whose over-title resource resolves to an empty string counts as invalid and is
        // replaced by the default, so the labels set in initView are never blank.
        if (TextUtils.isEmpty(ContextUtils.getStringSafely(mActivity, mCurStartTransItem.mOverTitle))) {
            LogUtils.logWarn(TAG,
                    "initData   mCurStartTransItem.mOverTitle is invalid:"
                            + mCurStartTransItem.mOverTitle);
            mCurStartTransItem = getDefaultStartItem();
        }

        if (!TextUtils.isEmpty(mTransStatus.getTo())) {
            mCurEndTransItem = AsrItem.getChildItem(Integer.parseInt(mTransStatus.getTo()));
        } else {
            mCurEndTransItem = getDefaultEndItem();
        }
        if (TextUtils.isEmpty(ContextUtils.getStringSafely(mActivity, mCurEndTransItem.mOverTitle))) {
            LogUtils.logWarn(TAG,
                    "initData   mCurEndTransItem.mOverTitle is invalid:"
                            + mCurEndTransItem.mOverTitle);
            mCurEndTransItem = getDefaultEndItem();
        }
    }

    /**
     * The default end id is derived from the default recognition id through getTansDefaultEndId,
     * then mapped to its item.
     */
    private AsrItem getDefaultEndItem() {
        int defaultEndId = AsrItem.getTansDefaultEndId(AsrItem.getAsrDefaultId(mActivity), mActivity);
        Log.i(TAG, "initData   startId = " + defaultEndId);
        return AsrItem.getChildItem(defaultEndId);
    }

    /**
     * The start side is derived the same way as the end side, through getTansDefaultStartId.
     */
    private AsrItem getDefaultStartItem() {
        int defaultStartId = AsrItem.getTansDefaultStartId(AsrItem.getAsrDefaultId(mActivity), mActivity);
        Log.i(TAG, "initData   endId = " + defaultStartId);
        return AsrItem.getChildItem(defaultStartId);
    }

    public void initView() {
        mCurStartTransIndex = AsrItem.isOverSea() ? mCurStartTransItem.mOverIndex : mCurStartTransItem.mChIndex;
        mCurEndTransIndex = AsrItem.isOverSea() ? mCurEndTransItem.mOverIndex : mCurEndTransItem.mChIndex;
        // The titles are compared as int resource ids. When both sides resolve to the same Spanish
        // title, the end side is replaced by the ENGLISH_TO_CHINESE_ID item and its index is
        // recomputed.
        if (mCurStartTransItem.mOverTitle == mCurEndTransItem.mOverTitle
                && mCurStartTransItem.mOverTitle == R.string.overseas_asr_language_Spanish) {
            mCurEndTransItem = AsrItem.getChildItem(AsrItem.ENGLISH_TO_CHINESE_ID);
            mCurEndTransIndex = AsrItem.isOverSea() ? mCurEndTransItem.mOverIndex : mCurEndTransItem.mChIndex;
        }
        mRootView = (ViewGroup) mActivity.getWindow().getDecorView();

        LayoutInflater inflater = mActivity.getLayoutInflater();
        // Inflated with no parent, so the root's layout attributes are not applied from a parent;
        // the popup takes it as its content view.
        View view = inflater.inflate(R.layout.asr_two_way_translate_layout, null);
        setContentView(view);

        setFocusable(true);
        mHwBottomSheet = view.findViewById(R.id.hw_bottom_sheet);
        // The mask view is created once here and is only attached during showBottomSheet.
        mShadowView = new View(mActivity);
        mShadowView.setBackgroundResource(R.color.magic_mask_thin);

        mTransStartTv = view.findViewById(R.id.trans_start_tv);
        mTransEndTv = view.findViewById(R.id.trans_end_tv);

        // The initial labels use over-title resources, while dropdown picks later write the item's
        // mTitle.
        mTransStartTv.setText(mCurStartTransItem.mOverTitle);
        mTransEndTv.setText(mCurEndTransItem.mOverTitle);
        // initBottomSheet runs before the listener setup, because the V2 branch of
        // setTransPopWindowListener reads views through mHwBottomSheet.
        initBottomSheet();
        setTransPopWindowListener(view);
    }

    private void initBottomSheet() {
        // The sheet ignores the keyboard and outside touches, so it only closes through the
        // indicator, the cancel button, a dialog cancel or a slide to collapsed or hidden.
        mHwBottomSheet.setEnableKeyboardListen(false);
        mHwBottomSheet.setEnableTouchOutside(false);
        mHwBottomSheet.setClipToOutline(true);
        int radius = mActivity.getResources().getDimensionPixelSize(R.dimen.magic_corner_radius_large);
        // Clips the sheet to a rounded rectangle that covers its whole bounds, using the large
        // corner radius dimension.
        mHwBottomSheet.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        mHwBottomSheet.getIndicateView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHwBottomSheet.collapseByForce();
                setTalkbackFocusYes();
            }
        });
        mHwBottomSheet.addSheetSlideListener(new HwBottomSheet.SheetSlideListener() {
            @Override
            public void onSheetSlide(View bottomSheet, float slideOffset) {

            }

            @Override
            public void onSheetStateChanged(View bottomSheet, HwBottomSheet.SheetState oldState,
                    HwBottomSheet.SheetState newState) {
                // A collapsed or hidden sheet removes the mask from whatever parent it has and
                // then calls the overridden dismiss, which only closes the language dropdown.
                if (newState == HwBottomSheet.SheetState.COLLAPSED
                        || newState == HwBottomSheet.SheetState.HIDDEN) {
                    if (mShadowView != null && mShadowView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) mShadowView.getParent()).removeView(mShadowView);
                    }
                    dismiss();
                }
                if (newState == HwBottomSheet.SheetState.EXPANDED) {
                    final View title =
                            mHwBottomSheet.findViewById(com.hihonor.hivoice.R.id.translate_desc);
                    if (title != null) {
                        title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                    // The listener stays attached, so every expansion is announced and later
                    // state changes are still seen here.
                }
            }
        });
        // The sheet's built-in cover is hidden because the separate mask view provides the
        // dimming.
        mHwBottomSheet.getCoverAlphaView().setVisibility(View.GONE);
    }

    public void show(View anchor) {
        // The sheet is shown only from the keyboard-hide callback; the success flag is ignored,
        // and anchor is only null-checked and does not set the position.
        CommonUtils.hideKeyBoard(mActivity, new Handler(), isHideKeyBoardSuccess -> {
            if (anchor == null) {
                return;
            }
            // Removing first keeps the add in showBottomSheet from running on views that still
            // have a parent, which addView rejects with IllegalStateException.
            hideBottomSheet();
            showBottomSheet();
        });
    }

    @Override
    public boolean isShowing() {
        // Reports the sheet's expanded state, not the state of this popup window.
        return mHwBottomSheet != null && mHwBottomSheet.getSheetState() == HwBottomSheet.SheetState.EXPANDED;
    }

    @Override
    public void dismiss() {
        // Only the language dropdown is closed here; the sheet and the mask are removed through
        // the collapse and hide paths.
        dismissPopWindow();
    }

    public void dismissPopWindow() {
        if (mHwPopupWindow != null && mHwPopupWindow.isShowing()) {
            mHwPopupWindow.dismiss();
        }
        // Nulled so the next language tap always builds a fresh dropdown.
        mHwPopupWindow = null;
    }

    private void setTalkbackFocusNo() {
        // set for talkback not count not focused group talkback.
        // set parent other than focused group to not important for accessibility talkback not count the talkback mode.
        if (AccessibilityUtils.isTouchExplorationActive(mRootView.getContext())) {
            // Only the translate content group stays reachable; the indicator is then marked
            // important again so TalkBack users can still collapse the sheet.
            View focusedGroup = mHwBottomSheet.findViewById(com.hihonor.hivoice.R.id.two_way_translate_content);
            AccessibilityUtils.setSiblingsImportantForAccessibility((ViewGroup) mHwBottomSheet.getRootView(), focusedGroup, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            if (mHwBottomSheet.getIndicateView() != null) {
                mHwBottomSheet.getIndicateView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
    }

    private void setTalkbackFocusYes() {
        // change parent other group from not important for accessibility to important for accessibility
        if (mHwBottomSheet != null && AccessibilityUtils.isTouchExplorationActive(mRootView.getContext())) {
            View focusedGroup = mHwBottomSheet.findViewById(com.hihonor.hivoice.R.id.two_way_translate_content);
            AccessibilityUtils.setSiblingsImportantForAccessibility((ViewGroup) mHwBottomSheet.getRootView(), focusedGroup, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    private int getBlurDrawableTopPadding() {
        // Returns the top padding of this window's background, or 0 when there is no background;
        // showPopupWindow uses it when placing the dropdown.
        Drawable drawable = getBackground();
        Rect padding = new Rect();
        if (drawable != null) {
            drawable.getPadding(padding);
        }
        return padding.top;
    }

    private void showBottomSheet() {
        // hideBottomSheet serves both as cleanup and as the precondition check: a false result
        // means a view is missing or the decor's first child is not a ViewGroup.
        if (!hideBottomSheet()) {
            return;
        }
        View content = mRootView.getChildAt(0);
        if (!(content instanceof ViewGroup)) {
            return;
        }
        ViewGroup parentView = (ViewGroup) content;
        // The mask goes into the decor's first child and the sheet into the decor itself, so the
        // sheet is stacked above the mask.
        parentView.addView(mShadowView);
        mRootView.addView(mHwBottomSheet);

        mHwBottomSheet.setSheetState(HwBottomSheet.SheetState.EXPANDED);
        // Accessibility is restricted only after the sheet is attached and expanded, since it
        // looks up the sheet's root view.
        setTalkbackFocusNo();
    }

    private boolean hideBottomSheet() {
        // Returns true even when neither view was attached, which lets showBottomSheet go on to
        // add them.
        if (mRootView == null || mHwBottomSheet == null || mShadowView == null) {
            return false;
        }
        if (mRootView.indexOfChild(mHwBottomSheet) != -1) {
            mRootView.removeView(mHwBottomSheet);
        }
        setTalkbackFocusYes();
        View content = mRootView.getChildAt(0);
        if (!(content instanceof ViewGroup)) {
            return false;
        }
        ViewGroup parentView = (ViewGroup) content;
        if (parentView.indexOfChild(mShadowView) != -1) {
            parentView.removeView(mShadowView);

        }
        return true;
    }

    /**
     * 显示支持的语言列表
     *
     * @param anchor 指定 PopWindow 弹出位置
     * @param items 语言列表
     * @param isChangeStartText 是否修改开始文字可点击文字
     */
    private void showLanguagePopWindow(View anchor, ArrayList<AsrItem> items,
                                       boolean isChangeStartText) {
        // initPopupWindow replaces mHwPopupWindow, which showPopupWindow then reads, so these two
        // calls must stay in this order.
        initPopupWindow(items, isChangeStartText);
        showPopupWindow(anchor);
    }

    private void initPopupWindow(ArrayList<AsrItem> items, boolean isChangeStartText) {
        PopWindowAdapter adapter = new PopWindowAdapter(mActivity, true, items, null, mPopWindowStyle);
        // Marks the current start or end item in the list, depending on which side was tapped.
        adapter.changeCheckItem(true, isChangeStartText, mCurStartTransItem, mCurEndTransItem);
        HwDropDownListView listView = getDropDownListView(adapter);
        // Any previous dropdown is closed before the field is overwritten, so an older window is
        // not left showing.
        dismissPopWindow();
        mHwPopupWindow = new HwPopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // PopWindow 阴影
        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.menu_layout_background);
        mHwPopupWindow.setBackgroundDrawable(drawable);
        mHwPopupWindow.setOutsideTouchable(true);
        adapter.setOnItemClickListener(new PopWindowAdapter.OnItemClickListener() {
            @Override
            public void onClickItem(AsrItem item, View view) {
                if (mCallback != null) {
                    // Fresh, unfiltered lists are built here; the indices computed below are
                    // resolved against them for the dialog path.
                    ArrayList<AsrItem> asrStartItems = AsrItem.getOverSeaTransInfo(true);
                    ArrayList<AsrItem> asrEndItems = AsrItem.getOverSeaTransInfo(false);
                    // Picking on the start side replaces only the start item and keeps the end
                    // item, and the reverse for the end side; the fields are updated before the
                    // dialog, so the new pair is already stored.
                    AsrItem asrStartItem = isChangeStartText ? item : mCurStartTransItem;
                    AsrItem asrEndItem = isChangeStartText ? mCurEndTransItem : item;
                    mCurStartTransItem = asrStartItem;
                    mCurEndTransItem = asrEndItem;
                    // The swap button's enabled state follows canSwitchTransLanguage on the new
                    // end item, the same rule the swap handler checks.
                    if (canSwitchTransLanguage(mCurEndTransItem)) {
                        switchView.setEnabled(true);
                        switchView.setAlpha(ENABLE_ALPHA);
                    } else {
                        switchView.setEnabled(false);
                        switchView.setAlpha(0.3f);
                    }
                    mCurStartTransIndex = AsrItem.isOverSea() ?
                            mCurStartTransItem.mOverIndex : mCurStartTransItem.mChIndex;
                    mCurEndTransIndex = AsrItem.isOverSea() ?
                            mCurEndTransItem.mOverIndex : mCurEndTransItem.mChIndex;
                    if (isChangeStartText) {
                        if (mTransStartTv != null) {
                            mTransStartTv.setText(item.mTitle);
                        }
                    } else {
                        if (mTransEndTv != null) {
                            mTransEndTv.setText(item.mTitle);
                        }
                    }
                    AsrItem curAsrStartItem =
                            AsrItem.getCurrentTranslatorItem(asrStartItems, mCurStartTransIndex);
                    AsrItem curAsrEndItem =
                            AsrItem.getCurrentTranslatorItem(asrEndItems, mCurEndTransIndex);
                    // While recording with translation on and the agreement accepted, the change
                    // is held behind a confirmation dialog, and only the positive button reports
                    // it. Otherwise the clicked pair is reported at once.
                    if (PreferenceUtil.isAgreementAccepted(mActivity) && misRecording
                            && mIsAsrTranslatorOpen) {
                        Dialog dialog = createTransDialog(curAsrStartItem, curAsrEndItem);
                        if (dialog != null) {
                            dialog.show();
                            CommonUtils.updateAlertDialogButtonColor(mActivity, dialog,
                                    mPopWindowStyle != null ? mPopWindowStyle.getThemeColor() :
                                            CommonUtils.getColorResource(mActivity, R.color.magic_accent),
                                    false);
                        }
                    } else {
                        TransStatus transStatus =
                                createTransLanguageArgs(asrStartItem, asrEndItem);
                        if (transStatus != null) {
                            mCallback.clickSwitchTransItem(transStatus);
                        }
                    }
                }
                // The dropdown closes after every tap, whether or not a callback is set.
                if (mHwPopupWindow != null) {
                    mHwPopupWindow.dismiss();
                }
            }

        });
        // Evaluated against the current fields when the adapter asks. On the start side it
        // disables items whose translateLan equals the end's language; on the end side it disables
        // items whose language equals the start's translateLan. This keeps a language from being
        // paired with itself.
        adapter.setItemEnableProvider(new Function<AsrItem, Boolean>() {
            @Override
            public Boolean apply(AsrItem asrItem) {
                if (asrItem == null) {
                    return Boolean.FALSE;
                }
                if (isChangeStartText) {
                    return asrItem.translateLan == mCurEndTransItem.language ?
                            false : true;
                } else {
                    return asrItem.language == mCurStartTransItem.translateLan ?
                            false : true;
                }
            }
        });
    }

    @Nullable
    private AlertDialog createTransDialog(AsrItem curStartTransItem, AsrItem curEndTransItem) {
        // Returns null when there is no activity or the tips layout fails to inflate; the caller
        // then shows nothing and reports nothing.
        if (mActivity == null) {
            return null;
        }
        View tipsView = View.inflate(mActivity,
                R.layout.layout_switch_asr_language_when_recording_dialog, null);
        if (tipsView == null) {
            return null;
        }
        HwCheckBox checkBox = tipsView.findViewById(R.id.hwcheckbox_switch_asr_language);
        CommonUtils.changeDefaultCheckBtnRes(checkBox, mPopWindowStyle != null ?
                mPopWindowStyle.getCheckColor() : CommonUtils.getColorResource(mActivity, R.color.magic_accent));
        return new AlertDialog.Builder(mActivity).setTitle(R.string.switch_asr_when_recording_dialog_title)
                .setView(tipsView).setPositiveButton(R.string.agree,
                        (dialog, which) -> {
                            // A ticked checkbox records setAgreementSwitchOff before the pair is
                            // reported.
                            if (checkBox != null && checkBox.isChecked()) {
                                PreferenceUtil.setAgreementSwitchOff(mActivity);
                            }
                            TransStatus transStatus =
                                    createTransLanguageArgs(curStartTransItem, curEndTransItem);
                            if (mCallback != null && transStatus != null) {
                                mCallback.clickSwitchTransItem(transStatus);
                            }
                        }).setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> {
                            // Cancel does not report the pair; it forces the whole sheet to
                            // collapse.
                            if (mHwBottomSheet != null) {
                                mHwBottomSheet.collapseByForce();
                            }
                        }).create();
    }

    @NonNull
    private TransStatus createTransLanguageArgs(AsrItem curStartTransItem,
                                                AsrItem curEndTransItem) {
        // Returns null when either item is null, so every caller checks the result before calling
        // clickSwitchTransItem.
        if (curStartTransItem == null || curEndTransItem == null) {
            return null;
        }
        TransStatus transStatus = new TransStatus();
        // From and to hold the item ids as strings, the same form that initData parses back with
        // Integer.parseInt.
        transStatus.setFrom(String.valueOf(curStartTransItem.mId));
        transStatus.setTo(String.valueOf(curEndTransItem.mId));
        transStatus.setDisplayName(
                CommonUtils.getTransStatusDisplayName(mActivity, curStartTransItem.mId, curEndTransItem.mId,
                        mIsAsrTranslatorOpen));
        // The source language is the start item's translateLan and the destination is the end
        // item's language, the same two fields the enable provider compares.
        transStatus.setSrcLanguage(curStartTransItem.translateLan);
        transStatus.setDstLanguage(curEndTransItem.language);
        transStatus.setOn(mIsAsrTranslatorOpen);
        transStatus.setAsrStartItem(curStartTransItem);
        transStatus.setAsrEndItem(curEndTransItem);
        transStatus.setResultAsrItem(getAsrItem(curStartTransItem, curEndTransItem));
        return transStatus;
    }

    private AsrItem getAsrItem(AsrItem curStartTransItem, AsrItem curEndTransItem) {
        boolean isOverSea = AsrItem.isOverSea();
        // Builds a combined item with the fixed id 100, taking the start side's title,
        // translateLan and index and the end side's title, language and index; the title and index
        // are the over-sea variants when isOverSea is true.
        AsrItem asrItem =
                new AsrItem(100,
                        isOverSea ? curStartTransItem.mOverTitle : curStartTransItem.mTitle,
                        isOverSea ? curEndTransItem.mOverTitle : curEndTransItem.mTitle,
                        curStartTransItem.translateLan,
                        curEndTransItem.language,
                        isOverSea ? curStartTransItem.mOverIndex : curStartTransItem.mChIndex,
                        isOverSea ? curEndTransItem.mOverIndex : curEndTransItem.mChIndex);
        return asrItem;
    }

    private HwDropDownListView getDropDownListView(PopWindowAdapter adapter) {
        // The list is clipped to the same large corner radius as the sheet and has no dividers.
        HwDropDownListView listView = new HwDropDownListView(mActivity, true);
        listView.setAdapter(adapter);
        // PopWindow 圆角
        listView.setClipToOutline(true);
        listView.setDivider(null);
        int radius = mActivity.getResources().
                getDimensionPixelSize(R.dimen.magic_corner_radius_large);
        listView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        return listView;
    }

    private ArrayList<AsrItem> getAsrStartItems() {
        ArrayList<AsrItem> overSeaTransInfo = AsrItem.getOverSeaTransInfo(true);
        // Online mode returns the full start list. Offline mode keeps only items whose
        // translateLan is among the offline languages; note that canSwitchTransLanguage checks
        // language instead.
        if (!mIsOfflineAsr) {
            return overSeaTransInfo;
        }
        List<Language> offLineLanguageList =
                AsrItem.getChinaOfflineAsrItemList().stream()
                        .map(asrItem -> asrItem.language)
                        .collect(Collectors.toList());
        return (ArrayList<AsrItem>) overSeaTransInfo.stream()
                .filter(asrItem -> offLineLanguageList.contains(asrItem.translateLan))
                .collect(Collectors.toList());
    }

    private int getItemRealWidth(View view) {
        // The description width is replaced by a fixed 12dp when both isShow and isOverSea are
        // false; otherwise it is measured from the description view.
        int desWidth = !AsrItem.isShow() && !AsrItem.isOverSea() ? mActivity.getResources()
                .getDimensionPixelSize(R.dimen.dimen_12dp) : getDesTextViewWidth(view);
        return getTitleTextViewWidth(view) + desWidth + getIconViewWidth(view);
    }

    /**
     * Each row is measured with the same view reused as convertView. The widest row is clamped
     * into the column system's range: with a minimum of 200, a maximum of 600 and a widest row of
     * 720, the width is 600; with a widest row of 150, it is 200.
     */
    private int measureIndividualMenuWidth(@NonNull PopWindowAdapter adapter) {
        HwColumnSystem hwColumnSystem = new HwColumnSystem(mActivity);
        hwColumnSystem.setColumnType(10);
        int minWidth = hwColumnSystem.getMinColumnWidth();
        int maxWidth = hwColumnSystem.getMaxColumnWidth();
        View itemView = null;
        int itemsWidth = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            itemView = adapter.getView(i, itemView, null);
            int currentWidth = getItemRealWidth(itemView);
            itemsWidth = Math.max(itemsWidth, currentWidth);
        }
        int popUpWindowWidth = Math.max(minWidth, Math.min(maxWidth, itemsWidth));
        return popUpWindowWidth;
    }

    private int getTitleTextViewWidth(View view) {
        HwTextView titleTextView = view.findViewById(R.id.item_textview);
        if (titleTextView == null) {
            return 0;
        }
        CharSequence text = titleTextView.getText();
        int marginAndPadding = getHorizontalMarginAndPadding(titleTextView);
        float contentWidth = getTextContentWidth(titleTextView, text);
        // The measured text width plus horizontal margins and padding, truncated to int; it is 0
        // when the row has no title view.
        return (int) (contentWidth + marginAndPadding);
    }

    private int getDesTextViewWidth(View view) {
        HwTextView itemDesTextView = view.findViewById(R.id.item_des);
        if (itemDesTextView == null) {
            return 0;
        }
        CharSequence text = itemDesTextView.getText();
        int marginAndPadding = getHorizontalMarginAndPadding(itemDesTextView);
        float contentWidth = getTextContentWidth(itemDesTextView, text);
        // The text width is raised to the view's minimum width before margins and padding are
        // added, so a short description still takes its minimum.
        return (int) Math.max(itemDesTextView.getMinWidth(), contentWidth) + marginAndPadding;
    }

    private int getIconViewWidth(View view) {
        HwImageView itemIconView = view.findViewById(R.id.item_icon);
        if (itemIconView == null) {
            return 0;
        }
        int marginAndPadding = getHorizontalMarginAndPadding(itemIconView);
        // The icon's intrinsic width plus its horizontal margins and padding.
        return itemIconView.getDrawable().getIntrinsicWidth() + marginAndPadding;
    }

    private float getTextContentWidth(HwTextView hwTextView, CharSequence text) {
        // A null view or empty text measures as 0.
        if (hwTextView == null || TextUtils.isEmpty(text)) {
            return 0.0f;
        }
        TextPaint paint = hwTextView.getPaint();
        float contentWidth = paint.measureText(text.toString());
        return contentWidth;
    }

    private int getHorizontalMarginAndPadding(View view) {
        if (view == null) {
            return 0;
        }
        // Layout params must be MarginLayoutParams or the cast throws; rows measured without a
        // parent may have null params, and those count as 0.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            return 0;
        }
        int marginAndPadding = layoutParams.getMarginStart() + layoutParams.getMarginEnd()
                + view.getPaddingEnd() + view.getPaddingStart();
        return marginAndPadding;
    }

    private void showPopupWindow(View anchor) {
        if (anchor == null) {
            return;
        }
        HwDropDownListView listView = (HwDropDownListView) mHwPopupWindow.getContentView();
        int winWidth = measureIndividualMenuWidth((PopWindowAdapter) listView.getAdapter());
        mHwPopupWindow.setAnimationStyle(R.style.popup_animation);
        // PopWindow 显示在语言选择控件上面
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        ListAdapter adapter = listView.getAdapter();
        // The list height is estimated as 48dp per item; it is 0 when there is no adapter.
        int height = adapter == null ? 0 :
                mActivity.getResources().getDimensionPixelSize(R.dimen.dimen_48dp) * adapter.getCount();
        // Shifts the list up by its height, the anchor's height and twice the background top
        // padding so it opens above the anchor. For example, 720 px of rows, a 150 px anchor and
        // 20 px of padding give a y offset of -910.
        mHwPopupWindow.showAsDropDown(anchor, 0, -height - anchor.getHeight() - (getBlurDrawableTopPadding() * HALF), Gravity.CENTER_HORIZONTAL);
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // The measured width is applied after showing, through the list's layout params.
        layoutParams.width = winWidth;
        listView.setLayoutParams(layoutParams);
    }

    /**
     * true rotates the arrow from 0 to 180 degrees and false rotates it back from 180 to 0, each
     * over 300 ms; a null view is ignored.
     */
    public void startTriangleAnimation(boolean isOffsetStart, View view) {
        if (view == null) {
            return;
        }
        if (isOffsetStart) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation",
                    EXTEND_ICON_RORATION_OPEN_FROM,
                    EXTEND_ICON_RORATION_OPEN_TO);
            animator.setDuration(ASR_TR_POP_LOAD_DURATION);
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation",
                    EXTEND_ICON_RORATION_CLOSE_FROM,
                    EXTEND_ICON_RORATION_CLOSE_TO);
            animator.setDuration(ASR_TR_POP_LOAD_DURATION);
            animator.start();
        }
    }
}
