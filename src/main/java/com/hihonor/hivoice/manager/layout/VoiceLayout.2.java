package com.hihonor.hivoice.manager.layout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.OnAsrChangeListener;
import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.asr.entity.AsrResultBean;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.entity.SpeakerInfo;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.asr.views.AudioInfoPopWindow;
import com.hihonor.hivoice.asr.views.PopWindowControl;
import com.hihonor.hivoice.asr.views.PopWindowStyleFactory;
import com.hihonor.hivoice.audio.edit.view.EditButtonView;
import com.hihonor.hivoice.audio.settings.manager.AudioSettingsManager;
import com.hihonor.hivoice.audio.settings.view.AudioSettingsLayout;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.callback.DefaultFunctionClickListener;
import com.hihonor.hivoice.manager.callback.FunctionClickListener;
import com.hihonor.hivoice.manager.callback.VoiceLayoutCallback;
import com.hihonor.hivoice.manager.config.RenderConfig;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.FileUtils;
import com.hihonor.hivoice.webview.VoicePanelJsBridge;
import com.hihonor.hivoice.webview.VoiceWebView;

import java.io.File;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VoiceLayout extends FrameLayout implements IVoiceLayout, EditButtonView.OnButtonClickListener {

    private volatile boolean isRecording;

    private AudioSettingsManager mAudioSettingsManager;

    private AudioSettingsLayout mAudioSettingsView;

    private VoiceJsAndroidInterface mJsAndroidInterface;

    private VoicePanelJsBridge mJsBridge;

    private PopWindowControl mPopWindowControl;

    private RenderConfig mRenderConfig;

    private VoiceWebView mWebview;

    /**
     * Starts as an empty implementation, so callers need no null check unless the field is
     * replaced.
     */
    private VoiceLayoutCallback mVoiceLayoutCallback = new VoiceLayoutCallback() {};

    private int mLastImeBottom = 0;

    /**
     * -1 means no height has been recorded; fitAsrEditCursor then changes only the padding.
     */
    private int mVoiceLayoutManHeight = -1;

    private FunctionClickListener mFunctionClickListener = new DefaultFunctionClickListener();

    private boolean mShowAsrWindow = true;

    // Pads the layout so that the edited text stays visible above the soft keyboard.
    private void fitAsrEditCursor() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        // Only the "recorder" type or an editable ASR view has a cursor that needs to stay above
        // the keyboard.
        if (!"recorder".equals(getRenderConfigType())
                && !isAsrEditable()) {
            return;
        }

        WindowInsets insets = getRootView().getRootWindowInsets();
        if (insets == null) {
            return;
        }
        // WindowInsets.Type.ime() exists only from API 30 (R), so older releases never get
        // keyboard padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }

        Insets imeInsets =
                insets.getInsets(WindowInsets.Type.ime());

        if (imeInsets == null) {
            return;
        } else if (imeInsets.bottom == mLastImeBottom) {
            return;
        }
        mLastImeBottom = imeInsets.bottom;
        if (imeInsets.bottom > 0) {
            int[] loc = new int[2];
            getLocationOnScreen(loc);
            int pivotY = getHeight();
            int realHeight = 0;
            Context context = getContext();
            if (context != null) {
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                if (display != null) {
                    Point point = new Point();
                    display.getRealSize(point);
                    realHeight = point.y;
                }

            }
            // Distance from this view's bottom edge to the bottom of the physical screen. Example:
            // screen height 2400, view top 1600, view height 600 gives 200.
            int keyboardBottom2RootBottom = realHeight - loc[1] - pivotY;
            LogUtils.info("SmartVoiceLayout", "fitAsrEditCursor ,ime: "
                            + imeInsets.bottom + ","
                            + keyboardBottom2RootBottom);
            int delta = mRenderConfig != null && mRenderConfig.isKeyBoardCoverControlBtn() ? (int) getVoiceLayoutMinHeight(getAsrDisplayName()) : 0;
            // Only the part of the keyboard that reaches above this view becomes padding. Example:
            // IME 900 with distance 200 and delta 0 gives 700. When the keyboard may cover the
            // control buttons, their minimum height is subtracted, so the buttons are allowed to
            // go under it.
            int realDelta = imeInsets.bottom - keyboardBottom2RootBottom - delta;
            realDelta = Math.max(0, realDelta);
            setPadding(0, 0, 0, realDelta);
            // A positive stored height means the WebView is sized explicitly, so it shrinks by the
            // same amount as the padding to stay inside the visible area.
            if (mVoiceLayoutManHeight > 0) {
                updateWebviewHeight(mVoiceLayoutManHeight - realDelta);
            }
            // The delay lets the padding and new WebView height take effect before the page
            // scrolls the cursor into view.
            postDelayed(this::scrollCursorIntoViewJs, 300);
        } else {
            setPadding(0, 0, 0, 0);
            if (mVoiceLayoutManHeight > 0) {
                updateWebviewHeight(mVoiceLayoutManHeight);
            }
        }
    }

    /**
     * Routes the ASR settings popup's choices to the start and close logic of the enclosing
     * layout; dismissing the popup needs no action here.
     */
    public class AsrChangeListener implements OnAsrChangeListener {

        private AsrChangeListener() {
        }

        @Override
        public void dismissPopWindow() {
        }

        @Override
        public void clickAsrItem(@NonNull AsrStatus status) {
            startAsrInner(status);
        }

        @Override
        public void closeAsr(AsrStatus status) {
            closeAsrInner(status);
        }
    }

    /**
     * Height of the bottom menu: the taller of the block text and the tallest button label, each
     * laid out in one equal column. Example: width 1080 with 4 buttons gives columns of 270 px.
     */
    private float getVoiceBottomMenuHeight(String blockContent) {
        String[] contents = getControlButtonTexts();
        if (contents == null || contents.length == 0) {
            return CommonUtils.dip2px(getContext(), 72);
        }
        LogUtils.info("SmartVoiceLayout", "updateVoiceLayoutHeight  contents.length = " + contents.length);
        int singleWidth = (int) ((1.0f * getWidth()) / contents.length);
        LogUtils.info("SmartVoiceLayout", "updateVoiceLayoutHeight  singleWidth = " + singleWidth);

        // Before the first layout pass getWidth() is 0, so the fixed 72dp fallback is used instead
        // of a zero-width text layout.
        if (singleWidth <= 0) {
            return CommonUtils.dip2px(getContext(), 72);
        }
        float curTextHeight = 0.0f;
        if (!TextUtils.isEmpty(blockContent)) {
            curTextHeight = getSingleItemHeight(blockContent, singleWidth - CommonUtils.dip2px(getContext(), 0));
            LogUtils.info("SmartVoiceLayout", "updateVoiceLayoutHeight  curTextHeight = " + curTextHeight);

        }

        float allContentHeight = getAllItemsMaxHeight(contents, singleWidth);
        float maxHeight = Math.max(curTextHeight, allContentHeight);
        return (int) maxHeight - CommonUtils.dip2px(getContext(), 1);
    }

    /**
     * Returns the largest item height, not the sum; an empty array gives 0.
     */
    private float getAllItemsMaxHeight(String[] contents, int single) {
        float voiceTotalHeight = 0;
        for (String content : contents) {
            float itemHeight = getSingleItemHeight(content, single);
            if (itemHeight > voiceTotalHeight) {
                voiceTotalHeight = itemHeight;
            }
        }
        return voiceTotalHeight;
    }

    private float getSingleItemHeight(String content, int singleItemWidth) {
        float voiceTextHeight = getSingleTextHeight(content, singleItemWidth);
        float voiceIconHeight = getSingleIconHeight();
        float voiceTotalHeight = voiceTextHeight + voiceIconHeight;
        return voiceTotalHeight;
    }

    /**
     * Fixed chrome of one button: 24 + 2 + 16 + 16 = 58dp, converted to pixels.
     */
    private float getSingleIconHeight() {
        float paddTop = CommonUtils.dip2px(getContext(), 24);
        float paddBottom = CommonUtils.dip2px(getContext(), 16);
        float margin = CommonUtils.dip2px(getContext(), 2);
        float iconHeight = CommonUtils.dip2px(getContext(), 16);
        return paddTop + margin + iconHeight + paddBottom;
    }

    /**
     * Measures the label at 10dp text size with a 1.4 line-spacing multiplier, wrapping at the
     * column width, so longer labels add whole lines.
     */
    private float getSingleTextHeight(String content, int singleWidth) {
        if (TextUtils.isEmpty(content) || singleWidth == 0) {
            LogUtils.info("SmartVoiceLayout", "getSingleTextHeight content is empty or single is less than 0");
            return 0;
        }
        Paint tv = new Paint();
        tv.setTextSize(CommonUtils.dip2px(getContext(), 10));
        StaticLayout staticLayout = StaticLayout.Builder.obtain(content, 0, content.length(),
                new TextPaint(tv), singleWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(0f, 1.4f)
                .build();
        return staticLayout.getHeight();
    }

    private void handleAsrSettingsPopWindow(AsrResultBean resultBean, boolean isDefaultStyle) {
        if (mShowAsrWindow) {
            mPopWindowControl.showAsrSettingsPopWindow(resultBean, new AsrChangeListener(), isDefaultStyle, isRecording);
        } else {
            // Without the popup, start directly with a fixed child item.
            AsrItem asrItem = AsrItem.getChildItem(2);
            AsrStatus asrStatus = new AsrStatus(true, String.valueOf(asrItem.mId), CommonUtils.getStrResource(getContext(), asrItem.mTitle));
            asrStatus.setSrcLanguage(asrItem.language);
            asrStatus.setAsrItem(asrItem);
            new AsrChangeListener().clickAsrItem(asrStatus);
        }
    }

    private void initWebview(Context context) {
        boolean supportNightMode = false;
        ContextUtils.initContext(context);
        // Finishes any earlier WebView before a new one is created and added.
        onFinishWebView();
        // The themed context for night mode is applied only when hosted by this package; other
        // hosts get the plain context.
        if (context != null && "com.hihonor.notepad".equals(context.getPackageName())) {
            supportNightMode = true;
        }
        if (supportNightMode) {
            context = new ContextThemeWrapper(context, R.style.hvc_custom_webview_style);
        }
        mWebview = new VoiceWebView(context);
        setClipChildren(true);
        LayoutParams mLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setClipChildren(true);
        mLayoutParams.gravity = Gravity.BOTTOM;
        addView(mWebview, mLayoutParams);

        mJsBridge = new VoicePanelJsBridge(mWebview);
        // The bridge is attached before init() so the WebView has it during setup.
        mWebview.setJsBridge(mJsBridge);
        mWebview.init();
        mJsAndroidInterface = new VoiceJsAndroidInterface(mJsBridge);
        mJsAndroidInterface.setVoiceLayout(this);
        // Page scripts reach this interface by the name "appVoiceBridge", so the name must match
        // the web side.
        mWebview.addJavascriptInterface(mJsAndroidInterface, "appVoiceBridge");
    }

    private void getBlockText(ValueCallback<String> valueCallback) {
        // WebView calls must run on the main thread, so the query is posted there whatever thread
        // calls this.
        MainHandler.runOnMainThread(() -> queryBlockText(valueCallback));
    }

    /**
     * Returns "" when the record string is not a JSON array; entries that are not objects are
     * skipped.
     */
    private String getBlockContent(String recordString) {
        JsonArray array = JsonUtils.parseArray(recordString);

        if (null == array) {
            return "";
        }
        StringBuilder sb = new StringBuilder();

        int size = array.size();

        for (int i = 0; i < size; i++) {
            JsonElement rItem = array.get(i);

            if (null == rItem || !rItem.isJsonObject()) {
                continue;
            }

            // The element is appended in its JSON text form, so a string value keeps its quotes
            // and a missing "text" key appends "null".
            sb.append(rItem.getAsJsonObject().get("text"));
        }

        return sb.toString();
    }


    private String getPageReportParam() {
        if (mRenderConfig == null) {
            return "";
        }
        // Maps the render status to the page name used in reporting; any other status reports "".
        if ("recording".equals(mRenderConfig.getStatus())) {
            return "recorder";
        } else if ("playing".equals(mRenderConfig.getStatus())) {
            return "play";
        }
        return "";
    }

    @Nullable
    private SpeakerInfo getSavedSpeakerInfo() {
        SpeakerInfo speakerInfo = null;
        if (mVoiceLayoutCallback != null && mVoiceLayoutCallback.getAsrSpeakFile() != null) {
            String speakerInfoStr = CommonUtils.readStrFromFile(mVoiceLayoutCallback.getAsrSpeakFile().getPath());
            if (TextUtils.isEmpty(speakerInfoStr)) {
                LogUtils.warn("SmartVoiceLayout", "getSavedSpeakerInfo empty");
            }
            // An empty file is only logged; parsing still runs, so the result may be null.
            speakerInfo = JsonUtils.fromJson(speakerInfoStr, SpeakerInfo.class);
        } else {
            LogUtils.warn("SmartVoiceLayout", "getSavedSpeakerInfo null");
        }

        return speakerInfo;
    }

    /**
     * Not recording shows the hidden text; zero speakers and a count equal to maxCount get their
     * own strings; any other count uses the plural form.
     */
    private String getSpeakDisplayText(boolean isRecording, int speakerCount, int maxCount) {
        Resources resources = getContext().getResources();
        String content = getContext().getString(R.string.hvc_show_all_speaker);
        if (isRecording) {
            if (speakerCount == 0) {
                content = getContext().getResources().getString(R.string.hvc_show_zero_speaker);
            } else if (speakerCount != maxCount) {
                content = resources.getQuantityString(R.plurals.hvc_show_count_speaker, speakerCount, speakerCount);
            }
        } else {
            content = getContext().getString(R.string.hvc_hidden_speaker);
        }

        return content;
    }

    private boolean isSupportRecordCard() {
        if (mRenderConfig == null) {
            return false;
        }
        return mRenderConfig.getStyleType() == PopWindowStyleFactory.TYPE_NOTE;
    }

    private boolean isEnableRenameSpeaker() {
        if (mRenderConfig == null) {
            return false;
        }
        RenderConfig.ItemConfig item = mRenderConfig.getItemByType("text");
        if (item == null) {
            return false;
        }
        return item.isEnableRenameSpeaker();
    }

    private boolean isAsrEditable() {
        if (mRenderConfig == null) {
            return false;
        }
        return mRenderConfig.isAsrEditable();
    }

    private boolean isShowMarks() {
        if (mRenderConfig == null) {
            return false;
        }
        RenderConfig.ItemConfig item = mRenderConfig.getItemByType("text");
        if (item == null) {
            return false;
        }
        return item.isShowMarks();
    }

    private boolean isShowSpeaker() {
        if (mRenderConfig != null) {
            return mRenderConfig.isShowSpeaker();
        }
        return false;
    }

    private String getRenderConfigType() {
        if (mRenderConfig == null) {
            return "";
        }
        return mRenderConfig.getType();
    }


    /**
     * Returns null only when there is no callback; a missing file or unparsable content gives an
     * empty deque.
     */
    @Nullable
    private Deque<String> getRecentEditNameDeque() {
        if (mVoiceLayoutCallback == null) {
            LogUtils.error("SmartVoiceLayout", "getRecentEditNameDeque manager is null");
            return null;
        }
        Deque<String> result = new LinkedList<>();
        Deque<String> cacheDeque = null;
        File cacheFile = mVoiceLayoutCallback.getAsrRecentNameFile();
        if (cacheFile != null && cacheFile.exists()) {
            String content = FileUtils.readFileToString(cacheFile.getPath());
            cacheDeque = JsonUtils.fromJsonByType(content, new TypeToken<Deque<String>>() {
            }.getType());

        }
        if (cacheDeque != null) {
            // The parsed entries are copied into a new LinkedList so the result always has that
            // type.
            result.addAll(cacheDeque);
        }
        return result;
    }

    private AudioInfoPopWindow audioInfoPopWindow;

    /**
     * Created once; later calls keep the existing window and callbacks.
     */
    private void initAudioInfoPopWindow() {
        if (audioInfoPopWindow == null) {
            audioInfoPopWindow = new AudioInfoPopWindow(getContext(), this);
            audioInfoPopWindow.setTagOperationCallback(new AudioInfoPopWindow.TagOperationCallback() {
                @Override
                public void onDelete(VoiceMarkEntity markEntity) {
                    LogUtils.info("SmartVoiceLayout", "markInfo onDelete");
                    if (markEntity == null) {
                        LogUtils.warn("SmartVoiceLayout", "markInfo onDelete markEntity is null");
                        return;
                    }
                    // A listener returning true has handled the delete, so the default removal
                    // through the callback is skipped.
                    if (mFunctionClickListener.onMarkListItemDelete(markEntity)) {
                        LogUtils.info("SmartVoiceLayout", "markInfo onDelete handled");
                        return;
                    }
                    // Marks are removed by their count value, which identifies the mark.
                    mVoiceLayoutCallback.removeVoiceMarkInfo(Collections.singletonList(markEntity
                            .getCount()), null);
                }

                @Override
                public void onItemClick(VoiceMarkEntity markEntity) {
                    LogUtils.info("SmartVoiceLayout", "markInfo onItemClick");
                    if (markEntity == null) {
                        LogUtils.warn("SmartVoiceLayout", "markInfo onItemClick markEntity is null");
                        return;
                    }
                    mFunctionClickListener.onMarkListItemClick(markEntity);
                }

                @Override
                public void onRename(VoiceMarkEntity markEntity) {
                    LogUtils.info("SmartVoiceLayout", "markInfo onRename");
                    if (markEntity == null) {
                        LogUtils.warn("SmartVoiceLayout", "markInfo onRename markEntity is null");
                        return;
                    }
                    // As with delete, true from the listener skips the default rename through the
                    // callback.
                    if (mFunctionClickListener.onMarkListItemRename(markEntity)) {
                        LogUtils.info("SmartVoiceLayout", "markInfo onRename handled");
                        return;
                    }

                    mVoiceLayoutCallback.renameVoiceMarkInfo(markEntity.getCount(), markEntity.getDisplayName(), null);
                }
            });
        }
    }

    /**
     * The settings view is created once but bound again on every call while a manager is set.
     */
    private void initAudioSettings() {
        if (mAudioSettingsView == null) {
            mAudioSettingsView = new AudioSettingsLayout(getContext(), this);
        }
        if (mAudioSettingsManager != null) {
            mAudioSettingsManager.bindSettingsView(mAudioSettingsView);
        }
    }

    /**
     * Expects initWebview to have run, since mJsBridge is used without a null check; the same
     * holds for the other helpers below that do not test it.
     */
    private void scrollCursorIntoViewJs() {
        mJsBridge.evaluateScript("scrollCursorIntoView()", "voiceBridge.", null);
    }

    private void disableEventJs(boolean disable) {
        if (mJsBridge == null) {
            return;
        }
        LogUtils.info("VoicePanelJsBridge", "disableEvent  " + disable);
        mJsBridge.evaluateScript("disableEvent(" + disable + ")", "voiceBridge.", null);
    }

    private void changeFontSizeJs(int fontSizeRatio) {
        if (mJsBridge != null) {
            // Unlike the other calls, this one is resolved on "window." rather than
            // "voiceBridge.".
            mJsBridge.evaluateScript("setFontSizeByLevel(" + fontSizeRatio + ")", "window.", null);
        }
    }

    private void addSegmentationTipsJs(List<?> tipsTime, boolean is24h) {
        if (mJsBridge == null) {
            return;
        }
        LogUtils.info("VoicePanelJsBridge", "addSegmentationTips");
        // The list is serialized to a JSON array literal and the flag is passed as a bare boolean.
        mJsBridge.evaluateScript("addSegmentationTips(" + JsonUtils.toJson(tipsTime) + "," + is24h + ")", "voiceBridge.", null);
    }

    private void asrTailingJs() {
        mJsBridge.evaluateScript("asrTailing()", "voiceBridge.", null);
    }

    private void addTipsJs(String speaker, boolean isStart, String time) {
        // String arguments go through toJsString so they arrive as quoted script literals; numbers
        // and booleans are concatenated as they are.
        mJsBridge.evaluateScript("addTips(" + mJsBridge.toJsString(speaker) + "," + isStart + ","
                + mJsBridge.toJsString(time) + ")", "voiceBridge.", null);
    }

    private void addEllipsesTipsJs(String time, boolean isStart, String recordTime) {
        // Extra options sent as a JSON object: "ellipses" carries isStart and "tipsId" carries the
        // record time.
        Map<String, Object> ext = new HashMap<>();
        ext.put("ellipses", isStart);
        ext.put("tipsId", recordTime);
        String extStr = JsonUtils.toJson(ext);
        // Arguments in order: the time string, false, "primary", then the options object.
        mJsBridge.invokeFunction("addTips", mJsBridge.toJsString(time) + ",false," + mJsBridge.toJsString("primary") + "," + extStr, null);
    }

    private void addRecordMarkJs(int time) {
        mJsBridge.evaluateScript("addRecordMark(" + time + ")", "voiceBridge.", null);
    }

    private void evaluateAsrMarkJs(String asrMark) {
        mJsBridge.evaluateScript("asrMark(" + mJsBridge.toJsString(asrMark) + ")", "voiceBridge.", null);
    }

    private void cancelAsrResultJs(String messageId) {
        LogUtils.info("VoicePanelJsBridge", "cancelAsrResult:" + messageId);
        mJsBridge.evaluateScript("cancelAsrResult(" + mJsBridge.toJsString(messageId) + ")", "voiceBridge.", null);
    }

    private void endVoiceAIPreviewJs(String desc) {
        LogUtils.info("VoicePanelJsBridge", "endVoiceAIPreview");
        mJsBridge.evaluateScript("endVoiceAIPreview(" + mJsBridge.toJsString(desc) + ")", "voiceBridge.", null);
    }

    private void errorVoiceAIPreviewJs(String senId, int errCode, String errMsg) {
        LogUtils.info("VoicePanelJsBridge", "errorVoiceAIPreview:" + senId + "," + errCode + "," + errMsg);
        mJsBridge.evaluateScript("errorVoiceAIPreview(" + mJsBridge.toJsString(senId) + "," + errCode + ","
                + mJsBridge.toJsString(errMsg) + ")", "voiceBridge.", null);
    }
}
