/*
 * Caches which online and offline speech-to-text, translation and AI-config features are enabled,
 * read once from preference values when the singleton is created. Later preference changes are not
 * seen, because init runs only from the constructor.
 */
package com.android.soundrecorder.util;

import com.hihonor.soundrecorder.allowlist.AllowListControl;

public class CloudParaUtils {

    private boolean mIsSupportOnLineToText = false;
    private boolean mIsSupportOnLineTranslation = false;
    private boolean mIsSupportOffLineToText = false;
    private boolean mIsSupportOffLineTranslation = false;
    private boolean mIsSupportAiConfig = false;

    private CloudParaUtils() {
        init();
    }

    /**
     * getInstance
     *
     * @return CloudParaUtils
     */
    public static CloudParaUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class loads on the first getInstance call, so init runs lazily and once, with
     * class loading guarding the creation.
     */
    private static class SingletonHolder {
        private static final CloudParaUtils INSTANCE = new CloudParaUtils();
    }

    /**
     * init
     */
    private void init() {
        // 0 disables both, 1 enables text only and 2 enables text and translation; e.g. 3 enables
        // text but not translation.
        int onLineToTextAndTranslation = PreferenceUtil.getInstance().getInt("on_line_to_text_and_translation", 0);
        mIsSupportOnLineToText = onLineToTextAndTranslation > 0;
        mIsSupportOnLineTranslation = onLineToTextAndTranslation == 2;

        // The offline default comes from AllowListControl and applies only when no preference
        // value is stored.
        int offLineToTextAndTranslationDefaultValue = AllowListControl.getInstance().getSupportOffLineToTextDefault();
        int offlineToTextAndTranslation = PreferenceUtil.getInstance().getInt("off_line_to_text_and_translation", offLineToTextAndTranslationDefaultValue);
        mIsSupportOffLineToText = offlineToTextAndTranslation > 0;
        mIsSupportOffLineTranslation = offlineToTextAndTranslation == 2;

        // AI config also needs offline text, so config_ai 1 with an offline value of 0 stays
        // false.
        int configAi = PreferenceUtil.getInstance().getInt("config_ai", 0);
        mIsSupportAiConfig = mIsSupportOffLineToText && configAi == 1;
    }

    public boolean isSupportOnLineToText() {
        return mIsSupportOnLineToText;
    }

    public boolean isSupportOnLineTranslation() {
        return mIsSupportOnLineTranslation;
    }

    public boolean isSupportOffLineToText() {
        return mIsSupportOffLineToText;
    }

    public boolean isSupportOffLineTranslation() {
        return mIsSupportOffLineTranslation;
    }

    public boolean isSupportAiConfig() {
        return mIsSupportAiConfig;
    }
}
