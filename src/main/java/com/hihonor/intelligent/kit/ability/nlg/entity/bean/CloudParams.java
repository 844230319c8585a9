package com.hihonor.intelligent.kit.ability.nlg.entity.bean;

/**
 * CallSummarization 云侧能力需要参数
 */
public class CloudParams {
}
