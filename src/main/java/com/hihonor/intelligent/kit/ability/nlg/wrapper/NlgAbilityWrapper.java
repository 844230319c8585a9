/*
 * Routes a completion-template request to a cloud or an on-device NLG path, chosen from the
 * request's model select type and the current network state, and returns the request id that path
 * produces or an empty string. completionTemplate fixes the business tag and model type, then
 * dispatches to runCompletionAbilityByCloud or runCompletionAbilityByDevice, which each switch on
 * the request's scene type. Unsupported scenes are reported through the callback's onError and
 * give an empty id. The config passed to the constructor is shared by both paths, and the stored
 * context is used only for network checks.
 */
package com.hihonor.intelligent.kit.ability.nlg.wrapper;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.hihonor.intellianalytics.utils.terminal.NetworkUtil;
import com.hihonor.intelligent.kit.ability.nlg.adapter.CloudAbilityAdapter;
import com.hihonor.intelligent.kit.ability.nlg.constant.BusinessType;
import com.hihonor.intelligent.kit.ability.nlg.constant.NlgErrorCode;
import com.hihonor.intelligent.kit.ability.nlg.constant.SceneType;
import com.hihonor.intelligent.kit.ability.nlg.entity.request.CompletionTemplateRequest;
import com.hihonor.intelligent.kit.ability.nlg.entity.request.TextSummaryReqInfos;
import com.hihonor.intelligent.kit.ability.nlg.entity.result.CompletionTemplateResult;
import com.hihonor.intelligent.kit.ability.nlg.impl.BaseNlgAbilityImpl;
import com.hihonor.intelligent.kit.ability.nlg.impl.DeviceNlgAbilityImpl;
import com.hihonor.intelligent.kit.ability.nlg.interfaces.listener.DeviceTextSummaryListener;
import com.hihonor.intelligent.kit.ability.nlg.interfaces.listener.EventListener;
import com.hihonor.intelligent.kit.utils.BaseUtils;
import com.hihonor.intelligent.util.LogUtil;
import com.hihonor.intelligent.voicekit.VoiceKitConfig;
import com.hihonor.intelligent.voicekit.VoiceKitContext;

import java.util.Objects;

/**
 * nlg ability wrapper class.
 *
 */
public class NlgAbilityWrapper extends BaseAbilityWrapper {

    private static final String TAG = "NlgAbilityWrapper";

    /**
     * Handed to every CloudAbilityAdapter and DeviceNlgAbilityImpl created per request, so all
     * requests from this wrapper share one configuration.
     */
    private VoiceKitConfig sdkConfig;
    private Context mContext;

    public NlgAbilityWrapper(VoiceKitConfig sdkConfig) {
        // The context is read once at construction and used only by NetworkUtil.isNetworkConnected
        // in the routing below.
        mContext = VoiceKitContext.getInstance().getContext();
        this.sdkConfig = sdkConfig;
    }

    /**
     * Call completionTemplate ability according to business requirements.
     *
     * @param request  completionTemplate request
     * @param context  extra bundle
     * @param callback eventListener
     * @return requestId
     */
    public String completionTemplate(@NonNull CompletionTemplateRequest request,
                                     Bundle context, @NonNull EventListener<CompletionTemplateResult> callback) {
        LogUtil.info(TAG, "start completionTemplate interface");
        // the bussinessTag is always set to 'call'
        request.setBussinessTag(BusinessType.CALL);

        // default model select type as online only
        request.setUsingModelType(0);
        int modelSelectType = request.getUsingModelType();
        SceneType sceneType = request.getBusinessScene();
        switch (modelSelectType) {
            case 0:
                // 表示只在线
                if (NetworkUtil.isNetworkConnected(mContext)) {
                    return runCompletionAbilityByCloud(request, sceneType, callback);
                }
                LogUtil.info(TAG, "current network is unvailable.");
                // When there is no network in cloud-only mode, the method returns an empty id and
                // never calls the callback, so an empty string here means nothing was started.
                return "";
            case 1:
                // 表示只离线
                return runCompletionAbilityByDevice(request, sceneType, callback);
            case 2:
                // 表示优先在线
                if (NetworkUtil.isNetworkConnected(mContext)) {
                    String completionId = runCompletionAbilityByCloud(request, sceneType, callback);
                    // An empty id from the cloud path, as returned for an unsupported scene,
                    // triggers one device attempt with the same request and callback.
                    if (BaseUtils.isEmpty(completionId)) {
                        completionId = runCompletionAbilityByDevice(request, sceneType, callback);
                    }
                    return completionId;
                } else {
                    return runCompletionAbilityByDevice(request, sceneType, callback);
                }
            case 3:
                // 表示优先离线
                String completionId = runCompletionAbilityByDevice(request, sceneType, callback);
                // The cloud is tried only when the device path gave an empty id and a network is
                // available; otherwise the device result, even if empty, is returned as is.
                if (BaseUtils.isEmpty(completionId) && NetworkUtil.isNetworkConnected(mContext)) {
                    completionId = runCompletionAbilityByCloud(request, sceneType, callback);
                }
                return completionId;
            default:
                // 有网络时在线，否则离线
                if (NetworkUtil.isNetworkConnected(mContext)) {
                    return runCompletionAbilityByCloud(request, sceneType, callback);
                }
                return runCompletionAbilityByDevice(request, sceneType, callback);
        }
    }

