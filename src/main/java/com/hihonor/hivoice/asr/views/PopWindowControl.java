/*
 * Builds and shows the speech-recognition and translation pop-ups, the "more" menus, the speaker
 * selection lists and the rename dialogs for one context. It keeps at most one instance of each
 * pop-up kind in its fields, so a new request first dismisses the previous one. The location-based
 * variants create an invisible anchor view from a PopLocation given in dp, add it to a container,
 * post the show onto that anchor, and remove the anchor again from the dismiss listener. Most
 * pop-up paths return early unless the context is an Activity. The AlertDialog paths can instead
 * switch to an application overlay window when overlay permission is granted.
 */
package com.hihonor.hivoice.asr.views;

import static com.hihonor.hivoice.asr.utils.CommonUtils.getColorResource;
import static com.hihonor.hivoice.asr.utils.CommonUtils.getStrResource;
import static com.hihonor.hivoice.asr.utils.CommonUtils.updateAlertDialogButtonColor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArraySet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.aigc.utils.DialogUtils;
import com.hihonor.hivoice.asr.OnAsrChangeListener;
import com.hihonor.hivoice.asr.OnRenameListener;
import com.hihonor.hivoice.asr.OnShowSpeakListener;
import com.hihonor.hivoice.asr.OnSpeakerSelectListener;
import com.hihonor.hivoice.asr.OnTransChangeListener;
import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.asr.entity.AsrMoreStatus;
import com.hihonor.hivoice.asr.entity.AsrResultBean;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.entity.PopLocation;
import com.hihonor.hivoice.asr.entity.SpeakerInfo;
import com.hihonor.hivoice.asr.entity.TransStatus;
import com.hihonor.hivoice.asr.utils.AsrLanguageUtils;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.PopupWindowUtils;
import com.hihonor.hivoice.utils.ToastUtil;
import com.hihonor.hivoice.utils.UiUtils;
import com.hihonor.uikit.hnlistpopupwindow.widget.HnListPopupWindow;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * PopupWindowControl class
 *
 */
//PopWindowControl类
public class PopWindowControl {
    private static final String TAG = "AsrPopupWindowControl";
    /**
     * Rename inputs keep at most this many characters. afterTextChanged trims longer text to this
     * length, and onTextChanged shows a toast on every change while the length is above it.
     */
    private static final int MAX_INPUT_LIMIT = 18;
    /**
     * Milliseconds between focusing a rename input and asking the input method to show the soft
     * keyboard.
     */
    private static final int SHOW_INPUT_DELAY = 100;
    /**
     * Full resource name of the dark alert-dialog theme. The constructor resolves it at runtime
     * with getIdentifier instead of using a compiled R constant.
     */
    private static final String DARK_THEME_NAME = "androidhnext:style/Theme."
            + "Magic.Dark.Emphasize.Dialog.Alert";
    /**
     * Context wrapped with the resolved dark theme. It inflates and titles the rename dialogs when
     * force dark mode is on.
     */
    private final Context darkThemedContext;
    private final int darkTheme;
    /**
     * The current recognition pop-up. Each show call dismisses it if it is showing and then
     * replaces it with a new instance.
     */
    private AsrPopWindow asrPopWindow;
    /**
     * The current translation pop-up. The show calls replace it in the same way, and
     * collapseTransPopWindow and isTransPopWindowShowing read it.
     */
    private TranslatorPopWidow mTransPopWindow;
    /**
     * Every showAsrMorePopWindow call dismisses and replaces this menu, whether or not it is
     * showing.
     */
    private MorePopWindow mMorePopupWindow;//点击更多出来的弹哪个窗口
    /**
     * Recreated on each showAsrTranslatorPopWindow call. Its confirm and cancel callbacks dismiss
     * whatever instance the field holds when they run.
     */
    private AsrTranslatorDialog mAsrTranslatorDialog;//语音和翻译弹窗
    /**
     * Recognition-only settings dialog, recreated on each showAsrSettingsPopWindow call.
     */
    private AsrSettingsDialog mAsrSettingsDialog;
    /**
     * List pop-up returned by PopupWindowUtils. It is assigned inside a runnable posted to the
     * anchor, so it stays null until that runnable has run.
     */
    private HnListPopupWindow mMoreListPopupWindowV2;

    /**
     * Colors and dialog style. It may be null, and every color lookup then falls back to a
     * resource color.
     */
    private PopWindowStyle mPopWindowStyle;

    private final Context mContext;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * True when offline translation or Chinese is supported. Both language dialogs receive it
     * through changeLanguageInfo.
     */
    private boolean mIsShowChineseStr;

    /**
     * Blocks a second AlertDialog speaker picker. It is set only once the dialog is about to be
     * built and is cleared by that dialog's dismiss listener.
     */
    private boolean mIsShowSpeaker;

    /**
     * Blocks a second speaker rename dialog. It is set at the start of showRenameDialog and
     * cleared only by the dialog's dismiss listener.
     */
    private boolean mIsShowRenameDialog;

    /**
     * When true, rename dialogs use dark layouts, dark colors and the dark theme, and they skip
     * recoloring their buttons on show.
     */
    private boolean isForceDarkMode;

    /**
     * Blocks a second bookmark rename dialog. It is set at the start of showRenameMarkDialog and
     * cleared only by that dialog's dismiss listener.
     */
    private boolean mIsShowRenameMarkDialog;

    /**
     *
     * PopupWindowControl构造函数
     *
     * @param context 上下文
     * @param isOverSea 是否OS
     * @param isSupportOfflineAsr 是否支持离线语音识别
     * @param isSupportOfflineTrans 是否支持离线翻译
     * @param isSupportChinese 是否支持中文
     * @param style 样式
     */
    //PopupWindowControl构造函数
    public PopWindowControl(Context context,
                            boolean isOverSea,
                            boolean isSupportOfflineAsr,
                            boolean isSupportOfflineTrans,
                            boolean isSupportChinese,
                            PopWindowStyle style,
                            boolean isForceToZh) {
        mContext = context;
        // Derived once here. Later changes to the support flags do not affect this value.
        mIsShowChineseStr = isSupportOfflineTrans || isSupportChinese;
        // Passes the capability flags into AsrItem's static state. updateAsrSettingNormalLanguage
        // later reads AsrItem.isOverSea, so the value depends on the flags given to the latest
        // constructed control.
        AsrItem.addData(isOverSea, isSupportOfflineAsr, isSupportOfflineTrans,
                isSupportChinese, isForceToZh);
        mPopWindowStyle = style;
        isForceDarkMode = false;
        // The theme id is looked up by its full name. The dark context is built from it right
        // away, so both dark fields are fixed for the life of this object.
        darkTheme = mContext.getResources().getIdentifier(DARK_THEME_NAME,
                null, null);
        darkThemedContext = new ContextThemeWrapper(mContext, darkTheme);
    }

    /**
     *
     * PopupWindowControl构造函数
     *
     * @param context 上下文
     * @param isOverSea 是否OS
     * @param isSupportOfflineAsr 是否支持离线语音识别
     * @param isSupportOfflineTrans 是否支持离线翻译
     * @param isSupportChinese 是否支持中文
     * @param style 样式
     */
    public PopWindowControl(Context context,
                            boolean isOverSea,
                            boolean isSupportOfflineAsr,
                            boolean isSupportOfflineTrans,
                            boolean isSupportChinese,
                            PopWindowStyle style) {
        // Delegates with isForceToZh set to false.
        this(context, isOverSea, isSupportOfflineAsr, isSupportOfflineTrans, isSupportChinese, style, false);
    }

    /**
     *
     * PopupWindowControl构造函数
     *
     * @param activity 当前窗口
     * @param isOverSea 是否OS
     * @param isSupportOfflineAsr 是否支持离线语音识别
     * @param isSupportOfflineTrans 是否支持离线翻译
     * @param isSupportChinese 是否支持中文
     */
    //PopupWindowControl构造函数
    public PopWindowControl(Activity activity,
                            boolean isOverSea,
                            boolean isSupportOfflineAsr,
                            boolean isSupportOfflineTrans,
                            boolean isSupportChinese) {
        // The style comes from the factory's note type, so Activity callers get the note styling
        // without passing a style.
        this(activity, isOverSea, isSupportOfflineAsr, isSupportOfflineTrans, isSupportChinese,
                PopWindowStyleFactory
                        .getPopWindowStyle(activity, PopWindowStyleFactory.TYPE_NOTE));
    }

