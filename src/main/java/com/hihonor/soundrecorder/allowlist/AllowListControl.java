/*
 * Keeps the feature switches for online and offline speech-to-text and for AI in preferences,
 * loading them from a downloaded XML config file. updateConfig looks up the file path and version
 * and skips parsing when the version matches the one last stored. Otherwise it reads each int
 * element whose key attribute is one of three known keys and stores its text as an int preference.
 * When no file is found, defaults are written once and the version is set to "0". A single
 * instance is shared through a lazily loaded holder class.
 */
package com.hihonor.soundrecorder.allowlist;

import android.text.TextUtils;
import android.util.Xml;

import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.hihonor.android.cust.HwCfgFilePolicy;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AllowListControl {
    private static final String TAG = "AllowListControl";
    private static final String CFG_FILE_RELATIVE_PATH = "/soundrecorder/";
    private static final String CFG_FILE_NAME_PATH = "/soundrecorder/soundrecorder_config.xml";
    private static final String CFG_ASR_CONFIG_TAG = "asrconfig";
    private static final String CFG_ASR_FILE_TAG = "asrfile";
    private static final String CFG_AI_CONFIG_TAG = "aiconfig";
    private static final int CFG_DEFAULT_VALUE = 0;
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_ON_LINE_TO_TEXT_AND_TRANSLATION = "on_line_to_text_and_translation";
    private static final String KEY_OFF_LINE_TO_TEXT_AND_TRANSLATION = "off_line_to_text_and_translation";
    private static final String KEY_CONFIG_AI = "config_ai";

    private AllowListControl() {
    }

    /**
     * The holder class loads on first call, so the instance is created lazily, and the JVM's class
     * initialization creates it only once.
     */
    public static AllowListControl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void updateConfig() {
        // Entry 0 is used as the file path and entry 1 as its version string.
        String[] downloadCfgFile = HwCfgFilePolicy.getDownloadCfgFile(CFG_FILE_RELATIVE_PATH, CFG_FILE_NAME_PATH);
        if (downloadCfgFile == null) {
            HwLog.error(TAG, "updateConfig : downloadCfgFile is null.");
            // no downloaded config file, fall back to the default configuration
            exceptionHandler();
            return;
        }

        // An empty path or version returns without writing defaults, unlike the missing-file case.
        if (TextUtils.isEmpty(downloadCfgFile[0])) {
            HwLog.error(TAG, "updateConfig downloadCfgFile[0] is empty.");
            return;
        }

        if (TextUtils.isEmpty(downloadCfgFile[1])) {
            HwLog.error(TAG, "updateConfig downloadCfgFile[1] is empty.");
            return;
        }

        String versionCode = PreferenceUtil.getInstance().getString(KEY_VERSION_CODE, "");
        // An unchanged version skips the parse, so each file version is read only once; for
        // example, a stored "12" and a found "12" return here, while a found "13" goes on to
        // parse.
        if (downloadCfgFile[1].equals(versionCode)) {
            // version code is equal to version code in pre, it means that there is no different xml file
            return;
        }

        XmlPullParser xmlPullParser = Xml.newPullParser();
        InputStream inputStream = null;
        try {
            inputStream = Files.newInputStream(Paths.get(downloadCfgFile[0]));
            // start parse data
            if (xmlPullParser != null) {
                xmlPullParser.setInput(inputStream, "UTF-8");
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String nodeName = xmlPullParser.getName();
                    // Only int elements are read; nextText returns the element's text, which
                    // saveConfig converts, falling back to the key's default when the text is
                    // empty or not a number.
                    if (eventType == XmlPullParser.START_TAG && "int".equals(nodeName)) {
                        String key = xmlPullParser.getAttributeValue(null, "key");
                        switch (key) {
                            case CFG_ASR_FILE_TAG:
                                saveConfig(CFG_ASR_FILE_TAG, xmlPullParser.nextText());
                                break;
                            case CFG_AI_CONFIG_TAG:
                                saveConfig(CFG_AI_CONFIG_TAG, xmlPullParser.nextText());
                                break;
                            case CFG_ASR_CONFIG_TAG:
                                saveConfig(CFG_ASR_CONFIG_TAG, xmlPullParser.nextText());
                                break;
                            default:
                                HwLog.debug(TAG, "XmlPullParser not match the case.");
                                break;
                        }
                    }
                    eventType = xmlPullParser.next();
                }
            }
        } catch (XmlPullParserException e) {
            HwLog.error(TAG, "updateConfig, XmlPullParserException exception");
        } catch (IOException e) {
            HwLog.error(TAG, "updateConfig, IOException");
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                HwLog.error(TAG, "updateConfig, inputStream ioException");
            }
        }
        // Runs after the finally block, so the new version is stored even when parsing stopped on
        // an exception, and the same file is not read again.
        PreferenceUtil.getInstance().putString(KEY_VERSION_CODE, downloadCfgFile[1]);
    }

    private void exceptionHandler() {
        String version = PreferenceUtil.getInstance().getString(KEY_VERSION_CODE, "");
        // Writes defaults only when the stored version is not already "0", so repeated calls
        // without a file rewrite nothing, while a stored real version is replaced by the defaults.
        if (TextUtils.isEmpty(version) || !version.equals("0")) {
            PreferenceUtil.getInstance().putInt(KEY_ON_LINE_TO_TEXT_AND_TRANSLATION, CFG_DEFAULT_VALUE);
            PreferenceUtil.getInstance().putInt(KEY_OFF_LINE_TO_TEXT_AND_TRANSLATION, getSupportOffLineToTextDefault());
            PreferenceUtil.getInstance().putInt(KEY_CONFIG_AI, CFG_DEFAULT_VALUE);
            PreferenceUtil.getInstance().putString(KEY_VERSION_CODE, "0");
        }
    }

    public int getSupportOffLineToTextDefault() {
        // Offline conversion defaults to on (1) for the China release build and to off (0)
        // elsewhere.
        return PreferenceUtil.IS_CHINA_RELEASE_VERSION ? 1 : 0;
    }

    /**
     * Maps each config key to its preference: asrfile to offline conversion, aiconfig to AI, and
     * asrconfig to online conversion.
     */
    private void saveConfig(String tag, String value) {
        switch (tag) {
            case CFG_ASR_FILE_TAG:
                int offLine = getValue(CFG_ASR_FILE_TAG, value, getSupportOffLineToTextDefault());
                PreferenceUtil.getInstance().putInt(KEY_OFF_LINE_TO_TEXT_AND_TRANSLATION, offLine);
                break;
            case CFG_AI_CONFIG_TAG:
                int config = getValue(CFG_AI_CONFIG_TAG, value, CFG_DEFAULT_VALUE);
                PreferenceUtil.getInstance().putInt(KEY_CONFIG_AI, config);
                break;
            case CFG_ASR_CONFIG_TAG:
                int onLine = getValue(CFG_ASR_CONFIG_TAG, value, CFG_DEFAULT_VALUE);
                PreferenceUtil.getInstance().putInt(KEY_ON_LINE_TO_TEXT_AND_TRANSLATION, onLine);
                break;
            default:
                HwLog.debug(TAG, "saveConfig not match the case.");
                break;
        }
    }

    /**
     * Returns the parsed int, or the given default when the text is empty or not an integer; for
     * example, "2" gives 2, while "" or "abc" gives the default.
     */
    private int getValue(String tag, String value, int config) {
        int result = config;
        if (TextUtils.isEmpty(value)) {
            return config;
        }
        try {
            result = Integer.valueOf(value);
        } catch (Exception e) {
            HwLog.error(TAG, "getValue exception " + tag);
        }
        return result;
    }

    private static class SingletonHolder {
        private static final AllowListControl INSTANCE = new AllowListControl();
    }
}
