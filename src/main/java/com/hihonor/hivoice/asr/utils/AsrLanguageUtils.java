/*
 * Picks the ASR or translation language item to show by walking a fixed fallback chain. The chain
 * runs from the caller's saved id (used only when it resolves and matchLocal is true), to an id
 * kept in preferences, to a match on the device locale, to hard-coded ids. The save methods write
 * the keys the getters read back: saveAsrItemId feeds getOfflineAsrNormalLanguage,
 * saveTranslateItemSrcId feeds both source getters, and saveTranslateItemDstId feeds
 * getTransNormalDstLanguage.
 */
package com.hihonor.hivoice.asr.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.asr.entity.Language;

import java.util.ArrayList;
import java.util.List;

public class AsrLanguageUtils {
    private static final String TAG = "AsrLanguageUtils";

    /**
     * Returns the saved item only when it resolves, isn't the close item and matchLocal is true.
     * Otherwise the clicked ASR id from PreferenceUtil is resolved with no further check.
     */
    @NonNull
    public static AsrItem getAsrNormalLanguage(Context context, int savedId, boolean matchLocal) {
        AsrItem asrItem = AsrItem.getChildItem(savedId);
        if (asrItem != null && asrItem.mId != AsrItem.CLOSE_ASR_ID && matchLocal) {
            return asrItem;
        }
        int defaultId = PreferenceUtil.getClickedAsrId(context.getApplicationContext());
        return AsrItem.getChildItem(defaultId);
    }

    /**
     * Candidates are limited to the China offline list. The saved id must be in that list and must
     * not be 1. The fallback reads the id stored by saveAsrItemId (-1 without preferences), again
     * requiring list membership, and last matches the locale against each item's recognition
     * language.
     */
    @Nullable
    public static AsrItem getOfflineAsrNormalLanguage(Context context, int savedId, boolean matchLocal) {
        ArrayList<AsrItem> childAsrItemList = AsrItem.getChinaOfflineAsrItemList();
        AsrItem asrItem = isIncludedIdItem(childAsrItemList, savedId);
        if (1 != savedId && asrItem != null && matchLocal) {
            return asrItem;
        }
        SharedPreferences preferences = PreferenceUtil.getPreferences(context.getApplicationContext());
        int defaultId = preferences != null ? preferences.getInt("NEW_ASR_CLICKED_POP_WINDOW_KEY", -1) : -1;
        AsrItem defaultSupportAsrItem = isIncludedIdItem(childAsrItemList, defaultId);
        return defaultSupportAsrItem != null ? defaultSupportAsrItem : isIncludedLanguageItem(childAsrItemList, context, false);
    }

    @Nullable
    public static AsrItem getOfflineTransNormalSrcLanguage(Context context, int srcSavedId, boolean matchLocal) {
        ArrayList<AsrItem> childAsrItemList = AsrItem.getAsrTransStartItems(true);
        // Matching is by translateLan, not id. The helper returns null only when srcSavedId
        // resolves to no item; an unmatched language yields the 202 or 203 default item instead.
        AsrItem asrItem = isIncludedLanguageItem(childAsrItemList, AsrItem.getChildItem(srcSavedId));
        if (1 != srcSavedId && asrItem != null && matchLocal) {
            return asrItem;
        }
        SharedPreferences preferences = PreferenceUtil.getPreferences(context);
        int defaultId = preferences != null ? preferences.getInt("NEW_TRANSLATE_CLICKED_POP_WINDOW_START_KEY", -1) : -1;
        AsrItem defaultSupportAsrItem = isIncludedLanguageItem(childAsrItemList, AsrItem.getChildItem(defaultId));
        return defaultSupportAsrItem != null ? defaultSupportAsrItem : isIncludedLanguageItem(AsrItem.getChinaOfflineAsrItemList(), context, true);
    }

    /**
     * Whenever the candidate target has the same title as selectedItem, a fixed item is swapped in
     * so source and target differ. That item is ENGLISH_TO_CHINESE_ID for a CHINESE_TO_SPANISH_ID
     * source and SPANISH_TO_CHINESE_ID for any other source.
     */
    @Nullable
    public static AsrItem getTransNormalDstLanguage(Context context, AsrItem selectedItem, int dstSavedId, boolean matchLocal) {
        int defaultId = -1;
        AsrItem asrItem = AsrItem.getChildItem(dstSavedId);
        if (asrItem != null && asrItem.mId != AsrItem.CLOSE_ASR_ID && matchLocal) {
            boolean isLanguageSame = selectedItem != null && selectedItem.mTitle == asrItem.mTitle;
            return isLanguageSame ? AsrItem.getChildItem(selectedItem.mId == AsrItem.CHINESE_TO_SPANISH_ID
                    ? AsrItem.ENGLISH_TO_CHINESE_ID : AsrItem.SPANISH_TO_CHINESE_ID) : asrItem;
        }
        // The stored end id defaults to ENGLISH_TO_CHINESE_ID when the key is absent, but stays -1
        // when there is no preferences object.
        SharedPreferences preferences = PreferenceUtil.getPreferences(context.getApplicationContext());
        if (preferences != null) {
            defaultId = preferences.getInt("NEW_TRANSLATE_CLICKED_POP_WINDOW_END_KEY", AsrItem.ENGLISH_TO_CHINESE_ID);
        }
        AsrItem endItem = AsrItem.getChildItem(defaultId);
        int resultId = (selectedItem != null && endItem != null && endItem.mTitle == selectedItem.mTitle)
                ? selectedItem.mId == AsrItem.CHINESE_TO_SPANISH_ID ? AsrItem.ENGLISH_TO_CHINESE_ID : AsrItem.SPANISH_TO_CHINESE_ID
                : defaultId;
        return AsrItem.getChildItem(resultId);
    }

