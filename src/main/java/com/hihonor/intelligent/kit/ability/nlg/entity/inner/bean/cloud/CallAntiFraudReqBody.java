/*
 * Anti-fraud cloud request body that adds a think-mode flag defaulting to 0.
 */
package com.hihonor.intelligent.kit.ability.nlg.entity.inner.bean.cloud;

public class CallAntiFraudReqBody extends BaseNlgReqBody {

    // 0: think, 1: no think
    private int usingThink = 0;
}
