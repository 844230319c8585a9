/*
 * Callback contract for adding, clicking, deleting and renaming marks, saving cuts, and edit-mode
 * animation notices, each keyed by voiceId.
 */
package com.hihonor.hivoice.waveform;

import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.audio.entity.AudioSplitMergedFileInfo;

import java.util.List;

public interface EditVoiceCallback {
    void onAddMark(String voiceId, VoiceMarkEntity currentMark);
    void onClickMark(String voiceId, VoiceMarkEntity mark);
    void onDeleteMark(String voiceId, List<VoiceMarkEntity> deletedMarks);
    void onRenameMark(String voiceId, List<VoiceMarkEntity> renamedMarks);
    /**
     * The cut result comes back through cutCallback, not a return value.
     */
    void onSaveCut(String voiceId, String customPath,
                   List<AudioSplitMergedFileInfo> deletedFiles,
                   String newName,
                   List<VoiceMarkEntity> updatedValueMark, AudioWaveLayout.VoiceCutCallback cutCallback);
    void onEnterEditModeAnimate(String voiceId, AudioWaveLayout.OnExitHalfCompleteCallback callback);
    void onExitEditModeAnimate(String voiceId, AudioWaveLayout.OnExitHalfCompleteCallback callback);
}
