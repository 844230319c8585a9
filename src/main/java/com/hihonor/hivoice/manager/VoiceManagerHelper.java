/*
 * Keeps a snapshot of the transcript and speaker list taken at pause time, and merges recognition
 * results cached during the pause into it. onPauseShowAsrResult fills the two snapshot fields from
 * VoiceManager callbacks, and the create methods extend them. saveAsrDataAfterPause serializes
 * both back through VoiceManager and hands the transcript JSON to a callback, and
 * onResumeShowAsrResult drops the snapshot. The create methods modify the snapshot objects in
 * place rather than copies, so the fields grow with each call. saveIntervalTempJsonIfNeed works on
 * its own, rewriting a transcript file and a speaker file so they hold only one summary's entries,
 * with times shifted.
 */
package com.hihonor.hivoice.manager;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.hivoice.asr.entity.AsrDataBean;
import com.hihonor.hivoice.asr.entity.SaveAsrBean;
import com.hihonor.hivoice.asr.entity.SpeakerInfo;
import com.hihonor.hivoice.asr.utils.AsrUtils;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class VoiceManagerHelper {
    private static final String TAG = "VoiceManagerHelper";
    /**
     * Transcript captured by onPauseShowAsrResult. It is null until then and after
     * onResumeShowAsrResult, and createSaveAsrBeanAfterPause extends it in place.
     */
    private SaveAsrBean mPauseSavedAsrBean;
    /**
     * Speaker list captured at pause, with the same lifecycle as the transcript snapshot.
     */
    private SpeakerInfo mPauseSpeakerInfo;
    private VoiceManager mVoiceManager;
    public List<AsrDataBean> asrDataBeanListTest;

    public VoiceManagerHelper(@NonNull VoiceManager voiceManager) {
        mVoiceManager = voiceManager;
    }

    /**
     * 创建暂停后的 SaveAsrBean
     *
     * @param asrResultCacheForPause 暂停时缓存的原始 ASR 识别结果列表
     * @return 合并后的 SaveAsrBean
     */
    public SaveAsrBean createSaveAsrBeanAfterPause(List<AsrDataBean> asrResultCacheForPause) {
        LogUtils.logInfo(TAG, "createAsrBeanAfterPause");
        // With nothing cached, the snapshot is returned as is, which is null when no pause
        // snapshot was captured.
        if (CollectionUtils.isNullOrEmpty(asrResultCacheForPause)) {
            LogUtils.logWarn(TAG, "createAsrBeanAfterPause asrResultCacheForPause is null or empty");
            return mPauseSavedAsrBean;
        }
        SaveAsrBean resultSaveAsrBean;
        List<SaveAsrBean.AsrContentBean> pauseContents;
        int index = 0;
        String localSpeaker = "";
        // Without a usable snapshot, a fresh version 2.0 bean is started. Otherwise the snapshot's
        // own list is appended to, and its last entry seeds the sentence index and speaker so
        // numbering continues from it.
        if (mPauseSavedAsrBean == null || mPauseSavedAsrBean.isEmpty()) {
            LogUtils.logInfo(TAG, "createAsrBeanAfterPause mPauseSavedAsrBean is null or empty");
            resultSaveAsrBean = new SaveAsrBean();
            resultSaveAsrBean.setVersion("2.0");
            pauseContents = new ArrayList<>();
            resultSaveAsrBean.setList(pauseContents);
        } else {
            resultSaveAsrBean = mPauseSavedAsrBean;
            pauseContents = resultSaveAsrBean.getList();
            SaveAsrBean.AsrContentBean meaningLessKeepBean = pauseContents.get(pauseContents.size() - 1);
            if (meaningLessKeepBean != null) {
                index = meaningLessKeepBean.getSentenceIndex();
                localSpeaker = meaningLessKeepBean.getSpeaker();
            }
        }
        LogUtils.logInfo(TAG, "createSaveAsrBeanAfterPause pauseContents:" + pauseContents.size() + ",index:"
                + index);
        List<SaveAsrBean.AsrContentBean> afterPauseContents = new ArrayList<>();
        for (AsrDataBean asrDataBeanIt : asrResultCacheForPause) {
            if (asrDataBeanIt == null) {
                continue;
            }
            // A new sentence index is taken each time the speaker differs from the previous
            // result's. For example, with the last stored entry at index 3 for speaker A, cached
            // results from A, B, B, A get indices 3, 4, 4, 5.
            if (!TextUtils.equals(asrDataBeanIt.speakerName, localSpeaker)) {
                index++;
            }
            localSpeaker = asrDataBeanIt.speakerName;
            // A result without word timing is treated as a single word spanning its whole duration
            // and offset. This list is written back onto the cached result itself.
            if (CollectionUtils.isNullOrEmpty(asrDataBeanIt.wordOffsetList)) {
                asrDataBeanIt.wordOffsetList = Arrays.asList(new AsrDataBean.WordOffsetBean((int) asrDataBeanIt.duration,
                        (int) asrDataBeanIt.offset, asrDataBeanIt.asrContent));
            }
            // Entries for one cached result are collected separately and added to the overall list
            // only when at least one was produced.
            List<SaveAsrBean.AsrContentBean> afterSpeakerContents = new ArrayList<>();
            for (AsrDataBean.WordOffsetBean wordOffsetBean : asrDataBeanIt.wordOffsetList) {
                // The first word of each result always opens a new content entry.
                if (CollectionUtils.isNullOrEmpty(afterSpeakerContents)) {
                    SaveAsrBean.AsrContentBean saveAsrContentBean = AsrUtils.toContentBean(wordOffsetBean);
                    saveAsrContentBean.setSentenceIndex(index);
                    saveAsrContentBean.setSpeaker(asrDataBeanIt.speakerName);
                    afterSpeakerContents.add(saveAsrContentBean);
                    continue;
                }
                SaveAsrBean.AsrContentBean lastContentBeanIt = afterSpeakerContents.get(afterSpeakerContents.size() - 1);
                // A word whose offset divided by 1000 lies at least 1 away from the last entry's
                // second opens a new entry; otherwise it is appended to that entry's text and
                // duration. For example, against an entry at second 5, a word at offset 5200 is
                // merged and one at 6300 starts a new entry. Merging sets only content and
                // duration, so later words are compared against the same second.
                if (Math.abs(wordOffsetBean.offset / 1000 - lastContentBeanIt.getSecond()) >= 1) {
                    SaveAsrBean.AsrContentBean saveAsrContentBean = AsrUtils.toContentBean(wordOffsetBean);
                    saveAsrContentBean.setSentenceIndex(index);
                    saveAsrContentBean.setSpeaker(asrDataBeanIt.speakerName);
                    afterSpeakerContents.add(saveAsrContentBean);
                } else {
                    String currentContent = lastContentBeanIt.getContent();
                    String wordContent = wordOffsetBean.word;
                    long currentDuration = lastContentBeanIt.getDuration();
                    lastContentBeanIt.setContent(currentContent + wordContent);
                    lastContentBeanIt.setDuration(currentDuration + wordOffsetBean.duration);
                }
            }
            if (CollectionUtils.isNullOrEmpty(afterSpeakerContents)) {
                LogUtils.logWarn("SaveAsrBeanUtils", "");
            } else {
                afterPauseContents.addAll(afterSpeakerContents);
            }
        }
        if (CollectionUtils.isNotEmpty(afterPauseContents)) {
            LogUtils.logInfo(TAG, "createSaveAsrBeanAfterPause afterPauseContents:" + afterPauseContents.size());
            // When the snapshot was reused, appending here also changes mPauseSavedAsrBean itself.
            pauseContents.addAll(afterPauseContents);
        }
        return resultSaveAsrBean;
    }

    /**
     * 创建暂停后的 SpeakerInfo
     *
     * @param asrResultCacheForPause 暂停时缓存的原始 ASR 识别结果列表
     * @return 合并后的 SpeakerInfo
     */
    public SpeakerInfo createSpeakerAfterPause(List<AsrDataBean> asrResultCacheForPause) {
        if (CollectionUtils.isNullOrEmpty(asrResultCacheForPause)) {
            LogUtils.logWarn(TAG, "createSpeakerAfterPause asrResultCacheForPause is null or empty");
            return mPauseSpeakerInfo;
        }
        // The snapshot object is reused and modified when present; a new one starts with speakers
        // shown.
        SpeakerInfo resultSpeakerInfo = mPauseSpeakerInfo;
        if (resultSpeakerInfo == null) {
            resultSpeakerInfo = new SpeakerInfo();
            resultSpeakerInfo.setShowSpeaker(true);
        }
        Set<String> pauseSpeakerSet;
        if (resultSpeakerInfo.getAll() == null) {
            pauseSpeakerSet = new HashSet<>();
        } else {
            // Speakers already in the snapshot seed the set, so known names are kept and
            // duplicates collapse.
            pauseSpeakerSet = new HashSet<>(Arrays.asList(resultSpeakerInfo.getAll()));
        }

        // Null results and null speaker names are dropped before the names are merged in.
        Set<String> afterPauseSpeakerSet = asrResultCacheForPause.stream().filter(Objects::nonNull)
                .map(asrDataBean -> asrDataBean.speakerName).filter(Objects::nonNull).collect(Collectors.toSet());

        if (!CollectionUtils.isNullOrEmpty(afterPauseSpeakerSet)) {
            LogUtils.logInfo(TAG, "createSpeakerAfterPause afterPauseSpeakerSet:" + afterPauseSpeakerSet);
            pauseSpeakerSet.addAll(afterPauseSpeakerSet);
        }
        // Both all and selected become the full union, so any earlier narrower selection is
        // replaced. The order follows the HashSet, not first appearance.
        resultSpeakerInfo.setAll(pauseSpeakerSet.toArray(new String[0]));
        resultSpeakerInfo.setSelected(pauseSpeakerSet.toArray(new String[0]));
        LogUtils.logInfo(TAG, "createSpeakerAfterPause savedSpeakerInfo:" + resultSpeakerInfo);
        return resultSpeakerInfo;
    }

    /**
     * 记录暂停状态下的转写信息
     */
    public void onPauseShowAsrResult() {
        LogUtils.logInfo(TAG, "onPauseShowAsrResult");
        // Each callback replaces its snapshot only with a usable value, so a null or empty reply
        // keeps the previous snapshot.
        mVoiceManager.getAsrMap(value -> {
            if (value == null) {
                LogUtils.logWarn(TAG, "onPauseShowAsrResult asrMap is null");
                return;
            }
            // The map value is JSON text and is parsed into a SaveAsrBean before being kept.
            SaveAsrBean pauseSaveAsrBean = JsonUtils.fromJson(value, SaveAsrBean.class);
            if (pauseSaveAsrBean == null || pauseSaveAsrBean.isEmpty()) {
                LogUtils.logWarn(TAG, "onPauseShowAsrResult saveAsrBean is null or empty");
                return;
            }
            mPauseSavedAsrBean = pauseSaveAsrBean;
        });
        // Speaker info arrives already as an object, so it is stored without parsing.
        mVoiceManager.getSpeakerList(value -> {
            if (value == null) {
                LogUtils.logWarn(TAG, "saveSpeakList value is empty");
                return;
            }
            LogUtils.logInfo(TAG, "saveSpeakList value :" + value);
            mPauseSpeakerInfo = value;
        });
    }

    /**
     * 释放暂停时的数据
     */
    public void onResumeShowAsrResult() {
        // Clearing both makes the next create call start from new beans instead of extending the
        // paused state.
        mPauseSavedAsrBean = null;
        mPauseSpeakerInfo = null;
    }

    /**
     * 保存暂停后的转写信息
     *
     * @param asrResultCacheForPause 暂停时缓存的原始 ASR 识别结果列表
     */
    public void saveAsrDataAfterPause(List<AsrDataBean> asrResultCacheForPause, Consumer<String> resultCallback) {
        LogUtils.logInfo(TAG, "saveAsrDataAfterPause");
        // SaveAsrBean
        SaveAsrBean saveAsrBean = createSaveAsrBeanAfterPause(asrResultCacheForPause);
        // This stays empty only when there is neither a snapshot nor cached data, and that empty
        // string is what the callback receives.
        String asrMapValue = "";
        if (saveAsrBean != null) {
            asrMapValue = JsonUtils.toJsonString(saveAsrBean);
            LogUtils.logInfo(TAG, "saveAsrDataBean not empty");
            mVoiceManager.saveAsrMapData(asrMapValue);
        }
        // SpeakerInfo
        SpeakerInfo saveSpeakerInfo = createSpeakerAfterPause(asrResultCacheForPause);
        if (saveSpeakerInfo != null) {
            LogUtils.logInfo(TAG, "saveAsrSpeakMapData not empty");
            mVoiceManager.saveAsrSpeakMapData(JsonUtils.toJsonString(saveSpeakerInfo));
        }
        if (resultCallback != null) {
            resultCallback.accept(asrMapValue);
        }
    }

    /**
     * 保存按间隔生成纪要的 temp.json 数据
     *
     * @param mapFile       原始 asr map 文件
     * @param speakerFile   原始 asr speaker 文件
     * @param mTextType     文本类型
     * @param mSummarizeId  纪要 ID
     */
    public void saveIntervalTempJsonIfNeed(File mapFile, File speakerFile, String mTextType, String mSummarizeId) {
        // 只有纪要类型需要处理
        if (!TextUtils.equals("summary", mTextType)) {
            LogUtils.logWarn(TAG, "mTextType not summary return");
            return;
        }
        LogUtils.logInfo(TAG, "saveIntervalTempJsonIfNeed ");
        // The transcript file is rewritten before the speaker file is read, so a missing or
        // unreadable speaker file leaves the rewritten transcript in place.
        if (mapFile != null && mapFile.exists()) {
            String asrMapContent = CommonUtils.readStrFromFile(FileUtils.getFileCanonicalPath(mapFile));
            if (TextUtils.isEmpty(asrMapContent)) {
                LogUtils.logError(TAG, "ASR map file content is empty");
                return;
            }
            SaveAsrBean saveAsrBean = JsonUtils.fromJson(asrMapContent, SaveAsrBean.class);
            // A list with no entries still passes this check, and the file is then rewritten with
            // an empty list.
            if (saveAsrBean == null || saveAsrBean.getList() == null) {
                LogUtils.logError(TAG, "Parsed SaveAsrBean is null or list is empty");
                return;
            }
            List<SaveAsrBean.AsrContentBean> asrList = saveAsrBean.getList();
            List<SaveAsrBean.AsrContentBean> filteredList = new ArrayList<>();
            int startSecond = -1;  // 找到的第一个不匹配的 second
            int diff = 0;
            boolean diffComputed = false;
            // One pass does three jobs: it finds the first second belonging to another summary,
            // fixes the shift at the first later entry of this summary, and keeps this summary's
            // summary-type entries.
            for (SaveAsrBean.AsrContentBean asrContentBean : asrList) {
                if (asrContentBean == null) {
                    continue;
                }
                String summaryId = asrContentBean.getSummaryId();
                String textType = asrContentBean.getTextType();
                // 找到第一个 summaryId 不同的元素的 second 值
                if (startSecond == -1 && !TextUtils.equals(mSummarizeId, summaryId)) {
                    startSecond = asrContentBean.getSecond();
                }
                // 计算 diff，只计算一次，放在遇到第一个相同的 summaryId 时
                if (!diffComputed && startSecond != -1 && TextUtils.equals(mSummarizeId, summaryId)) {
                    // For example, entries at seconds 0 and 10 for another id, then 20 and 30 for
                    // this id: startSecond is 0, diff becomes 20, and the kept entries move to 0
                    // and 10.
                    diff = asrContentBean.getSecond() - startSecond;
                    LogUtils.logInfo(TAG, "diff:" + diff);
                    diffComputed = true;
                }
                // 只保留 summaryId 相同且 textType 是 summary 的
                if (TextUtils.equals("summary", textType)
                        && TextUtils.equals(mSummarizeId, summaryId)) {
                    // 减去 diff
                    if (diffComputed) {
                        // Matching entries met before any differing one keep their original
                        // seconds, since diff is not yet known then.
                        asrContentBean.setSecond(asrContentBean.getSecond() - diff);
                    }
                    filteredList.add(asrContentBean);
                }
            }
            // The parsed bean is reused, so its other fields are written back unchanged.
            saveAsrBean.setList(filteredList);
            String asrMapJson = JsonUtils.toJsonString(saveAsrBean);
            CommonUtils.saveStrToFile(asrMapJson, mapFile.getPath());
            if (speakerFile != null && speakerFile.exists()) {
                // 根据新的 asrList 生成新的 SpeakerInfo
                String speakerFileContent = CommonUtils.readStrFromFile(FileUtils.getFileCanonicalPath(speakerFile));
                if (TextUtils.isEmpty(speakerFileContent)) {
                    LogUtils.logError(TAG, "ASR speaker file content is empty");
                    return;
                }
                SpeakerInfo speakerInfo = JsonUtils.fromJson(speakerFileContent, SpeakerInfo.class);
                if (speakerInfo == null) {
                    LogUtils.logError(TAG, "Parsed SpeakerInfo is null");
                    return;
                }
                // 提取新的说话人列表
                Set<String> speakerSet = new HashSet<>();
                Set<String> selectedSpeakerSet = new HashSet<>();
                for (SaveAsrBean.AsrContentBean asrContentBean : filteredList) {
                    if (asrContentBean == null || TextUtils.isEmpty(asrContentBean.getSpeaker())) {
                        continue;
                    }
                    speakerSet.add(asrContentBean.getSpeaker());
                }
                // 保留原有 selected 与当前剩余说话人列表取交集
                if (speakerInfo.getSelected() != null) {
                    for (String selectedSpeaker : speakerInfo.getSelected()) {
                        if (speakerSet.contains(selectedSpeaker)) {
                            selectedSpeakerSet.add(selectedSpeaker);
                        }
                    }
                }
                // 更新 speakerInfo
                speakerInfo.setAll(speakerSet.toArray(new String[0]));
                // Both arrays follow HashSet order.
                speakerInfo.setSelected(selectedSpeakerSet.toArray(new String[0]));

                String newSpeakerJson = JsonUtils.toJsonString(speakerInfo);
                CommonUtils.saveStrToFile(newSpeakerJson, speakerFile.getPath());
            } else {
                LogUtils.logError(TAG, "ASR speaker file is null or not exists");
            }
        } else {
            LogUtils.logError(TAG, "ASR map file is null or not exists");
        }
    }
}
