/*
 * Groups the text-summary bodies for each business type. The call bean is stored and returned
 * exactly as it was set, while the note accessor has no backing field.
 */
package com.hihonor.intelligent.kit.ability.nlg.entity.request;

import com.hihonor.intelligent.kit.ability.nlg.entity.bean.CallSummaryRequestBean;
import com.hihonor.intelligent.kit.ability.nlg.entity.bean.NoteSummaryRequestBean;

/**
 * 文本摘要请求信息实体类
 * 此类用于封装文本摘要请求所需的信息
 * 包括通话文本摘要请求体和笔记文本摘要请求体
 */
public class TextSummaryReqInfos {
    /**
     * 通话文本摘要请求体
     */
    private CallSummaryRequestBean callTextSummaryRequestBean;
    public CallSummaryRequestBean getCallTextSummaryRequestBean() {
        return callTextSummaryRequestBean;
    }
    /**
     * Null is accepted and stored, so getCallTextSummaryRequestBean returns null until a bean is
     * set.
     */
    public void setCallTextSummaryRequestBean(
            CallSummaryRequestBean callTextSummaryRequestBean) {
        this.callTextSummaryRequestBean = callTextSummaryRequestBean;
    }

    /**
     * 获取笔记文本摘要请求体
     *
     * @return 笔记文本摘要请求体实例，目前返回null
     */
    public NoteSummaryRequestBean getNoteTextSummaryRequestBean() {
        // Callers must handle null here, because no note bean field exists to return.
        return null;
    }
}
