package com.android.soundrecorder.util;

/**
 * Values are either font family names or absolute paths to system font files.
 */
public enum FontManager$FontType {
    HW_CHINESE_LIGHT("HwChinese-light"),
    HW_CHINESE_MEDIUM("HwChinese-medium"),
    ROBOTO_REGULAR("/system/fonts/Roboto-Regular.ttf"),
    ROBOTO_MEDIUM("/system/fonts/Roboto-Medium.ttf");

    private String value;

    private FontManager$FontType(String type) {
        this.value = type;
    }

    public String getValue() {
        return value;
    }
}
