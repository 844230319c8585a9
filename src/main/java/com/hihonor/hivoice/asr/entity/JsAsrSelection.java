/*
 * Value object that wraps a single language string. Equality and hashing depend only on that
 * string. deepClone builds a new instance around the same string, and since strings are immutable,
 * changing the clone later through the setter leaves the original as it was.
 */
package com.hihonor.hivoice.asr.entity;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * 多语言识别时，js修改识别语言设置
 */
public class JsAsrSelection {
    private static final String TAG = "JsAsrSelection";

    public JsAsrSelection(String successAsrLanguage) {
        this.successAsrLanguage = successAsrLanguage;
    }

    // 识别成功的语言
    private String successAsrLanguage;

    /**
     * 深度克隆对象
     *
     * @return 深度克隆的JsAsrSelection实例
     */
    public JsAsrSelection deepClone() {
        return new JsAsrSelection(successAsrLanguage);
    }

    /**
     * 判断两个对象是否相等
     *
     * @param o 要比较的另一个对象
     * @return 如果两个对象相等则返回true，否则返回false
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        JsAsrSelection that = (JsAsrSelection) o;
        // Objects.equals counts two null languages as equal, so two selections that were never
        // given a language are equal.
        return Objects.equals(successAsrLanguage, that.successAsrLanguage);
    }

    /**
     * 获取成功的语音识别语言
     *
     * @return 成功的语音识别语言字符串
     */
    public String getSuccessAsrLanguage() {
        return successAsrLanguage;
    }

    /**
     * 计算哈希码
     *
     * @return 计算得到的哈希码
     */
    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal selections get equal hash
        // codes, as hash-based collections need.
        return Objects.hash(successAsrLanguage);
    }

    /**
     * 设置成功的语音识别语言
     *
     * @param successAsrLanguage 成功的语音识别语言字符串
     */
    public void setSuccessAsrLanguage(String successAsrLanguage) {
        this.successAsrLanguage = successAsrLanguage;
    }

    @NonNull
    @Override
    public String toString() {
        return "JsAsrSelection{" + "successAsrLanguage='" + successAsrLanguage + '\'' + '}';
    }
}