    /**
     * PopupWindowControl构造函数
     *
     * @param activity 当前窗口
     * @param isOverSea 是否OS
     */
    //PopupWindowControl构造函数
    public PopWindowControl(Activity activity, boolean isOverSea) {
        // All three support flags are false here, so mIsShowChineseStr ends up false and AsrItem
        // receives only the region flag.
        this(activity, isOverSea, false, false, false,
                PopWindowStyleFactory
                        .getPopWindowStyle(activity, PopWindowStyleFactory.TYPE_NOTE));

    }

    /**
     * 语音弹窗
     *
     * @param container The container view for the Asr or Translator anchor view.
     * @param isAsr Is show for asr.
     * @param location The location of the Asr or Translator anchor view.
     * @param status Show data.
     * @param listener The callback of the dismiss,click event.
     */
    public void showAsrPopWindow(ViewGroup container, boolean isAsr, PopLocation location,
            AsrStatus status,
            OnAsrChangeListener listener, boolean isOpenAsr) {
        // A null context shows nothing.
        if (mContext == null) {
            return;
        }
        // The pop-up constructor needs an Activity, so any other context type returns without
        // showing anything or touching the fields.
        if (!(mContext instanceof Activity)) {
            return;
        }
        // The anchor is an invisible view sized and placed from location. The pop-up aligns to it,
        // which positions the pop-up inside container.
        View anchor = createAnchorView(location);
        if (anchor == null) {
            return;
        }
        // Detaches the anchor from any earlier parent and adds it to container. A null container
        // leaves the anchor unattached.
        addAnchorView(container, anchor);
        // Only a showing pop-up is dismissed explicitly. A hidden earlier instance is simply
        // dropped when the field is overwritten.
        if (asrPopWindow != null && asrPopWindow.isShowing()) {
            asrPopWindow.dismissPopWindow();
            asrPopWindow = null;
        }
        // This constructor receives isOpenAsr. The overload that takes a caller-owned anchor uses
        // the shorter constructor.
        asrPopWindow = new AsrPopWindow((Activity) mContext, isAsr, status, listener, mPopWindowStyle, isOpenAsr);
        // The dismiss listener removes this call's temporary anchor so repeated opens do not
        // accumulate invisible views, then forwards the dismissal.
        asrPopWindow.setOnDismissListener(() -> {
            removeAnchorView(anchor);
            if (listener != null) {
                listener.dismissPopWindow();
            }
        });
        // Outside touches and focus let a tap outside the window close it, which runs the dismiss
        // listener above.
        asrPopWindow.setOutsideTouchable(true);
        asrPopWindow.setFocusable(true);
        // The show is posted to the anchor, so it runs on a later pass of the main loop, after the
        // anchor was added to the container. The field is read when the runnable runs, not when it
        // is posted.
        anchor.post(() -> asrPopWindow.show(anchor));
    }

    /**
     * 语音点击的展示逻辑
     */
    public void showAsrPopWindow(ViewGroup container, boolean isAsr, PopLocation location, AsrStatus status,
                                 OnAsrChangeListener listener) {
        // Forwards with isOpenAsr set to false.
        showAsrPopWindow(container, isAsr, location, status, listener, false);
    }

    /**
     * 语音PopupWindow show
     */
    public void showAsrPopWindow(View anchor, boolean isAsr, AsrStatus status,
            OnAsrChangeListener listener) {
        // This variant uses the caller's anchor as given. It creates and removes no anchor and
        // shows immediately instead of posting.
        if (mContext == null) {
            return;
        }
        if (!(mContext instanceof Activity)) {
            return;
        }
        if (asrPopWindow != null && asrPopWindow.isShowing()) {
            asrPopWindow.dismissPopWindow();
            asrPopWindow = null;
        }
        // The dismiss listener for this variant only forwards the event to the listener, because
        // there is no temporary anchor to remove.
        asrPopWindow = new AsrPopWindow((Activity) mContext, isAsr, status, listener, mPopWindowStyle);
        asrPopWindow.setOnDismissListener(() -> {
            if (listener != null) {
                listener.dismissPopWindow();
            }
        });
        asrPopWindow.setOutsideTouchable(true);
        asrPopWindow.setFocusable(true);
        asrPopWindow.show(anchor);
    }

    /**
     * Shorthand for the full translation overload, with isOpenAsr set to false and clickPosition
     * set to 1.
     */
    public void showTransPopWindow(ViewGroup container, boolean isTranslator, PopLocation location,
                                   TransStatus status, OnTransChangeListener listener) {
        showTransPopWindow(container, isTranslator, location, status, listener, false, 1);
    }

    /**
     * 翻译点击的展示逻辑
     *
     * @param container The container view for the Asr or Translator anchor view.
     * @param isTranslator Is show for translator.
     * @param location The location of the Asr or Translator anchor view.
     * @param status Show data.
     * @param listener The callback of the dismiss,click event.
     */
    //翻译点击的展示逻辑
    public void showTransPopWindow(ViewGroup container, boolean isTranslator, PopLocation location,
                                   TransStatus status, OnTransChangeListener listener, boolean isOpenAsr,
                                   int clickPosition) {
        // Follows the same guards as the recognition pop-up: a null context or a non-Activity
        // context returns without showing anything.
        if (mContext == null) {
            return;
        }
        if (!(mContext instanceof Activity)) {
            return;
        }
        // A temporary anchor is built from location and placed in container, exactly as for the
        // recognition pop-up.
        View anchor = createAnchorView(location);
        if (anchor == null) {
            return;
        }
        addAnchorView(container, anchor);
        // A showing translation pop-up is dismissed before the field is replaced. Opening
        // translation does not close a recognition pop-up.
        if (mTransPopWindow != null && mTransPopWindow.isShowing()) {
            mTransPopWindow.dismissPopWindow();
            mTransPopWindow = null;
        }
        // isOpenAsr and clickPosition go straight to the pop-up. This method does not interpret
        // them.
        mTransPopWindow = new TranslatorPopWidow((Activity) mContext, isTranslator, status,
                listener, mPopWindowStyle, isOpenAsr, clickPosition);
        // Removing the anchor on dismiss keeps the container free of leftover anchors from earlier
        // opens.
        mTransPopWindow.setOnDismissListener(() -> {
            removeAnchorView(anchor);
            if (listener != null) {
                listener.dismissPopWindow();
            }
        });
        mTransPopWindow.setOutsideTouchable(true);
        mTransPopWindow.setFocusable(true);
        // The show is posted so the anchor is already in the container when the pop-up aligns to
        // it.
        anchor.post(() -> mTransPopWindow.show(anchor));
    }

    /**
     * 翻译PopupWindow show
     *
     * @param anchor The anchor view of trans pop window.
     * @param isTranslator Is show for translator.
     * @param status Show data.
     * @param listener The callback of the dismiss,click event.
     */
    public void showTransPopWindow(View anchor, boolean isTranslator, TransStatus status,
            OnTransChangeListener listener) {
        // Variant with a caller-owned anchor. It shows immediately and never adds or removes
        // views.
        if (mContext == null) {
            return;
        }
        if (!(mContext instanceof Activity)) {
            return;
        }
        if (mTransPopWindow != null && mTransPopWindow.isShowing()) {
            mTransPopWindow.dismissPopWindow();
            mTransPopWindow = null;
        }
        // Uses the shorter pop-up constructor, which takes no isOpenAsr or click position.
        mTransPopWindow = new TranslatorPopWidow((Activity) mContext, isTranslator, status, listener, mPopWindowStyle);
        mTransPopWindow.setOnDismissListener(() -> {
            if (listener != null) {
                listener.dismissPopWindow();
            }
        });
        mTransPopWindow.setOutsideTouchable(true);
        mTransPopWindow.setFocusable(true);
        mTransPopWindow.show(anchor);
    }

