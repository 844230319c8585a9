/*
 * Answers capability questions about two installed engine packages by reading their
 * ApplicationInfo from the package manager. Two checks look for an exact split name in one
 * package. The others read string metadata entries and test them by substring. When the queried
 * package is not installed, each method logs an error and returns false instead of throwing. The
 * combined checks for local ASR and personal TTS ask the AI plugin engine before the voice engine.
 */
package com.hihonor.intelligent.voicesdk.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.text.TextUtils;

public class PluginUtils {
    /**
     * Returns true only when plugin equals, case-sensitively, one of the voice engine package's
     * split names. For splits {"voice", "personaltts"} and plugin "voice", the loop returns true.
     * A null context, an empty plugin, a package without splits or an uninstalled package each
     * give false.
     */
    public static boolean checkPluginInVoiceEngine(Context context, String plugin) {
        try {
            if (context != null) {
                if (!TextUtils.isEmpty(plugin)) {
                    ApplicationInfo cpAppInfo = context.getPackageManager().getApplicationInfo("com.hihonor.voiceengine", 0);
                    if (cpAppInfo == null || cpAppInfo.splitNames == null) {
                        return false;
                    }
                    for (String splitName : cpAppInfo.splitNames) {
                        if (plugin.equals(splitName)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("PluginUtils", "voiceengine pkg not found");
            return false;
        }
    }

    /**
     * Uses the same split-name match as checkPluginInVoiceEngine, but against the AI plugin engine
     * package only. The voice engine plays no part in the result.
     */
    public static boolean checkPluginInAiEngine(Context context, String plugin) {
        try {
            if (context != null) {
                if (!TextUtils.isEmpty(plugin)) {
                    ApplicationInfo cpAppInfo = context.getPackageManager().getApplicationInfo("com.hihonor.aipluginengine", 0);
                    if (cpAppInfo == null || cpAppInfo.splitNames == null) {
                        return false;
                    }
                    for (String splitName : cpAppInfo.splitNames) {
                        if (plugin.equals(splitName)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("PluginUtils", "voiceengine pkg not found");
            return false;
        }
    }

    /**
     * The AI plugin engine is read first. The voice engine is consulted only when the first lookup
     * did not report "superasr", for example because that package is missing. GET_META_DATA makes
     * the package manager fill in metaData.
     */
    public static boolean isSupportLocalAsr(Context context) {
        boolean isSupportLocalAsr = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo cpAppInfo = packageManager.getApplicationInfo("com.hihonor.aipluginengine", PackageManager.GET_META_DATA);
            if (cpAppInfo.metaData != null) {
                String asrSupportScene = cpAppInfo.metaData.getString("asr_support_scence");
                // This is a substring test, so a scene value such as "asr,superasr" counts as
                // support.
                isSupportLocalAsr = asrSupportScene != null && asrSupportScene.contains("superasr");
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("PluginUtils", "ai package name not found");
        }
        if (isSupportLocalAsr) {
            return true;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo cpAppInfo = packageManager.getApplicationInfo("com.hihonor.voiceengine", PackageManager.GET_META_DATA);
            BaseBundle metaData = cpAppInfo.metaData;
            // A voice engine without metadata ends the lookup as unsupported.
            if (metaData == null) {
                return false;
            }
            String asrSupportScene = metaData.getString("asr_support_scence");
            isSupportLocalAsr = asrSupportScene != null && asrSupportScene.contains("superasr");
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("PluginUtils", "voice package name not found");
        }
        return isSupportLocalAsr;
    }

    /**
     * Short-circuits, so the voice engine is asked only when the AI engine lacks the
     * "voice_personal_tts" split. The two packages use different split names for this feature.
     */
    public static boolean isSupportPersonalTts(Context context) {
        // 检查aiplugin和voiceengine中是否存在personaltts插件
        return PluginUtils.checkPluginInAiEngine(context, "voice_personal_tts") || PluginUtils.checkPluginInVoiceEngine(context, "personaltts");
    }

    /**
     * The flag picks which package's "asr_update_version" metadata is read. SpeechRecognizerImpl
     * passes its own engine choice here, so the answer describes the engine it uses.
     */
    public static boolean isAsrSupportInterfaceWithParam(Context context, boolean isVoiceEngine) {
        boolean isSupportInterfaceWithParam = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo cpAppInfo = packageManager.getApplicationInfo(isVoiceEngine ? "com.hihonor.voiceengine" : "com.hihonor.aipluginengine", PackageManager.GET_META_DATA);
            BaseBundle metaData = cpAppInfo.metaData;
            if (metaData == null) {
                return false;
            }
            String asrUpdateVersion = metaData.getString("asr_update_version");
            isSupportInterfaceWithParam = asrUpdateVersion != null && asrUpdateVersion.contains("v1.0.0");
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("PluginUtils", "ai package name not found");
        }
        return isSupportInterfaceWithParam;
    }
}
