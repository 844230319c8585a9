package com.hihonor.intelligent.kit.ability.nlg.interfaces.listener;

import com.hihonor.intelligent.bean.ErrorInfo;
import com.hihonor.intelligent.kit.ability.nlg.entity.result.TextSummaryResultInfos;

/**
 * Cloud text summary listener.
 *
 */
public interface CloudTextSummaryListener {

    /**
     * The callback when get the text summary response successfully.
     *
     * @param response the result of cloud text summary
     */
    void onEvent(TextSummaryResultInfos response);

    /**
     * The callback when cloud text summary failed.
     *
     * @param error the error info of cloud text summary
     */
    void onError(ErrorInfo error);
}