    /**
     * 翻译弹框折叠显示
     */
    public void collapseTransPopWindow() {
        // Collapses only a pop-up that is currently showing. Otherwise the call does nothing.
        if (mTransPopWindow != null && mTransPopWindow.isShowing()) {
            mTransPopWindow.collapsePopWindow();
        }
    }

    /**
     * 点击更多弹出的弹框
     */
    public void showAsrMorePopWindow(ViewGroup container, AsrMoreStatus status,
            PopLocation location, View anchor, boolean isNeed,
            MorePopWindow.OnAsrShareCallback onAsrShareClick) {
        // A null or non-Activity context returns before the previous menu is touched.
        if (mContext == null) {
            return;
        }
        if (!(mContext instanceof Activity)) {
            return;
        }
        // Any previous menu is dismissed and dropped, even one that is not showing.
        if (mMorePopupWindow != null) {
            mMorePopupWindow.dismiss();
            mMorePopupWindow = null;
        }
        // The menu content comes from the status flags. The remaining literal arguments are fixed
        // for both more-menu overloads.
        mMorePopupWindow = new MorePopWindow(mContext,
                status.isSupportSys(),
                status.isExportable(),
                status.isRecording(),
                status.getAudioSource(),
                2,
                true,
                status.isAddFlagBtnEnable(),
                status.isSupportAsr(), mPopWindowStyle, isNeed, status);
        // Share and audio clicks from the menu are routed to the caller's callback.
        mMorePopupWindow.setAudioLayoutCallBack(onAsrShareClick);
        // The menu is marked modal before it is shown.
        mMorePopupWindow.setModal(true);
        boolean isShouldAddAnchor = false;
        // A temporary anchor is created only when the caller gives a container but no anchor. The
        // flag records this so that dismissal removes only views this method added, never the
        // caller's own anchor.
        if (container != null && anchor == null) {
            anchor = createAnchorView(location);
            addAnchorView(container, anchor);
            isShouldAddAnchor = true;
        }
        // With neither an anchor nor a container, the menu is built and stored but never shown.
        if (anchor == null) {
            return;
        }
        // The lambdas capture final copies because anchor is reassigned above.
        final boolean tempIsShouldAddAnchor = isShouldAddAnchor;
        final View tempAnchor = anchor;
        mMorePopupWindow.setOnDismissListener(() -> {
            if (tempIsShouldAddAnchor) {
                removeAnchorView(tempAnchor);
            }
        });
        // The anchor is set before the show is posted, so the menu has its anchor when it appears.
        mMorePopupWindow.setAnchorView(tempAnchor);
        // Posting to the anchor lets a newly added temporary anchor attach before the menu
        // measures against it.
        tempAnchor.post(mMorePopupWindow::show);
    }

    /**
     * 点击更多按钮弹出的pop
     *
     * @param anchor 当前显示PopupWindow的基准view
     * @param status 当前PopupWindow的显示数据
     * @param onAsrShareClick 在此回调中处理结果
     */
    public void showAsrMorePopWindow(View anchor, AsrMoreStatus status,
            boolean isNeed, MorePopWindow.OnAsrShareCallback onAsrShareClick) {
        // Overload with a caller-owned anchor. It builds the same menu, shows it immediately and
        // manages no anchor views.
        if (mContext == null) {
            return;
        }
        if (!(mContext instanceof Activity)) {
            return;
        }
        if (mMorePopupWindow != null) {
            mMorePopupWindow.dismiss();
            mMorePopupWindow = null;
        }
        mMorePopupWindow = new MorePopWindow(mContext,
                status.isSupportSys(),
                status.isExportable(),
                status.isRecording(),
                status.getAudioSource(),
                2,
                true,
                status.isAddFlagBtnEnable(),
                status.isSupportAsr(), mPopWindowStyle, isNeed, status);
        mMorePopupWindow.setAudioLayoutCallBack(onAsrShareClick);
        mMorePopupWindow.setModal(true);
        // A null anchor leaves the new menu stored but unshown. The previous menu has already been
        // dismissed by this point.
        if (null == anchor) {
            return;
        }

        mMorePopupWindow.setAnchorView(anchor);
        mMorePopupWindow.show();
    }

