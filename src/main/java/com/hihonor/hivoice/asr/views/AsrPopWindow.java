/*
 * Shows a drop-down menu of speech recognition language items and reports the chosen item to an
 * OnAsrChangeListener, either as a new recognition status or as a request to close recognition.
 * The constructor fills the main list through setDataAdapter. show() waits for the keyboard to
 * hide, anchors the menu, sizes it to its widest row and posts a one-time guide animation that
 * scrolls the list down and back. Clicking a row that has child items opens a second HwPopupWindow
 * beside that row. Clicks in either list go through onItemSelected, which skips the current item
 * and may ask for confirmation while recording. mAnchorView must be set by show() before the child
 * popup can appear, and mHwPopupWindow holds at most one child popup at a time.
 */
package com.hihonor.hivoice.asr.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.HnAIAgent;
import com.hihonor.hivoice.asr.OnAsrChangeListener;
import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.entity.Language;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.PreferenceUtil;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.NumberUtils;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwspinner.widget.HwDropDownListView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;

import java.util.ArrayList;
import java.util.Optional;

public class AsrPopWindow extends HwPopupWindow {
    private static final String TAG
            = "AsrAndTranslatePopWindow";

    /**
     * Scroll offsets the guide animation moves between, in pixels, because doLisViewScroll passes
     * the animated value's changes to scrollListBy.
     */
    private static final int ASR_TR_ANIMATOR_START = 0;

    private static final int ASR_TR_ANIMATOR_END = 300;

    /**
     * Delay in ms between posting the guide and starting it, so the popup's enter animation can
     * run first.
     */
    private static final int ASR_TR_POP_LOAD_DURATION = 300;

    /**
     * Duration in ms of each half of the guide, down and then up, so the whole guide lasts 3000
     * ms.
     */
    private static final int ASR_TR_ANIMATOR_DURATION = 1500;

    /**
     * Positive direction for canScrollList, which asks whether more rows lie below the visible
     * ones.
     */
    private static final int DIRECTION_DOWN = 1;

    /**
     * When true, switching language may need the confirmation dialog; see
     * isNeedShowDialogOfSwitchLan.
     */
    private boolean mIsRecording;

    /**
     * Current recognition status. onItemSelected compares its language with a clicked item's id,
     * and createItemAsrStatus reads its language to resolve the child of the Chinese item.
     */
    private AsrStatus mAsrStatus;

    /**
     * Offline mode loads the offline item list, makes every main-list click final with no child
     * popup, and copies item.language straight into the new status.
     */
    private boolean mIsOfflineAsr = false;

    /**
     * Child-item popup built by initPopupWindow. dismissPopWindow closes it and sets it to null.
     */
    private HwPopupWindow mHwPopupWindow;

    private AsrItem mCurAsrItem;

    /**
     * Set only in show(). showPopupWindow returns early while it is null, and it is the anchor the
     * child popup is positioned against.
     */
    private View mAnchorView;

    private PopWindowAdapter mListPopAdapter;

    /**
     * Main-looper handler that runs postAnimation and the delayed guide start on the UI thread.
     */
    private final Handler mListViewHandler = new Handler(Looper.getMainLooper());

    /**
     * Last scroll offset applied by the guide, so doLisViewScroll can scroll by the change instead
     * of the absolute value. It returns to 0 when the upward half ends.
     */
    private int lastOffset = 0;

    private PopWindowStyle mPopWindowStyle;

    /**
     * Result of clickItemType: the item turns recognition off through closeAsr.
     */
    private static final int CLICK_CLOSE = 1;

    /**
     * Result of clickItemType: the item is reported as a new recognition status through
     * clickAsrItem.
     */
    private static final int CLICK_ASR = 2;

    private Activity mActivity;

    private OnAsrChangeListener mAsrChangeListener;

    /**
     * Same as the full constructor with offline recognition off.
     */
    public AsrPopWindow(Activity activity, boolean isRecording, AsrStatus asrStatus,
                        OnAsrChangeListener asrChangeListener, PopWindowStyle popWindowStyle) {
        this(activity, isRecording, asrStatus, asrChangeListener, popWindowStyle, false);
    }

