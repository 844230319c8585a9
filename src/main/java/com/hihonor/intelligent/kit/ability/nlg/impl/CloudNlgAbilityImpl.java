/*
 * Sends text summary requests for a fixed business type and scene to a cloud NLG service as a
 * server-sent event stream, and passes each streamed event or failure to the matching listener.
 * getTextSummary checks the business input. getCommonSummary then waits for authorization, builds
 * the JSON body, the headers and the POST request, and requestNlgService opens the stream. The
 * stream is registered in RequestManager under a random request id, which is returned to the
 * caller and removed when the stream closes or fails. The business and scene types set at
 * construction choose the body, URL, extra headers and target listener, and headerBuild and the
 * listener fields are shared state across these steps.
 */
package com.hihonor.intelligent.kit.ability.nlg.impl;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hihonor.intellianalytics.unifiedaccess.auth.IntelligentAccessAuthResp;
import com.hihonor.intellianalytics.utils.terminal.DeviceUtil;
import com.hihonor.intelligent.bean.Endpoint;
import com.hihonor.intelligent.bean.ErrorInfo;
import com.hihonor.intelligent.http.RequestParams;
import com.hihonor.intelligent.kit.ability.nlg.constant.BusinessType;
import com.hihonor.intelligent.kit.ability.nlg.constant.CloudConstants;
import com.hihonor.intelligent.kit.ability.nlg.constant.NlgErrorCode;
import com.hihonor.intelligent.kit.ability.nlg.constant.SceneType;
import com.hihonor.intelligent.kit.ability.nlg.entity.bean.CallSummaryRequestBean;
import com.hihonor.intelligent.kit.ability.nlg.entity.inner.bean.cloud.CallAntiFraudReqBody;
import com.hihonor.intelligent.kit.ability.nlg.entity.inner.bean.cloud.CallReplyReqBody;
import com.hihonor.intelligent.kit.ability.nlg.entity.inner.bean.cloud.CallTextSummaryReqBody;
import com.hihonor.intelligent.kit.ability.nlg.entity.inner.bean.cloud.NoteTextSummaryReqBody;
import com.hihonor.intelligent.kit.ability.nlg.entity.request.TextSummaryReqInfos;
import com.hihonor.intelligent.kit.ability.nlg.entity.result.TextClassificationResultInfos;
import com.hihonor.intelligent.kit.ability.nlg.entity.result.TextGenerationResultInfos;
import com.hihonor.intelligent.kit.ability.nlg.entity.result.TextSummaryResultInfos;
import com.hihonor.intelligent.kit.ability.nlg.interfaces.listener.CloudTextClassificationListener;
import com.hihonor.intelligent.kit.ability.nlg.interfaces.listener.CloudTextGenerationListener;
import com.hihonor.intelligent.kit.ability.nlg.interfaces.listener.CloudTextSummaryListener;
import com.hihonor.intelligent.kit.utils.CloudUtils;
import com.hihonor.intelligent.kit.utils.RequestManager;
import com.hihonor.intelligent.util.AccessUrlUtil;
import com.hihonor.intelligent.util.AuthUtil;
import com.hihonor.intelligent.util.LogUtil;
import com.hihonor.intelligent.voicekit.VoiceKitConfig;
import com.hihonor.intelligent.voicekit.VoiceKitContext;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.sse.RealEventSource;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

public class CloudNlgAbilityImpl extends BaseNlgAbilityImpl {
    // config info
    private VoiceKitConfig sdkConfig;

    /**
     * Set once in the constructor; selects the branch taken in getTextSummary, genRequestBody,
     * onBusinessEventResult and onBusinessEventFailed.
     */
    private BusinessType mBusinessType;

    /**
     * Set once in the constructor; alone selects the URL in genCommonRequest and the extra headers
     * in genCommonRequestHeader, and together with mBusinessType picks the body builder and the
     * listener.
     */
    private SceneType mSceneType;

