/*
 * Enum in which each constant carries a language tag, returned by toString, and an isNeedAddSpace
 * flag. CN, CN_GZH and CN_TJ all share "zh-CN", so toString alone cannot tell them apart. The flag
 * is true from EN_GB onward, except for JP and KR.
 */
package com.hihonor.hivoice.asr.entity;

import androidx.annotation.NonNull;

/**
 * 语言枚举类
 */
public enum Language {
    CN("zh-CN", false),
    AUTO("auto", false),
    CN_GZH("zh-CN", false),
    CN_SC("zh-CN-sichuan", false),
    CN_SD("zh-CN-shandong", false),
    CN_HN("zh-CN-henan", false),
    CN_DB("zh-CN-dongbei", false),
    CN_YUE("yue-CN", false),
    CN_TJ("zh-CN", false),
    CN_HK("zh-HK", false),
    EN_GB("en-GB", true),
    EN_US("en-US", true),
    JP("ja-JP", false),
    KR("ko-KR", false),
    DE("de-DE", true),
    FR("fr-FR", true),
    RU("ru-RU", true),
    TR("tr-TR", true),
    MY("ms-MY", true),
    IT("it-IT", true),
    SA("ar-SA", true),
    ES("es-ES", true),
    ES_MX("es-MX", true),
    ID("id-ID", true),
    TH("th-TH", true),
    PT_EU("pt-PT", true),
    PT_BR("pt-BR", true),
    PL("pl-PL", true),
    VI("vi-VN", true);

    private final String lan;
    public final boolean isNeedAddSpace;

    /**
     * The tag is stored as it is, so toString returns exactly the string written in the constant
     * list.
     */
    Language(@NonNull String lan, boolean isNeedAddSpace) {
        this.lan = lan;
        this.isNeedAddSpace = isNeedAddSpace;
    }

    @NonNull
    @Override
    public String toString() {
        return lan;
    }
}