    /**
     * Order tried: the saved source item, then defaultId mapped through includeSrcLanguage
     * (inter-system calls only), then the stored start id returned as is, then the clicked ASR id
     * mapped through includeSrcLanguage.
     */
    @Nullable
    public static AsrItem getTransNormalSrcLanguage(Context context, int defaultId, int srcSavedId, boolean matchLocal, boolean isInterSystem) {
        AsrItem asrItem = AsrItem.getChildItem(srcSavedId);
        if (asrItem != null && asrItem.mId != AsrItem.CLOSE_ASR_ID && matchLocal) {
            return asrItem;
        }
        AsrItem defaultAsrItem = AsrItem.getChildItem(defaultId);
        if (defaultAsrItem != null && isInterSystem) {
            return includeSrcLanguage(defaultAsrItem);
        }
        SharedPreferences preferences = PreferenceUtil.getPreferences(context);
        int savedId = preferences != null ? preferences.getInt("NEW_TRANSLATE_CLICKED_POP_WINDOW_START_KEY", -1) : -1;
        AsrItem savedItem = AsrItem.getChildItem(savedId);
        if (savedItem != null) {
            return savedItem;
        }
        int clickedId = PreferenceUtil.getClickedAsrId(context.getApplicationContext());
        AsrItem childAsrItem = AsrItem.getChildItem(clickedId);
        return includeSrcLanguage(childAsrItem);
    }

    /**
     * Finds the overseas translation entry whose translateLan equals the item's language. If none
     * matches, it falls back to item 202 when isOverSea is true, or 203 otherwise.
     */
    private static AsrItem includeSrcLanguage(AsrItem asrItem) {
        return AsrItem.getOverSeaTransInfo(true).stream().filter(asrInfo -> {
            return asrInfo.translateLan == asrItem.language;
        }).findFirst().orElse(AsrItem.getChildItem(AsrItem.isOverSea() ? 202 : 203));
    }

    @Nullable
    private static AsrItem isIncludedIdItem(List<AsrItem> asrItemList, int defaultId) {
        return asrItemList.stream().filter(asrItem -> {
            return asrItem.mId == defaultId;
        }).findFirst().orElse(null);
    }

    /**
     * A non-null result doesn't prove a real match, because the 202/203 default item stands in
     * when no entry shares originLocalItem's translateLan.
     */
    @Nullable
    private static AsrItem isIncludedLanguageItem(List<AsrItem> asrItemList, AsrItem originLocalItem) {
        if (originLocalItem == null) {
            return null;
        }
        int defaultId = AsrItem.isOverSea() ? 202 : 203;
        return asrItemList.stream().filter(asrItem -> {
            Language localLanguage = originLocalItem.translateLan;
            Language language = asrItem.translateLan;
            return language == localLanguage;
        }).findFirst().orElse(AsrItem.getChildItem(defaultId));
    }

    /**
     * apply() makes the value visible to later reads at once while the disk write happens in the
     * background. Nothing is saved when no preferences object is available.
     */
    public static void saveAsrItemId(int asrItemId, Context context) {
        SharedPreferences preferences = PreferenceUtil.getPreferences(context);
        SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
        if (editor != null) {
            editor.putInt("NEW_ASR_CLICKED_POP_WINDOW_KEY", asrItemId);
            editor.apply();
        }
    }

    public static void saveTranslateItemDstId(int asrItemId, Context context) {
        SharedPreferences preferences = PreferenceUtil.getPreferences(context);
        SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
        if (editor != null) {
            editor.putInt("NEW_TRANSLATE_CLICKED_POP_WINDOW_END_KEY", asrItemId);
            editor.apply();
        }
    }

    public static void saveTranslateItemSrcId(int asrItemId, Context context) {
        SharedPreferences preferences = PreferenceUtil.getPreferences(context);
        SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
        if (editor != null) {
            editor.putInt("NEW_TRANSLATE_CLICKED_POP_WINDOW_START_KEY", asrItemId);
            editor.apply();
        }
    }

    /**
     * Locale codes "bo" and "ug", or any locale that prefixes Language.CN's string, short-circuit
     * to item 203 for translation or item 2 otherwise. Else the first item wins whose translateLan
     * or language string starts with the locale; for example, "en" matches a string beginning with
     * "en". Entries with a null language borrow a fixed item's language.
     */
    @Nullable
    private static AsrItem isIncludedLanguageItem(List<AsrItem> asrItemList, Context context, boolean isTranslation) {
        String localLanguage = AsrItem.getCurrentLanguage(context.getApplicationContext());
        if ("bo".equals(localLanguage) || "ug".equals(localLanguage) || Language.CN.toString().startsWith(localLanguage)) {
            return AsrItem.getChildItem(isTranslation ? 203 : 2);
        }
        return asrItemList.stream().filter(asrItem -> {
            String language;
            if (isTranslation) {
                language = asrItem.translateLan != null ? asrItem.translateLan.toString() : AsrItem.getChildItem(AsrItem.ENGLISH_TO_CHINESE_ID).translateLan.toString();
            } else {
                language = asrItem.language != null ? asrItem.language.toString() : AsrItem.getChildItem(AsrItem.isOverSea() ? 3 : 2).language.toString();
            }
            return language.startsWith(localLanguage);
        }).findFirst().orElse(AsrItem.getChildItem(!isTranslation ? AsrItem.isOverSea() ? 3 : 2 : 203));
    }
}
