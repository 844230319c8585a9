/*
 * Text-generation request payload that declares no fields, only an empty public constructor.
 */
package com.hihonor.intelligent.kit.ability.nlg.entity.request;

/**
 * 文本生成请求体
 */
public class TextGenerationReqInfos {
    public TextGenerationReqInfos() {
    }
}