    /**
     * Written by genCommonRequestHeader and read by genCommonRequest, so headers must be generated
     * before the request is built.
     */
    private Headers.Builder headerBuild;

    /**
     * Assigned in getTextSummary; it receives summary events and errors for CALL_SUMMARIZATION and
     * NOTE_SUMMARIZATION, and also every validation and auth error raised in getTextSummary and
     * getCommonSummary.
     */
    private CloudTextSummaryListener mCloudTextSummaryListener;

    /**
     * Null-checked before each use; receives results only for the CALL_REPLY_GENERATION scene.
     */
    private CloudTextGenerationListener mCloudTextGenerationListener;

    /**
     * Null-checked before each use; receives results only for the CALL_ANTIFRAUD scene.
     */
    private CloudTextClassificationListener mCloudTextClassificationListener;

    /**
     * Stored by getTextSummary for CALL only after a null check, so genCallSummaryRequestBodyStr
     * can read its srcData without checking again.
     */
    private CallSummaryRequestBean mCallTextSummaryRequestBean;

    public CloudNlgAbilityImpl(VoiceKitConfig sdkConfig, BusinessType businessType, SceneType sceneType) {
        // Starts empty; genCommonRequestHeader replaces it for each request.
        this.headerBuild = new Headers.Builder();

        this.sdkConfig = sdkConfig;
        this.mBusinessType = businessType;
        this.mSceneType = sceneType;
    }

    /**
     * 获取文本摘要
     *
     * @param requestInfos 摘要请求实体
     * @param listener     结果回调接口
     * @return 请求ID
     */
    public String getTextSummary(@NonNull TextSummaryReqInfos requestInfos, @NonNull CloudTextSummaryListener listener) {
        // Stored before the switch so that both the validation errors below and the later stream
        // callbacks reach this listener.
        this.mCloudTextSummaryListener = listener;
        // Returns a request id when a request is started, "" when validation fails or the business
        // type is unsupported, and possibly null when authorization does not finish in time.
        switch (mBusinessType) {
            case CALL:
                // 业务入参
                this.mCallTextSummaryRequestBean = requestInfos.getCallTextSummaryRequestBean();
                if (Objects.isNull(this.mCallTextSummaryRequestBean)) {
                    LogUtil.error("CloudNlgAbilityImpl", "business[call] is not suitable for request infos is null");
                    this.mCloudTextSummaryListener.onError(new ErrorInfo(
                            NlgErrorCode.CloudNlgErrorCode.BUSINESS_REQUEST_INFOS_NULL.getCode(),
                            NlgErrorCode.CloudNlgErrorCode.BUSINESS_REQUEST_INFOS_NULL.getMessage()));
                    return "";
                }
                return this.getCommonSummary();
            case NOTES:
                // missing note request infos are reported and the request is not started
                if (Objects.isNull(requestInfos.getNoteTextSummaryRequestBean())) {
                    LogUtil.error("CloudNlgAbilityImpl", "business[note] is not suitable for request infos is null");
                    this.mCloudTextSummaryListener.onError(new ErrorInfo(
                            NlgErrorCode.CloudNlgErrorCode.BUSINESS_REQUEST_INFOS_NULL.getCode(),
                            NlgErrorCode.CloudNlgErrorCode.BUSINESS_REQUEST_INFOS_NULL.getMessage()));
                    return "";
                }
                return this.getCommonSummary();
            default:
                LogUtil.error("CloudNlgAbilityImpl", "business is not support" + mBusinessType.getBusinessTag());
                break;
        }

        return "";
    }

