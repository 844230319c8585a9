/*
 * Host-side services the voice layout calls back into: summary manager and audio player access,
 * language updates, offline recognition start and cancel, speaker renaming and avatar lookup,
 * stored transcript map files and data, and voice-mark edits. Every method has a default, so an
 * implementer overrides only what its screen supports. Defaults return null for objects and files,
 * an empty string for strings and false for booleans, and the void ones do nothing.
 */
package com.hihonor.hivoice.manager.callback;

import android.util.Pair;

import com.hihonor.hivoice.aigc.manager.AISummaryManager;
import com.hihonor.hivoice.asr.entity.Language;
import com.hihonor.hivoice.asr.entity.SaveAsrBean;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.player.IAudioPlayer;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

public interface VoiceLayoutCallback {

    default void onLoaded(){
    };

    default void onChangeShowSpeakerState(boolean showSpeaker){
    };

    /**
     * Callers must handle null here and in getAudioPlayer and the file getters, since that is what
     * the defaults return.
     */
    default AISummaryManager getAiSummaryManager(){
        return null;
    };

    default IAudioPlayer getAudioPlayer(){
        return null;
    }

    default void updateAsrLanguage(Language targetLan){
    }

    default void updateTransLanguage(Language sourceLan, Language targetLan){
    }

    default boolean startOfflineAsr(String taskCode, File file, String language, String audioType, SaveAsrBean asrBean){
        return false;
    }

    default String getOfflineRecognizingType(String type){
        return "";
    }

    default boolean cancelOfflineRecognize(String type){
        return false;
    }

    default String getAvatarUrl(String speakerId){
        return "";
    }

    default void deleteDecryptTempFiles(){
    }

    default void stopAsrServices(){
    }

    default File getAsrMapFile(){
        return null;
    }

    default File getAsrRecentNameFile(){
        return null;
    }

    default File getAsrSpeakFile(){
        return null;
    }

    default void renameSpeakers(long secrerId, String oldName, String speakerName, boolean isCoherence){
    }

    default String getAsrMapData(){
        return "";
    }

    default String getAsrSpeakMapData(){
        return "";
    }

    default void saveAsrMapData(String allMap){
    }

    default void saveAsrSpeakMapData(String allMap){
    }

    default void saveSecAsrJson(List<SaveAsrBean> mScenarioAsrList, List<String> json) {
    }

    /**
     * These mark operations report back through the Consumer; the defaults never call it, so a
     * caller waiting on the callback gets nothing unless the method is overridden.
     */
    default void renameVoiceMarkInfo(int markInfoIndex, String markName, Consumer<VoiceMarkEntity> callback){
    }

    default void removeVoiceMarkInfo(List<Integer> indexArray, Consumer<List<VoiceMarkEntity>> callback){
    }

    default void requestAllMarkInfo(Consumer<List<VoiceMarkEntity>> callback){
    }

    default void clearAndSaveMarkInfos(List<VoiceMarkEntity> updateInfos, Consumer<List<VoiceMarkEntity>> callback){
    }

    default void cutoutMarkInfo(List<Pair<Long, Long>> timeRange, Consumer<List<VoiceMarkEntity>> callback){
    }

}
