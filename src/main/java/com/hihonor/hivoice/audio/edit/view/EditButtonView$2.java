package com.hihonor.hivoice.audio.edit.view;

import android.util.Log;

import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.asr.views.AudioInfoPopWindow;
import com.hihonor.hivoice.log.LogUtils;

/**
 * Relays mark popup actions to the view's listener and keeps markList in step for rename and
 * delete.
 */
public class EditButtonView$2 implements AudioInfoPopWindow.TagOperationCallback {
        public final EditButtonView editButtonView;

        public EditButtonView$2(EditButtonView editButtonView) {
            this.editButtonView = editButtonView;
        }

        @Override // com.hihonor.hivoice.asr.views.AudioInfoPopWindow.TagOperationCallback
        public void onRename(VoiceMarkEntity markObj) {
            VoiceMarkEntity markEntity = (VoiceMarkEntity) markObj;
            LogUtils.logInfo("EditButtonView", "markInfo onRename");
            if (markEntity == null) {
                LogUtils.logWarn("EditButtonView", "markInfo onRename markEntity is null");
                return;
            }
            // Marks are matched by getCount(), not equals, and the first match is replaced by the
            // renamed entity. Without a match, the list is unchanged but the listener is still
            // told.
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

        @Override
        public void onDelete(VoiceMarkEntity markObj) {
            VoiceMarkEntity markEntity = (VoiceMarkEntity) markObj;
            LogUtils.logInfo("EditButtonView", "markInfo onDelete");
            if (markEntity == null) {
                LogUtils.logWarn("EditButtonView", "markInfo onDelete markEntity is null");
                return;
            }
            // remove relies on VoiceMarkEntity.equals; the listener is called even when nothing
            // was removed.
            boolean isRemove = this.editButtonView.markList.remove(markEntity);
            LogUtils.logInfo("EditButtonView", "delete mark, id:  " + markEntity.getCount() + " " + isRemove);
            Log.i("EditButtonView", "click delete mark item");
            if (this.editButtonView.buttonClickListener != null) {
                this.editButtonView.buttonClickListener.onRemoveVoiceMarkInfo(markEntity);
            }
        }

        @Override
        public void onItemClick(VoiceMarkEntity markObj) {
            // Only forwarded; markList is not changed.
            VoiceMarkEntity markEntity = (VoiceMarkEntity) markObj;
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
