/*
 * Holds the settings for rendering an AI summary: an active color kept both as an int and as the
 * rgba string made by ColorUtils, a dark mode flag, a text direction and a map of localized
 * strings. Instances come only from RenderConfigBuilder.build(), which hands the builder's current
 * values to the private constructor. The constructor settles dark mode and takes a fresh string
 * map from I18nMapHelper.getMap(), so the strings reflect whichever supplier was set before
 * build().
 */
package com.hihonor.hivoice.manager.config;

import com.hihonor.hivoice.utils.ColorUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;

public class AiSummaryRenderConfig {

    // state
    private String activeColor;
    private int activeColorIntValue;
    public int getActiveColorIntValue() {
        return activeColorIntValue;
    }
    private boolean darkMode = false;
    private String env = "android";
    private int fontWeight = 400;
    private String dir = "ltr";
    private String backgroundColor = "rgba(0, 0, 0, 0)";
    public Map<String, String> getI18n() {
        return i18n;
    }
    private Map<String, String> i18n = new HashMap<>();
    private String status = "default";
    private String scene = "previewPanel";

    public boolean isDarkMode() {
        return darkMode;
    }

    private AiSummaryRenderConfig(int activeColorIntValue,
                                  Boolean userDarkMode,
                                  String dir) {

        this.activeColor = ColorUtils.toRgbaString(activeColorIntValue);
        this.activeColorIntValue = activeColorIntValue;
        // fall back to the system dark mode when the caller did not choose one
        this.darkMode = userDarkMode != null ? userDarkMode : UiUtils.isDarkMode(ContextUtils.getAppContext());
        this.dir = dir;
        // A new map is fetched for each instance, so a later I18nMapHelper.setSupplier call does
        // not change a config that already exists.
        i18n = I18nMapHelper.getMap();

    }



    public static class RenderConfigBuilder {
        /**
         * This default color int goes unchanged to the constructor when setActiveColor is never
         * called.
         */
        private int activeColorIntValue = -15351214;
        /**
         * This is a boxed Boolean so that null can mean "not chosen"; setDarkMode stores a
         * definite value, which then takes priority over the system setting.
         */
        private Boolean userDarkMode = null;
        /**
         * The default direction is read when the builder is created, not when build() runs.
         */
        private String dir = UiUtils.isRtl() ? "rtl" : "ltr";

        public RenderConfigBuilder() {
        }

        public AiSummaryRenderConfig build() {
            return new AiSummaryRenderConfig(
                    activeColorIntValue,
                    userDarkMode,
                    dir
            );
        }

        public RenderConfigBuilder setActiveColor(int activeColorIntValue) {
            this.activeColorIntValue = activeColorIntValue;
            return this;
        }

        public RenderConfigBuilder setDarkMode(boolean enable) {
            userDarkMode = enable;
            return this;
        }



        /**
         * The string is stored as given, with no check against ConfigConstant.Direction, and a
         * null is passed through to the config.
         */
        public RenderConfigBuilder setDirection(String direction) {
            dir = direction;
            return this;
        }
    }
}
