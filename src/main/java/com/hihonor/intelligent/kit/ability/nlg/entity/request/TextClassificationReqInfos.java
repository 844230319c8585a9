/*
 * Text-classification request payload that declares no fields, only an empty public constructor.
 */
package com.hihonor.intelligent.kit.ability.nlg.entity.request;

/**
 * 文本分类请求体
 */
public class TextClassificationReqInfos {
    public TextClassificationReqInfos() {
    }
}
