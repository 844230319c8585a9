package com.hihonor.intelligent.kit.ability.nlg.entity.inner.bean.cloud;

/**
 * NLG 云侧 NoteTextSummary 场景参数填充
 */
public class NoteTextSummaryReqBody extends BaseNlgReqBody {
}