    /**
     * 展示人员数据
     *
     * @param speakerAllList 人员数据集合
     * @param checkSpeakerList 以选中的人员数据集合
     * @param listener 确认及跟新的监听
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void showSpeakersDialog(List<String> speakerAllList,
            List<String> checkSpeakerList, OnSpeakerSelectListener listener) {
        // A null context or a speaker dialog that is already open makes this call do nothing.
        if (mContext == null || mIsShowSpeaker) {
            return;
        }
        // With no speakers there is nothing to pick, so no dialog is shown and the guard flag
        // stays clear.
        if (CommonUtils.isEmpty(speakerAllList)) {
            return;
        }
        // The guard flag is set only after the empty-list and inflation checks pass, so these
        // early returns never leave it set.
        View recyclerViewLayout = View.inflate(mContext, R.layout.speakers_select_dialog_layout,
                null);
        if (recyclerViewLayout == null) {
            return;
        }
        Log.w(TAG, "showSelectSpeakersDialog create and show");
        mIsShowSpeaker = true;
        SpeakersRecyclerView speakersRecyclerView = recyclerViewLayout
                .findViewById(R.id.select_speakers_show_recycler_view);
        // The selected ids are copied into a set that goes to the adapter. The OK handler reads
        // this same set object, so the result reflects what the adapter stored in it. Duplicates
        // collapse: a checked list of A, A, B becomes the set {A, B}.
        ArraySet<String> selectSpeakerId = new ArraySet<>(checkSpeakerList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext,
                RecyclerView.VERTICAL, false);
        speakersRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives all speakers, the shared selection set and the style for its
        // colors.
        SpeakersDialogAdapter speakersDialogAdapter = new SpeakersDialogAdapter(mContext, speakerAllList,
                selectSpeakerId, mPopWindowStyle);
        speakersRecyclerView.setAdapter(speakersDialogAdapter);

        // The dialog uses mContext's default theme. Force dark mode does not apply to the speaker
        // picker.
        AlertDialog builder = new AlertDialog.Builder(mContext)
                .setTitle(CommonUtils.getStrResource(mContext, R.string.select_speakers))
                .setView(recyclerViewLayout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    LogUtils.logWarn(TAG, "update speaker show data.");
                    if (listener != null) {
                        // The SpeakerInfo always has showSpeaker set to true. The selected and all
                        // arrays are filled only when their sources are non-empty, so an empty
                        // selection leaves selected unset.
                        SpeakerInfo speakerInfo = new SpeakerInfo();
                        speakerInfo.setShowSpeaker(true);
                        if (CommonUtils.isNotEmpty(selectSpeakerId)) {
                            speakerInfo.setSelected(selectSpeakerId.toArray(new String[selectSpeakerId.size()]));
                        }
                        if (CommonUtils.isNotEmpty(speakerAllList)) {
                            speakerInfo.setAll(speakerAllList.toArray(new String[speakerAllList.size()]));
                        }
                        listener.onSpeakSelect(speakerInfo);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // If no dialog was created, nothing is shown and the guard flag stays set.
        if (builder != null) {
            Window window = builder.getWindow();
            // Without an Activity, the dialog switches to the application overlay window type, but
            // only when overlay permission was granted. Otherwise it keeps its default window
            // type.
            if (window != null && Settings.canDrawOverlays(mContext) && !(mContext instanceof Activity)) {
                Log.w(TAG, "showSpeakersDialog is has permission and context is not activity");
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            // Clearing the guard on dismiss allows the next call to open a dialog, however this
            // one was closed.
            builder.setOnDismissListener(dialog1 -> mIsShowSpeaker = false);
            // Buttons are recolored after show, because AlertDialog creates its button views only
            // when shown. The color is the style's theme color, or the accent resource when there
            // is no style.
            builder.setOnShowListener(dialog12 -> updateAlertDialogButtonColor(mContext, builder,
                    mPopWindowStyle != null ? mPopWindowStyle.getThemeColor() : getColorResource(mContext,
                            R.color.colorAccent), false));
            // The keyboard is hidden first, and the dialog is shown from the callback whatever
            // success value it reports.
            CommonUtils.hideKeyBoard(mContext, new Handler(), isHideSuccess -> builder.show());
        }
    }

    /**
     * Fills the combined recognition and translation dialog from asrResultBean. It chooses the
     * page, resolves three language ids from the bean's string fields, maps them to AsrItems
     * through the online or offline tables, and applies the open and closed states.
     */
    private void updateAsrAndTranslatorNormalLanguage(AsrTranslatorDialog translatorDialog,
                                                      AsrResultBean asrResultBean, boolean isOffline) {
        // The language tables must be chosen before any item is set, because isOffline decides
        // which lists the dialog offers.
        translatorDialog.changeLanguageInfo(isOffline, mIsShowChineseStr);
        // The bean's translator flag decides which page opens first.
        if (!asrResultBean.isTranslator()) {
            translatorDialog.changePageToAsr();
        } else {
            translatorDialog.changePageToTranslator();
        }
        // The value -1 marks an id the bean did not supply. It is passed unchanged into the
        // AsrLanguageUtils lookups.
        int asrSelectLanguageId = -1;
        int asrTransSrcLanguageId = -1;
        int asrTransDstLanguageId = -1;
        // The recognition id starts from asrToTextLanguage.
        if (!TextUtils.isEmpty(asrResultBean.getAsrToTextLanguage())) {
            asrSelectLanguageId = Integer.parseInt(asrResultBean.getAsrToTextLanguage());
        }
        // On an open recognition page (not translator and not closed), asrLanguage overrides that
        // id. For example, asrToTextLanguage "5" and asrLanguage "7" give 7 on an open recognition
        // page, but 5 on the translator page.
        if (!TextUtils.isEmpty(asrResultBean.getAsrLanguage()) && !asrResultBean.isTranslator()
                && !asrResultBean.isClosed()) {
            asrSelectLanguageId = Integer.parseInt(asrResultBean.getAsrLanguage());
        }
        // The translation source starts from the stored source id.
        if (!TextUtils.isEmpty(asrResultBean.getTransSrcLanguage())) {
            asrTransSrcLanguageId = Integer.parseInt(asrResultBean.getTransSrcLanguage());
        }
        // On the translator page, asrLanguage replaces the stored source id.
        if (!TextUtils.isEmpty(asrResultBean.getAsrLanguage()) && asrResultBean.isTranslator()) {
            asrTransSrcLanguageId = Integer.parseInt(asrResultBean.getAsrLanguage());
        }
        // The destination follows the same pattern: the stored destination id comes first.
        if (!TextUtils.isEmpty(asrResultBean.getTransDstLanguage())) {
            asrTransDstLanguageId = Integer.parseInt(asrResultBean.getTransDstLanguage());
        }
        // On the translator page, toLanguage replaces the stored destination id.
        if (!TextUtils.isEmpty(asrResultBean.getToLanguage()) && asrResultBean.isTranslator()) {
            asrTransDstLanguageId = Integer.parseInt(asrResultBean.getToLanguage());
        }
        AsrItem asrSelectLanguage;
        // The offline lookups take only the id and a done flag. The online source lookup below
        // also takes the recognition id.
        if (isOffline) {
            asrSelectLanguage = AsrLanguageUtils.getOfflineAsrNormalLanguage(mContext,
                    asrSelectLanguageId, asrResultBean.isAsrToTexted());
        } else {
            asrSelectLanguage = AsrLanguageUtils.getAsrNormalLanguage(mContext, asrSelectLanguageId,
                    asrResultBean.isAsrToTexted());
        }
        AsrItem srcLanguage;
        if (isOffline) {
            srcLanguage = AsrLanguageUtils.getOfflineTransNormalSrcLanguage(mContext,
                    asrTransSrcLanguageId,
                    asrResultBean.isTranslated());
        } else {
            // The online source is resolved from both the recognition id and the stored source id,
            // together with whether recognition or translation has already run.
            srcLanguage = AsrLanguageUtils
                    .getTransNormalSrcLanguage(mContext,
                            asrSelectLanguageId, asrTransSrcLanguageId,
                            asrResultBean.isTranslated(), asrResultBean.isAsrToTexted());
        }
        // The destination is resolved against the source item, so srcLanguage must be computed
        // first.
        AsrItem dstLanguage = AsrLanguageUtils.getTransNormalDstLanguage(mContext, srcLanguage,
                asrTransDstLanguageId, asrResultBean.isTranslated());
        // The order depends on the page. On the translator page the language pair is applied after
        // the recognition language, and on the recognition page the recognition language is
        // applied last, so the visible page is always updated last.
        if (asrResultBean.isTranslator()) {
            translatorDialog.setAsrSelected(asrSelectLanguage);
            // The source and destination are applied together, and only when both resolved.
            if (dstLanguage != null && srcLanguage != null) {
                translatorDialog.changeSrcLanguage(srcLanguage);
                translatorDialog.changeDstLanguage(dstLanguage);
            }
        } else {
            if (dstLanguage != null && srcLanguage != null) {
                translatorDialog.changeSrcLanguage(srcLanguage);
                translatorDialog.changeDstLanguage(dstLanguage);
            }
            translatorDialog.setAsrSelected(asrSelectLanguage);
        }
        // The open switches mirror what the user allowed, independent of the page.
        translatorDialog.setTranslatorOpen(asrResultBean.isTranslatorUserAllowOpen());
        translatorDialog.setAsrOpen(asrResultBean.isAsrUserAllowOpen());
        // When the bean is off, the dialog's close-state update runs after all languages have been
        // set.
        if (!asrResultBean.isOn()) {
            translatorDialog.updateSrcAndDstLanguageForClose();
        }
    }

    /**
     * The recognition-only counterpart of the method above. It picks one language id and applies
     * it through the online or offline table.
     */
    private void updateAsrSettingNormalLanguage(AsrSettingsDialog asrSettingsDialog,
                                                AsrResultBean asrResultBean,
                                                boolean isOffline) {
        asrSettingsDialog.changeLanguageInfo(isOffline, mIsShowChineseStr);
        // 默认语言：海外版为3，否则为2
        int asrToTextLanguageId = 2;
        if (AsrItem.isOverSea()) {
            asrToTextLanguageId = 3;
        }
        // A stored asrToTextLanguage overrides the default id.
        if (!TextUtils.isEmpty(asrResultBean.getAsrToTextLanguage())) {
            asrToTextLanguageId = Integer.parseInt(asrResultBean.getAsrToTextLanguage());
        }
        int asrLanguageId = asrToTextLanguageId;
        // A non-empty asrLanguage overrides it in turn, unless the bean is closed. For example, an
        // overseas build with neither field set gives 3; asrToTextLanguage "4" with a closed bean
        // gives 4; adding asrLanguage "6" on an open bean gives 6.
        if (!TextUtils.isEmpty(asrResultBean.getAsrLanguage()) && !asrResultBean.isClosed()) {
            asrLanguageId = Integer.parseInt(asrResultBean.getAsrLanguage());
        }
        // isOffline selects the offline or online table for the chosen id.
        asrSettingsDialog.setAsrSelected(isOffline
                ? AsrLanguageUtils.getOfflineAsrNormalLanguage(mContext, asrLanguageId, asrResultBean.isAsrToTexted())
                : AsrLanguageUtils.getAsrNormalLanguage(mContext, asrLanguageId, asrResultBean.isAsrToTexted()));
        // An off bean triggers the dialog's close-state language update before the open switch is
        // applied.
        if (!asrResultBean.isOn()) {
            asrSettingsDialog.updateLanguageForClose();
        }
        asrSettingsDialog.setAsrOpen(asrResultBean.isAsrUserAllowOpen());
    }

