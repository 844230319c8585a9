/*
 * Gives process-wide access to the record_settings SharedPreferences, plus device region and
 * locale flags. A lazily created singleton holds the preferences and one shared editor: getters
 * pass through initSharedPreferences and setters through initEditor, and most writes use apply
 * while a few use commit. It also keeps the supported record-mode list built by configRecordModes,
 * which getDefaultMode, getRecordMode and changeRecordModeConfig read. Until configRecordModes
 * runs, that list is null and treated as empty. Building the singleton also computes the
 * China-area flag from system properties and the default locale.
 */
package com.android.soundrecorder.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.icu.util.ULocale;

import androidx.annotation.Nullable;

import com.android.soundrecorder.file.FileOperator;
import com.hihonor.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PreferenceUtil {
    private static final String TAG = "PreferenceUtil";
    /**
     * Each region flag is read once at class load from the product region property and compared
     * case-insensitively. An unset property makes every flag false.
     */
    public static final boolean IS_CHINA_RELEASE_VERSION =
            "CN".equalsIgnoreCase(SystemPropertiesEx.get("ro.product.locale.region",""));
    public static final boolean IS_EUROPE_RELEASE_VERSION =
            "FR".equalsIgnoreCase(SystemPropertiesEx.get("ro.product.locale.region",""));
    public static final boolean IS_ASIA_RELEASE_VERSION =
            "AE".equalsIgnoreCase(SystemPropertiesEx.get("ro.product.locale.region",""));
    public static final boolean IS_RUSSIA_RELEASE_VERSION=
            "RU".equalsIgnoreCase(SystemPropertiesEx.get("ro.product.locale.region",""));

    private static final boolean IS_SUPPORT_TEXT_RECORDER =
            SystemPropertiesEx.getBoolean("ro.textrecorder.support", true);
    /** 是否为中国区域 */
    private static boolean sIsChinaArea = false;
    private SharedPreferences.Editor mEditor;
    private List<Integer> mSupportedModeList;
    /**
     * Field initialisers run before the constructor body, so the preferences are loaded as soon as
     * the singleton exists.
     */
    private Context mContext = AppUtils.getApp();
    private SharedPreferences mSharedPreferences = mContext.getSharedPreferences("record_settings",
            Context.MODE_PRIVATE);
    private static boolean sisSpeech2TextAvailable = true;

    private PreferenceUtil() {
        initAreaVer();
    }

    public static PreferenceUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that creation happen once across threads.
     */
    private static class SingletonHolder {
        private static final PreferenceUtil INSTANCE = new PreferenceUtil();
    }

    private void initSharedPreferences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = mContext.getSharedPreferences("record_settings",
                    Context.MODE_PRIVATE);
        }
    }

    /**
     * One editor is created and reused for every put. Each put method applies straight away, so
     * separate writes are not batched.
     */
    private void initEditor() {
        if (mEditor == null) {
            SharedPreferences prefs = mContext.getSharedPreferences("record_settings",
                    Context.MODE_PRIVATE);
            mEditor = prefs.edit();
        }
    }

    public void saveRecordMode(int mode) {
        initEditor();
        mEditor.putInt("record_mode", mode);
        mEditor.apply();
    }

    /**
     * The default is 5 when 5 is in the supported list, otherwise 3; if the list holds exactly one
     * mode, that mode wins instead, and a system property overrides all of this. For example, the
     * list [3] gives 3 through the size-1 rule, and an empty list gives 3 because the index of 5
     * is -1.
     */
    private int getDefaultMode() {
        int defMode = 5;
        if (getIndexRecordMode(5) == -1) {
            defMode = 3;
        }
        return SystemPropertiesEx.getInt("msc.config.recorder_defMode",
                getRecordModesListSize() == 1 ?
                        getRecordModeAtIndex(0)
                        : defMode);
    }

    public int getRecordMode() {
        initSharedPreferences();
        int mode = mSharedPreferences.getInt("record_mode", getDefaultMode());
        // A stored 4 is replaced with 5 and read again. apply updates the in-memory map at once,
        // so the re-read returns 5.
        if (mode == 4) {
            saveRecordMode(5);
            mode = mSharedPreferences.getInt("record_mode", getDefaultMode());
        }
        return mode;
    }

    public void changeRecordModeConfig() {
        int mode = getRecordMode();
        // When the stored mode is not in the supported list, 5 becomes 3 and 3 becomes 5, while
        // any other unsupported mode is kept. The mode is always written back, even when it did
        // not change.
        if (getIndexRecordMode(mode) == -1) {
            if (mode == 5) {
                mode = 3;
            } else if (mode == 3) {
                mode = 5;
            } else {
                HwLog.warn(TAG,"changeRecordModeConfig: do not change");
            }
        }
        saveRecordMode(mode);
    }

    public static boolean isSortModeKey(@Nullable String key) {
        return "sort_mode".equals(key);
    }

    public int getSortMode() {
        initSharedPreferences();
        return mSharedPreferences.getInt("sort_mode", 0);
    }

    /**
     * 获得语音质量 值
     * @return
     */
    public  int getHighMode(){
        initSharedPreferences();

       // The bit-width system property (default 0) is used only when high_mode has never been
       // saved.
       int mode = SystemPropertiesEx.getInt("mscw.recorder.setting.bitwidth", 0);
        return mSharedPreferences.getInt("high_mode",mode);
    }
    /**
     * 保存语音质量 值
     */
    public void setHighMode(int value){
        initSharedPreferences();
        mSharedPreferences.edit().putInt("high_mode", value).apply();
    }

    public void setSortMode(int sortMode) {
        // Modes rejected by FileOperator.isValidSortMode are logged and dropped, leaving the
        // stored value as it was.
        if (!FileOperator.isValidSortMode(sortMode)) {
            HwLog.warn(TAG, "setSortMode: not supported mode " + sortMode);
            return;
        }
        initSharedPreferences();
        mSharedPreferences.edit().putInt("sort_mode", sortMode).apply();
    }

    @SuppressLint("ApplySharedPref")
    public void setHandset(boolean isHandset) {
        initSharedPreferences();
        // commit writes synchronously, unlike the apply calls elsewhere, which is why the lint
        // check is suppressed.
        mSharedPreferences.edit().putBoolean("is_handset", isHandset).commit();
    }

    public void registerOnPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Null listeners are ignored, both here and in unregister.
        if (listener == null) {
            return;
        }
        initSharedPreferences();
        mSharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (listener == null) {
            return;
        }
        initSharedPreferences();
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public boolean isQuickSaveMode() {
        initSharedPreferences();
        // Defaults to true when the key has never been written.
        return mSharedPreferences.getBoolean("key_save_recorder_quickily", true);
    }

    public static boolean isHandsetKey(@Nullable String key) {
        return "is_handset".equals(key);
    }

    public boolean getHandset() {
        initSharedPreferences();
        return mSharedPreferences.getBoolean("is_handset", false);
    }

    public void putInt(String key, int value) {
        initEditor();
        mEditor.putInt(key, value);
        mEditor.apply();
    }

    public void putString(String key, String value) {
        initEditor();
        mEditor.putString(key, value);
        mEditor.apply();
    }

    public void putBoolean(String key, boolean value) {
        initEditor();
        mEditor.putBoolean(key, value);
        mEditor.apply();
    }

    public int getInt(String key, int defaultValue) {
        initSharedPreferences();
        return mSharedPreferences.getInt(key, defaultValue);
    }

    public void putLong(String key, long value) {
        initEditor();
        mEditor.putLong(key, value);
        mEditor.apply();
    }

    public String getString(String key, String defaultValue) {
        initSharedPreferences();
        return mSharedPreferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        initSharedPreferences();
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    public void saveFirstEnterAppFlag(int value) {
        initEditor();
        mEditor.putInt("first_enter_app", value);
        mEditor.apply();
    }

    public int getFirstEnterAppFlag() {
        initSharedPreferences();
        return mSharedPreferences.getInt("first_enter_app", 0);
    }

    public void configRecordModes() {
        // Rebuilds the list from scratch with exactly one mode: 5 when speech-to-text is
        // supported, otherwise 3. After this call getDefaultMode returns that mode unless the
        // system property overrides it.
        if (mSupportedModeList == null) {
            mSupportedModeList = new ArrayList<>(1);
        }
        mSupportedModeList.clear();
        if(isSupportSpeechMode()) {
            mSupportedModeList.add(5);
        } else {
            mSupportedModeList.add(3);
        }
    }

    /**
     * 检测设备是否支持语音转文字功能
     */
    public static boolean isSupportSpeechMode(){
        // Supported when CloudParaUtils reports either the offline or the online variant.
        return CloudParaUtils.getInstance().isSupportOffLineToText()
                || CloudParaUtils.getInstance().isSupportOnLineToText();
    }

    public static boolean isSpeech2TextAvailable(){
        HwLog.debug(TAG, "is Speech-to-Text service Available = " + sisSpeech2TextAvailable);
        // The result is that of isSupportSpeechMode; the static flag only appears in the log.
        return isSupportSpeechMode();
    }

    public static boolean isChinaArea() {
        return sIsChinaArea;
    }

    public static boolean isChinaVersion() {
        return PreferenceUtil.IS_CHINA_RELEASE_VERSION;
    }

    /**
     * 比较手机配置区域语言与当前字符是否为中文
     */
    public static void initAreaVer() {
            // China area requires both the product locale built from the language and region
            // properties to equal zh_CN and the default locale to be Chinese. On N and later the
            // script comes from addLikelySubtags, so zh-TW counts as Chinese through Hant; older
            // versions accept only Locale.CHINA.
            String languages = SystemPropertiesEx.get("ro.product.locale.language");
            String countries = SystemPropertiesEx.get("ro.product.locale.region");
            String currentProductLocale = languages + "_" + countries;
            Locale locale = Locale.getDefault();
            String languageTag = locale.toLanguageTag();
            ULocale uLocale = ULocale.forLanguageTag(languageTag);
            uLocale = ULocale.addLikelySubtags(uLocale);
            String scriptCode = uLocale.getScript();
            boolean isChineseLanguage;
            if (AppUtils.isAtLeastN()) {
                isChineseLanguage =
                        ("Hans".equals(scriptCode) || "Hant".equals(scriptCode))
                                && "zh".equals(locale.getLanguage());
            } else {
                isChineseLanguage = Locale.CHINA.equals(locale);
            }
            sIsChinaArea = "zh_CN".equals(currentProductLocale) && isChineseLanguage;
            HwLog.info(TAG, "currentProductLocale = " + currentProductLocale + ", languageTag = "
                    + languageTag + ", mIsChinaArea = " + sIsChinaArea);
    }


    public int getRecordModesListSize() {
        return mSupportedModeList != null ? mSupportedModeList.size() : 0;
    }

    public int getRecordModeAtIndex(int index) {
        int listSize = getRecordModesListSize();
        // Returns -1 for a negative or out-of-range index and for an empty or null list.
        if (listSize > 0 && index < listSize && index >= 0) {
            return mSupportedModeList.get(index);
        }
        return -1;
    }

    /**
     * Linear search that returns -1 when the mode is absent or the list has never been configured.
     */
    public int getIndexRecordMode(int recordMode) {
        if (mSupportedModeList == null) {
            return -1;
        }
        int size = getRecordModesListSize();
        for (int i = 0; i < size; i++) {
            if (getRecordModeAtIndex(i) == recordMode) {
                return i;
            }
        }
        return -1;
    }

    public void saveHighDefinitionRecordOn(boolean value){
        initEditor();
        mEditor.putBoolean("key_high_definition_record_on",value);
        // Uses commit, so the call blocks until the value is stored.
        mEditor.commit();
    }
    public boolean getHighDefinitionRecordOn(){
        initSharedPreferences();

        return mSharedPreferences.getBoolean("key_high_definition_record_on", false);
    }

    /**
     * 获取上一次选择Tab的索引值
     * @return
     */
    public int getLastPageTabIndex() {
        // Reads the field directly without initSharedPreferences, relying on the field initialiser
        // having loaded the preferences.
        return mSharedPreferences.getInt("last_page_tab_index", 0);
    }

    /**
     * 保存选择后的tabIndex
     *
     * @param tabIndex
     */
    public void setPageTabIndex(int tabIndex) {
        putInt("last_page_tab_index", tabIndex);
    }

    public static boolean isChinese() {
        // Looks only at the language of the current default locale and ignores region and script,
        // so zh-TW also returns true.
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
