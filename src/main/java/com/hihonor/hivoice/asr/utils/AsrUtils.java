/*
 * Helpers for ASR result text and translation language choice. Text is rebuilt from SaveAsrBean
 * entries, and recognizer word offsets are realigned to the full text. Start and end translation
 * items are picked from the detected language, backlist mode and ids kept in
 * HiVoicePreferenceUtils, with fixed items as the last fallbacks.
 */
package com.hihonor.hivoice.asr.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hivoice.asr.HnAiTranslator;
import com.hihonor.hivoice.asr.entity.AsrDataBean;
import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.asr.entity.SaveAsrBean;
import com.hihonor.hivoice.asr.entity.SpeechRecognizerResultWrapper;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.storage.HiVoicePreferenceUtils;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.StringUtils;
import com.hihonor.intelligent.asr.result.SpeechRecognizerResult;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class AsrUtils {
    public static boolean hasContent(SaveAsrBean asrBean) {
        return asrBean != null && !CollectionUtils.isNullOrEmpty(asrBean.getList());
    }

    /**
     * Concatenates non-null entries, skipping translation entries unless isAsr is true. A length
     * of -1 means no limit; otherwise appending stops once the text reaches length, so the result
     * can overshoot by one entry. For example, with length 1000 and 600-character entries, two are
     * appended, giving 1200. A null or empty list gives null.
     */
    @Nullable
    public static String getAsrText(SaveAsrBean asrBean, boolean isAsr, long length) {
        if (asrBean == null || CollectionUtils.isNullOrEmpty(asrBean.getList())) {
            return null;
        }
        StringBuilder content = new StringBuilder();
        for (SaveAsrBean.AsrContentBean asrContentBean : asrBean.getList()) {
            if (!(asrContentBean == null || (!isAsr && asrContentBean.isTranslation))) {
                if (length == -1 || ((long) content.length()) < length) {
                    content.append(asrContentBean.getContent());
                } else {
                    return content.toString();
                }
            }
        }
        return content.toString();
    }

    /**
     * dstId selects the start item, and the end item comes from the saved end id. With no start
     * item, the saved end item or ENGLISH_TO_CHINESE_ID is returned. A saved end item is kept when
     * its language differs from the start's translateLan. If it clashes, the second saved end id
     * is returned unchecked when it resolves. With no saved end item, ENGLISH_TO_CHINESE_ID is
     * used if it doesn't clash. Any other case gets SPANISH_TO_CHINESE_ID.
     */
    public static AsrItem getTransEndAsrItem(int dstId) {
        AsrItem srcItem = findTransStartItem(false, dstId);
        AsrItem dstItem = findOverSeaTransItem(HiVoicePreferenceUtils.getSaveTransEndItemId());
        LogUtils.logInfo("SaveAsrBeanUtils", "getTransEndAsrItem:" + (srcItem == null ? null : Integer.valueOf(srcItem.mId)) + "," + (dstItem == null ? null : Integer.valueOf(dstItem.mId)));
        if (srcItem == null) {
            return dstItem != null ? dstItem : AsrItem.getChildItem(AsrItem.ENGLISH_TO_CHINESE_ID);
        } else if (dstItem != null && dstItem.language != srcItem.translateLan) {
            return dstItem;
        } else {
            if (dstItem != null) {
                AsrItem secondDstItem = findOverSeaTransItem(HiVoicePreferenceUtils.getSaveTransEndItemIdSecond());
                LogUtils.logInfo("SaveAsrBeanUtils", "getTransEndAsrItem:" + (secondDstItem == null ? null : Integer.valueOf(secondDstItem.mId)));
                if (secondDstItem != null) {
                    return secondDstItem;
                }
            }
            if (dstItem == null) {
                dstItem = AsrItem.getChildItem(AsrItem.ENGLISH_TO_CHINESE_ID);
            }
            if (dstItem != null && dstItem.language != srcItem.translateLan) {
                return dstItem;
            }
        }
        return AsrItem.getChildItem(AsrItem.SPANISH_TO_CHINESE_ID);
    }

    /**
     * Returns the same object in every case. Words are rewritten in place only when text and
     * offsets are both present and the joined non-null words differ from the text. An exception
     * there is logged, and the partly updated result is still returned.
     */
    public static SpeechRecognizerResult correctRecognizerResult(SpeechRecognizerResult result) {
        if (result == null || TextUtils.isEmpty(result.getText())) {
            LogUtils.logWarn("SaveAsrBeanUtils", "illegal result");
        } else if (CollectionUtils.isNullOrEmpty(result.getWordOffset())) {
            LogUtils.logWarn("SaveAsrBeanUtils", "correctionRecognizerResult getWordOffset is null");
        } else {
            String text = result.getText();
            String wordOffsetText = result.getWordOffset().stream().filter(Objects::nonNull)
                    .map(SpeechRecognizerResult.WordOffset::getWord).filter(Objects::nonNull).collect(Collectors.joining());
            if (wordOffsetText == null) {
                LogUtils.logWarn("SaveAsrBeanUtils", "correctionRecognizerResult wordOffsetText is null");
                wordOffsetText = "";
            }
            LogUtils.logInfo("SaveAsrBeanUtils", "correctionRecognizerResult " + StringUtils.toLogString(text) + "," + StringUtils.toLogString(wordOffsetText));
            if (!wordOffsetText.equals(text)) {
                try {
                    fillTextToWordOffset(result);
                } catch (Exception e) {
                    LogUtils.logError("SaveAsrBeanUtils", "correctionRecognizerResult error:" + e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Priority: first, the start item matching the translateLan of the first non-close item whose
     * language string equals detectedLan. Next, in backlist mode, the first online start item with
     * no translateLan. Then the saved start id, then the default start id for the context.
     * isOfflineMode (backlist mode with no saved content) picks the offline start list for the
     * first and third steps.
     */
    public static AsrItem getTransLeftAsrItem(Context context, boolean showBacklistMod, SaveAsrBean saveAsrBean, String detectedLan, HnAiTranslator translator) {
        AsrItem item;
        AsrItem startItem;
        boolean isOfflineMode = showBacklistMod && !hasContent(saveAsrBean);
        if (!TextUtils.isEmpty(detectedLan)) {
            Map<Integer, AsrItem> allItems = AsrItem.getAllItems();
            item = null;
            if (allItems != null && !allItems.isEmpty()) {
                // Map iteration order decides which item wins when several share the same language
                // string.
                Iterator<AsrItem> it = allItems.values().iterator();
                while (it.hasNext()) {
                    AsrItem next = it.next();
                    if (next != null && next.language != null && detectedLan.equals(next.language.toString())) {
                        item = next;
                        break;
                    }
                }
            }
            if (item != null && item.mId != AsrItem.CLOSE_ASR_ID) {
                AsrItem detectedItem = item;
                startItem = AsrItem.getAsrTransStartItems(isOfflineMode).stream()
                        .filter(asrItem -> asrItem.translateLan == detectedItem.language).findFirst().orElse(null);
                if (startItem != null) {
                    return startItem;
                }
            }
        }
        if (showBacklistMod) {
            if (saveAsrBean != null && !CollectionUtils.isNullOrEmpty(saveAsrBean.getList()) && !TextUtils.isEmpty(getAsrText(saveAsrBean, false, 1000))) {
                LogUtils.logWarn("SaveAsrBeanUtils", "getTransLeftAsrItem translator ir null");
            }
            AsrItem backlistStartItem = AsrItem.getAsrTransStartItems(false).stream().filter(asrItem -> {
                return asrItem.translateLan == null;
            }).findFirst().orElse(null);
            if (backlistStartItem != null) {
                return backlistStartItem;
            }
        }
        int savedId = HiVoicePreferenceUtils.getSavedTransStartItemId();
        AsrItem savedStartItem = AsrItem.getAsrTransStartItems(isOfflineMode).stream().filter(asrItem -> {
            return asrItem.mId == savedId;
        }).findFirst().orElse(null);
        return savedStartItem != null ? savedStartItem : AsrItem.getChildItem(AsrItem.getTansDefaultStartId(context));
    }

    /**
     * Dereferences resultBean, so it must not be null. The text goes through
     * StringUtils.toLogString, while the message is appended as is.
     */
    public static String resultToString(SpeechRecognizerResult resultBean) {
        return "text:" + StringUtils.toLogString(resultBean.getText()) + ",message:" + resultBean.getMessage() + ",resultUuid" + (resultBean instanceof SpeechRecognizerResultWrapper ? ((SpeechRecognizerResultWrapper) resultBean).getResultUuid() : "none");
    }

    public static AsrItem findTransStartItem(boolean isOfflineMode, int dstId) {
        return AsrItem.getAsrTransStartItems(isOfflineMode).stream().filter(asrItem -> asrItem.mId == dstId)
                .findFirst().orElse(null);
    }

    public static AsrItem findOverSeaTransItem(int srcId) {
        return AsrItem.getOverSeaTransInfo(false).stream().filter(asrItem -> asrItem.mId == srcId)
                .findFirst().orElse(null);
    }

    /**
     * offset is divided by 1000 into the second field; duration is copied unchanged.
     */
    public static SaveAsrBean.AsrContentBean toContentBean(@NonNull AsrDataBean.WordOffsetBean bean) {
        SaveAsrBean.AsrContentBean contentBean = new SaveAsrBean.AsrContentBean();
        contentBean.setContent(bean.word);
        contentBean.setSecond(bean.offset / 1000);
        contentBean.setDuration(bean.duration);
        return contentBean;
    }

    /**
     * Replaces each word with the same-length slice of the full text at a running offset, which
     * advances by the original word's length. The entry at the last index takes all the remaining
     * text. Null entries and empty words are skipped without moving the offset. Example: "hello
     * world" with words "helo", " wrld", "x" becomes "hell", "o wor", "ld".
     */
    public static void fillTextToWordOffset(SpeechRecognizerResult resultBean) {
        if (!TextUtils.isEmpty(resultBean.getText()) && !CollectionUtils.isNullOrEmpty(resultBean.getWordOffset())) {
            LogUtils.logInfo("SaveAsrBeanUtils", "fillTextToWordOffset");
            String totalText = resultBean.getText();
            List<SpeechRecognizerResult.WordOffset> wordOffsets = resultBean.getWordOffset();
            int offset = 0;
            int i = 0;
            while (true) {
                if (i >= wordOffsets.size()) {
                    break;
                }
                SpeechRecognizerResult.WordOffset wordOffset = wordOffsets.get(i);
                if (wordOffset != null) {
                    if (i == wordOffsets.size() - 1) {
                        wordOffset.setWord(StringUtils.substring(totalText, offset, totalText.length()));
                        break;
                    }
                    String word = wordOffset.getWord();
                    if (!TextUtils.isEmpty(word)) {
                        String value = StringUtils.substring(totalText, offset, word.length() + offset);
                        offset += word.length();
                        wordOffset.setWord(value);
                    }
                }
                i++;
            }
        }
    }
}