    /**
     * 语音设置
     */
    public void showAsrSettingsPopWindow(AsrResultBean asrResultBean,
                                         final OnAsrChangeListener onAsrChangeListener,
                                         boolean isUseModeLimitDialog,
                                         boolean isRecording) {
        // A null context or bean returns before the previous dialog is touched.
        if (mContext == null || asrResultBean == null) {
            return;
        }
        // A previous settings dialog is dismissed and replaced, so at most one is tracked.
        if (mAsrSettingsDialog != null) {
            mAsrSettingsDialog.dismiss();
            mAsrSettingsDialog = null;
        }
        //语音的设置
        mAsrSettingsDialog = new AsrSettingsDialog(mContext);
        // The recording state also decides whether the on/off switch is shown.
        mAsrSettingsDialog.setRecording(isRecording);
        mAsrSettingsDialog.setShowSwitch(isRecording);
        // isUseModeLimitDialog is passed as isOffline, which selects the offline language tables.
        updateAsrSettingNormalLanguage(mAsrSettingsDialog, asrResultBean, isUseModeLimitDialog);
        // Colors are applied after the languages, using the style field, which may be null.
        mAsrSettingsDialog.updateColorThemeStyle(mPopWindowStyle);
        mAsrSettingsDialog.setOnConfirmChangeListener(new AsrSettingsDialog.OnConfirmChangeListener() {
            @Override
            public void onAsrAgree(AsrStatus asrStatus) {
                // A null status or listener returns without dismissing, so the dialog stays open.
                if (asrStatus == null || onAsrChangeListener == null) {
                    return;
                }
                // A status that is on reports a selection, and one that is off reports a close.
                // Either way the dialog is dismissed afterwards.
                if (asrStatus.isOn()) {
                    onAsrChangeListener.clickAsrItem(asrStatus);
                } else {
                    onAsrChangeListener.closeAsr(asrStatus);
                }

                if (mAsrSettingsDialog != null) {
                    mAsrSettingsDialog.dismiss();
                }
            }

            @Override
            public void onAsrCancel() {
                // Cancel only dismisses the dialog and sends no callback.
                if (mAsrSettingsDialog != null) {
                    mAsrSettingsDialog.dismiss();
                }
            }
        });
        if (mAsrSettingsDialog != null) {
            mAsrSettingsDialog.show();
        }
    }

    //语音+翻译的弹窗的设置
    public void showAsrTranslatorPopWindow(AsrResultBean asrResultBean,
            final OnAsrChangeListener onAsrChangeListener,
            final OnTransChangeListener onTransChangeListener,
            boolean isUseModeLimitDialog,
            boolean isRecording) {
        // A null context or bean returns before any existing combined dialog is dismissed.
        if (mContext == null || asrResultBean == null) {
            return;
        }
        if (mAsrTranslatorDialog != null) {
            mAsrTranslatorDialog.dismiss();
            mAsrTranslatorDialog = null;
        }
        // A fresh dialog is built for every call. Recording state, languages, colors and callbacks
        // are then applied in that order before show.
        mAsrTranslatorDialog = new AsrTranslatorDialog(mContext);
        mAsrTranslatorDialog.setRecording(isRecording);
        mAsrTranslatorDialog.setShowSwitch(isRecording);
        // isUseModeLimitDialog again acts as the offline switch for the language tables.
        updateAsrAndTranslatorNormalLanguage(mAsrTranslatorDialog, asrResultBean, isUseModeLimitDialog);
        mAsrTranslatorDialog.updateColorThemeStyle(mPopWindowStyle);
        // On every page switch, both open switches are reapplied from the bean, so switching pages
        // restores the states the user allowed.
        mAsrTranslatorDialog.setOnPageChangeCallBack(() -> {
            mAsrTranslatorDialog.setAsrOpen(asrResultBean.isAsrUserAllowOpen());
            mAsrTranslatorDialog.setTranslatorOpen(asrResultBean.isTranslatorUserAllowOpen());
        });

        mAsrTranslatorDialog.setOnConfirmChangeListener(new AsrTranslatorDialog.OnConfirmChangeListener() {
            @Override
            public void onAsrCancel() {
                if (mAsrTranslatorDialog != null) {
                    mAsrTranslatorDialog.dismiss();
                }
            }

            @Override
            public void onTranslatorAgree(TransStatus transStatus) {
                // A null status or listener leaves the dialog open, because the dismiss is inside
                // this check.
                if (transStatus != null && onTransChangeListener != null) {
                    // When translation is on, the from and to ids are parsed from strings and
                    // saved before the listener hears about the change, so the saved pair matches
                    // what is reported.
                    if (transStatus.isOn()) {
                        AsrLanguageUtils.saveTranslateItemSrcId(
                                Integer.parseInt(transStatus.getFrom()), mContext);
                        AsrLanguageUtils.saveTranslateItemDstId(
                                Integer.parseInt(transStatus.getTo()), mContext);
                        onTransChangeListener.clickSwitchTransItem(transStatus);
                    } else {
                        onTransChangeListener.closeTrans(transStatus);
                    }
                    if (mAsrTranslatorDialog != null) {
                        mAsrTranslatorDialog.dismiss();
                    }
                }
            }

            @Override
            public void onAsrAgree(AsrStatus asrStatus) {
                if (asrStatus != null && onAsrChangeListener != null) {
                    // When recognition is on, the chosen language id is saved before clickAsrItem
                    // is called. Turning it off saves nothing.
                    if (asrStatus.isOn()) {
                        AsrLanguageUtils.saveAsrItemId(
                                Integer.parseInt(asrStatus.getAsrLanguage()), mContext);
                        onAsrChangeListener.clickAsrItem(asrStatus);
                    } else {
                        onAsrChangeListener.closeAsr(asrStatus);
                    }
                    if (mAsrTranslatorDialog != null) {
                        mAsrTranslatorDialog.dismiss();
                    }
                }
            }

            @Override
            public void onTranslatorCancel() {
                // Cancel on either page only closes the dialog.
                if (mAsrTranslatorDialog != null) {
                    mAsrTranslatorDialog.dismiss();
                }
            }
        });
        if (mAsrTranslatorDialog != null) {
            mAsrTranslatorDialog.show();
        }
    }

    /**
     * 是否展示翻译弹框
     *
     * @return 是否展示翻译弹框结果
     */
    public boolean isTransPopWindowShowing() {
        // False whenever no translation pop-up has been created.
        return mTransPopWindow != null && mTransPopWindow.isShowing();
    }

    /**
     * 关闭所有的弹框以及窗口
     */
    public void dismissPopWindow() {
        // Closes every tracked window. Pop-ups are checked with isShowing first, while the two
        // dialogs are dismissed unconditionally.
        if (asrPopWindow != null && asrPopWindow.isShowing()) {
            asrPopWindow.dismiss();
        }
        if (mTransPopWindow != null && mTransPopWindow.isShowing()) {
            mTransPopWindow.dismiss();
        }
        // Only the list pop-up field is cleared below. The other fields keep their instances until
        // the next show call replaces them.
        if (mAsrTranslatorDialog != null) {
            mAsrTranslatorDialog.dismiss();
        }
        if (mAsrSettingsDialog != null) {
            mAsrSettingsDialog.dismiss();
        }

        if (mMorePopupWindow != null && mMorePopupWindow.isShowing()) {
            mMorePopupWindow.dismiss();
        }
        if (mMoreListPopupWindowV2 != null && mMoreListPopupWindowV2.isShowing()) {
            mMoreListPopupWindowV2.dismiss();
            mMoreListPopupWindowV2 = null;
        }
    }

    /**
     * dp换像素
     */
    public int dip2px(Context context, double dpValue) {
        // Multiplies by the display density and adds 0.5 before truncating, which rounds to the
        // nearest pixel for positive values. For example, 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28.0, so 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5);
    }

    /**
     * 获取更多列表弹窗
     */
    public HnListPopupWindow getMoreListPopupWindow() {
        return mMoreListPopupWindowV2;
    }

    /**
     * 获取pop窗口的样式
     */
    public PopWindowStyle getPopWindowStyle() {
        return mPopWindowStyle;
    }