    /**
     * Blocks the calling thread for up to 1000 ms while authorization runs asynchronously, and the
     * request is sent from inside the auth callback.
     */
    private String getCommonSummary() {
        LogUtil.info("CloudNlgAbilityImpl", "getCommonSummary");
        CountDownLatch latch = new CountDownLatch(1);
        // The callback may run on another thread, so the id is handed back through an
        // AtomicReference rather than a local variable.
        AtomicReference<String> requestId = new AtomicReference<>();
        AuthUtil.authAsyncByPki(VoiceKitContext.getInstance().getContext(), resp -> {
            // A non-zero auth code is reported as ErrorInfo type 3, and the auth code and
            // description are passed on as the business code and message.
            if (resp.getCode() != 0) {
                // error
                LogUtil.error("CloudNlgAbilityImpl", "errorCode:" + resp.getCode() + ", " + resp.getDesc());
                LogUtil.error("CloudNlgAbilityImpl", String.format(Locale.ROOT, "request token error: %s", resp.getDesc()));
                mCloudTextSummaryListener.onError(new ErrorInfo(3, "",
                        String.valueOf(resp.getCode()), resp.getDesc()));
            } else {
                // success
                String requestBodyStr = genRequestBody();
                genCommonRequestHeader(resp, requestBodyStr);

                // genCommonRequest
                Request request = genCommonRequest(requestBodyStr);
                // Null means either the scene has no URL or the request builder rejected the URL,
                // and both cases are reported as SCENE_NOT_SUPPORT.
                if (Objects.isNull(request)) {
                    LogUtil.error("CloudNlgAbilityImpl", "request is null for current scene is not support");
                    mCloudTextSummaryListener.onError(new ErrorInfo(
                            NlgErrorCode.CloudNlgErrorCode.SCENE_NOT_SUPPORT.getCode(), "",
                            "", NlgErrorCode.CloudNlgErrorCode.SCENE_NOT_SUPPORT.getMessage()));
                } else {
                    requestId.set(requestNlgService(request));
                }
            }
            // Runs on every branch, including both error paths, so the caller is released at once
            // instead of waiting the full 1000 ms.
            latch.countDown();
        });

        try {
            // The await result is ignored. If the callback has not counted down within 1000 ms,
            // the method returns whatever requestId holds at that point, which is null when no id
            // has been set yet.
            latch.await(1000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the caller's stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
            LogUtil.warning("CloudNlgAbilityImpl", "request cloud nlg service interrupted[note|text_summary]");
        }

        return requestId.get();
    }

    /**
     * Creates a new client for every request with a 10 s connect timeout and a 60 s read timeout.
     * On an event stream, the read timeout limits the gap between received chunks.
     */
    private String requestNlgService(Request request) {
        // config request
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(
                10L, TimeUnit.SECONDS).readTimeout(
                60L, TimeUnit.SECONDS).build();

        // This random id is the only handle the caller gets for the stream, and it is used for
        // cancellation and for cleanup in RequestManager.
        String requestId = CloudUtils.genRandomRequestId();

        LogUtil.info("CloudNlgAbilityImpl", "start request cloud nlg service[" + requestId + "][" +
                mBusinessType.getBusinessTag() + "]");

        RealEventSource eventSource = new RealEventSource(request, new EventSourceListener() {
            @Override
            public void onOpen(EventSource eventSource, Response response) {
                LogUtil.info("CloudNlgAbilityImpl", "requestId[" + requestId +
                        "]onOpen" + mBusinessType.getBusinessTag());
            }

            @Override
            public void onEvent(EventSource eventSource, String id, String type, String data) {
                LogUtil.debug("CloudNlgAbilityImpl", "requestId[" + requestId +
                        "]onEvent" + mBusinessType.getBusinessTag() + "|" + mSceneType.getSceneTypeTag());
                // The event's data string is forwarded as received, and the id and type fields are
                // not used.
                onBusinessEventResult(data);
            }

            @Override
            public void onClosed(EventSource eventSource) {
                LogUtil.info("CloudNlgAbilityImpl", "requestId[" + requestId + "]onClosed");
                // On a normal close the id is unregistered, so a later failure callback for it
                // stops at the containsKey check in onRealEventSourceFailure.
                RequestManager.getInstance().remove(requestId);
            }

            @Override
            public void onFailure(EventSource eventSource, Throwable t, Response response) {
                LogUtil.warning("CloudNlgAbilityImpl", "requestId[" + requestId + "]onFailure");
                onRealEventSourceFailure(requestId, t, response);
            }
        });

        // The id is registered before connect is called. From then on it is the handle
        // that cancelRequestById and the close/failure callbacks work with.
        RequestManager.getInstance().put(requestId, eventSource);
        eventSource.connect(client);

        return requestId;
    }

    /**
     * Wraps the raw event data in the result type that fits the scene and passes it to the
     * matching listener. For example, CALL with CALL_ANTIFRAUD goes to the classification listener
     * as TextClassificationResultInfos. A business and scene pair with no match is only logged.
     */
    private void onBusinessEventResult(String result) {
        LogUtil.warning("CloudNlgAbilityImpl", "onBusinessEventResult");
        TextSummaryResultInfos textSummaryResultInfos;
        TextGenerationResultInfos textGenerationResultInfos;
        TextClassificationResultInfos textClassificationResultInfos;
        switch (mBusinessType) {
            case CALL:
                switch (mSceneType) {
                    case CALL_SUMMARIZATION:
                        if (mCloudTextSummaryListener != null) {
                            textSummaryResultInfos = new TextSummaryResultInfos();
                            textSummaryResultInfos.setResult(result);
                            mCloudTextSummaryListener.onEvent(textSummaryResultInfos);
                        }
                        return;
                    case CALL_REPLY_GENERATION:
                        if (mCloudTextGenerationListener != null) {
                            textGenerationResultInfos = new TextGenerationResultInfos();
                            textGenerationResultInfos.setResult(result);
                            mCloudTextGenerationListener.onEvent(textGenerationResultInfos);
                        }
                        return;
                    case CALL_ANTIFRAUD:
                        if (mCloudTextClassificationListener != null) {
                            textClassificationResultInfos = new TextClassificationResultInfos();
                            textClassificationResultInfos.setResult(result);
                            mCloudTextClassificationListener.onEvent(textClassificationResultInfos);
                        }
                        return;
                    default:
                        LogUtil.warning("CloudNlgAbilityImpl", "sceneType is invalid");
                        return;
                }
            case NOTES:
                switch (mSceneType) {
                    case NOTE_SUMMARIZATION:
                        if (mCloudTextSummaryListener != null) {
                            textSummaryResultInfos = new TextSummaryResultInfos();
                            textSummaryResultInfos.setResult(result);
                            mCloudTextSummaryListener.onEvent(textSummaryResultInfos);
                        }
                        return;
                    default:
                        LogUtil.warning("CloudNlgAbilityImpl", "sceneType is invalid");
                        LogUtil.warning("CloudNlgAbilityImpl", "businessType is invalid");
                        return;
                }
            default:
                break;
        }
        // Reached only for business types other than CALL and NOTES, because every inner case
        // above returns.
        LogUtil.warning("CloudNlgAbilityImpl", "businessType is invalid");
    }

    /**
     * Returns "" for any business and scene pair it does not handle, after logging a warning.
     */
    private String genRequestBody() {
        switch (mBusinessType) {
            case CALL:
                switch (mSceneType) {
                    case CALL_SUMMARIZATION:
                        return genCallSummaryRequestBodyStr();
                    case CALL_REPLY_GENERATION:
                        return genCallReplyGenerationRequestBodyStr();
                    case CALL_ANTIFRAUD:
                        return genCallAntiFraudRequestBodyStr();
                    default:
                        LogUtil.warning("CloudNlgAbilityImpl", mBusinessType.getBusinessTag() +
                                mSceneType.getSceneTypeTag() + ":this scene type is not support");
                        break;
                }
                break;
            case NOTES:
                switch (mSceneType) {
                    case NOTE_SUMMARIZATION:
                        return genNoteSummaryRequestBodyStr();
                    default:
                        LogUtil.warning("CloudNlgAbilityImpl", mBusinessType.getBusinessTag() +
                                mSceneType.getSceneTypeTag() + ":this scene type is not support");
                        break;
                }
                break;
            default:
                LogUtil.warning("CloudNlgAbilityImpl", mBusinessType.getBusinessTag() +
                        mSceneType.getSceneTypeTag() + ":this scene type is not support");
                break;
        }
        return "";
    }

    /**
     * Serializes the endpoint, the caller's srcData and the CALL business tag with Gson, and
     * genCommonRequestHeader later reads the businessScene value back from this JSON.
     */
    private String genCallSummaryRequestBodyStr() {
        CallTextSummaryReqBody callTextSummaryReqBody = new CallTextSummaryReqBody();
        callTextSummaryReqBody.setEndpoint(sdkConfig.getEndpoint());
        // srcData
        callTextSummaryReqBody.setSrcData(mCallTextSummaryRequestBean.getSrcData());
        callTextSummaryReqBody.setBusinessScene(BusinessType.CALL.getBusinessTag());
        return new Gson().toJson(callTextSummaryReqBody);
    }

    private String genNoteSummaryRequestBodyStr() {
        NoteTextSummaryReqBody noteTextSummaryReqBody = new NoteTextSummaryReqBody();
        noteTextSummaryReqBody.setEndpoint(sdkConfig.getEndpoint());
        return "";
    }

    private String genCallReplyGenerationRequestBodyStr() {
        CallReplyReqBody callReplyReqBody = new CallReplyReqBody();
        callReplyReqBody.setEndpoint(sdkConfig.getEndpoint());
        return "";
    }

    private String genCallAntiFraudRequestBodyStr() {
        CallAntiFraudReqBody callAntiFraudReqBody = new CallAntiFraudReqBody();
        callAntiFraudReqBody.setEndpoint(sdkConfig.getEndpoint());
        return "";
    }

    /**
     * The URL depends only on the scene and is appended to the access base URL. An unknown scene
     * returns null without touching the headers.
     */
    private Request genCommonRequest(String requestBodyStr) {
        String url = "";
        switch (mSceneType) {
            case CALL_SUMMARIZATION:
                url = AccessUrlUtil.getAccessUrl() + "/aicloud/nlg-service/summary/callsummarization";
                break;
            case CALL_REPLY_GENERATION:
                url = AccessUrlUtil.getAccessUrl() + "/aicloud/nlg-service/generation/callreply";
                break;
            case CALL_ANTIFRAUD:
                url = AccessUrlUtil.getAccessUrl() + "/aicloud/nlg-service/classification/callantifraud";
                break;
            case NOTE_SUMMARIZATION:
                url = AccessUrlUtil.getAccessUrl() + "/aicloud-ml/agi/v1/llm-template/sse/completion";
                break;
            default:
                LogUtil.warning("CloudNlgAbilityImpl", "current scene has not support");
                return null;
        }

        // Snapshot of everything added to headerBuild for the current request.
        Headers headers = headerBuild.build();
        // The body is sent as given with the JSON media type from CloudConstants.
        RequestBody requestBody = RequestBody.create(
                requestBodyStr, CloudConstants.JSON_TYPE_VALUE
        );
        // OkHttp's Request.Builder.url throws IllegalArgumentException for a malformed URL. That
        // case is turned into null, and the caller reports it the same way as an unsupported
        // scene.
        try {
            return new Request.Builder()
                    .url(url)
                    .headers(headers).post(requestBody).build();
        } catch (IllegalArgumentException ex) {
            LogUtil.error("CloudNlgAbilityImpl", "generate request error." + ex);
            return null;
        }

    }

    /**
     * Fills headerBuild in a set order: first the scene-specific header, then the auth response
     * headers, then the device id and business tag. The body JSON passed in must contain
     * businessScene, and for NOTE_SUMMARIZATION also privateStatus.
     */
    private void genCommonRequestHeader(IntelligentAccessAuthResp resp, String requestBodyStr) {
        JsonObject requestBodyJson = new Gson().fromJson(requestBodyStr, JsonObject.class);
        // headerBuild is started afresh for every request, so headers from earlier requests are
        // not sent again.
        headerBuild = new Headers.Builder();
        String businessScene = "";
        String privateStatus = "";
        Endpoint endpoint = new Endpoint();
        switch (mSceneType) {
            case CALL_SUMMARIZATION:
                LogUtil.info("CloudNlgAbilityImpl", "CALL_SUMMARIZATION has no extra infos for request header");
                break;
            case CALL_REPLY_GENERATION:
                LogUtil.info("CloudNlgAbilityImpl", "CALL_REPLY_GENERATION has no extra infos for request header");
                break;
            case CALL_ANTIFRAUD:
                LogUtil.info("CloudNlgAbilityImpl", "CALL_ANTIFRAUD has no extra infos for request header");
                break;
            case NOTE_SUMMARIZATION:
                // Only the note scene adds an extra header, taken from the body's privateStatus
                // field.
                privateStatus = requestBodyJson.get("privateStatus").getAsString();
                headerBuild.add("x-private-status", privateStatus);
                break;
            default:
                LogUtil.warning("CloudNlgAbilityImpl", "current scene has no extra infos for request header");
                break;
        }

        RequestParams requestParams = new RequestParams();
        // endpoint
        if (Objects.nonNull(sdkConfig)) {
            requestParams.setEndpoint(sdkConfig.getEndpoint());
        } else {
            LogUtil.warning("CloudNlgAbilityImpl", "sdkConfig is null");
            requestParams.setEndpoint(endpoint);
        }
        // request headers
        requestParams.setHeaders(resp.getRequestHeaders());
        for (Map.Entry<String, String> entry : requestParams.getHeaders().entrySet()) {
            headerBuild.add(entry.getKey(), entry.getValue());
        }

        // add basic header info
        String udid = DeviceUtil.getUdid();
        headerBuild.add("x-device-id", udid);
        // The business tag header is taken from the serialized body, not from mBusinessType.
        businessScene = requestBodyJson.get("businessScene").getAsString();
        headerBuild.add("x-business-tag", businessScene);
        // No step here adds x-trace-id, so the logged value comes from the auth response headers,
        // and Headers.Builder.get gives null when they lack it.
        LogUtil.info("CloudNlgAbilityImpl", "current request trace id is:" +
                headerBuild.get("x-trace-id"));
    }

    /**
     * Turns a stream failure into an ErrorInfo for the listener and then cancels and unregisters
     * the request. Type 1 means no HTTP response, and type 2 means an HTTP response that was
     * either parsed or could not be parsed.
     */
    private void onRealEventSourceFailure(String requestId, Throwable t, Response response) {
        // An id that is already unregistered, for example after onClosed, ends here, so a failure
        // is never reported twice for the same request.
        if (!RequestManager.getInstance().containsKey(requestId)) {
            LogUtil.info("CloudNlgAbilityImpl", "current request id[" + requestId + "] is not existed");
            return;
        }
        if (!Objects.isNull(t)) {
            LogUtil.error("CloudNlgAbilityImpl", "request cloud-nlgservice error message:" +
                    t.getMessage() + "; className:" + t.getClass().getName() +
                    "; stacktrace:" + Arrays.toString(t.getStackTrace()));
        }

        // With no response there is no HTTP or business code to report, so type 1 is sent with
        // empty codes.
        if (Objects.isNull(response)) {
            onBusinessEventFailed(1, "", "",
                    "response is null");
            cancelRequestById(requestId);
            RequestManager.getInstance().remove(requestId);
            return;
        }

        // The error body must be a JSON object with code and message fields. For example, a 500
        // response with code "X" and message "m" is reported as type 2 with httpCode "500",
        // businessCode "X" and message "m".
        try {
            ResponseBody responseBody = response.body();
            String businessMsg = response.message();
            String businessCode = "";
            if (!Objects.isNull(responseBody)) {
                String bodyStr = responseBody.string();
                LogUtil.info("CloudNlgAbilityImpl", "response result is:" + bodyStr);
                JsonObject jsonObject = JsonParser
                        .parseString(bodyStr).getAsJsonObject();
                businessCode = jsonObject.get("code").getAsString();
                businessMsg = jsonObject.get("message").getAsString();
                LogUtil.error(
                        "CloudNlgAbilityImpl",
                        "cloud-nlgservice response error[code: " + response.code() + ", businessCode: "
                                + businessCode + ", msg: " + businessMsg + "]"
                );
            } else {
                LogUtil.error(
                        "CloudNlgAbilityImpl",
                        "cloud-nlgservice responseBody null error[code: " + response.code() +
                                ", businessCode: " + businessCode + ", msg: " + businessMsg + "]");
            }
            onBusinessEventFailed(
                    2, String.valueOf(response.code()),
                    businessCode, businessMsg);
        } catch (Exception e) {
            LogUtil.error(
                    "CloudNlgAbilityImpl",
                    "cloud-nlgservice response parse error[code: " + response.code() + ", msg: " +
                            response.message() + "]");
            onBusinessEventFailed(
                    2, "",
                    "", "cloud-nlgservice response parse error");
        }

        // cancel request
        int cancelResult = cancelRequestById(requestId);
        LogUtil.info("CloudNlgAbilityImpl", "[reason: failure] cancel request result is :" +
                cancelResult);
        RequestManager.getInstance().remove(requestId);
    }

    /**
     * Uses the same business and scene routing as onBusinessEventResult, so an error goes to the
     * listener that would have received that scene's events.
     */
    private void onBusinessEventFailed(int errorCode, String httpCode,
                                       String businessCode, String errorMsg) {
        LogUtil.warning("CloudNlgAbilityImpl", "onBusinessEventFailed");
        switch (mBusinessType) {
            case CALL:
                switch (mSceneType) {
                    case CALL_SUMMARIZATION:
                        if (mCloudTextSummaryListener != null) {
                            mCloudTextSummaryListener.onError(new ErrorInfo(errorCode,
                                    httpCode, businessCode, errorMsg));
                        }
                        return;
                    case CALL_REPLY_GENERATION:
                        if (mCloudTextGenerationListener != null) {
                            mCloudTextGenerationListener.onError(new ErrorInfo(errorCode, httpCode,
                                    businessCode, errorMsg));
                        }
                        return;
                    case CALL_ANTIFRAUD:
                        if (mCloudTextClassificationListener != null) {
                            mCloudTextClassificationListener.onError(new ErrorInfo(errorCode,
                                    httpCode, businessCode, errorMsg));
                        }
                        return;
                    default:
                        LogUtil.warning("CloudNlgAbilityImpl", "sceneType is invalid");
                        return;
                }
            case NOTES:
                switch (mSceneType) {
                    case NOTE_SUMMARIZATION:
                        if (mCloudTextSummaryListener != null) {
                            mCloudTextSummaryListener.onError(new ErrorInfo(errorCode,
                                    httpCode, businessCode, errorMsg));
                        }
                        return;
                    default:
                        LogUtil.warning("CloudNlgAbilityImpl", "sceneType is invalid");
                        LogUtil.warning("CloudNlgAbilityImpl", "businessType is invalid");
                        return;
                }
            default:
                break;
        }
        LogUtil.warning("CloudNlgAbilityImpl", "businessType is invalid");
    }
}
