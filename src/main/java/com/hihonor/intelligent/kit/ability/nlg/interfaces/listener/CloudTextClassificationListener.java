package com.hihonor.intelligent.kit.ability.nlg.interfaces.listener;

import com.hihonor.intelligent.bean.ErrorInfo;
import com.hihonor.intelligent.kit.ability.nlg.entity.result.TextClassificationResultInfos;

/**
 * Cloud text classification listener.
 *
 */
public interface CloudTextClassificationListener {

    /**
     * The callback when get the cloud text classification response successfully.
     *
     * @param response the result of cloud text classification
     */
    void onEvent(TextClassificationResultInfos response);

    /**
     * The callback when cloud text classification failed.
     *
     * @param error the error info of cloud text classification
     */
    void onError(ErrorInfo error);
}
