package com.hihonor.intelligent.kit.ability.nlg.interfaces.listener;

import com.hihonor.intelligent.bean.ErrorInfo;
import com.hihonor.intelligent.kit.ability.nlg.entity.result.TextGenerationResultInfos;

/**
 * Cloud text generation listener.
 *
 */
public interface CloudTextGenerationListener {

    /**
     * The callback when get the cloud text generation response successfully.
     *
     * @param response the result of cloud text generation
     */
    void onEvent(TextGenerationResultInfos response);

    /**
     * The callback when cloud text generation failed.
     *
     * @param error the error info of cloud text generation
     */
    void onError(ErrorInfo error);
}