    /**
     * 设置是否强制深色模式
     */
    public void setPopWindowForceDarkMode(boolean isForceDarkMode) {
        // The flag is read when a rename dialog and its input are built, so a change applies to
        // the next rename dialog, not to one already open.
        this.isForceDarkMode = isForceDarkMode;
    }

    /**
     * 根据布局位置信息显示一个列表Popup窗口
     *
     * @param container 根布局
     * @param data 窗口数据
     * @param location 位置信息
     * @param anchor 当前PopupWindow显示的基准View
     * @param listener 回调的监听
     * @param isKeyboardShowing 是否先收起键盘再显示
     */
    public void showPopWindowByLocation(ViewGroup container, List<PopupWindowUtils.ItemIconData> data,
            PopLocation location, View anchor,
            PopupWindowUtils.ItemClickListener<PopupWindowUtils.ItemIconData> listener,
                                        boolean isKeyboardShowing) {
        // If a keyboard is up, it is hidden and the same request is retried 300 ms later through
        // the overload without the keyboard check. With no keyboard height, the pop-up is shown at
        // once.
        if (isKeyboardShowing) {
            if (UiUtils.getKeyboardHeight(container) > 0) {
                UiUtils.hideSoftInput(container.getContext(), container);
                MainHandler.postDelayed(() -> showPopWindowByLocation(container, data, location, anchor, listener),
                        300L);
                return;
            }
        }
        showPopWindowByLocation(container, data, location, anchor, listener);
    }

    /**
     * 根据布局位置信息显示一个列表Popup窗口
     *
     * @param data 窗口数据
     * @param location 位置信息
     * @param anchor 当前PopupWindow显示的基准View
     * @param listener 回调的监听
     */
    public void showPopWindowByLocation(ViewGroup container, List<PopupWindowUtils.ItemIconData> data,
                                        PopLocation location, View anchor, PopupWindowUtils.ItemClickListener<PopupWindowUtils.ItemIconData> listener) {
        // Only an Activity context shows anything. Other contexts just log.
        if (mContext instanceof Activity) {
            // An existing list pop-up is dismissed and cleared before data is checked, so even a
            // null list closes the old menu.
            if (mMoreListPopupWindowV2 != null) {
                if (mMoreListPopupWindowV2.isShowing()) {
                    mMoreListPopupWindowV2.dismiss();
                }
                mMoreListPopupWindowV2 = null;
            }
            if (data == null) {
                Log.e(TAG, "show pop window fail, list is null");
                return;
            }
            // A temporary anchor is used only when a container is given without an anchor. The
            // flag limits removal on dismiss to that anchor.
            boolean isShouldAddAnchor = false;
            if (container != null && anchor == null) {
                anchor = createAnchorView(location);
                addAnchorView(container, anchor);
                isShouldAddAnchor = true;
            }
            // With neither an anchor nor a container, nothing is shown and the field stays null.
            if (anchor == null) {
                Log.e(TAG, "show pop window fail, anchor view is null");
                return;
            }
            final boolean tempIsShouldAddAnchor = isShouldAddAnchor;
            final View tempAnchor = anchor;
            // The field is assigned inside the posted runnable, so getMoreListPopupWindow returns
            // null until the anchor runs this code.
            anchor.post(() -> {
                mMoreListPopupWindowV2 = PopupWindowUtils.showListIconPopupWindow(mContext, tempAnchor, data,
                        new PopupWindowUtils.ItemClickListener<PopupWindowUtils.ItemIconData>() {
                    @Override
                    public void onClick(View anchor, PopupWindowUtils.ItemIconData itemData) {
                        // Item clicks are logged and forwarded unchanged. A null listener ignores
                        // them.
                        LogUtils.logInfo(TAG, "showListIconPopupWindow onClick");
                        if (listener != null) {
                            listener.onClick(anchor, itemData);
                        }
                    }
                }, () -> {
                    // The dismiss callback removes the anchor only when this method created it.
                    if (tempIsShouldAddAnchor) {
                        removeAnchorView(tempAnchor);
                    }
                }, false, null);
            });
        } else {
            Log.e(TAG, "show pop window fail, activity is null");
        }
    }

