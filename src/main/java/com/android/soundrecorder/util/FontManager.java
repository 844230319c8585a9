/*
 * Pairs each font type with a fixed string, either a name or a font file path under /system/fonts,
 * which getValue returns.
 */
package com.android.soundrecorder.util;

/**
 * Holder of the font types.
 */
public class FontManager {
    public enum FontType {
        HW_CHINESE_LIGHT("HwChinese-light"),
        HW_CHINESE_MEDIUM("HwChinese-medium"),
        ROBOTO_REGULAR("/system/fonts/Roboto-Regular.ttf"),
        ROBOTO_MEDIUM("/system/fonts/Roboto-Medium.ttf");

        /**
         * Set only by the constructor and not changed afterwards.
         */
        private String value;

        private FontType(String type) {
            this.value = type;
        }

        public String getValue() {
            return value;
        }
    }
}