    public AsrPopWindow(Activity activity, boolean isRecording, AsrStatus asrStatus, OnAsrChangeListener asrChangeListener,
                        PopWindowStyle popWindowStyle, boolean isOfflineAsr) {
        // setDataAdapter runs last because it reads mIsOfflineAsr, mActivity and mPopWindowStyle,
        // which are assigned above it.
        super(activity);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        mPopWindowStyle = popWindowStyle;
        mIsOfflineAsr = isOfflineAsr;
        mAsrChangeListener = asrChangeListener;
        mActivity = activity;
        mIsRecording = isRecording;
        mAsrStatus = asrStatus;
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_layout_background));
        setDataAdapter(asrStatus);
    }

    /**
     * The header-translate item counts as CLICK_ASR in overseas mode even with no language. Any
     * other item with a null language counts as CLICK_CLOSE. Example: an item with language null
     * and any other id gives CLICK_CLOSE.
     */
    private int clickItemType(@NonNull AsrItem item) {
        return AsrItem.isOverSea() && (item.mId == AsrItem.HEADER_TRANSLATE_ID) ? CLICK_ASR : item.language == null ? CLICK_CLOSE : CLICK_ASR;
    }

    /**
     * Returns null when there is no activity or the layout fails to inflate. onItemSelected then
     * falls through and notifies the listener directly. Cancel only closes the dialog, so nothing
     * is reported. Agree stores the "switch off" preference when the box is checked, then reports
     * the item and closes the menus.
     */
    @NonNull
    private AlertDialog createDialog(AsrItem item) {
        if (mActivity == null) {
            return null;
        }
        View view = View.inflate(mActivity, R.layout.layout_switch_asr_language_when_recording_dialog, null);
        if (view == null) {
            return null;
        }
        HwCheckBox hwCheckBox = view.findViewById(R.id.hwcheckbox_switch_asr_language);
        CommonUtils.changeDefaultCheckBtnRes(hwCheckBox,
                mPopWindowStyle != null ? mPopWindowStyle.getCheckColor()
                        : CommonUtils.getColorResource(mActivity, R.color.magic_accent));
        return new AlertDialog.Builder(mActivity)
                .setTitle(R.string.switch_asr_when_recording_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.agree, (dialogInterface, i) -> {
                    if (hwCheckBox != null && hwCheckBox.isChecked()) {
                        PreferenceUtil.setAgreementSwitchOff(mActivity);
                    }
                    mAsrChangeListener.clickAsrItem(createItemAsrStatus(item));
                    dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * The new status uses the item's id as its language and the item's title as its display name.
     * In offline or overseas mode, or for any item other than the Chinese one, the source language
     * is item.language. For the Chinese item, the status is redirected to a child item. Example:
     * when the current language is empty or "1", child 512 is used with its own title. Otherwise
     * the child of the current language id is used and the current display name is kept. If no
     * child is found, only the item's own id and title remain.
     */
    private AsrStatus createItemAsrStatus(final AsrItem item) {
        AsrStatus asrStatus = new AsrStatus(true, String.valueOf(item.mId), CommonUtils.getStrResource(mActivity, item.mTitle));
        if (mIsOfflineAsr || AsrItem.isOverSea() || (item.mId != AsrItem.CHINESE_ID)) {
            asrStatus.setSrcLanguage(item.language);
        } else {
            boolean isInit = (mAsrStatus == null)
                    || TextUtils.isEmpty(mAsrStatus.getLanguage())
                    || TextUtils.equals(mAsrStatus.getLanguage(), String.valueOf(1));
            int language = isInit ? 512 : NumberUtils.parseInt(mAsrStatus.getLanguage());
            AsrItem childAsrItem = AsrItem.getChildItem(language);
            if (childAsrItem != null) {
                asrStatus.setLanguage(String.valueOf(childAsrItem.mId));
                asrStatus.setDisplayName(isInit ? CommonUtils.getStrResource(mActivity, childAsrItem.mTitle)
                        : mAsrStatus.getDisplayName());
                asrStatus.setSrcLanguage(childAsrItem.language);
            }
        }
        asrStatus.setAsrItem(item);
        return asrStatus;
    }

    /**
     * Both guide halves share this duration and ease-in-out interpolator, so they differ only in
     * direction.
     */
    private ValueAnimator createValueAnimator(int start, int end) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(ASR_TR_ANIMATOR_DURATION);
        valueAnimator.setInterpolator(AnimationUtils.loadInterpolator(mActivity,
                R.interpolator.magic_interpolator_light_in_light_out_web_default));
        return valueAnimator;
    }

    /**
     * Scrolls by the change since the last frame. Example: the stored offset is 120 and the new
     * value is 150, so it scrolls by 30 and stores 150. While the upward half runs from 300 back
     * to 0, the changes are negative. Equal values are skipped.
     */
    private void doLisViewScroll(int lastOffset, @NonNull ListView listView) {
        int mov = lastOffset - this.lastOffset;
        if (mov == 0) {
            return;
        }
        listView.scrollListBy(mov);
        this.lastOffset = lastOffset;
    }

    /**
     * Top padding of the background drawable, or 0 when there is no background. The menus are
     * shifted up by this amount so the visible content lines up with the anchor.
     */
    private int getBlurDrawableTopPadding() {
        Drawable drawable = getBackground();
        Rect rect = new Rect();
        if (drawable != null) {
            drawable.getPadding(rect);
        }
        return rect.top;
    }

    /**
     * Wider of the view's minimum width and its measured text, plus horizontal margins and
     * padding. Returns 0 when the row has no description view.
     */
    private int getDesTextViewWidth(View view) {
        HwTextView hwTextView = view.findViewById(R.id.item_des);
        if (hwTextView == null) {
            return 0;
        }
        return (int) Math.max(hwTextView.getMinWidth(),
                getTextContentWidth(hwTextView,hwTextView.getText())) + getHorizontalMarginAndPadding(hwTextView);
    }

    /**
     * Clips the list to a rounded rectangle with the large corner radius, and removes dividers.
     */
    private HwDropDownListView getDropDownListView(PopWindowAdapter adapter) {
        HwDropDownListView listView = new HwDropDownListView(mActivity, true);
        listView.setAdapter(adapter);
        listView.setClipToOutline(true);
        listView.setDivider(null);
        int radius = mActivity.getResources().getDimensionPixelSize(R.dimen.magic_corner_radius_large);
        listView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        return listView;
    }

    /**
     * Assumes the view's layout params are MarginLayoutParams because of the cast. Returns 0 for a
     * null view or missing params.
     */
    private int getHorizontalMarginAndPadding(View view) {
        if (view == null) {
            return 0;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return layoutParams == null ? 0 : layoutParams.getMarginStart() + layoutParams.getMarginEnd() + view.getPaddingEnd() + view.getPaddingStart();
    }

    /**
     * Uses the icon drawable's intrinsic width instead of its laid-out size, because rows measured
     * by measureIndividualMenuWidth are never laid out.
     */
    private int getIconViewWidth(View view) {
        HwImageView iconView = view.findViewById(R.id.item_icon);
        if (iconView == null) {
            return 0;
        }
        return iconView.getDrawable().getIntrinsicWidth() + getHorizontalMarginAndPadding(iconView);
    }

    /**
     * Width a row needs: title, then either the description width (when isShow or overseas) or a
     * fixed 12dp gap, then the icon.
     */
    private int getItemRealWidth(View view) {
        return getTitleTextViewWidth(view) +
                (AsrItem.isShow() || AsrItem.isOverSea() ? getDesTextViewWidth(view) : mActivity.getResources().getDimensionPixelSize(R.dimen.dimen_12dp)) +
                getIconViewWidth(view);
    }

    /**
     * Measures with the view's own paint so the font size and typeface match what is drawn. Empty
     * text or a null view gives 0.
     */
    private float getTextContentWidth(HwTextView textView, CharSequence text) {
        if (textView == null  || TextUtils.isEmpty(text)) {
            return 0;
        }
        return textView.getPaint().measureText(text.toString());
    }

    private int getTitleTextViewWidth(View view) {
        HwTextView hwTextView = view.findViewById(R.id.item_textview);
        if (hwTextView == null) {
            return 0;
        }
        return (int) (getTextContentWidth(hwTextView,hwTextView.getText()) + getHorizontalMarginAndPadding(hwTextView));
    }

    /**
     * Builds a child adapter (flag true) and its list, and closes any earlier child popup before
     * replacing it. The popup is focusable and closes on outside touches. A click records the
     * item, updates the row title, runs onItemSelected, marks the row selected, then calls
     * dismiss(), which closes both the child popup and this menu.
     */
    private void initPopupWindow(ArrayList<AsrItem> targetList) {
        PopWindowAdapter popWindowAdapter = new PopWindowAdapter(mActivity, true, targetList, mAsrStatus, mPopWindowStyle);
        HwDropDownListView hwDropDownListView = getDropDownListView(popWindowAdapter);
        dismissPopWindow();
        mHwPopupWindow = new HwPopupWindow(hwDropDownListView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Drawable background = ContextCompat.getDrawable(mActivity, R.drawable.menu_layout_background);
        mHwPopupWindow.setBackgroundDrawable(background);
        mHwPopupWindow.setOutsideTouchable(true);
        mHwPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        popWindowAdapter.setOnItemClickListener(new PopWindowAdapter.OnItemClickListener() {
            @Override
            public void onClickItem(AsrItem data, View view) {
                Optional.ofNullable(popWindowAdapter).ifPresent(adapter -> {
                    mCurAsrItem = data;
                    if (mCurAsrItem != null) {
                        adapter.doUpdateTitleContent(data, mCurAsrItem.mId);
                    }
                    onItemSelected(data);
                    adapter.updateSelected(data.mId);
                });
                dismiss();
            }
        });
    }

    /**
     * Returns true only while recording with the agreement accepted, when the current recognition
     * language is not 1, the agent reports a source language, and the clicked item's language
     * differs from it. mAsrStatus must be non-null with a numeric recognition language, because
     * Integer.parseInt is applied to it.
     */
    private boolean isNeedShowDialogOfSwitchLan(AsrItem data) {
        if (!mIsRecording) {
            return false;
        }
        if (!PreferenceUtil.isAgreementAccepted(mActivity)) {
            return false;
        }
        if (1 == Integer.parseInt(mAsrStatus.getAsrLanguage())) {
            return false;
        }
        Object oldAsrLan = HnAIAgent.getInstance().getSrcLanguage();
        LogUtils.logInfo(TAG, "isNeedShowDialogOfSwitchLan  oldAsrLan = " + oldAsrLan);

        if (oldAsrLan == null) {
            return false;
        }
        LogUtils.logInfo(TAG, "isNeedShowDialogOfSwitchLan  data.language = " + data.language);

        if (oldAsrLan instanceof Language && data.language == (Language) oldAsrLan) {
            return false;
        }
        return PreferenceUtil.isAgreementAccepted(mActivity);
    }

    /**
     * Reuses one convert view for every position to measure each row without laying it out. The
     * widest row is then clamped to the column system's bounds. Example: bounds 200..400 with rows
     * 150 and 320 give 320, a 450 row gives 400, and a lone 100 row gives 200.
     */
    private int measureIndividualMenuWidth(@NonNull PopWindowAdapter individualMenuAdapter) {
        HwColumnSystem columnSystem = new HwColumnSystem(mActivity);
        columnSystem.setColumnType(10);
        int hnColumnWidthMin = columnSystem.getMinColumnWidth();
        int hnColumnWidthMax = columnSystem.getMaxColumnWidth();
        View itemView = null;
        int clientWidth = 0;
        for (int i = 0; i < individualMenuAdapter.getCount(); i++) {
            // A null parent is passed because the view is only measured, never attached.
            itemView = individualMenuAdapter.getView(i, itemView, null);
            clientWidth = Math.max(clientWidth, getItemRealWidth(itemView));
        }
        return Math.max(hnColumnWidthMin, Math.min(hnColumnWidthMax, clientWidth));
    }

    /**
     * A click on the item whose id equals the current language does nothing. When a dialog is
     * shown, the method returns, and the listener hears about the change only if the user agrees.
     * Otherwise CLICK_ASR sends a status built by createItemAsrStatus, and CLICK_CLOSE sends the
     * close status.
     */
    private void onItemSelected(@NonNull AsrItem newAsrItem) {
        if (mAsrStatus != null && !TextUtils.isEmpty(mAsrStatus.getLanguage())
                && (NumberUtils.parseInt(mAsrStatus.getLanguage()) == newAsrItem.mId)) {
            LogUtils.logInfo(TAG, "same item clicked.");
            return;
        }
        int clickType = clickItemType(newAsrItem);
        if (clickType == CLICK_ASR && isNeedShowDialogOfSwitchLan(newAsrItem)) {
            AlertDialog alertDialog = createDialog(newAsrItem);
            if (alertDialog != null) {
                alertDialog.show();
                CommonUtils.updateAlertDialogButtonColor(mActivity, alertDialog,
                        mPopWindowStyle != null ? mPopWindowStyle.getThemeColor()
                                : CommonUtils.getColorResource(mActivity, R.color.magic_accent), false);
                return;
            }
        }
        if (mAsrChangeListener != null) {
            if (clickType == CLICK_ASR) {
                mAsrChangeListener.clickAsrItem(createItemAsrStatus(newAsrItem));
            } else {
                mAsrChangeListener.closeAsr(CommonUtils.getAsrCloseStatus(mActivity));
            }
        }
    }

    /**
     * Runs the guide only when the list can scroll further down and the "first click" preference
     * is still true; it defaults to true when the key is missing. Touches are consumed during the
     * guide so the user cannot fight the scroll. The upward half gives them back.
     */
    private void postAnimation() {
        HwDropDownListView mLis = (HwDropDownListView) getContentView();
        if (mLis != null) {
            int index = DIRECTION_DOWN;
            mLis.setDivider(null);
            if (!mLis.canScrollList(index)) {
                return;
            }
            boolean canGuide = false;
            SharedPreferences sharedPreferences = PreferenceUtil.getPreferences(mActivity);
            if (sharedPreferences != null) {
                canGuide = sharedPreferences.getBoolean("IS_FIRST_CLICKED_POP_WINDOW_KEY", true);
            }
            if (canGuide) {
                mLis.setOnTouchListener((v, event) -> true);
                mListViewHandler.postDelayed(() -> setGuideScrollDownAnimation(mLis), ASR_TR_POP_LOAD_DURATION);
            }
        }
    }

    /**
     * The main-list adapter uses flag false. curAsrItem is the child item that matches the current
     * language, if any. It is captured once here, so later status changes do not affect the click
     * handler.
     */
    private void setDataAdapter(AsrStatus asrStatus) {
        ArrayList<AsrItem> asrItemList = mIsOfflineAsr ? AsrItem.getChinaOfflineAsrItemList() : AsrItem.getAllAsrItemData();
        mListPopAdapter = new PopWindowAdapter(mActivity, false, asrItemList, asrStatus, mPopWindowStyle);
        mListPopAdapter.setOfflineAsr(mIsOfflineAsr);
        AsrItem curAsrItem = asrStatus != null ? AsrItem.getChildItem(NumberUtils.parseInt(asrStatus.getLanguage())) : null;
        HwDropDownListView listView = getDropDownListView(mListPopAdapter);
        setContentView(listView);
        AsrItem finalCurAsrItem = curAsrItem;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AsrItem item = mListPopAdapter.getItem(position);
                // Offline items and items with no children are final: close the menu and select
                // the item.
                if (mIsOfflineAsr || !AsrItem.isHasChild(item.mId)) {
                    dismiss();
                    updateSelectedItem(item, item);
                } else {
                    // The child popup is anchored at the clicked row. If the current language is
                    // not one of the Chinese children, the first child (or the item itself when
                    // its child list is empty) is selected and reported at once.
                    showChineseLanguage(view, AsrItem.getAllChildAsrItemData(item.mId));
                    if (finalCurAsrItem != null && !AsrItem.isChineseChild(finalCurAsrItem.mId)) {
                        ArrayList<AsrItem> childItems = AsrItem.getChildItems().get(item.mId);
                        AsrItem selectItem = CommonUtils.isEmpty(childItems) ? item : childItems.get(0);
                        updateSelectedItem(item, selectItem);
                    }
                }
            }
        });
    }

    /**
     * The downward half scrolls from 0 to 300 and, when it ends, starts the upward half.
     */
    private void setGuideScrollDownAnimation(ListView listView) {
        if (listView == null) {
            return;
        }
        ValueAnimator valueAnimator = createValueAnimator(ASR_TR_ANIMATOR_START, ASR_TR_ANIMATOR_END);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(@NonNull Animator animation, boolean isReverse) {
                super.onAnimationStart(animation, isReverse);
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                setGuideScrollUpAnimation(listView);
            }
        });
        valueAnimator.addUpdateListener(animation -> doLisViewScroll((Integer) animation.getAnimatedValue(), listView));
        listView.setVisibility(View.VISIBLE);
        valueAnimator.start();
    }

    /**
     * The upward half returns to 0. When it ends, it sets the preference to false so the guide
     * never repeats, and it stops consuming touches.
     */
    private void setGuideScrollUpAnimation(ListView listView) {
        if (listView == null) {
            return;
        }
        ValueAnimator valueAnimator = createValueAnimator(ASR_TR_ANIMATOR_END, ASR_TR_ANIMATOR_START);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(@NonNull Animator animation, boolean isReverse) {
                super.onAnimationStart(animation, isReverse);
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                SharedPreferences sharedPreferences = PreferenceUtil.getPreferences(mActivity);
                if (sharedPreferences != null) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    if (edit != null) {
                        edit.putBoolean("IS_FIRST_CLICKED_POP_WINDOW_KEY", false);
                        edit.apply();
                    }
                }
                listView.setOnTouchListener((v, event) -> false);
            }
        });
        valueAnimator.addUpdateListener(animation -> doLisViewScroll((Integer) animation.getAnimatedValue(), listView));
        listView.setVisibility(View.VISIBLE);
        valueAnimator.start();
    }

    private void showChineseLanguage(View anchorView, ArrayList<AsrItem> targetList) {
        initPopupWindow(targetList);
        showPopupWindow(anchorView);
    }

    /**
     * Both the clicked row and the stored anchor are required. Offsets are relative to
     * mAnchorView. x puts the child popup at the row's right edge minus the default padding, and
     * in RTL it sits maxWidth to the left. y starts at the row's top minus the background padding,
     * and overseas it drops below the row. Width is set after showing, once the list has layout
     * params.
     */
    private void showPopupWindow(View anchorView) {
        if (anchorView == null || mAnchorView == null) {
            return;
        }
        int defaultPaddingStart = mActivity.getResources().getDimensionPixelOffset(R.dimen.defaultPaddingStart);
        HwDropDownListView listView = (HwDropDownListView) mHwPopupWindow.getContentView();
        int maxWidth = measureIndividualMenuWidth((PopWindowAdapter) listView.getAdapter());
        mHwPopupWindow.setAnimationStyle(R.style.popup_animation);
        int x = anchorView.getWidth() - defaultPaddingStart;
        int topPadding = getBlurDrawableTopPadding();
        int y = anchorView.getTop() - topPadding;
        mHwPopupWindow.showAsDropDown(mAnchorView, CommonUtils.isRtl() ? -maxWidth + defaultPaddingStart : x,
                AsrItem.isOverSea() ? y + anchorView.getHeight() : y);
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.width = maxWidth;
        listView.setLayoutParams(layoutParams);
    }

    /**
     * Closes the child popup along with this menu, so neither is left open alone.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        dismissPopWindow();
    }

    /**
     * Always clears the reference, even when the popup was not showing, so a later initPopupWindow
     * starts fresh.
     */
    public void dismissPopWindow() {
        if (mHwPopupWindow != null && mHwPopupWindow.isShowing()) {
            mHwPopupWindow.dismiss();
        }
        mHwPopupWindow = null;
    }

    /**
     * Shows the menu only after the keyboard-hide callback fires. If the menu is already showing,
     * only the child popup is closed before showing again. The width is applied after
     * showAsDropDown, when the content view has layout params. postAnimation is posted so it runs
     * after the first layout, when canScrollList is meaningful.
     */
    public void show(View anchorView) {
        CommonUtils.hideKeyBoard(mActivity, new Handler(), result -> {
            if (isShowing()) {
                dismissPopWindow();
            }
            mAnchorView = anchorView;
            super.showAsDropDown(anchorView, 0, -getBlurDrawableTopPadding());
            if (mListPopAdapter != null) {
                View contentView = getContentView();
                ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                layoutParams.width = measureIndividualMenuWidth(mListPopAdapter);
                contentView.setLayoutParams(layoutParams);
            }
            mListViewHandler.post(this::postAnimation);
        });
    }

    /**
     * curItem is the main-list row to highlight, and targetItem is what gets reported; they differ
     * when a parent row preselects its first child. The row is marked selected before
     * onItemSelected runs, and its check background is updated after.
     */
    public void updateSelectedItem(AsrItem curItem, AsrItem targetItem) {
        Optional.ofNullable(mListPopAdapter).ifPresent(adapter -> {
            adapter.updateSelected(curItem.mId);
            onItemSelected(targetItem);
            adapter.doUpdateCheckBgStatus(curItem);
        });
    }
}
