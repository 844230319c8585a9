package com.hihonor.intelligent.kit.ability.nlg.entity.bean;

/**
 * Note Summarization request body
 */
public class NoteSummaryRequestBean extends BaseRequestBean {
}
