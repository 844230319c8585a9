/*
 * A drop-down menu built on HwListPopupWindow, whose rows come from a MoreAdapter created once in
 * the constructor from the recording and ASR flags. Clicks are routed by row id to the single
 * OnAsrShareCallback set through setAudioLayoutCallBack. With no callback set, a click only moves
 * the audio-source check mark and dismisses the menu. show() first asks CommonUtils to hide the
 * keyboard; only inside that callback does it measure the rows, size the popup, display it and
 * then remove the list divider.
 */
package com.hihonor.hivoice.asr.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.entity.AsrMoreStatus;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.hwspinner.widget.HwListPopupWindow;

import java.util.Optional;

public class MorePopWindow extends HwListPopupWindow {
    private static final String TAG = "AsrMorePopupWindow";

    public static final int AIGC_FLAG_BUTTON_VISIBLE = 0x02;

    private final Context mContext;

    private PopWindowStyle mPopWindowStyle;

    private MoreAdapter mListPopAdapter;

    /**
     * Bound to the main looper, so the divider removal posted from show() runs on the UI thread
     * after the current show call has returned.
     */
    private final Handler mListViewHandler = new Handler(Looper.getMainLooper());

    /**
     * Stays null until setAudioLayoutCallBack is called. Every handler goes through Optional, so
     * clicks before then reach no listener.
     */
    private OnAsrShareCallback mOnAsrShareCallback;

