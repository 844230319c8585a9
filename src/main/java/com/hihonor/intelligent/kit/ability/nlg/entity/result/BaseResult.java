/*
 * Empty parent type shared by the NLG classification and generation results.
 */
package com.hihonor.intelligent.kit.ability.nlg.entity.result;

/**
 * Nlg 相关功能抽象结果
 */
public class BaseResult {
    public BaseResult() {
    }
}
