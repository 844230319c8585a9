package com.hihonor.intelligent.kit.ability.nlg.entity.inner.bean.cloud;

/**
 * NLG 云侧 Call Reply 场景参数填充
 */
public class CallReplyReqBody extends BaseNlgReqBody {
}
