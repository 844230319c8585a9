/*
 * Maps an animation name and display state to a file URL for a WebM clip bundled in the app assets
 * under hivoice/aianim.
 */
package com.hihonor.hivoice.utils;

/**
 * 公共方法
 */
public class HiVoiceUtils {

    /**
     * 获取动画url
     *
     * @param type 动画类型
     * @param isDarkMode 是否是深色模式
     * @return 资产路径url
     */
    public static String getAnimAssetUrl(String type, boolean isDarkMode) {
        // Delegates with isFolded set to false, so callers without fold state always get the
        // unfolded clips.
        return getAnimAssetUrl(type, isDarkMode, false);
    }

    /**
     * 获取动画url
     *
     * @param type 动画类型
     * @param isDarkMode 是否是深色模式
     * @param isFolded 是否折叠
     * @return 资产路径url
     */
    public static String getAnimAssetUrl(String type, boolean isDarkMode, boolean isFolded) {
        String url = "";
        // Names are matched exactly as spelled, including case; an unknown or null type returns an
        // empty string.
        if ("insertAbstractBg".equals(type)) {
            url = "file:///android_asset/hivoice/aianim/"
                + (isDarkMode ? "insert_abstract_bg_dark.webm" : "insert_abstract_bg.webm");
        } else if ("strearmerLoadingBg".equals(type)) {
            url = "file:///android_asset/hivoice/aianim/"
                + (isDarkMode ? "streamer_loading_bg_dark.webm" : "streamer_loading_bg.webm");
        } else if ("flowStrearmerLoadingBg".equals(type)) {
            // When folded, the flow loading background uses a single clip regardless of dark mode;
            // isFolded has no effect on the other two types.
            if (isFolded) {
                url = "file:///android_asset/hivoice/aianim/"
                    + "flow_streamer_loading_bg_new.webm";
            } else {
                url = "file:///android_asset/hivoice/aianim/"
                    + (isDarkMode ? "flow_streamer_loading_bg_dark.webm" : "flow_streamer_loading_bg.webm");
            }
        }
        return url;
    }
}