    /**
     * interface for cancel ability request by id.
     *
     * @param requestId the requestId to be canceled.
     */
    public int cancelRequest(String requestId) {
        // A new BaseNlgAbilityImpl is created on every call, and its cancelRequestById result is
        // returned unchanged.
        BaseNlgAbilityImpl baseNlgAbility = new BaseNlgAbilityImpl();
        return baseNlgAbility.cancelRequestById(requestId);
    }

    private String runCompletionAbilityByCloud(CompletionTemplateRequest request, SceneType sceneType,
                                               EventListener<CompletionTemplateResult> callback) {
        CloudAbilityAdapter cloudAbilityAdapter = new CloudAbilityAdapter(sdkConfig, request, callback);
        // Switching on a null enum throws NullPointerException, so the request's business scene
        // must be set before completionTemplate is called.
        switch (sceneType) {
            // 呼叫摘要和笔记摘要调用同一个云侧摘要能力
            case CALL_SUMMARIZATION:
            case NOTE_SUMMARIZATION:
                // Both summarization scenes map to the same cloud summary call, so they get
                // identical handling on the cloud side.
                return cloudAbilityAdapter.runTextSummarizationAdapter();
            case CALL_REPLY_GENERATION:
                return cloudAbilityAdapter.runTextGenerationAdapter();
            case CALL_ANTIFRAUD:
                return cloudAbilityAdapter.runTextClassificationAdapter();
            default:
                LogUtil.warning(TAG, "[Cloud]scene type is not support." + sceneType.getSceneTypeTag());
                NlgErrorCode.CloudNlgErrorCode sceneNotSupport = NlgErrorCode.CloudNlgErrorCode.SCENE_NOT_SUPPORT;
                // The error comes from CloudNlgErrorCode, and the empty id returned next is what
                // lets cloud-first mode fall back to the device path.
                callback.onError(sceneNotSupport.getCode(), sceneNotSupport.getMessage());
                return "";
        }
    }

    private String runCompletionAbilityByDevice(CompletionTemplateRequest request, SceneType sceneType,
                                                EventListener<CompletionTemplateResult> callback) {
        DeviceNlgAbilityImpl deviceAbilityImpl = new DeviceNlgAbilityImpl(sdkConfig);
        // Only CALL_SUMMARIZATION has a device path; every other scene, including
        // NOTE_SUMMARIZATION, reaches the default error branch.
        switch (sceneType) {
            case CALL_SUMMARIZATION:
                TextSummaryReqInfos textSummaryReqInfos = request.getTextSummaryReqInfos();
                // A missing summary payload is reported as BUSINESS_REQUEST_INFOS_NULL and gives
                // an empty id instead of reaching the device call.
                if (Objects.isNull(textSummaryReqInfos)) {
                    LogUtil.error(TAG, "[Device]text summary req infos is null");
                    NlgErrorCode.DeviceNlgErrorCode requestIsNull =
                            NlgErrorCode.DeviceNlgErrorCode.BUSINESS_REQUEST_INFOS_NULL;
                    callback.onError(requestIsNull.getCode(), requestIsNull.getMessage());
                    return "";
                }
                // The business tag passed here is always CALL, because completionTemplate sets it
                // before routing; the returned id is whatever getTextSummary produces.
                return deviceAbilityImpl.getTextSummary(request.getBussinessTag(), textSummaryReqInfos,
                        new DeviceTextSummaryListener() {
                        });
            default:
                LogUtil.warning(TAG, "[Device]scene type is not support. " + sceneType.getSceneTypeTag());
                NlgErrorCode.DeviceNlgErrorCode sceneNotSupport = NlgErrorCode.DeviceNlgErrorCode.SCENE_NOT_SUPPORT;
                callback.onError(sceneNotSupport.getCode(), sceneNotSupport.getMessage());
                return "";
        }
    }
}
