/*
 * Button bar with a mark-list button and an edit button that open popups. A click goes to the
 * registered listener together with a callback, and the listener calls it with 0 to open the cut
 * popup or 1 for the mark list. With no listener, the popup opens directly. Save or delete in the
 * cut popup, and rename, delete or click in the mark list, are forwarded to the listener; rename
 * and delete first update the view's own mark list.
 */
package com.hihonor.hivoice.audio.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.views.AudioInfoPopWindow;
import com.hihonor.hivoice.audio.edit.util.ViewConstants;
import com.hihonor.hivoice.audio.entity.AudioSplitMergedFileInfo;
import com.hihonor.hivoice.log.LogUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EditButtonView extends LinearLayout {
    private final static String TAG = "EditButtonView";

    /**
     * Same value as ViewConstants.EDIT_BUTTON_ID, and the click callback compares ids against this
     * one.
     */
    public final static int EDIT_BUTTON_ID = 0;

    /**
     * Inflating with attachToRoot set to true returns the parent, so this field holds this view
     * itself. Its root view anchors the cut popup.
     */
    public View rootLayout;

    public View tagListButtonLayout;

    public View editButtonLayout;

    public View editButton;

    public CutListPopupWindow cutListPopup;

    /**
     * When null, button clicks open their popups directly instead of going through the listener.
     */
    public OnButtonClickListener buttonClickListener;

    /**
     * Reused while it is still showing; otherwise it is recreated.
     */
    public AudioInfoPopWindow audioInfoPopup;

    /**
     * Filled only through setMaskList. The mark popup callbacks replace and remove entries in
     * place.
     */
    public List<VoiceMarkEntity> markList = new CopyOnWriteArrayList<>();

    public List<AudioSplitMergedFileInfo> mergedFileList = new CopyOnWriteArrayList<>();

    /**
     * Null ids are logged and ignored, as are ids other than 0 and 1. The null check must come
     * first because comparing with an int unboxes the value.
     */
    public Consumer<Integer> buttonClickCallback = id -> {
        if (id == null) {
            LogUtils.logWarn(TAG, "button click call back error");
            return;
        }
        LogUtils.logInfo(TAG, "deal button click call back: " + id);
        if (id == EDIT_BUTTON_ID) {
            showCutPopup();
        } else if (id == ViewConstants.MARK_BUTTON_ID) {
            showMarkListPopup();
        }
    };

    public EditButtonView(Context context) {
        this(context, null);
    }

    public EditButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so every instance inflates its layout.
     */
    public EditButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Any of the looked-up views may be missing from the layout, and click listeners are attached
     * only to the views that are found.
     */
    public final void initView(Context context) {
        rootLayout = LayoutInflater.from(context)
                .inflate(R.layout.record_edit_button_layout, this, true);

        findViewById(R.id.tag_list_button);
        tagListButtonLayout = findViewById(R.id.tag_list_button_layout);
        editButton = findViewById(R.id.edit_button);
        editButtonLayout = findViewById(R.id.edit_button_layout);
        if (tagListButtonLayout != null) {
            tagListButtonLayout.setOnClickListener(view -> {
                if (buttonClickListener != null) {
                    buttonClickListener.onClickButton(ViewConstants.MARK_BUTTON_ID, buttonClickCallback);
                } else {
                    showMarkListPopup();
                }
            });
        }
        if (editButtonLayout != null) {
            editButtonLayout.setOnClickListener(view -> {
                if (buttonClickListener != null) {
                    buttonClickListener.onClickButton(EDIT_BUTTON_ID, buttonClickCallback);
                } else {
                    showCutPopup();
                }
            });
        }
    }

    /**
     * Replaces any previous cut popup. The offsets come from the edit button's screen position: at
     * (40, 900) with that dimension at 48 px, the popup is offset 40 horizontally and 948
     * vertically. The layout must contain the edit button.
     */
    public final void showCutPopup() {
        if (cutListPopup != null) {
            cutListPopup.dismiss();
            cutListPopup = null;
        }
        cutListPopup = new CutListPopupWindow(getContext());
        cutListPopup.setAnchorView(rootLayout.getRootView());
        cutListPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        cutListPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] loc = new int[2];
        editButton.getLocationOnScreen(loc);
        cutListPopup.setVerticalOffset(loc[1] + getResources()
                .getDimensionPixelSize(R.dimen.dimen_16dp));
        cutListPopup.setHorizontalOffset(loc[0]);
        cutListPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        cutListPopup.setModal(true);
        // Must come before show, because CutListPopupWindow.show does nothing without an adapter.
        setupCutPopupItems();
        cutListPopup.show();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<AudioSplitMergedFileInfo> getAudioSplitFileList() {
        return mergedFileList;
    }

    public List<VoiceMarkEntity> getMarkList() {
        return markList;
    }

    /**
     * GONE also removes the button's space from the layout.
     */
    public void setCutButtonVisible(boolean isVisible) {
        if (editButtonLayout != null) {
            editButtonLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMarkListVisible(boolean isVisible) {
        if (tagListButtonLayout != null) {
            tagListButtonLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Always clears first, so null or empty input leaves no marks; otherwise the entries are
     * copied in.
     */
    public void setMaskList(List<VoiceMarkEntity> markEntityList) {
        LogUtils.logInfo(TAG, "set mark list");
        markList.clear();
        if (markEntityList == null || markEntityList.size() <= 0) {
            return;
        }
        LogUtils.logInfo(TAG, "markList size :" + markEntityList.size());
        markList.addAll(markEntityList);
    }

    /**
     * Clears first, and copies only when CommonUtils.isEmpty reports the input as non-empty.
     */
    public void setMergedFileList(List<AudioSplitMergedFileInfo> imergedFileList) {
        mergedFileList.clear();
        if (!CommonUtils.isEmpty(imergedFileList)) {
            mergedFileList.addAll(imergedFileList);
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        buttonClickListener = listener;
    }

    /**
     * Needs cutListPopup to exist already. Row order is fixed: position 0 saves the selected area
     * and position 1 deletes it. The popup is dismissed before the listener is called.
     */
    public final void setupCutPopupItems() {
        List<String> data = Arrays.asList(
                getContext().getString(R.string.save_selected_area),
                getContext().getString(R.string.delete_selected_area));

        // Stored in both places: the field drives width measuring, and setAdapter drives the list.
        CutPopupAdapter adapter = new CutPopupAdapter(cutListPopup.context, data);
        cutListPopup.adapter = adapter;
        cutListPopup.setAdapter(adapter);
        cutListPopup.setOnItemClickListener((parent, view, position, id) -> {
            cutListPopup.dismiss();
            if (position == 0) {
                Log.i(TAG, "click save item");
                if (buttonClickListener != null) {
                    buttonClickListener.onSaveSelectedAudio();
                }
            } else if (position == 1) {
                Log.i(TAG, "click delete item");
                if (buttonClickListener != null) {
                    buttonClickListener.onDeleteSelectedAudio();
                }
            } else {
                Log.e(TAG, "unKnow position = " + position);
            }
        });
    }

    /**
     * A popup that is still showing is reused; otherwise a new one is created with a fresh
     * MarkPopupCallback. In both cases the tabs are hidden and the current mark list is pushed
     * before showing.
     */
    public final void showMarkListPopup() {
        LogUtils.logInfo(TAG, "clickMarkListBtn called");
        if (audioInfoPopup == null || !audioInfoPopup.isShowing()) {
            if (audioInfoPopup != null) {
                audioInfoPopup.dismiss();
                audioInfoPopup = null;
            }
            audioInfoPopup = new AudioInfoPopWindow(getContext(), getRootView());
            audioInfoPopup.setTagOperationCallback(new MarkPopupCallback(this));
        }
        audioInfoPopup.setShowTabLayout(false);
        audioInfoPopup.setMarkData(markList);
        audioInfoPopup.showTagList();
    }

    /**
     * onClickButton receives the button id and the callback that opens the matching popup, so the
     * listener decides whether and when the popup opens.
     */
    public interface OnButtonClickListener {
        void onClickButton(int id, @NonNull Consumer<Integer> callback);

        void onSaveSelectedAudio();

        void onDeleteSelectedAudio();

        void onMarkListItemClick(VoiceMarkEntity entity);

        void onRenameVoiceMarkInfo(VoiceMarkEntity entity);

        void onRemoveVoiceMarkInfo(VoiceMarkEntity entity);
    }

    /**
     * Keeps the view's mark list in step with edits made in the popup, then forwards each event to
     * the listener if one is set.
     */
    public static class MarkPopupCallback implements AudioInfoPopWindow.TagOperationCallback {
        public final EditButtonView editButtonView;

        public MarkPopupCallback(EditButtonView editButtonView) {
            this.editButtonView = editButtonView;
        }

        /**
         * Marks are matched by getCount, and the first match is replaced. For counts 1, 2, 3 and a
         * renamed mark with count 2, index 1 is replaced. With no match the list is unchanged, but
         * the listener is still told.
         */
        @Override // com.hihonor.hivoice.asr.views.AudioInfoPopWindow.TagOperationCallback
        public void onRename(VoiceMarkEntity markEntity) {
            LogUtils.logInfo("EditButtonView", "markInfo onRename");
            if (markEntity == null) {
                LogUtils.logWarn("EditButtonView", "markInfo onRename markEntity is null");
                return;
            }
            int count = this.editButtonView.markList.size();
            boolean isContain = false;
            int markPosition = 0;
            for (int i = 0; i < count; i++) {
                if (this.editButtonView.markList.get(i).getCount() == markEntity.getCount()) {
                    isContain = true;
                    markPosition = i;
                    break;
                }
            }
            if (isContain) {
                this.editButtonView.markList.set(markPosition, markEntity);
                LogUtils.logInfo("EditButtonView", "rename mark end");
            }
            Log.i("EditButtonView", "click rename mark item");
            if (this.editButtonView.buttonClickListener != null) {
                this.editButtonView.buttonClickListener.onRenameVoiceMarkInfo(markEntity);
            }
        }

        /**
         * Removal uses VoiceMarkEntity.equals and removes the first equal entry. The listener is
         * notified even when nothing was removed.
         */
        @Override
        public void onDelete(VoiceMarkEntity markEntity) {
            LogUtils.logInfo("EditButtonView", "markInfo onDelete");
            if (markEntity == null) {
                LogUtils.logWarn("EditButtonView", "markInfo onDelete markEntity is null");
                return;
            }
            boolean isRemove = this.editButtonView.markList.remove(markEntity);
            LogUtils.logInfo("EditButtonView", "delete mark, id:  " + markEntity.getCount() + " " + isRemove);
            Log.i("EditButtonView", "click delete mark item");
            if (this.editButtonView.buttonClickListener != null) {
                this.editButtonView.buttonClickListener.onRemoveVoiceMarkInfo(markEntity);
            }
        }

        /**
         * Forwards only non-null marks and leaves the list untouched.
         */
        @Override
        public void onItemClick(VoiceMarkEntity markEntity) {
            LogUtils.logInfo("EditButtonView", "markInfo onItemClick");
            if (markEntity == null) {
                LogUtils.logWarn("EditButtonView", "markInfo onItemClick markEntity is null");
                return;
            }
            Log.i("EditButtonView", "click mark item");
            if (this.editButtonView.buttonClickListener != null) {
                this.editButtonView.buttonClickListener.onMarkListItemClick(markEntity);
            }
        }
    }
}
