/*
 * Builds and serves one shared catalogue of speech-recognition languages and translation pairs
 * that selection lists are built from. addData clears two concurrent maps and refills them from
 * the static flags and the region check isOverSea: ITEMS maps ids to items, and CHILD_ITEMS maps
 * parent ids to child lists. The list getters read those maps, so addData has to run first. Each
 * item carries one sort index for the China build and one for overseas; -1 in the index for the
 * current region keeps that item out of both maps. Lists are ordered by that index, or overseas by
 * a locale-sorted language list, and helpers map the device locale to default ids.
 */
package com.hihonor.hivoice.asr.entity;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.android.app.LocaleHelperEx;
import com.hihonor.android.app.LocaleStoreEx;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.utils.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class AsrItem implements Serializable {
    /**
     * Registered in ITEMS only, never in a child list; the top-level list getters put it first
     * when mIsShowOldStyle is set.
     */
    public static final int CLOSE_ASR_ID = 1;

    /**
     * Key in CHILD_ITEMS for the recognition languages, and the parent getParentIdFroChild reports
     * for ids in the isAsrChild range.
     */
    public static final int HEADER_ASR_ID = 0;

    /**
     * Returned by getParentIdFroChild when an id falls in none of the child ranges.
     */
    public static final int INVALID_ASR_ID = -1;

    /**
     * Lower bound of the isAsrChild range, and the parent key for the regional Chinese items when
     * mIsShowOldStyle is set.
     */
    public static final int CHINESE_ID = 2;

    /**
     * Translation pair ids run from this value up to PORTUGUESE_BR_TO_CHINESE_ID, and isTransChild
     * checks exactly that span. Above this value, even ids translate from Chinese and odd ids
     * translate into Chinese, for example 202 and 203 for English.
     */
    public static final int CHINESE_TO_CHINESE = 201;

    public static final int CHINESE_TO_ENGLISH_ID = 202;

    public static final int CHINESE_TO_JAPANESE_ID = 204;

    public static final int CHINESE_TO_KOREAN_ID = 206;

    public static final int CHINESE_TO_GERMAN_ID = 208;

    public static final int CHINESE_TO_FRENCH_ID = 210;

    public static final int CHINESE_TO_RUSSIAN_ID = 212;

    public static final int CHINESE_TO_SPANISH_ID = 214;

    public static final int CHINESE_TO_ITALIAN_ID = 216;

    public static final int CHINESE_TO_TURKISH_ID = 218;

    public static final int CHINESE_TO_MALAY_ID = 220;

    public static final int CHINESE_TO_ARABIC_ID = 222;

    /**
     * At 14 it falls inside the overseas isAsrChild range (2..20) but outside the China range
     * (2..9).
     */
    public static final int CN_YUE_ID = 14;

    public static final int CHINESE_TO_CN_YUE = 224;

    public static final int CN_YUE_TO_CHINESE_ID = 225;

    public static final int CHINESE_TO_INDONESIAN_ID = 226;

    public static final int CHINESE_TO_THAI_ID = 228;

    public static final int CHINESE_TO_VIETNAMESE_ID = 230;

    public static final int CHINESE_TO_PORTUGUESE_EU_ID = 232;

    public static final int CHINESE_TO_POLISH_ID = 234;

    public static final int CHINESE_TO_PORTUGUESE_BR_ID = 236;

    public static final int ENGLISH_TO_CHINESE_ID = 203;

    public static final int JAPANESE_TO_CHINESE_ID = 205;

    public static final int KOREAN_TO_CHINESE_ID = 207;

    public static final int GERMAN_TO_CHINESE_ID = 209;

    public static final int FRENCH_TO_CHINESE_ID = 211;

    public static final int RUSSIAN_TO_CHINESE_ID = 213;

    public static final int SPANISH_TO_CHINESE_ID = 215;

    public static final int ITALIAN_TO_CHINESE_ID = 217;

    public static final int TURKISH_TO_CHINESE_ID = 219;

    public static final int MALAY_TO_CHINESE_ID = 221;

    public static final int ARABIC_TO_CHINESE_ID = 223;

    public static final int INDONESIAN_TO_CHINESE_ID = 227;

    public static final int THAI_TO_CHINESE_ID = 229;

    public static final int VIETNAMESE_TO_CHINESE_ID = 231;

    public static final int PORTUGUESE_EU_TO_CHINESE_ID = 233;

    public static final int POLISH_TO_CHINESE_ID = 235;

    /**
     * Upper bound of isTransChild, so a new pair id above 237 also needs that check widened.
     */
    public static final int PORTUGUESE_BR_TO_CHINESE_ID = 237;

    public static final int GERMAN_ID = 6;

    public static final int FRENCH_ID = 7;

    public static final int RUSSIAN_ID = 8;

    public static final int SPANISH_ID = 9;

    public static final int ITALIAN_ID = 10;

    public static final int TURKISH_ID = 11;

    public static final int ARABIC_ID = 13;

    public static final int MALAY_ID = 12;

    public static final int OLD_8_0_1_CHINESE_TO_ENGLISH_ID = 12;

    public static final int CHINESE_NORTHEASTERN_ID = 516;

    public static final int CHINESE_HENAN_ID = 517;

    public static final int CHINESE_TIANJIN_ID = 518;

    public static final int ENGLISH_ID = 3;

    public static final int JAPANESE_ID = 4;

    public static final int KOREAN_ID = 5;

    public static final int OLD_8_0_1_ENGLISH_TO_CHINESE_ID = 13;

    /**
     * Lower bound of isChineseChild, which covers 512..518 and so includes the dialect ids
     * declared above and below.
     */
    public static final int CHINESE_MANDARIN_ID = 512;

    public static final int CHINESE_CANTONESE_ID = 513;

    public static final int CHINESE_SHANXI_ID = 514;

    public static final int CHINESE_SOUTHWESTERN_ID = 515;

    /**
     * Parent key for the regional Chinese items when old style is off, and also a child of
     * HEADER_ASR_ID in that case. It lies outside every range check, so isChildItem is false for
     * it and getParentIdFroChild returns INVALID_ASR_ID.
     */
    public static final int CHINESE_DIALECT_ID = 10001;

    /**
     * Key in CHILD_ITEMS for every translation pair.
     */
    public static final int HEADER_TRANSLATE_ID = 100;

    public static final int BAR_ID = 1000;

    public static final int INDONESIAN_ID = 15;

    public static final int THAI_ID = 16;

    public static final int VIETNAMESE_ID = 17;

    public static final int PORTUGUESE_EU_ID = 18;

    public static final int PORTUGUESE_BR_ID = 19;

    /**
     * Upper bound of the overseas isAsrChild range.
     */
    public static final int POLISH_ID = 20;

    /**
     * Set by addData to isNeedShow OR mIsOffline. Many items take their China index from it,
     * getting -1 and so staying hidden on the China build while it is false.
     */
    public static boolean mIsNeedShow = false;

    /**
     * When true, the regional Chinese items go under CHINESE_ID, the close item leads the
     * top-level lists and no dialect entry is added. The four-flag addData resets it to false.
     */
    public static boolean mIsShowOldStyle = false;

    /**
     * Honoured only while mIsOffline is false; it cuts the catalogue down to a single Chinese
     * recognition item with no translation pairs.
     */
    public static boolean mIsOnlyShowChinese = false;

    /**
     * Honoured only while mIsOffline is false; it cuts the catalogue to Chinese and English plus
     * the three pairs among them.
     */
    public static boolean mIsOnlyShowChineseAndEnglish = false;

    /**
     * Besides blocking the two trimmed catalogues, it forces mIsNeedShow true in addData.
     */
    public static boolean mIsOffline = false;

    /**
     * Holds every registered item, headers included, by id; a later put with the same id replaces
     * the earlier item.
     */
    private static final Map<Integer, AsrItem> ITEMS = new ConcurrentHashMap<>();

    /**
     * The map is concurrent, but the ArrayList values are plain lists. sortList reorders them in
     * place, and getAllChildAsrItemData hands the stored list itself to callers.
     */
    private static final Map<Integer, ArrayList<AsrItem>> CHILD_ITEMS = new ConcurrentHashMap<>();

    /**
     * A visibility index of -1 means the item is not shown in that region, and isNeedAddItem then
     * refuses to register it.
     */
    private static final int INDEX_INVALID = -1;

    /**
     * Ordinal positions used as mChIndex and mOverIndex values; several items share one value, and
     * ties keep their insertion order when sorted.
     */
    private static final int INDEX_ZERO = 0;

    private static final int INDEX_ONE = 1;

    private static final int INDEX_TWO = 2;

    private static final int INDEX_THREE = 3;

    private static final int INDEX_FOUR = 4;

    private static final int INDEX_FIVE = 5;

    private static final int INDEX_SIX = 6;

    private static final int INDEX_SEVEN = 7;

    private static final int INDEX_EIGHT = 8;

    private static final int INDEX_NINE = 9;

    private static final int INDEX_TEN = 10;

    private static final int INDEX_ELEVEN = 11;

    private static final int INDEX_TWELVE = 12;

    private static final int INDEX_XIII = 13;

    private static final int INDEX_XIV = 14;

    private static final int INDEX_XV = 15;

    private static final int INDEX_XVI = 16;

    private static final int INDEX_XVII = 17;

    private static final int INDEX_XVIII = 18;

    /**
     * Sort key and visibility flag for the China build; -1 hides the item there.
     */
    public int mChIndex;

    public boolean isHasExpand = false;

    /**
     * Key under which the item is stored in ITEMS; it is also matched by getShowChild.
     */
    public int mId;

    /**
     * Sort key and visibility flag for overseas builds; -1 hides the item there.
     */
    public int mOverIndex;

    /**
     * Title resource for overseas use; getOverSeaTransInfo copies it into mTitle. The shorter
     * constructors set it to -1.
     */
    public int mOverTitle;

    /**
     * String resource id shown for the item; for translation pairs it can be overwritten with
     * mOverTitle overseas.
     */
    public int mTitle;

    /**
     * Recognition language, or the source side of a translation pair; it is null for the header
     * and close items.
     */
    public Language language;

    /**
     * Target side of a translation pair; null for plain recognition items, which the sort helpers
     * that read it must not be given.
     */
    public Language translateLan;

    /**
     * Stores the values as given with no checks; whether the item is registered is decided later
     * from chIndex and overIndex by isNeedAddItem.
     */
    public AsrItem(int id, int title, int overTitle, Language language, Language translateLan, int chIndex,
            int overIndex) {
        this.mId = id;
        this.mTitle = title;
        this.language = language;
        this.translateLan = translateLan;
        this.mChIndex = chIndex;
        this.mOverIndex = overIndex;
        this.mOverTitle = overTitle;
    }

    /**
     * Used for the header and close items: both indexes are 0, there are no languages, and the
     * overseas title is -1.
     */
    public AsrItem(int id, int title) {
        this(id, title, -1, null, null, 0, 0);
    }

    /**
     * Recognition-language form: there is no target language and the overseas title is -1.
     */
    public AsrItem(int id, int title, Language language, int chIndex, int overIndex) {
        this(id, title, -1, language, null, chIndex, overIndex);
    }

    /**
     * Returns the live shared map rather than a copy, so a caller's changes alter the catalogue
     * for everyone.
     */
    public static Map<Integer, AsrItem> getAllItems() {
        return ITEMS;
    }

    public static Map<Integer, ArrayList<AsrItem>> getChildItems() {
        return CHILD_ITEMS;
    }

    /**
     * Inclusive range 512..518, covering Mandarin, Cantonese and the regional dialect ids.
     */
    public static boolean isChineseChild(int id) {
        return id >= CHINESE_MANDARIN_ID && id <= CHINESE_TIANJIN_ID;
    }

    /**
     * Looks the id up in ITEMS, not in any child list, so header ids and items that are never
     * placed in a child list are found too; returns null for unknown ids.
     */
    public static AsrItem getChildItem(int id) {
        return ITEMS.get(id);
    }

    /**
     * Linear search of one parent's list. It returns null when that parent has no list, or when
     * the id is registered but stored under a different parent.
     */
    @Nullable
    public static AsrItem getShowChild(int id, int parentId) {
        ArrayList<AsrItem> childList = CHILD_ITEMS.get(parentId);
        if (childList == null || childList.isEmpty()) {
            return null;
        }

        for (AsrItem item : childList) {
            if (item.mId == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Sorts the stored list in place by the current region's index and returns that same list
     * object, or null if the parent key was never created.
     */
    @Nullable
    public static ArrayList<AsrItem> getAllChildAsrItemData(int id) {
        ArrayList<AsrItem> data = CHILD_ITEMS.get(id);
        if (data != null && !data.isEmpty()) {
            sortList(data);
        }
        return data;
    }

    public static ArrayList<AsrItem> getAllAsrItemData() {
        if (isOverSea()) {
            return getOverSeaAsrItemData();
        }
        return getChinaAsrItemData();
    }

    /**
     * Start items are the translation pairs whose source is Chinese. For offline use, only pairs
     * whose target language appears in the region's offline recognition list are kept. Overseas
     * that offline list is CN, EN_US, IT, ES, FR, DE, so Chinese-to-Japanese is filtered out while
     * Chinese-to-French stays.
     */
    public static ArrayList<AsrItem> getAsrTransStartItems(boolean isOfflineOnly) {
        ArrayList<AsrItem> allAsrItems = getOverSeaTransInfo(true);
        if (!isOfflineOnly) {
            return allAsrItems;
        }
        List<Language> offlineLanguages = getChinaOfflineAsrItemList().stream().map(asrItem -> asrItem.language)
            .collect(Collectors.toList());
        return (ArrayList<AsrItem>) allAsrItems
            .stream()
            .filter(asrItem -> offlineLanguages.contains(asrItem.translateLan))
            .collect(Collectors.toList());
    }

    /**
     * The offline list is built fresh on each call; the online path reads the catalogue and so
     * depends on addData having run.
     */
    public static ArrayList<AsrItem> getAllAsrItemLanguage(boolean isNoNeedOnline) {
        if (isNoNeedOnline) {
            return getChinaOfflineAsrItemList();
        }
        return getAllAsrItemData();
    }

    /**
     * The order follows getAllLanguageInfo, not the stored indexes. A recognition item whose
     * language string equals no locale id in that list is left out of the result.
     */
    @Nullable
    public static ArrayList<AsrItem> getOverSeaAsrItemData() {
        ArrayList<AsrItem> allData = new ArrayList<>();
        ArrayList<AsrItem> data = CHILD_ITEMS.get(HEADER_ASR_ID);
        if (mIsShowOldStyle) {
            allData.add(ITEMS.get(CLOSE_ASR_ID));
        }

        if (data != null && !data.isEmpty()) {
            allData.addAll(dealAsrLanguageSort(data));
        }
        return allData;
    }

    /**
     * Sorts the stored child list in place by mChIndex, then copies it after the optional close
     * item, so the returned list is new but the stored one is reordered.
     */
    @Nullable
    public static ArrayList<AsrItem> getChinaAsrItemData() {
        ArrayList<AsrItem> allData = new ArrayList<>();
        if (mIsShowOldStyle) {
            allData.add(ITEMS.get(CLOSE_ASR_ID));
        }
        ArrayList<AsrItem> data = CHILD_ITEMS.get(HEADER_ASR_ID);
        if (data != null && !data.isEmpty()) {
            sortList(data);
            allData.addAll(data);
        }
        return allData;
    }

    /**
     * Overseas the range is 2..20, while the China build stops at SPANISH_ID (9). So ids such as
     * Cantonese 14 or Polish 20 count as recognition children only overseas.
     */
    public static boolean isAsrChild(int id) {
        if (isOverSea()) {
            return id >= CHINESE_ID && id <= POLISH_ID;
        }
        return id >= CHINESE_ID && id <= SPANISH_ID;
    }

    /**
     * The outer loop walks the locale-sorted languages and the inner loop collects matching items,
     * so output order is locale order. The contains check keeps each item once, since several
     * items can share one language.
     */
    private static ArrayList<AsrItem> dealAsrLanguageSort(ArrayList<AsrItem> oldAsrList) {
        List<LocaleStoreEx.LocaleInfo> allLanguages = getAllLanguageInfo();
        ArrayList<AsrItem> newList = new ArrayList<>();
        for (LocaleStoreEx.LocaleInfo languageInfo : allLanguages) {
            for (AsrItem asrItem : oldAsrList) {
                if (asrItem == null || asrItem.language == null) {
                    continue;
                }

                if (!asrItem.language.toString().equals(languageInfo.getId())) {
                    continue;
                }

                if (newList.contains(asrItem)) {
                    continue;
                }
                newList.add(asrItem);
            }
        }
        return newList;
    }

    /**
     * Inclusive range 201..237, which the translation pair ids fill.
     */
    public static boolean isTransChild(int id) {
        return id >= CHINESE_TO_CHINESE && id <= PORTUGUESE_BR_TO_CHINESE_ID;
    }

    public static boolean isChildItem(int id) {
        return isChineseChild(id) || isAsrChild(id) || isTransChild(id);
    }

    /**
     * The three ranges do not overlap, so check order does not change the result. Any id from 512
     * to 518 maps to CHINESE_ID whatever the style flag, for example 513 gives CHINESE_ID.
     */
    public static int getParentIdFroChild(int id) {
        if (isAsrChild(id)) {
            return HEADER_ASR_ID;
        }
        if (isTransChild(id)) {
            return HEADER_TRANSLATE_ID;
        }
        if (isChineseChild(id)) {
            return CHINESE_ID;
        }
        return INVALID_ASR_ID;
    }

    /**
     * True only when the parent key exists and its stored list is reported non-empty by
     * CommonUtils.
     */
    public static boolean isHasChild(int parentId) {
        return CHILD_ITEMS != null && CHILD_ITEMS.containsKey(parentId)
                && (CommonUtils.isNotEmpty(CHILD_ITEMS.get(parentId)));
    }

    /**
     * Rebuilds the filtered start list on every call, which also rewrites titles overseas. AsrItem
     * does not override equals, so contains compares identity and only instances from the current
     * catalogue match.
     */
    public static boolean isTransStartChild(AsrItem asrItem) {
        return getOverSeaTransInfo(true).contains(asrItem);
    }

    /**
     * Same identity rule as the start check, but tested against pairs whose target is Chinese;
     * CHINESE_TO_CHINESE passes both checks.
     */
    public static boolean isTransEndChild(AsrItem asrItem) {
        return getOverSeaTransInfo(false).contains(asrItem);
    }

    public static boolean isShow() {
        return mIsNeedShow;
    }

    /**
     * Any id in ITEMS counts, including the header and close ids.
     */
    public static boolean isSupport(int resId) {
        return ITEMS.containsKey(resId);
    }

    /**
     * Ignores isOnlyShowChinese and leaves every other flag as the previous call set it.
     */
    @Deprecated
    public static void addData(boolean isNeedShow, boolean isOnlyShowChinese) {
        addData(isNeedShow);
    }

    /**
     * Sets the filter flags and always turns old style off before rebuilding.
     */
    public static void addData(boolean isNeedShow, boolean isOffline, boolean isOnlyShowChinese,
            boolean isOnlyShowCnAndEn) {
        mIsOffline = isOffline;
        mIsOnlyShowChinese = isOnlyShowChinese;
        mIsOnlyShowChineseAndEnglish = isOnlyShowCnAndEn;
        mIsShowOldStyle = false;
        addData(isNeedShow);
    }

    /**
     * Same as the four-flag form, but old style is taken from the caller.
     */
    public static void addData(boolean isNeedShow, boolean isOffline, boolean isOnlyShowChinese,
            boolean isOnlyShowCnAndEn, boolean isShowOldStyle) {
        mIsOffline = isOffline;
        mIsOnlyShowChinese = isOnlyShowChinese;
        mIsOnlyShowChineseAndEnglish = isOnlyShowCnAndEn;
        mIsShowOldStyle = isShowOldStyle;
        addData(isNeedShow);
    }

    public static void addData(boolean isNeedShow) {
        // Offline mode forces items to be shown, so China indexes tied to this flag stay valid.
        mIsNeedShow = isNeedShow || mIsOffline;
        // Both maps are emptied before refilling, so each call rebuilds from scratch. Another
        // thread reading in between sees a partial catalogue.
        ITEMS.clear();
        CHILD_ITEMS.clear();
        // Header and close items go straight into ITEMS with no visibility check and are never
        // children.
        add(new AsrItem(CLOSE_ASR_ID, R.string.close_asr));
        add(new AsrItem(HEADER_ASR_ID, isOverSea() ? R.string.asr_record_to_text : R.string.voice_to_text_in_meeting));
        add(new AsrItem(HEADER_TRANSLATE_ID, R.string.translate_in_meeting));
        // Only the Chinese recognition item is added, and no translation child list is created, so
        // getOverSeaTransInfo returns an empty list in this mode.
        if (mIsOnlyShowChinese && !mIsOffline) {
            add(HEADER_ASR_ID, new AsrItem(CHINESE_ID, R.string.asr_language_Chinese, Language.CN, INDEX_ZERO,
                    INDEX_ZERO));
            return;
        }
        // Indexes here are 0 and 1 in both regions, so Chinese sorts before English and every item
        // passes isNeedAddItem on either build.
        if (mIsOnlyShowChineseAndEnglish && !mIsOffline) {
            add(HEADER_ASR_ID, new AsrItem(CHINESE_ID, R.string.asr_language_Chinese, Language.CN, INDEX_ZERO,
                    INDEX_ZERO));
            add(HEADER_ASR_ID, new AsrItem(ENGLISH_ID, R.string.overseas_asr_language_English, Language.EN_US,
                    INDEX_ONE, INDEX_ONE));
            add(HEADER_TRANSLATE_ID, new AsrItem(CHINESE_TO_CHINESE, R.string.overseas_asr_language_Chinese,
                    R.string.overseas_asr_language_Chinese, Language.CN, Language.CN, INDEX_ZERO, INDEX_ZERO));
            add(HEADER_TRANSLATE_ID, new AsrItem(CHINESE_TO_ENGLISH_ID, R.string.overseas_asr_language_English,
                    R.string.overseas_asr_language_English, Language.CN, Language.EN_US, INDEX_ONE, INDEX_ONE));
            add(HEADER_TRANSLATE_ID, new AsrItem(ENGLISH_TO_CHINESE_ID, R.string.overseas_asr_language_English,
                    R.string.overseas_asr_language_English, Language.EN_US, Language.CN, INDEX_ONE, INDEX_ONE));
            return;
        }

        // Old style registers Mandarin (512) under CHINESE_ID. Otherwise the variable holds
        // Cantonese (513) and goes under CHINESE_DIALECT_ID. Overseas, an item added under
        // CHINESE_ID lands in ITEMS only.
        AsrItem chineseMandarin;
        if (mIsShowOldStyle) {
            chineseMandarin = new AsrItem(CHINESE_MANDARIN_ID, R.string.asr_language_china_Mandarin, Language.CN,
                    mIsNeedShow ? INDEX_ZERO : INDEX_INVALID, INDEX_ZERO);
            add(CHINESE_ID, chineseMandarin);
        } else {
            chineseMandarin = new AsrItem(CHINESE_CANTONESE_ID, R.string.asr_language_china_Cantonese, Language.CN_YUE,
                    mIsNeedShow ? INDEX_ZERO : INDEX_INVALID, INDEX_ZERO);
            add(CHINESE_DIALECT_ID, chineseMandarin);
        }

        // The regional items share this pattern: overseas index 0, and a China index of 0 or -1
        // depending on mIsNeedShow, with the parent chosen by the style flag.
        AsrItem chineseShanxi = new AsrItem(CHINESE_SHANXI_ID, R.string.asr_language_china_ShanXi, Language.CN_GZH,
                mIsNeedShow ? INDEX_ZERO : INDEX_INVALID, INDEX_ZERO);
        add(mIsShowOldStyle ? CHINESE_ID : CHINESE_DIALECT_ID, chineseShanxi);

        AsrItem chineseSouthwestern = new AsrItem(CHINESE_SOUTHWESTERN_ID, R.string.asr_language_china_SouthWestern,
                Language.CN_SC, mIsNeedShow ? INDEX_ZERO : INDEX_INVALID, INDEX_ZERO);
        add(mIsShowOldStyle ? CHINESE_ID : CHINESE_DIALECT_ID, chineseSouthwestern);

        AsrItem chineseNortheastern = new AsrItem(CHINESE_NORTHEASTERN_ID, R.string.asr_language_china_NorthEastern,
                Language.CN_DB, mIsNeedShow ? INDEX_ZERO : INDEX_INVALID, INDEX_ZERO);
        add(mIsShowOldStyle ? CHINESE_ID : CHINESE_DIALECT_ID, chineseNortheastern);

        AsrItem chineseHenan = new AsrItem(CHINESE_HENAN_ID, R.string.asr_language_china_HeNan, Language.CN_HN,
                mIsNeedShow ? INDEX_ZERO : INDEX_INVALID, INDEX_ZERO);
        add(mIsShowOldStyle ? CHINESE_ID : CHINESE_DIALECT_ID, chineseHenan);

        AsrItem chineseTianjin = new AsrItem(CHINESE_TIANJIN_ID, R.string.asr_language_china_TianJin, Language.CN_TJ,
                mIsNeedShow ? INDEX_ZERO : INDEX_INVALID, INDEX_ZERO);
        add(mIsShowOldStyle ? CHINESE_ID : CHINESE_DIALECT_ID, chineseTianjin);

        // The generic Chinese title is used overseas or when items are shown; otherwise the
        // Mandarin title is used.
        AsrItem chinese = new AsrItem(CHINESE_ID,
                (mIsNeedShow || isOverSea()) ? R.string.overseas_asr_language_Chinese
                        : R.string.asr_language_Chinese_Mandarin,
                Language.CN, INDEX_ZERO, INDEX_ZERO);
        add(HEADER_ASR_ID, chinese);

        // Its overseas index of -1 keeps the dialect entry off overseas builds even when old style
        // is off.
        if (!mIsShowOldStyle) {
            add(HEADER_ASR_ID, new AsrItem(CHINESE_DIALECT_ID, R.string.hvc_chinese_dialect, Language.CN, INDEX_ZERO, -1));
        }

        // On the China build English shares index 0 with Chinese. List.sort is stable, so Chinese,
        // added first, stays ahead of it.
        add(HEADER_ASR_ID, new AsrItem(ENGLISH_ID, R.string.overseas_asr_language_English, Language.EN_US, INDEX_ZERO,
                INDEX_THREE));

        AsrItem japanese = new AsrItem(JAPANESE_ID, R.string.asr_language_Japanese, Language.JP,
                mIsNeedShow ? INDEX_TWO : INDEX_INVALID, INDEX_TWO);
        add(HEADER_ASR_ID, japanese);

        AsrItem korean = new AsrItem(KOREAN_ID, R.string.asr_language_Korean, Language.KR,
                mIsNeedShow ? INDEX_THREE : INDEX_INVALID, INDEX_THREE);
        add(HEADER_ASR_ID, korean);

        AsrItem german = new AsrItem(GERMAN_ID, R.string.overseas_asr_language_German, Language.DE,
                mIsNeedShow ? INDEX_FOUR : INDEX_INVALID, INDEX_FOUR);
        add(HEADER_ASR_ID, german);

        // French sorts fifth on the China build but second overseas, since its overseas index is
        // 1.
        AsrItem french = new AsrItem(FRENCH_ID, R.string.overseas_asr_language_French, Language.FR,
                mIsNeedShow ? INDEX_FIVE : INDEX_INVALID, INDEX_ONE);
        add(HEADER_ASR_ID, french);

        // From here the recognition items have a China index of -1, so they are registered only on
        // overseas builds.
        AsrItem italian = new AsrItem(ITALIAN_ID, R.string.asr_language_Italian, Language.IT, INDEX_INVALID, INDEX_TWO);
        add(HEADER_ASR_ID, italian);

        AsrItem malays = new AsrItem(MALAY_ID, R.string.asr_language_Malay, Language.MY, INDEX_INVALID, INDEX_SEVEN);
        add(HEADER_ASR_ID, malays);

        AsrItem arabic = new AsrItem(ARABIC_ID, R.string.asr_language_Arabic, Language.SA, INDEX_INVALID, INDEX_EIGHT);
        add(HEADER_ASR_ID, arabic);

        AsrItem russian = new AsrItem(RUSSIAN_ID, R.string.overseas_asr_language_Russian, Language.RU,
                mIsNeedShow ? INDEX_SIX : INDEX_INVALID, INDEX_SIX);
        add(HEADER_ASR_ID, russian);

        AsrItem spanish = new AsrItem(SPANISH_ID, R.string.overseas_asr_language_Spanish, Language.ES,
                mIsNeedShow ? INDEX_SEVEN : INDEX_INVALID, INDEX_FIVE);
        add(HEADER_ASR_ID, spanish);

        AsrItem turkish = new AsrItem(TURKISH_ID, R.string.asr_language_Turkish, Language.TR, INDEX_INVALID, INDEX_SEVEN);
        add(HEADER_ASR_ID, turkish);

        // Overseas Cantonese recognition uses id 14 with the CN_HK language, separate from the
        // regional Cantonese item 513.
        AsrItem chineseCantonese = new AsrItem(CN_YUE_ID, R.string.asr_language_china_Cantonese, Language.CN_HK,
                INDEX_INVALID, INDEX_EIGHT);
        add(HEADER_ASR_ID, chineseCantonese);

        AsrItem indonesian = new AsrItem(INDONESIAN_ID, R.string.asr_language_Indonesian, Language.ID, INDEX_INVALID,
                INDEX_XIII);
        add(HEADER_ASR_ID, indonesian);

        AsrItem thai = new AsrItem(THAI_ID, R.string.asr_language_Thai, Language.TH, INDEX_INVALID, INDEX_FOUR);
        add(HEADER_ASR_ID, thai);

        AsrItem vietnamese = new AsrItem(VIETNAMESE_ID, R.string.asr_language_Vietnamese, Language.VI, INDEX_INVALID,
                INDEX_FIVE);
        add(HEADER_ASR_ID, vietnamese);

        AsrItem portugueseEu = new AsrItem(PORTUGUESE_EU_ID, R.string.asr_language_Portuguese_EU, Language.PT_EU,
                INDEX_INVALID, INDEX_SIX);
        add(HEADER_ASR_ID, portugueseEu);

        AsrItem portugueseBr = new AsrItem(PORTUGUESE_BR_ID, R.string.asr_language_Portuguese_BR, Language.PT_BR,
                INDEX_INVALID, INDEX_SEVEN);
        add(HEADER_ASR_ID, portugueseBr);

        AsrItem polish = new AsrItem(POLISH_ID, R.string.asr_language_Polish, Language.PL, INDEX_INVALID, INDEX_EIGHT);
        add(HEADER_ASR_ID, polish);

        // Translation pairs below are stored in one list under HEADER_TRANSLATE_ID;
        // getOverSeaTransInfo later splits them by which side is Chinese.
        add(HEADER_TRANSLATE_ID, new AsrItem(CHINESE_TO_CHINESE, R.string.overseas_asr_language_Chinese,
                R.string.overseas_asr_language_Chinese, Language.CN, Language.CN, INDEX_ZERO, INDEX_ZERO));
        add(HEADER_TRANSLATE_ID, new AsrItem(CHINESE_TO_ENGLISH_ID, R.string.overseas_asr_language_English,
                R.string.overseas_asr_language_English, Language.CN, Language.EN_US, INDEX_ONE, INDEX_THREE));
        add(HEADER_TRANSLATE_ID, new AsrItem(ENGLISH_TO_CHINESE_ID, R.string.overseas_asr_language_English,
                R.string.overseas_asr_language_English, Language.EN_US, Language.CN, INDEX_ONE, INDEX_THREE));

        // Each language gets a from-Chinese and a to-Chinese pair with identical titles and
        // indexes, so they sort to the same position in both split lists.
        AsrItem chineseToJapan = new AsrItem(CHINESE_TO_JAPANESE_ID, R.string.asr_language_Japanese,
                R.string.asr_language_Japanese, Language.CN, Language.JP, mIsNeedShow ? INDEX_TWO : INDEX_INVALID,
                INDEX_TWO);
        add(HEADER_TRANSLATE_ID, chineseToJapan);
        AsrItem japanToChinese = new AsrItem(JAPANESE_TO_CHINESE_ID, R.string.asr_language_Japanese,
                R.string.asr_language_Japanese, Language.JP, Language.CN, mIsNeedShow ? INDEX_TWO : INDEX_INVALID,
                INDEX_TWO);
        add(HEADER_TRANSLATE_ID, japanToChinese);

        AsrItem chineseToKorean = new AsrItem(CHINESE_TO_KOREAN_ID, R.string.asr_language_Korean,
                R.string.asr_language_Korean, Language.CN, Language.KR, mIsNeedShow ? INDEX_THREE : INDEX_INVALID,
                INDEX_THREE);
        add(HEADER_TRANSLATE_ID, chineseToKorean);
        AsrItem koreanToChinese = new AsrItem(KOREAN_TO_CHINESE_ID, R.string.asr_language_Korean,
                R.string.asr_language_Korean, Language.KR, Language.CN, mIsNeedShow ? INDEX_THREE : INDEX_INVALID,
                INDEX_THREE);
        add(HEADER_TRANSLATE_ID, koreanToChinese);

        AsrItem chineseToGermany = new AsrItem(CHINESE_TO_GERMAN_ID, R.string.overseas_asr_language_German,
                R.string.overseas_asr_language_German, Language.CN, Language.DE, mIsNeedShow ? INDEX_FOUR : INDEX_INVALID,
                INDEX_FOUR);
        add(HEADER_TRANSLATE_ID, chineseToGermany);
        AsrItem germanyToChinese = new AsrItem(GERMAN_TO_CHINESE_ID, R.string.overseas_asr_language_German,
                R.string.overseas_asr_language_German, Language.DE, Language.CN,
                mIsNeedShow ? INDEX_FOUR : INDEX_INVALID, INDEX_FOUR);
        add(HEADER_TRANSLATE_ID, germanyToChinese);

        AsrItem chineseToFrench = new AsrItem(CHINESE_TO_FRENCH_ID, R.string.overseas_asr_language_French,
                R.string.overseas_asr_language_French, Language.CN, Language.FR, mIsNeedShow ? INDEX_FIVE : INDEX_INVALID,
                INDEX_ONE);
        add(HEADER_TRANSLATE_ID, chineseToFrench);
        AsrItem frenchToChinese = new AsrItem(FRENCH_TO_CHINESE_ID, R.string.overseas_asr_language_French,
                R.string.overseas_asr_language_French, Language.FR, Language.CN,
                mIsNeedShow ? INDEX_FIVE : INDEX_INVALID, INDEX_ONE);
        add(HEADER_TRANSLATE_ID, frenchToChinese);

        AsrItem chineseToRussia = new AsrItem(CHINESE_TO_RUSSIAN_ID, R.string.overseas_asr_language_Russian,
                R.string.overseas_asr_language_Russian, Language.CN, Language.RU, mIsNeedShow ? INDEX_SIX : INDEX_INVALID,
                INDEX_SIX);
        add(HEADER_TRANSLATE_ID, chineseToRussia);
        AsrItem russiaToChinese = new AsrItem(RUSSIAN_TO_CHINESE_ID, R.string.overseas_asr_language_Russian,
                R.string.overseas_asr_language_Russian, Language.RU, Language.CN, mIsNeedShow ? INDEX_SIX : INDEX_INVALID,
                INDEX_SIX);
        add(HEADER_TRANSLATE_ID, russiaToChinese);

        // The Spanish pair is added to-Chinese first; the stored order only matters among items
        // with equal indexes.
        AsrItem spanishToChinese = new AsrItem(SPANISH_TO_CHINESE_ID, R.string.overseas_asr_language_Spanish,
                R.string.overseas_asr_language_Spanish, Language.ES, Language.CN, mIsNeedShow ? INDEX_SEVEN : INDEX_INVALID,
                INDEX_FIVE);
        add(HEADER_TRANSLATE_ID, spanishToChinese);
        AsrItem chineseToSpanish = new AsrItem(CHINESE_TO_SPANISH_ID, R.string.overseas_asr_language_Spanish,
                R.string.overseas_asr_language_Spanish, Language.CN, Language.ES, mIsNeedShow ? INDEX_SEVEN : INDEX_INVALID,
                INDEX_FIVE);
        add(HEADER_TRANSLATE_ID, chineseToSpanish);

        // Pairs from here on have a China index of -1 and exist only overseas.
        AsrItem italyToChinese = new AsrItem(ITALIAN_TO_CHINESE_ID, R.string.asr_language_Italian,
                R.string.asr_language_Italian, Language.IT, Language.CN, INDEX_INVALID, INDEX_TWO);
        add(HEADER_TRANSLATE_ID, italyToChinese);
        AsrItem chineseToItaly = new AsrItem(CHINESE_TO_ITALIAN_ID, R.string.asr_language_Italian,
                R.string.asr_language_Italian, Language.CN, Language.IT, INDEX_INVALID, INDEX_TWO);
        add(HEADER_TRANSLATE_ID, chineseToItaly);

        AsrItem malayToChinese = new AsrItem(MALAY_TO_CHINESE_ID, R.string.asr_language_Malay,
                R.string.asr_language_Malay, Language.MY, Language.CN, INDEX_INVALID, INDEX_SEVEN);
        add(HEADER_TRANSLATE_ID, malayToChinese);
        AsrItem chineseMalay = new AsrItem(CHINESE_TO_MALAY_ID, R.string.asr_language_Malay, R.string.asr_language_Malay,
                Language.CN, Language.MY, INDEX_INVALID, INDEX_SEVEN);
        add(HEADER_TRANSLATE_ID, chineseMalay);

        AsrItem chineseIndonesian = new AsrItem(CHINESE_TO_INDONESIAN_ID, R.string.asr_language_Indonesian,
                R.string.asr_language_Indonesian, Language.CN, Language.ID, INDEX_INVALID, INDEX_XIII);
        add(HEADER_TRANSLATE_ID, chineseIndonesian);
        AsrItem indonesianToChinese = new AsrItem(INDONESIAN_TO_CHINESE_ID, R.string.asr_language_Indonesian,
                R.string.asr_language_Indonesian, Language.ID, Language.CN, INDEX_INVALID, INDEX_XIII);
        add(HEADER_TRANSLATE_ID, indonesianToChinese);

        AsrItem chineseThai = new AsrItem(CHINESE_TO_THAI_ID, R.string.asr_language_Thai, R.string.asr_language_Thai,
                Language.CN, Language.TH, INDEX_INVALID, INDEX_TEN);
        add(HEADER_TRANSLATE_ID, chineseThai);
        AsrItem thaiToChinese = new AsrItem(THAI_TO_CHINESE_ID, R.string.asr_language_Thai, R.string.asr_language_Thai,
                Language.TH, Language.CN, INDEX_INVALID, INDEX_TEN);
        add(HEADER_TRANSLATE_ID, thaiToChinese);

        AsrItem chineseVietnamese = new AsrItem(CHINESE_TO_VIETNAMESE_ID, R.string.asr_language_Vietnamese,
                R.string.asr_language_Vietnamese, Language.CN, Language.VI, INDEX_INVALID, INDEX_ELEVEN);
        add(HEADER_TRANSLATE_ID, chineseVietnamese);
        AsrItem vietnameseToChinese = new AsrItem(VIETNAMESE_TO_CHINESE_ID, R.string.asr_language_Vietnamese,
                R.string.asr_language_Vietnamese, Language.VI, Language.CN, INDEX_INVALID, INDEX_ELEVEN);
        add(HEADER_TRANSLATE_ID, vietnameseToChinese);

        AsrItem chinesePortuguese = new AsrItem(CHINESE_TO_PORTUGUESE_EU_ID, R.string.asr_language_Portuguese_EU,
                R.string.asr_language_Portuguese_EU, Language.CN, Language.PT_EU, INDEX_INVALID, INDEX_TWELVE);
        add(HEADER_TRANSLATE_ID, chinesePortuguese);
        AsrItem portugueseToChinese = new AsrItem(PORTUGUESE_EU_TO_CHINESE_ID, R.string.asr_language_Portuguese_EU,
                R.string.asr_language_Portuguese_EU, Language.PT_EU, Language.CN, INDEX_INVALID, INDEX_TWELVE);
        add(HEADER_TRANSLATE_ID, portugueseToChinese);

        AsrItem chinesePolish = new AsrItem(CHINESE_TO_POLISH_ID, R.string.asr_language_Polish,
                R.string.asr_language_Polish, Language.CN, Language.PL, INDEX_INVALID, INDEX_XIV);
        add(HEADER_TRANSLATE_ID, chinesePolish);
        AsrItem polishToChinese = new AsrItem(POLISH_TO_CHINESE_ID, R.string.asr_language_Polish,
                R.string.asr_language_Polish, Language.PL, Language.CN, INDEX_INVALID, INDEX_XIV);
        add(HEADER_TRANSLATE_ID, polishToChinese);

        AsrItem chinesePortugueseBr = new AsrItem(CHINESE_TO_PORTUGUESE_BR_ID, R.string.asr_language_Portuguese_BR,
                R.string.asr_language_Portuguese_BR, Language.CN, Language.PT_BR, INDEX_INVALID, INDEX_XV);
        add(HEADER_TRANSLATE_ID, chinesePortugueseBr);
        AsrItem portugueseBrToChinese = new AsrItem(PORTUGUESE_BR_TO_CHINESE_ID, R.string.asr_language_Portuguese_BR,
                R.string.asr_language_Portuguese_BR, Language.PT_BR, Language.CN, INDEX_INVALID, INDEX_XV);
        add(HEADER_TRANSLATE_ID, portugueseBrToChinese);

        AsrItem arabicToChinese = new AsrItem(ARABIC_TO_CHINESE_ID, R.string.asr_language_Arabic,
                R.string.asr_language_Arabic, Language.SA, Language.CN, INDEX_INVALID, INDEX_EIGHT);
        add(HEADER_TRANSLATE_ID, arabicToChinese);
        AsrItem chineseArabic = new AsrItem(CHINESE_TO_ARABIC_ID, R.string.asr_language_Arabic,
                R.string.asr_language_Arabic, Language.CN, Language.SA, INDEX_INVALID, INDEX_EIGHT);
        add(HEADER_TRANSLATE_ID, chineseArabic);

        AsrItem turkeyToChinese = new AsrItem(TURKISH_TO_CHINESE_ID, R.string.asr_language_Turkish,
                R.string.asr_language_Turkish, Language.TR, Language.CN, INDEX_INVALID, INDEX_NINE);
        add(HEADER_TRANSLATE_ID, turkeyToChinese);
        AsrItem chineseTurkey = new AsrItem(CHINESE_TO_TURKISH_ID, R.string.asr_language_Turkish,
                R.string.asr_language_Turkish, Language.CN, Language.TR, INDEX_INVALID, INDEX_NINE);
        add(HEADER_TRANSLATE_ID, chineseTurkey);

        // The Cantonese side of the pair depends on region: CN_HK overseas, CN_YUE on the China
        // build.
        AsrItem cantoneseToChinese = new AsrItem(CN_YUE_TO_CHINESE_ID, R.string.asr_language_china_Cantonese,
                R.string.asr_language_china_Cantonese, (isOverSea() ? Language.CN_HK : Language.CN_YUE),
                Language.CN, INDEX_INVALID, INDEX_TEN);
        add(HEADER_TRANSLATE_ID, cantoneseToChinese);

        AsrItem chineseToCantonese = new AsrItem(CHINESE_TO_CN_YUE, R.string.asr_language_china_Cantonese,
                R.string.asr_language_china_Cantonese, Language.CN, (isOverSea() ? Language.CN_HK : Language.CN_YUE),
                INDEX_INVALID, INDEX_TEN);
        add(HEADER_TRANSLATE_ID, chineseToCantonese);
    }

    /**
     * Null is ignored; an existing entry with the same id is replaced.
     */
    private static void add(AsrItem item) {
        if (item == null) {
            return;
        }
        ITEMS.put(item.mId, item);
    }

    /**
     * Visibility is checked before anything is stored, so a hidden item reaches neither map. An
     * item that passes is always put in ITEMS, even when it gets no child list.
     */
    private static void add(int parentId, AsrItem item) {
        if (!isNeedAddItem(item)) {
            return;
        }

        add(item);

        // Overseas versions keep no child list under the Chinese item
        if (isOverSea() && parentId == CHINESE_ID) {
            return;
        }
        // The parent list is created before the null check. A null item therefore leaves an empty
        // list under the parent, which isHasChild then reports as childless.
        if (!CHILD_ITEMS.containsKey(parentId)) {
            CHILD_ITEMS.put(parentId, new ArrayList<>());
        }

        if (item == null) {
            return;
        }

        ArrayList<AsrItem> childItems = CHILD_ITEMS.get(parentId);
        // The list was created just above if missing, so this only guards the invariant.
        Objects.requireNonNull(childItems);
        childItems.add(item);
    }

    /**
     * Null returns true so the caller can still create the parent list. Otherwise only the index
     * for the current region is checked against -1.
     */
    private static boolean isNeedAddItem(AsrItem item) {
        if (item == null) {
            return true;
        }
        if (isOverSea()) {
            if (item.mOverIndex == INDEX_INVALID) {
                return false;
            } else {
                return true;
            }
        } else {
            if (item.mChIndex == INDEX_INVALID) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Returns the first item whose current-region index equals location, or null if none does.
     * Indexes can repeat (several overseas items use 7), so list order decides the match.
     */
    @Nullable
    public static AsrItem getCurrentTranslatorItem(ArrayList<AsrItem> orgList, int location) {
        for (AsrItem curItem : orgList) {
            int tempIndex = isOverSea() ? curItem.mOverIndex : curItem.mChIndex;
            if (tempIndex == location) {
                return curItem;
            }
        }
        return null;
    }

    /**
     * Both overloads fall back to Chinese-to-English for locales with no branch; the sourceId of
     * the second overload is not read.
     */
    public static int getTansDefaultStartId(Context context) {
        return getTansStartIdByLocale(context, CHINESE_TO_ENGLISH_ID);
    }

    public static int getTansDefaultStartId(int sourceId, Context context) {
        return getTansStartIdByLocale(context, CHINESE_TO_ENGLISH_ID);
    }

    /**
     * Branches are tried in order and the first Language whose string starts with the locale's
     * language code wins. The codes bo and ug also map to Chinese-to-Chinese, and no match keeps
     * defaultId.
     */
    private static int getTansStartIdByLocale(Context context, int defaultId) {
        int translatorId = defaultId;
        String localeLan = getCurrentLanguage(context);
        if (Language.CN.toString().startsWith(localeLan) || "bo".equals(localeLan) || "ug".equals(localeLan)) {
            translatorId = CHINESE_TO_CHINESE;
        } else if (Language.FR.toString().startsWith(localeLan)) {
            translatorId = CHINESE_TO_FRENCH_ID;
        } else if (Language.DE.toString().startsWith(localeLan)) {
            translatorId = CHINESE_TO_GERMAN_ID;
        } else if (Language.RU.toString().startsWith(localeLan)) {
            translatorId = CHINESE_TO_RUSSIAN_ID;
        } else if (Language.TR.toString().startsWith(localeLan)) {
            translatorId = CHINESE_TO_TURKISH_ID;
        } else if (Language.IT.toString().startsWith(localeLan)) {
            translatorId = CHINESE_TO_ITALIAN_ID;
        } else if (Language.MY.toString().startsWith(localeLan)) {
            translatorId = CHINESE_TO_MALAY_ID;
        } else if (Language.SA.toString().startsWith(localeLan)) {
            translatorId = CHINESE_TO_ARABIC_ID;
        }
        return translatorId;
    }

    /**
     * Returns an empty string when there is no context or resources; otherwise it reads the
     * language code from the configuration's primary locale.
     */
    public static String getCurrentLanguage(Context context) {
        if (context == null) {
            return "";
        } else if (context.getResources() == null) {
            return "";
        }
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * The China build always gets Chinese-to-Chinese; the first argument is not read. Overseas, an
     * unmatched locale gives Spanish-to-Chinese, and Malay is tested before Italian here, unlike
     * the start-id mapping.
     */
    public static int getTansDefaultEndId(int first, Context context) {
        if (!isOverSea()) {
            return CHINESE_TO_CHINESE;
        }
        String localeLan = getCurrentLanguage(context);
        int translatorId = SPANISH_TO_CHINESE_ID;
        if (Language.CN.toString().startsWith(localeLan) || "bo".equals(localeLan) || "ug".equals(localeLan)) {
            translatorId = CHINESE_TO_CHINESE;
        } else if (Language.FR.toString().startsWith(localeLan)) {
            translatorId = FRENCH_TO_CHINESE_ID;
        } else if (Language.DE.toString().startsWith(localeLan)) {
            translatorId = GERMAN_TO_CHINESE_ID;
        } else if (Language.RU.toString().startsWith(localeLan)) {
            translatorId = RUSSIAN_TO_CHINESE_ID;
        } else if (Language.TR.toString().startsWith(localeLan)) {
            translatorId = TURKISH_TO_CHINESE_ID;
        } else if (Language.MY.toString().startsWith(localeLan)) {
            translatorId = MALAY_TO_CHINESE_ID;
        } else if (Language.IT.toString().startsWith(localeLan)) {
            translatorId = ITALIAN_TO_CHINESE_ID;
        } else if (Language.SA.toString().startsWith(localeLan)) {
            translatorId = ARABIC_TO_CHINESE_ID;
        }
        return translatorId;
    }

    /**
     * Several languages are picked only overseas; on the China build they keep CHINESE_ID.
     * Japanese and Korean have no branch, so a Japanese locale gives CHINESE_ID on the China build
     * and ENGLISH_ID overseas. PT_EU is tested before PT_BR, so a code that prefixes both picks
     * PT_EU.
     */
    public static int getAsrDefaultId(Context context) {
        String localeLan = getCurrentLanguage(context);
        int asrId = CHINESE_ID;
        if (Language.CN.toString().startsWith(localeLan) || "bo".equals(localeLan) || "ug".equals(localeLan)) {
            asrId = CHINESE_ID;
        } else if (Language.FR.toString().startsWith(localeLan)) {
            asrId = FRENCH_ID;
        } else if (Language.DE.toString().startsWith(localeLan)) {
            asrId = GERMAN_ID;
        } else if (Language.RU.toString().startsWith(localeLan)) {
            asrId = RUSSIAN_ID;
        } else if (Language.TR.toString().startsWith(localeLan)) {
            if (isOverSea()) {
                asrId = TURKISH_ID;
            }
        } else if (Language.IT.toString().startsWith(localeLan)) {
            if (isOverSea()) {
                asrId = ITALIAN_ID;
            }
        } else if (Language.MY.toString().startsWith(localeLan)) {
            if (isOverSea()) {
                asrId = MALAY_ID;
            }
        } else if (Language.SA.toString().startsWith(localeLan)) {
            if (isOverSea()) {
                asrId = ARABIC_ID;
            }
        } else if (Language.ES.toString().startsWith(localeLan)) {
            asrId = SPANISH_ID;
        } else if (Language.ID.toString().startsWith(localeLan)) {
            if (isOverSea()) {
                asrId = INDONESIAN_ID;
            }
        } else if (Language.TH.toString().startsWith(localeLan)) {
            if (isOverSea()) {
                asrId = THAI_ID;
            }
        } else if (Language.VI.toString().startsWith(localeLan)) {
            if (isOverSea()) {
                asrId = VIETNAMESE_ID;
            }
        } else if (Language.PT_EU.toString().startsWith(localeLan)) {
            if (isOverSea()) {
                asrId = PORTUGUESE_EU_ID;
            }
        } else if (Language.PT_BR.toString().startsWith(localeLan)) {
            if (isOverSea()) {
                asrId = PORTUGUESE_BR_ID;
            }
        } else if (Language.PL.toString().startsWith(localeLan)) {
            if (isOverSea()) {
                asrId = POLISH_ID;
            }
        } else if (isOverSea()) {
            asrId = ENGLISH_ID;
        }
        return asrId;
    }

    /**
     * Builds fresh locale info objects on each call and sorts them with LocaleHelperEx's
     * comparator for the current default locale. That order drives every overseas list, so it
     * follows the device language.
     */
    private static List<LocaleStoreEx.LocaleInfo> getAllLanguageInfo() {
        List<LocaleStoreEx.LocaleInfo> allLanguages = new ArrayList<>();
        allLanguages.add(LocaleStoreEx.getLocaleInfo(Language.CN.toString()));
        allLanguages.add(LocaleStoreEx.getLocaleInfo(Language.EN_GB.toString()));
        allLanguages.add(LocaleStoreEx.getLocaleInfo(Language.EN_US.toString()));
        allLanguages.add(LocaleStoreEx.getLocaleInfo(Language.JP.toString()));
        allLanguages.add(LocaleStoreEx.getLocaleInfo(Language.KR.toString()));
        allLanguages.add(LocaleStoreEx.getLocaleInfo(Language.DE.toString()));
        allLanguages.add(LocaleStoreEx.getLocaleInfo(Language.FR.toString()));
        allLanguages.add(LocaleStoreEx.getLocaleInfo(Language.RU.toString()));
        allLanguages.add(LocaleStoreEx.getLocaleInfo(Language.MY.toString()));
        allLanguages.add(LocaleStoreEx.getLocaleInfo(Language.IT.toString()));
        allLanguages.add(LocaleStoreEx.getLocaleInfo(Language.SA.toString()));
        allLanguages.add(LocaleStoreEx.getLocaleInfo(Language.ES.toString()));
        allLanguages.add(LocaleStoreEx.getLocaleInfo(Language.TR.toString()));
        allLanguages.add(LocaleStoreEx.getLocaleInfo(Language.CN_HK.toString()));
        allLanguages.add(LocaleStoreEx.getLocaleInfo(Language.CN_YUE.toString()));
        allLanguages.add(LocaleStoreEx.getLocaleInfo(Language.ID.toString()));
        allLanguages.add(LocaleStoreEx.getLocaleInfo(Language.TH.toString()));
        allLanguages.add(LocaleStoreEx.getLocaleInfo(Language.VI.toString()));
        allLanguages.add(LocaleStoreEx.getLocaleInfo(Language.PT_EU.toString()));
        allLanguages.add(LocaleStoreEx.getLocaleInfo(Language.PT_BR.toString()));
        allLanguages.add(LocaleStoreEx.getLocaleInfo(Language.PL.toString()));
        Collections.sort(allLanguages, new LocaleHelperEx.LocaleInfoComparatorEx(Locale.getDefault(), false));
        return allLanguages;
    }

    private static int getChinaTranslatorStartId(int endId) {
        int localId = CHINESE_TO_CHINESE;
        switch (endId) {
            case ENGLISH_TO_CHINESE_ID:
                localId = CHINESE_TO_ENGLISH_ID;
                break;
            case JAPANESE_TO_CHINESE_ID:
                localId = CHINESE_TO_JAPANESE_ID;
                break;
            case KOREAN_TO_CHINESE_ID:
                localId = CHINESE_TO_KOREAN_ID;
                break;
            case GERMAN_TO_CHINESE_ID:
                localId = CHINESE_TO_GERMAN_ID;
                break;
            case FRENCH_TO_CHINESE_ID:
                localId = CHINESE_TO_FRENCH_ID;
                break;
            case RUSSIAN_TO_CHINESE_ID:
                localId = CHINESE_TO_RUSSIAN_ID;
                break;
            case SPANISH_TO_CHINESE_ID:
                localId = CHINESE_TO_SPANISH_ID;
                break;
            default:
                break;
        }
        return localId;
    }

    private static int getChinaTranslatorEndId(int startId) {
        if (!isTransChild(startId)) {
            return ENGLISH_TO_CHINESE_ID;
        }
        int endId = CHINESE_TO_CHINESE;
        switch (startId) {
            case CHINESE_TO_ENGLISH_ID:
                endId = ENGLISH_TO_CHINESE_ID;
                break;
            case CHINESE_TO_JAPANESE_ID:
                endId = JAPANESE_TO_CHINESE_ID;
                break;
            case CHINESE_TO_KOREAN_ID:
                endId = KOREAN_TO_CHINESE_ID;
                break;
            case CHINESE_TO_GERMAN_ID:
                endId = GERMAN_TO_CHINESE_ID;
                break;
            case CHINESE_TO_FRENCH_ID:
                endId = FRENCH_TO_CHINESE_ID;
                break;
            case CHINESE_TO_RUSSIAN_ID:
                endId = RUSSIAN_TO_CHINESE_ID;
                break;
            case CHINESE_TO_SPANISH_ID:
                endId = SPANISH_TO_CHINESE_ID;
                break;
            default:
                break;
        }
        return endId;
    }

    /**
     * A start list is ordered by each pair's target language, and an end list by its source
     * language. The Chinese side is the same in every entry of each list, so this orders by the
     * other language.
     */
    private static ArrayList<AsrItem> dealTranslatorLanguageSort(ArrayList<AsrItem> oldAsrList, boolean isStartSort) {
        List<LocaleStoreEx.LocaleInfo> allLanguages = getAllLanguageInfo();
        ArrayList<AsrItem> newList = isStartSort ? dealTranslatorStartLanguageSort(oldAsrList, allLanguages)
                : dealTranslatorEndLanguageSort(oldAsrList, allLanguages);
        return newList;
    }

    /**
     * Matching here uses startsWith on the locale id, unlike the exact match used for recognition
     * items. The contains check keeps an item that matches several locale ids only at its first
     * position.
     */
    private static ArrayList<AsrItem> dealTranslatorStartLanguageSort(ArrayList<AsrItem> oldAsrList,
            List<LocaleStoreEx.LocaleInfo> allLanguages) {
        ArrayList<AsrItem> newList = new ArrayList<>();
        for (LocaleStoreEx.LocaleInfo languageInfo : allLanguages) {
            for (AsrItem curItem : oldAsrList) {
                if (curItem == null) {
                    continue;
                }
                if (!curItem.translateLan.toString().startsWith(languageInfo.getId())) {
                    continue;
                }
                if (newList.contains(curItem)) {
                    continue;
                }
                newList.add(curItem);
            }
        }
        return newList;
    }

    /**
     * Mirrors the start sort but keys on the source language; items matching no locale id are
     * dropped from the result.
     */
    private static ArrayList<AsrItem> dealTranslatorEndLanguageSort(ArrayList<AsrItem> oldAsrList,
            List<LocaleStoreEx.LocaleInfo> allLanguages) {
        ArrayList<AsrItem> newList = new ArrayList<>();
        for (LocaleStoreEx.LocaleInfo languageInfo : allLanguages) {
            for (AsrItem curItem : oldAsrList) {
                if (curItem == null) {
                    continue;
                }

                if (!curItem.language.toString().startsWith(languageInfo.getId())) {
                    continue;
                }

                if (newList.contains(curItem)) {
                    continue;
                }
                newList.add(curItem);
            }
        }
        return newList;
    }

    /**
     * Sorts ascending by the current region's index. Values lie between -1 and 18, so subtraction
     * cannot overflow, and the stable sort keeps insertion order for ties.
     */
    private static void sortList(ArrayList<AsrItem> orgList) {
        Comparator<AsrItem> comparator = new Comparator<AsrItem>() {
            @Override
            public int compare(AsrItem lhs, AsrItem rhs) {
                int lIndex = isOverSea() ? lhs.mOverIndex : lhs.mChIndex;
                int rIndex = isOverSea() ? rhs.mOverIndex : rhs.mChIndex;
                return lIndex - rIndex;
            }
        };
        orgList.sort(comparator);
    }

    /**
     * Returns a new list each call; it is empty when no translation pairs were registered.
     * Overseas it also writes mOverTitle into mTitle on the stored items, a change that lasts
     * until the next addData.
     */
    public static ArrayList<AsrItem> getOverSeaTransInfo(boolean isSourceTrans) {
        ArrayList<AsrItem> orgList = CHILD_ITEMS.get(HEADER_TRANSLATE_ID);
        if (orgList == null || orgList.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<AsrItem> newlist = new ArrayList<>();
        for (AsrItem translatorItem : orgList) {
            if (isOverSea()) {
                translatorItem.mTitle = translatorItem.mOverTitle;
            }
            // The source list takes pairs whose source is Chinese, the other list pairs whose
            // target is Chinese; CHINESE_TO_CHINESE appears in both.
            if (isSourceTrans) {
                if (translatorItem.language == Language.CN) {
                    newlist.add(translatorItem);
                }
            } else {
                if (translatorItem.translateLan == Language.CN) {
                    newlist.add(translatorItem);
                }
            }
        }

        // The China build orders by mChIndex; overseas uses the locale-sorted language order
        // instead.
        if (!isOverSea()) {
            sortList(newlist);
        } else {
            newlist = dealTranslatorLanguageSort(newlist, isSourceTrans);
        }
        return newlist;
    }

    /**
     * Every region-dependent choice in the catalogue goes through this check, which is the
     * negation of CommonUtils' China-version flag.
     */
    public static boolean isOverSea() {
        return !CommonUtils.getIsChinaVersion();
    }

    /**
     * Builds new items on each call with both indexes 0, separate from the catalogue instances, so
     * identity checks against catalogue items never match. Inserting at the front gives CN, EN,
     * IT, ES, FR, DE overseas and CN, EN, JP, ES, FR, DE, KR on the China build.
     */
    public static ArrayList<AsrItem> getChinaOfflineAsrItemList() {
        if (isOverSea()) {
            ArrayList<AsrItem> list = new ArrayList<>();
            list.add(new AsrItem(ITALIAN_ID, R.string.asr_language_Italian, Language.IT, 0, 0));
            list.add(new AsrItem(SPANISH_ID, R.string.overseas_asr_language_Spanish, Language.ES, 0, 0));
            list.add(new AsrItem(FRENCH_ID, R.string.overseas_asr_language_French, Language.FR, 0, 0));
            list.add(new AsrItem(GERMAN_ID, R.string.overseas_asr_language_German, Language.DE, 0, 0));
            list.add(0, new AsrItem(ENGLISH_ID, R.string.overseas_asr_language_English, Language.EN_US, 0, 0));
            list.add(0, new AsrItem(CHINESE_ID, R.string.overseas_asr_language_Chinese, Language.CN, 0, 0));
            return list;
        } else {
            ArrayList<AsrItem> list = new ArrayList<>();
            list.add(new AsrItem(SPANISH_ID, R.string.overseas_asr_language_Spanish, Language.ES, 0, 0));
            list.add(new AsrItem(FRENCH_ID, R.string.overseas_asr_language_French, Language.FR, 0, 0));
            list.add(new AsrItem(GERMAN_ID, R.string.overseas_asr_language_German, Language.DE, 0, 0));
            list.add(new AsrItem(KOREAN_ID, R.string.asr_language_Korean, Language.KR, 0, 0));
            list.add(0, new AsrItem(JAPANESE_ID, R.string.asr_language_Japanese, Language.JP, 0, 0));
            list.add(0, new AsrItem(ENGLISH_ID, R.string.overseas_asr_language_English, Language.EN_US, 0, 0));
            list.add(0, new AsrItem(CHINESE_ID, R.string.overseas_asr_language_Chinese, Language.CN, 0, 0));
            return list;
        }
    }
}
