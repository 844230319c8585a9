/*
 * Post-processes transcription results. asrTranslate drops existing translation rows, sorts the
 * words by sentence index and then by second, and merges them into sentences. It packs the
 * sentences into batches of at most 49 items and under 5000 characters, translates each batch
 * through translateTexts, and appends one translation row per sentence before sorting again.
 * translateTexts sends short texts in a single call and hands texts of 5000 or more characters to
 * doTranslate, which splits them into 4999-character chunks; their results go back in at their
 * original indices. Any translation failure or count mismatch makes asrTranslate return null.
 */
package com.hihonor.hivoice.offlineasr.utils;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.hihonor.hivoice.asr.HnAiTranslator;
import com.hihonor.hivoice.asr.entity.SaveAsrBean;
import com.hihonor.hivoice.asr.utils.NoteReporterUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.offlineasr.entity.OfflineTextEntity;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

/**
 * OfflineRecognizeTextUtils - 文件转写后处理相关工具类
 *
 */
public class OfflineRecognizeTextUtils {

    private static final String TAG = "OfflineRecognizeTextUtils";

    /**
     * Orders rows by ascending sentence index and, within a sentence, by ascending second.
     */
    public static Comparator sentenceComparator = new Comparator<SaveAsrBean.AsrContentBean>() {
        @Override
        public int compare(SaveAsrBean.AsrContentBean o1, SaveAsrBean.AsrContentBean o2) {
            if (o1.getSentenceIndex() < o2.getSentenceIndex()) {
                return -1;
            } else if (o1.getSentenceIndex() == o2.getSentenceIndex()) {
                return o1.getSecond() - o2.getSecond();
            }
            return 1;
        }
    };

    /**
     * WordOffsetItem转为AsrContentBean
     *
     * @param wordOffsetItem wordOffsetItem
     * @return AsrContentBean
     */
    public static SaveAsrBean.AsrContentBean toAsrContentBean(@NonNull OfflineTextEntity.WordOffsetItem wordOffsetItem) {
        SaveAsrBean.AsrContentBean asrContentBean = new SaveAsrBean.AsrContentBean();
        // 设置文本
        asrContentBean.setContent(wordOffsetItem.word);
        // 设置时间
        asrContentBean.setSecond((int) (wordOffsetItem.offset / 1000L));
        // The duration is copied unchanged, while the offset is divided by 1000 and truncated, so
        // an offset of 2500 gives second 2.
        asrContentBean.setDuration(wordOffsetItem.duration);
        return asrContentBean;
    }

