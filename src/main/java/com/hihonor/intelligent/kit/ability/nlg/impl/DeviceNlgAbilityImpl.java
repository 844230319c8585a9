/*
 * Device-side text summary ability that stores the SDK configuration, and its getTextSummary
 * returns an empty string without using its arguments or calling the listener.
 */
package com.hihonor.intelligent.kit.ability.nlg.impl;

import androidx.annotation.NonNull;

import com.hihonor.intelligent.kit.ability.nlg.constant.BusinessType;
import com.hihonor.intelligent.kit.ability.nlg.entity.request.TextSummaryReqInfos;
import com.hihonor.intelligent.kit.ability.nlg.interfaces.listener.DeviceTextSummaryListener;
import com.hihonor.intelligent.voicekit.VoiceKitConfig;

public class DeviceNlgAbilityImpl extends BaseNlgAbilityImpl {
    /**
     * Holds the configuration passed to the constructor, and nothing in this class reads it.
     */
    private VoiceKitConfig sdkConfig;

    public DeviceNlgAbilityImpl(VoiceKitConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    /**
     * 获取文本摘要
     *
     * @param businessType 业务类型
     * @param requestInfos 摘要请求实体
     * @param listener     结果回调接口
     * @return 空字符串
     */
    public String getTextSummary(BusinessType businessType, @NonNull TextSummaryReqInfos requestInfos,
                                 @NonNull DeviceTextSummaryListener listener) {
        return "";
    }
}