    /**
     * @param context context
     * @param isSupportSys isSupportSys
     * @param isExportable isExportable
     * @param isRecording isRecording
     * @param audioSourceId audioSourceId
     * @param isSummaryEnabled isSummaryEnabled
     * @param isAddFlagEnabled isAddFlagEnabled
     */
    public MorePopWindow(@NonNull Context context, boolean isSupportSys, boolean isExportable,
            boolean isRecording, int audioSourceId, int aigcFlag, boolean isSummaryEnabled, boolean isAddFlagEnabled,
            boolean isSupportAsr, PopWindowStyle popWindowStyle, boolean isNeedCoherence, AsrMoreStatus status) {
        super(context);
        // The popup does not interact with the soft keyboard.
        super.setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
        mContext = context;
        mPopWindowStyle = popWindowStyle;
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.menu_layout_background, null));
        // On devices that report a curved side display, the menu is anchored to the end edge and
        // moved inward by the dimen_12dp dimension.
        if (isCurvedScreenDevice()) {
            setDropDownGravity(Gravity.END);
            setHorizontalOffset(mContext.getResources().getDimensionPixelSize(R.dimen.dimen_12dp));
        }
        // The adapter must exist before the click listener or show() runs, because both read
        // mListPopAdapter.
        setDataAdapter(isSupportSys, isExportable, isRecording, audioSourceId, aigcFlag, isSummaryEnabled, isAddFlagEnabled, isSupportAsr, isNeedCoherence, status);
        setOnItemClickListener((parent, view, position, id) -> {
            Log.i(TAG, "Click audio menu id : " + id);
            // Ids 9 and 10 go to the summary and flag callbacks. Ids 1, 2 and 8 pick an audio
            // source, and 20 and 21 set voice enhancement. Any other id falls to
            // handleAudioCallback, which ignores ids it does not match.
            if (id == 9L) {
                handleGenerateSummary();
            } else if (id == 10L) {
                handleAddFlag();
            } else if (id == 1L || id == 2L || id == 8L) {
                // The check mark moves even when no callback is registered, and it moves before
                // the listener is told of the new source.
                Optional.ofNullable(mListPopAdapter).ifPresent(it -> it.updateCheckStatus(id));
                int audioSource;
                if (id == 1L) {
                    audioSource = MoreAdapter.AUDIO_SYS;
                } else if (id == 2L) {
                    audioSource = MoreAdapter.AUDIO_MIC;
                } else {
                    audioSource = MoreAdapter.AUDIO_ALL;
                }
                handleChangeAudioSource(audioSource);
                Log.i(TAG, "Sel change audio source to : " + audioSource);
            } else if (id == 20L || id == 21L) {
                Log.i(TAG, "VOICE_ENHANCEMENT_ID called id: " + id);
                Optional.ofNullable(mOnAsrShareCallback)
                    .ifPresent(audioCallback -> {
                        // Id 20 maps to state 1 and id 21 to state 2. The interface gives this
                        // method an empty default, so implementers that do not override it get
                        // nothing.
                        audioCallback.onChangeVoiceEnhancement(id == 20L ? 1 : 2);
                    });
            } else {
                handleAudioCallback(id);
            }
            // Dismissal is posted to the clicked row's queue. It therefore runs after this
            // listener and the callback have returned, not while the list is still dispatching the
            // click.
            view.post(this::dismiss);
        });
    }

    /**
     * 是否是曲面屏
     *
     * @return true 为是，false为否
     */
    public static boolean isCurvedScreenDevice() {
        // Any non-empty value of the system property counts as curved. An absent property reads as
        // the empty default and gives false.
        return !TextUtils.isEmpty(SystemPropertiesEx.get("msc.config.curved_side_disp", ""));
    }

    /**
     * Returns the widest row's width, measured unconstrained, clamped into the column system's
     * range for column type 10. Example: rows of 120, 200 and 150 px with min 160 and max 300 give
     * 200. A single 100 px row gives 160, and an empty adapter gives the minimum.
     */
    private int measureIndividualMenuWidth(@NonNull MoreAdapter adapter) {
        HwColumnSystem columnSystem = new HwColumnSystem(mContext);
        columnSystem.setColumnType(10);
        int minWidth = columnSystem.getMinColumnWidth();
        int maxWidth = columnSystem.getMaxColumnWidth();
        View itemView = null;
        int itemWidth;
        int maxMeasureWidth = 0;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            // The previous row view is passed back as the convert view, so the adapter may reuse
            // it instead of inflating one view per row.
            itemView = adapter.getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            itemWidth = itemView.getMeasuredWidth();
            // Keeps a running maximum: a narrower row is skipped, and the first row always seeds
            // the value.
            if (itemWidth < maxMeasureWidth && maxMeasureWidth != 0) {
                continue;
            }
            maxMeasureWidth = Math.max(0, itemWidth);
        }
        return Math.max(minWidth, Math.min(maxWidth, maxMeasureWidth));
    }

    /**
     * Posted from show() after super.show(). The null check makes this a no-op if the popup has no
     * list view at that point.
     */
    private void hideListDivider() {
        ListView lv = this.getListView();
        if (lv != null) {
            lv.setDivider(null);
        }
    }

    private void handleGenerateSummary() {
        Optional.ofNullable(mOnAsrShareCallback).ifPresent(OnAsrShareCallback::onGenerateSummary);
    }

    private void handleAddFlag() {
        Optional.ofNullable(mOnAsrShareCallback).ifPresent(OnAsrShareCallback::onAddFlag);
    }

    private void handleChangeAudioSource(int id) {
        Optional.ofNullable(mOnAsrShareCallback).ifPresent(audioCallback -> audioCallback.onAudioSourceChange(id));
    }

    /**
     * Ids not matched here, and not handled earlier in the constructor's listener, are dropped
     * silently.
     */
    private void handleAudioCallback(long id) {
        Optional.ofNullable(mOnAsrShareCallback).ifPresent(audioCallback -> {
            if (id == 4L) {
                audioCallback.onAsrTextShare();
            } else if (id == 6L) {
                audioCallback.onAudioSave();
            } else if (id == 5L) {
                audioCallback.onAudioDelete();
            } else if (id == 7L) {
                audioCallback.onAudioShare();
            } else if (id == 13L) {
                audioCallback.onCoherenceShow();
            }
        });
    }

    private void setDataAdapter(boolean isSupportSys, boolean isExportable, boolean isRecording, int audioSourceId, 
        int aigcFlag, boolean isSummaryEnabled, boolean isAddFlagEnabled, boolean isSupportAsr, boolean isNeedCoherence, AsrMoreStatus status) {
        mListPopAdapter = new MoreAdapter(mContext, isSupportSys, isExportable, isRecording, audioSourceId, aigcFlag,
            isSummaryEnabled, isAddFlagEnabled, isSupportAsr, mPopWindowStyle, isNeedCoherence, status);
        setAdapter(mListPopAdapter);
    }

    /**
     * Replaces any earlier callback. Passing null turns every action callback off.
     */
    public void setAudioLayoutCallBack(OnAsrShareCallback cb) {
        mOnAsrShareCallback = cb;
    }

    @Override
    public void show() {
        // mContext must be an Activity here, or the cast throws. The popup is sized and shown only
        // inside the keyboard-hide callback, and nothing is shown if the adapter is null.
        CommonUtils.hideKeyBoard(((Activity) mContext), new Handler(), ignore -> Optional.ofNullable(mListPopAdapter)
            .ifPresent(it -> {
                int width = measureIndividualMenuWidth(it);
                setContentWidth(width);
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                super.show();
                mListViewHandler.post(this::hideListDivider);
            }));
    }

    public interface OnAsrShareCallback {
        void onAddFlag();

        void onAsrTextShare();

        void onAudioDelete();

        void onAudioSave();

        void onAudioShare();

        void onAudioSourceChange(int audioSource);

        /**
         * Optional for implementers, since every other method in the interface is abstract.
         */
        default void onChangeVoiceEnhancement(int state) {}

        void onCoherenceShow();

        void onGenerateSummary();
    }
}