    /**
     * 对合并的结果进行翻译操作
     *
     * @param hnAiTranslator   translator
     * @param unTransParseBean 要翻译的结果对象
     * @param slangType        源语言
     * @param dlangType        目标语言
     * @return 结果
     */
    @Nullable
    @WorkerThread
    public static SaveAsrBean asrTranslate(
            HnAiTranslator hnAiTranslator,
            SaveAsrBean unTransParseBean,
            String slangType,
            String dlangType) {
        // 初始化翻译器失败
        if (hnAiTranslator == null) {
            LogUtils.logError(TAG, "asrTranslate translator is null");
            return null;
        }
        // A null bean, an empty list, or an empty source or target language returns null before
        // any work is done.
        if (unTransParseBean == null
                || CollectionUtils.isNullOrEmpty(unTransParseBean.getList())
                || TextUtils.isEmpty(slangType)
                || TextUtils.isEmpty(dlangType)) {
            LogUtils.logError(
                    TAG, String.format("asrTranslate illegal params!%s,%s", slangType, dlangType));
            return null;
        }
        // step : 1 获取转写结果中的非翻译结果的list
        List<SaveAsrBean.AsrContentBean> originAsrList =
                unTransParseBean.getList().stream()
                        .filter(Objects::nonNull)
                        .filter(asrBean -> !asrBean.isTranslation())
                        .collect(Collectors.toList());
        // Null entries and rows already flagged as translations are filtered out and do not
        // reappear in the returned bean. If nothing remains, null is returned.
        if (CollectionUtils.isNullOrEmpty(originAsrList)) {
            LogUtils.logError(TAG, "asrTranslate originAsrList is empty!");
            return null;
        }
        // Sorting is required so that all words of a sentence are adjacent; otherwise the grouping
        // loop would split one sentence index into several sentence beans.
        Collections.sort(originAsrList, sentenceComparator);

        // step : 2 把原转写结果按句子整合
        List<AsrSentenceBean> sentenceBeanList = new ArrayList<>();
        // Starting at -1 lets a first word with any other index open the first sentence.
        int lastSentenceIndex = -1;
        AsrSentenceBean sentenceBean = null;
        // Words are joined with no separator, and null or empty content counts as "". Speaker and
        // second are overwritten on each word, so the sentence keeps the last word's values.
        for (SaveAsrBean.AsrContentBean asrBean : originAsrList) {
            if (asrBean.getSentenceIndex() != lastSentenceIndex) {
                if (sentenceBean != null) {
                    sentenceBeanList.add(sentenceBean);
                }
                lastSentenceIndex = asrBean.getSentenceIndex();
                sentenceBean = new AsrSentenceBean();
            }
            sentenceBean.sentenceIndex = lastSentenceIndex;
            sentenceBean.content =
                    (TextUtils.isEmpty(sentenceBean.content)
                            ? ""
                            : sentenceBean.content)
                            + (TextUtils.isEmpty(asrBean.getContent())
                            ? ""
                            : asrBean.getContent());
            sentenceBean.second = asrBean.getSecond();
            sentenceBean.speaker = asrBean.getSpeaker();
        }
        // The last open sentence is only flushed here, after the loop.
        sentenceBeanList.add(sentenceBean);
        if (CollectionUtils.isNullOrEmpty(sentenceBeanList)) {
            LogUtils.logError(TAG, "asrTranslate sentenceBeanList is empty!");
            return null;
        }
        // step : 3 把转写结果组装成多个小于5000个字符的list作为翻译接口的入参
        List<List<String>> sourceTranslateData = new ArrayList<>();
        List<String> sourceData = new ArrayList<>();
        int sourceDataContentTotalLength = 0;
        for (int i = 0; i < sentenceBeanList.size(); i++) {
            String content =
                    (TextUtils.isEmpty(sentenceBeanList.get(i).content)
                            ? ""
                            : sentenceBeanList.get(i).content);
            // 源数据集合已满或者源数据字符总长度超限
            if (sourceData.size() == 49 || content.length() + sourceDataContentTotalLength >= 5000) {
                sourceTranslateData.add(sourceData);
                sourceData = new ArrayList<>();
                sourceDataContentTotalLength = 0;
            }
            sourceData.add(content);
            sourceDataContentTotalLength += content.length();
        }
        if (!CollectionUtils.isNullOrEmpty(sourceData)) {
            sourceTranslateData.add(sourceData);
        }
        if (CollectionUtils.isNullOrEmpty(sourceTranslateData)) {
            LogUtils.logError(TAG, "asrTranslate sourceTranslateData is empty!");
            return null;
        }
        // Every sentence must appear exactly once across the batches, so that results can later be
        // matched to sentences by position.
        if (CollectionUtils.totalSize(sourceTranslateData) != sentenceBeanList.size()) {
            LogUtils.logError(TAG, "sentence not match sourceDataList");
            return null;
        }

        // step : 4 调用翻译接口，获取翻译结果
        LogUtils.logInfo(TAG, "getTranslateData ," + slangType + "," + dlangType);
        List<List<String>> translateData;
        // On a timeout (code 3) or a server error (code 2), the failure is reported and
        // translateData is left empty. The size check below then fails and the method returns
        // null.
        try {
            translateData = new ArrayList<>();
            for (List<String> strings : sourceTranslateData) {
                translateData.add(translateTexts(hnAiTranslator, slangType, dlangType, strings));
            }
            LogUtils.logInfo(TAG, "getTranslateData success!");
        } catch (TimeoutException e) {
            // 翻译录音文件时,请求超时3
            NoteReporterUtils.reportTranslateFailure(
                    ContextUtils.appContext, 3, slangType, dlangType);
            LogUtils.logError(TAG, "getTranslateData error!" + e.getMessage());
            translateData = new ArrayList<>();
        } catch (HnAiTranslator.ServerException e) {
            // 翻译录音文件时,请求服务异常2
            NoteReporterUtils.reportTranslateFailure(
                    ContextUtils.appContext, 2, slangType, dlangType);
            LogUtils.logError(TAG, "getTranslateData error!" + e.getMessage());
            translateData = new ArrayList<>();
        }
        // Both the number of batches and the total number of strings must match the input, because
        // results are paired by position.
        if (sourceTranslateData.size() != translateData.size()
                || CollectionUtils.totalSize(sourceTranslateData) != CollectionUtils.totalSize(translateData)) {
            LogUtils.logError(TAG, "translate data is invalid");
            return null;
        }
        // 把翻译结果数组变成对应的翻译数组
        List<String> translateDataList = new ArrayList<>();
        for (List<String> data : translateData) {
            translateDataList.addAll(data);
        }

        // Translation i belongs to sentence i, the same order in which the batches were built.
        if (translateDataList.size() != sentenceBeanList.size()) {
            LogUtils.logError(TAG, "translate data is invalid");
            return null;
        }
        // step : 5 把翻译结果插入到原结果中
        for (int i = 0; i < sentenceBeanList.size(); i++) {
            AsrSentenceBean sourceSentenceBean = sentenceBeanList.get(i);
            SaveAsrBean.AsrContentBean targetSentenceBean = new SaveAsrBean.AsrContentBean();
            targetSentenceBean.setSpeaker(sourceSentenceBean.speaker);
            targetSentenceBean.setSentenceIndex(sourceSentenceBean.sentenceIndex);
            targetSentenceBean.setSecond(sourceSentenceBean.second);
            targetSentenceBean.setContent(translateDataList.get(i));
            targetSentenceBean.setTranslation(true);
            originAsrList.add(targetSentenceBean);
        }
        // The sort is stable, so a translation row tying with its sentence's last word (same index
        // and second) stays after the original words, since it was appended later.
        Collections.sort(originAsrList, sentenceComparator);
        SaveAsrBean bean = new SaveAsrBean();
        // The result is a new bean holding only the original words plus the fresh translation
        // rows.
        bean.setVersion("2.0");
        bean.setList(originAsrList);
        return bean;
    }

