/*
 * Classification result that holds a single result string, which can be set but not read.
 */
package com.hihonor.intelligent.kit.ability.nlg.entity.result;

/**
 * Nlg文本分类结果
 */
public class TextClassificationResultInfos extends BaseResult {

    private String result;

    public void setResult(String result) {
        this.result = result;
    }
}