    /**
     * 修改名称的弹框，有检查框，有标签
     */
    public void showRenameDialog(String name, final long id, final Deque<String> dequeList,
                                 final OnRenameListener renameListener) {
        // A null context or a rename dialog that is already open returns here. The flag is cleared
        // only by the dialog's dismiss listener.
        if (mContext == null || mIsShowRenameDialog) {
            Log.w(TAG, "showSpeakerEditDialog context is null.");
            return;
        }
        Log.w(TAG, "showSpeakerEditDialog create and show");
        mIsShowRenameDialog = true;
        View v;
        // Force dark mode picks the dark layout. This method still inflates it with mContext
        // rather than the dark themed context.
        if (isForceDarkMode) {
            v = View.inflate(mContext, R.layout.rename_file_dialog_dark_layout, null);
        } else {
            v = View.inflate(mContext, R.layout.rename_file_dialog_layout, null);
        }
        if (v == null) {
            return;
        }
        //输入框
        HwEditText speakerInput = v.findViewById(R.id.change_speaker_input);
        // Sets up the input's filter, length limit and colors, then its initial text.
        initSpeakerInputText(speakerInput, name);
        //勾选框
        HwCheckBox hwCheckBox = v.findViewById(R.id.hwcheckbox_change_speaker);
        // The checkbox uses the style's check color, or the accent resource when there is no
        // style. Force dark mode overrides both with the dark checkbox color.
        int themeStyle = mPopWindowStyle != null ? mPopWindowStyle.getCheckColor()
                : getColorResource(mContext, R.color.magic_accent);
        themeStyle = isForceDarkMode ? getColorResource(mContext, R.color.memo_dialog_checkbox_color_dark)
                : themeStyle;
        CommonUtils.changeDefaultCheckBtnRes(hwCheckBox, themeStyle);

        // The checkbox label is formatted with the current name.
        hwCheckBox.setText(String.format(getStrResource(mContext, R.string.change_all_speakers), name));
        ChipGroup chipGroup = v.findViewById(R.id.speaker_chip_group);
        // A null or empty deque hides the chip group. Otherwise each name becomes a chip in the
        // deque's iteration order.
        if (dequeList == null || dequeList.isEmpty()) {
            chipGroup.setVisibility(View.GONE);
        } else {
            ChipGroup.LayoutParams layoutParams = new ChipGroup.LayoutParams(
                    ChipGroup.LayoutParams.WRAP_CONTENT,
                    ChipGroup.LayoutParams.WRAP_CONTENT);
            for (String modifyName : dequeList) {
                View resView;
                if (isForceDarkMode) {
                    resView = View.inflate(mContext, R.layout.layout_dark_speaker_name_chip,
                            null);
                } else {
                    resView = View.inflate(mContext, R.layout.layout_speaker_name_chip,
                            null);
                }
                // Only inflated roots that are HwButton are added. Any other root is skipped.
                if (resView instanceof HwButton) {
                    HwButton chipButton = (HwButton) resView;
                    chipButton.setText(modifyName);
                    // Generated ids keep each chip distinct inside the group.
                    chipButton.setId(View.generateViewId());
                    // 添加到末尾
                    chipGroup.addView(chipButton, -1, layoutParams);
                    // Tapping a chip copies its name into the input. The name passes through the
                    // input's filter and 18-character limit.
                    chipButton.setOnClickListener(v1 -> speakerInput.setText(modifyName));
                }
            }
        }
        AlertDialog renameDialog;
        // Dark mode builds the dialog on the dark themed context with the resolved theme id.
        // Otherwise it uses mContext's default theme.
        if (isForceDarkMode) {
            renameDialog = new AlertDialog.Builder(darkThemedContext, darkTheme)
                    .setTitle(getStrResource(darkThemedContext,
                            R.string.audio_perform_tool_bar_rename))
                    .setView(v)
                    //确认
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // OK passes the input's current text, the caller's id and the checkbox
                        // state to renameListener. Cancel closes without a callback.
                        Log.w(TAG, "showSpeakerEditDialog rename");
                        String modifyNewName = speakerInput.getText()
                                .toString();
                        //回调口
                        renameListener.onNameChange(modifyNewName, id, hwCheckBox.isChecked());
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        } else {
            renameDialog = new AlertDialog.Builder(mContext)
                    .setTitle(getStrResource(mContext, R.string.audio_perform_tool_bar_rename))
                    .setView(v)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        Log.w(TAG, "showSpeakerEditDialog rename");
                        String modifyNewName = speakerInput.getText()
                                .toString();
                        renameListener.onNameChange(modifyNewName, id, hwCheckBox.isChecked());
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
        if (renameDialog != null) {
            Window window = renameDialog.getWindow();
            // Here the overlay type applies only when no Activity is found anywhere along the
            // context via ContextUtils.findActivity. The other dialogs test mContext directly.
            if (window != null && Settings.canDrawOverlays(mContext) && ContextUtils.findActivity(mContext) == null) {
                Log.w(TAG, "showSpeakerEditDialog is has permission and context is not activity");
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            // 窗口消失监听
            renameDialog.setOnDismissListener(dialog -> mIsShowRenameDialog = false);
            // 窗口显示监听
            renameDialog.setOnShowListener(dialog -> {
                // In force dark mode the theme's own button colors are kept.
                if (isForceDarkMode) {
                    return;
                }
                updateAlertDialogButtonColor(mContext, renameDialog,
                        mPopWindowStyle != null ? mPopWindowStyle.getThemeColor() : getColorResource(mContext,
                                R.color.colorAccent), false);
            });
            // The keyboard request comes after show, so the input already sits in a visible window
            // when it takes focus.
            renameDialog.show();
            selectEditTextAndShowKeyBoard(speakerInput);
        } else {
            Log.e(TAG, "speakerEditDialog is null");
        }
    }
    /**
     * 重命名编辑弹窗
     *
     * @param content 输入框展示内容
     * @param maxLength 输入框长度限制
     */
    public void showRenameEditDialog(Context context, String content, int maxLength, Consumer<String> inputListener) {
        // Uses the context passed in, not mContext. A null context only logs.
        if (context == null) {
            LogUtils.logWarn("DialogUtils", "showRenameEditDialog null context");
            return;
        }
        // The dialog itself, including its length limit and input callback, is handled by
        // DialogUtils.
        DialogUtils.showRenameDialog(
                context, context.getString(R.string.audio_perform_tool_bar_rename), content, maxLength, inputListener);
    }
    /**
     * 修改书签名称，只有名称，没有标签
     */
    public void showRenameMarkDialog(String name, final OnRenameListener renameListener) {
        // Same guard pattern as showRenameDialog, using its own flag, so a bookmark rename and a
        // speaker rename can be open at once.
        if (mContext == null || mIsShowRenameMarkDialog) {
            Log.w(TAG, "showRenameMarkDialog context is null.");
            return;
        }
        Log.w(TAG, "showRenameMarkDialog create and show");
        mIsShowRenameMarkDialog = true;
        View v;
        // In dark mode this method inflates with the dark themed context, unlike showRenameDialog.
        if (isForceDarkMode) {
            v = View.inflate(darkThemedContext, R.layout.rename_file_dialog_dark_layout, null);
        } else {
            v = View.inflate(mContext, R.layout.rename_file_dialog_layout, null);
        }
        if (v == null) {
            return;
        }
        // The bookmark input shares the speaker layout and input setup, so it has the same newline
        // filter and 18-character limit.
        HwEditText markInput = v.findViewById(R.id.change_speaker_input);
        initSpeakerInputText(markInput, name);
        HwCheckBox hwCheckBox = v.findViewById(R.id.hwcheckbox_change_speaker);
        // The checkbox and chips are hidden, so only the name field is visible.
        hwCheckBox.setVisibility(View.GONE);
        ChipGroup chipGroup = v.findViewById(R.id.speaker_chip_group);
        chipGroup.setVisibility(View.GONE);
        AlertDialog editMarkDialog;
        if (isForceDarkMode) {
            editMarkDialog = new AlertDialog.Builder(darkThemedContext, darkTheme)
                    .setTitle(getStrResource(darkThemedContext,
                            R.string.memo_rename_tag))
                    .setView(v)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        Log.w(TAG, "showMarkEditDialog rename");
                        String modifyName = markInput.getText().toString();
                        // The listener always receives id 0 and the hidden checkbox's current
                        // state.
                        renameListener.onNameChange(modifyName, 0, hwCheckBox.isChecked());
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        } else {
            editMarkDialog = new AlertDialog.Builder(mContext)
                    .setTitle(getStrResource(mContext, R.string.memo_rename_tag))
                    .setView(v)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        Log.w(TAG, "showMarkEditDialog rename");
                        String modifyName = markInput.getText().toString();
                        renameListener.onNameChange(modifyName, 0, hwCheckBox.isChecked());
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
        if (editMarkDialog != null) {
            Window window = editMarkDialog.getWindow();
            // Overlay type applies when permission is granted and mContext itself is not an
            // Activity.
            if (window != null && Settings.canDrawOverlays(mContext) && !(mContext instanceof Activity)) {
                Log.w(TAG, "showRenameMarkDialog is has permission and context is not activity");
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            // Clearing the flag on dismiss allows the next bookmark rename.
            editMarkDialog.setOnDismissListener(dialog -> mIsShowRenameMarkDialog = false);
            editMarkDialog.setOnShowListener(dialog -> {
                // Dark mode keeps the theme's button colors.
                if (isForceDarkMode) {
                    return;
                }
                updateAlertDialogButtonColor(mContext, editMarkDialog,
                        mPopWindowStyle != null ? mPopWindowStyle.getThemeColor() : getColorResource(mContext,
                                R.color.colorAccent), false);
            });
            // Shown first, then the input is focused and the keyboard is requested after a delay.
            editMarkDialog.show();
            selectEditTextAndShowKeyBoard(markInput);
        } else {
            Log.e(TAG, "markEditDialog is null");
        }
    }

    // 创建锚点view
    @Nullable
    private View createAnchorView(PopLocation location) {
        // Returns null only when there is no context. Callers check for null and stop.
        if (mContext == null) {
            return null;
        }
        View anchor = new View(mContext);
        // Each PopLocation value is in dp and is converted to pixels through CommonUtils.dip2px.
        int width = CommonUtils.dip2px(mContext, location.getWidth());
        int height = CommonUtils.dip2px(mContext, location.getHeight());
        // The width and height become the anchor's size, so the pop-up aligns to a region of
        // exactly this extent.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        int top = CommonUtils.dip2px(mContext, location.getTop());
        int leftMargin = CommonUtils.dip2px(mContext, location.getLeft());
        // Top and left are applied as FrameLayout margins, which place the anchor relative to the
        // container's top-left corner.
        layoutParams.topMargin = top;
        layoutParams.leftMargin = leftMargin;
        anchor.setLayoutParams(layoutParams);
        return anchor;
    }

    // 添加锚点view
    private void addAnchorView(ViewGroup container, View anchor) {
        if (container == null) {
            return;
        }
        // A view can have only one parent, and addView throws if it already has one, so the anchor
        // is detached first.
        ViewGroup parent = (ViewGroup) anchor.getParent();
        if (parent != null) {
            parent.removeView(anchor);
        }
        container.addView(anchor);
    }

    // 删除锚点view
    private void removeAnchorView(View anchor) {
        // Removes the anchor only when it is attached and has a ViewGroup parent. A repeated
        // dismissal, or an anchor never added, is ignored.
        if (anchor.isAttachedToWindow() && anchor.getParent() != null && anchor.getParent() instanceof ViewGroup) {
            ((ViewGroup) anchor.getParent()).removeView(anchor);
        }
    }

    /**
     * Prepares a rename input. A newline filter is installed, then the watcher enforcing
     * MAX_INPUT_LIMIT, then colors, and finally the initial text, so the text passes through both
     * checks.
     */
    private void initSpeakerInputText(HwEditText speakerInput, String name) {
        if (speakerInput == null) {
            return;
        }
        // setFilters replaces any filters already on the view with this single one.
        speakerInput.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                               int dstart, int dend) {
                        // Each inserted text is returned with every run of CR and LF characters
                        // turned into one space. For example, "a\r\n\nb" becomes "a b", so pasted
                        // multi-line names stay on one line.
                        String text = source.toString();
                        return text.replaceAll("[\\r\\n]+", " ");
                    }
                }
        });
        speakerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the toast on each change while the text is longer than the limit.
                if (s != null && s.length() > MAX_INPUT_LIMIT) {
                    ToastUtil.getInstance()
                            .showResourceToast(mContext, R.string.max_input_limit);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text longer than the limit is cut to its first 18 characters, with the cursor at
                // the end. For example, a 20-character paste keeps characters 0 to 17.
                if (s != null && s.toString()
                        .length() > MAX_INPUT_LIMIT) {
                    String keptText = s.toString()
                            .substring(0, MAX_INPUT_LIMIT);
                    // The watcher is detached while setText runs, because setText would otherwise
                    // call this watcher again from inside itself. It is re-added afterwards.
                    speakerInput.removeTextChangedListener(this);
                    speakerInput.setText(keptText);
                    speakerInput.setSelection(MAX_INPUT_LIMIT);
                    speakerInput.addTextChangedListener(this);
                }
            }
        });
        // Cursor and selection handles use the style's theme color and highlight color. Each falls
        // back to the accent resource when there is no style.
        int themeStyle = mPopWindowStyle != null ? mPopWindowStyle.getThemeColor()
                : getColorResource(mContext, R.color.colorAccent);
        int textHighColor = mPopWindowStyle != null ? mPopWindowStyle.getTextHighColor()
                : getColorResource(mContext, R.color.colorAccent);
        // A normal style always uses white for the highlight. Force dark mode then overrides both
        // colors.
        if (mPopWindowStyle instanceof NormalPopWindowStyle) {
            textHighColor = Color.WHITE;
        }
        if (isForceDarkMode) {
            themeStyle = getColorResource(mContext, R.color.magic_dialog_text_color_activated_dark);
            textHighColor = getColorResource(mContext, R.color.magic_dialog_text_color_activated_dark);
        }
        CommonUtils.updateCursorAndSelectHandleColor(speakerInput, themeStyle, textHighColor);
        // Setting the text last runs it through the filter and watcher, so a name with newlines or
        // over 18 characters is normalized and cut before the user sees it.
        speakerInput.setText(name);
    }

    /**
     * Selects the whole text so typing replaces the old name, then asks for the keyboard after
     * SHOW_INPUT_DELAY.
     */
    private void selectEditTextAndShowKeyBoard(HwEditText editText) {
        if (editText == null) {
            return;
        }
        editText.selectAll();
        editText.requestFocus();
        // The keyboard request is delayed until after focus has been requested, because
        // showSoftInput acts on the focused view.
        editText.postDelayed(() -> {
            InputMethodManager inputManger = (InputMethodManager) mContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (inputManger != null) {
                inputManger.showSoftInput(editText, 0);
            }
        }, SHOW_INPUT_DELAY);
    }

    /**
     * Picks the picker type from the style. The AlertDialog variant ignores container, location,
     * showListener and both flags.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void showSpeakersDialog(ViewGroup container, List<String> speakerAllList,
                                   List<String> checkSpeakerList, OnSpeakerSelectListener listener, PopLocation location,
                                   OnShowSpeakListener showListener, boolean isOpenFlag, boolean isUpdateList) {
        // Only a non-null style whose picker style is 2 uses the anchored list pop-up. A null
        // style falls back to the AlertDialog.
        if (mPopWindowStyle != null && mPopWindowStyle.getSelectSpeakerDialogStyle() == 2) {
            showSpeakersDialogV2(container, speakerAllList, checkSpeakerList, listener, location, showListener, isOpenFlag, isUpdateList);
        } else {
            showSpeakersDialog(speakerAllList, checkSpeakerList, listener);
        }
    }

    /**
     * Shows the speakers as a multi-select list anchored at location inside container. It reports
     * the chosen names through listener, and reports dismissal through showListener before
     * removing the anchor.
     */
    private void showSpeakersDialogV2(ViewGroup container, List<String> speakerAllList,
                                      List<String> checkSpeakerList, OnSpeakerSelectListener listener,
                                      PopLocation location, OnShowSpeakListener showListener,
                                      boolean isOpenFlag, boolean isUpdateList) {
        // Both container and location are required for the anchor, so either being null only logs.
        if (container == null || location == null) {
            LogUtils.logWarn(TAG, "showSpeakersDialogV2 container or location is null.");
            return;
        }
        List<PopupWindowUtils.ItemSelectData> selectDataList;
        List<String> localSpeakerList = new ArrayList<>();
        // A null or empty speaker list still continues with an empty list, so the pop-up opens
        // with no items.
        if (CollectionUtils.isNullOrEmpty(speakerAllList)) {
            LogUtils.logWarn(TAG, "showSpeakersDialogV2 speakerAllList is empty.");
        } else {
            localSpeakerList = speakerAllList;
        }
        List<String> finalSpeakerAllList = localSpeakerList;
        // Each speaker becomes an item that starts selected if it appears in checkSpeakerList or
        // if isUpdateList is true. For example, speakers A, B, C with check list B give only B
        // selected, or all three when isUpdateList is true.
        selectDataList = localSpeakerList.stream()
                .map(item -> new PopupWindowUtils.ItemSelectData(item,
                        (checkSpeakerList != null && checkSpeakerList.contains(item)) || isUpdateList
                ))
                .collect(Collectors.toList());
        // first deal anchor view
        View anchor = createAnchorView(location);
        // A null anchor is only possible without a context. In that case nothing is added or
        // shown.
        if (anchor == null) {
            LogUtils.logWarn(TAG, "create anchor view is null.");
            return;
        }
        // Unlike the other location paths, a container is guaranteed here, so the anchor is always
        // added.
        addAnchorView(container, anchor);

        // Posted so the pop-up measures against the attached anchor. The check color is read at
        // run time.
        anchor.post(() -> {
            int checkColor = mPopWindowStyle != null ? mPopWindowStyle.getCheckColor() : getColorResource(mContext,
                    R.color.colorAccent);
            // add click and dismiss listener
            PopupWindowUtils.showSelectListPopupWindow(container.getContext(), anchor, selectDataList, () -> {
                // On dismiss, the show listener is told first and then the anchor is removed.
                if (showListener != null) {
                    showListener.onPopupWindowDismiss();
                }
                removeAnchorView(anchor);
            }, selectedDataList -> {
                // Logs only the size of the selection, never the names.
                LogUtils.logInfo(TAG, "selected list = " + CollectionUtils.sizeOf(selectedDataList));
                if (listener == null) {
                    LogUtils.logWarn(TAG, "select listener is null.");
                    return;
                }
                // With no speakers, a confirmed selection produces no callback.
                if (CollectionUtils.isNullOrEmpty(finalSpeakerAllList)) {
                    return;
                }
                SpeakerInfo speakerInfo = new SpeakerInfo();
                // The all array always holds every speaker, even when nothing is selected.
                speakerInfo.setAll(finalSpeakerAllList.toArray(new String[0]));
                // The selected names are the items flagged as selected that have a name. Null
                // entries and null names are dropped. An empty result list leaves selected unset.
                if (!CollectionUtils.isNullOrEmpty(selectedDataList)) {
                    List<String> selectedList = selectedDataList.stream()
                            .filter(Objects::nonNull)
                            .filter(itemSelectData -> itemSelectData.selected)
                            .map(itemSelectData -> itemSelectData.name)
                            .filter(Objects::nonNull)
                            .collect(Collectors.toList());
                    if (selectedList != null) {
                        speakerInfo.setSelected(selectedList.toArray(new String[0]));
                    }
                }
                // The listener receives one SpeakerInfo per confirmation. Unlike the AlertDialog
                // path, showSpeaker is not set here.
                listener.onSpeakSelect(speakerInfo);
            }, checkColor, showListener, isOpenFlag, isUpdateList);
        });
    }

}