    @NonNull
    public static List<String> translateTexts(
            HnAiTranslator hnAiTranslator, String slangType, String dlangType, List<String> strings)
            throws HnAiTranslator.ServerException, TimeoutException {
        // A null or empty input returns a new empty list without calling the translator.
        if (CollectionUtils.isNullOrEmpty(strings)) {
            return new ArrayList<>();
        }
        final ArrayList<Pair<Integer, String>> exceedList = new ArrayList<>();
        ArrayList<String> translateSmallOrEqualSizeList = new ArrayList<>();
        for (int i = 0; i < strings.size(); i++) {
            String text = strings.get(i);
            int size = StringUtils.safeLength(text);
            // Texts of 5000 or more characters are set aside with their original index; all others
            // go into one batch call in their input order.
            if (size >= 5000) {
                LogUtils.logInfo(TAG, "exceedMax index:" + i);
                exceedList.add(new Pair<>(i, text));
            } else {
                translateSmallOrEqualSizeList.add(text);
            }
        }
        List<String> translated = new ArrayList<>();
        // This relies on the batch call returning one result per short text, in the same order.
        if (CollectionUtils.isNotEmpty(translateSmallOrEqualSizeList)) {
            final List<String> tmpList =
                    hnAiTranslator.translateTexts(
                            translateSmallOrEqualSizeList, slangType, dlangType);
            if (CollectionUtils.isNotEmpty(tmpList)) {
                translated.addAll(tmpList);
            }
        }
        // With no long texts, the batch result is returned as is.
        if (CollectionUtils.isNullOrEmpty(exceedList)) {
            return translated;
        }
        final ArrayList<Pair<Integer, String>> resList = new ArrayList<>();
        for (Pair<Integer, String> intStrPair : exceedList) {
            // Pairs with a missing or out-of-range index are skipped and get no translation.
            if (intStrPair == null
                    || intStrPair.first == null
                    || intStrPair.first >= strings.size()
                    || intStrPair.first < 0) {
                continue;
            }
            resList.add(new Pair<>(intStrPair.first, doTranslate(hnAiTranslator, intStrPair.second, slangType, dlangType)));
        }
        if (CollectionUtils.isNullOrEmpty(resList)) {
            return translated;
        }
        for (Pair<Integer, String> ele : resList) {
            if (ele == null || ele.first == null) {
                continue;
            }
            // exceedList is in ascending index order, so inserting each result at its original
            // index restores the positions. For example, for inputs [a, B(long), c], the list [a',
            // c'] becomes [a', B', c'] after inserting B' at 1.
            translated.add(ele.first, ele.second);
        }
        return translated;
    }

    /**
     * A null or empty origin returns "". Otherwise the text is cut every 4999 characters: 12000
     * characters give the ranges 0–4999, 4999–9998 and 9998–12000. Each chunk is translated with
     * its own call, and the results are concatenated in order with no separator.
     */
    private static String doTranslate(HnAiTranslator hnAiTranslator, String origin, String slangType, String dlangType) throws HnAiTranslator.ServerException, TimeoutException {
        ArrayList<String> tmpList = new ArrayList<>();
        if (origin != null && !origin.isEmpty()) {
            int originSize = origin.length();
            for (int i = 0; i < originSize; i += 4999) {
                tmpList.add(origin.substring(i, Math.min(originSize, i + 4999)));
            }
        }
        LogUtils.logInfo(TAG, "doTranslate tmpList:" + CollectionUtils.sizeOf(tmpList));
        if (CollectionUtils.isNullOrEmpty(tmpList)) {
            return "";
        }
        final StringBuilder dest = new StringBuilder();
        for (final String chunk : tmpList) {
            if (chunk == null) {
                continue;
            }
            // 限制长度为4999
            dest.append(hnAiTranslator.translate(chunk, slangType, dlangType));
        }
        return dest.toString();
    }

    /**
     * Holds one merged sentence: its concatenated text and the speaker, second and index taken
     * from its last word. Only this outer class can create it.
     */
    public static class AsrSentenceBean {
        public String content;
        public String speaker;
        public int second;
        public int sentenceIndex;

        private AsrSentenceBean() {
        }
    }
}
