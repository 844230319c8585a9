/*
 * Runs the template-completion LLM call as a server-sent-event stream. The constructor collects
 * headers and the endpoint from RequestParams. completionTemplate serializes the request to JSON,
 * posts it, and forwards each event's data to the caller's listener as a CompletionTemplateResult.
 * Each stream is registered in LlmRequestManager under a generated id, which the caller passes to
 * cancelRequest. The entry is removed when the stream closes, fails or is cancelled, and failures
 * go through the base class's onRealEventSourceFailure.
 */
package com.hihonor.intelligent.llm.impl;

import android.os.Bundle;

import com.google.gson.Gson;
import com.hihonor.intellianalytics.utils.terminal.DeviceUtil;
import com.hihonor.intelligent.http.OkHttpUtils;
import com.hihonor.intelligent.http.RequestParams;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.interfaces.LlmAbility;
import com.hihonor.intelligent.llm.request.CompletionTemplateRequest;
import com.hihonor.intelligent.llm.result.CompletionTemplateResult;
import com.hihonor.intelligent.logger.Logger;
import com.hihonor.intelligent.logger.LoggerFactoryImpl;
import com.hihonor.intelligent.util.AccessUrlUtil;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.sse.RealEventSource;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

/**
 * LlmAbilityImpl <br>
 */
public class LlmAbilityImpl extends BaseLlmAbilityImpl implements LlmAbility {

    private static final Logger LOG = LoggerFactoryImpl.getLogger(LlmAbilityImpl.class);

    /**
     * With null params there are no custom headers and the endpoint is null. add() appends, so an
     * x-device-id already in the params' headers is kept alongside this one.
     */
    public LlmAbilityImpl(RequestParams requestParams) {
        if (requestParams != null) {
            for (Map.Entry<String, String> en : requestParams.getHeaders().entrySet()) {
                headerBuild.add(en.getKey(), en.getValue());
            }
        }
        headerBuild.add("x-device-id", DeviceUtil.getUdid());
        endpoint = requestParams != null ? requestParams.getEndpoint() : null;
    }

    /**
     * completionTemplate
     *
     * @param request          CompletionTemplateRequest
     * @param param            Bundle
     * @param eventListener    EventListener<T>
     * @return requestId
     */
    public String completionTemplate(CompletionTemplateRequest request,
        Bundle param, EventListener<CompletionTemplateResult> eventListener) {
        LOG.info("completionTemplate");
        // The request must be non-null, since it is dereferenced here, and it must carry a
        // business tag, otherwise the call throws before anything is sent.
        if (request.getBusinessTag() == null) {
            throw new IllegalArgumentException("business tag shall not be null");
        }
        // The instance endpoint is copied into the request before serialization so that it travels
        // in the JSON body.
        request.setEndpoint(endpoint);
        String requestJson = new Gson().toJson(request);
        // set() replaces any earlier value, because headerBuild is reused across calls on this
        // instance; add() would stack a header per call.
        headerBuild.set("x-private-status", request.isPrivateStatus() ? "1" : "0");
        headerBuild.set("x-business-tag", request.getBusinessTag());
        // Logs null unless the constructor's params supplied an x-trace-id header.
        LOG.info("traceId:" + headerBuild.get("x-trace-id"));
        Headers headers = headerBuild.build();
        RequestBody body = RequestBody.create(JSON_TYPE, requestJson);
        // The request goes to the base URL from AccessUrlUtil plus the fixed template SSE path.
        Request httpRequest = new Request.Builder()
            .url(AccessUrlUtil.getAccessUrl() + "/aicloud-ml/agi/v1/llm-template/sse/completion")
            .headers(headers)
            .post(body)
            .build();
        OkHttpClient client = OkHttpUtils.getInstance().getLongTimeoutQaOkHttpClient();
        String requestId = randomRequestId();
        RealEventSource realEventSource = new RealEventSource(httpRequest, new EventSourceListener() {
            @Override
            public void onOpen(EventSource eventSource, Response response) {
                LOG.debug("onOpen");
            }

            @Override
            public void onEvent(EventSource eventSource, String id, String type, String data) {
                LOG.debug("onEvent");
                // Each event's data string becomes one result. With a null listener, events are
                // dropped but the stream keeps running until it closes or is cancelled.
                if (eventListener != null) {
                    CompletionTemplateResult execResult = new CompletionTemplateResult();
                    execResult.setResult(data);
                    eventListener.onEvent(execResult);
                }
            }

            @Override
            public void onClosed(EventSource eventSource) {
                LOG.debug("onClosed");
                // After a normal close the id is unregistered, so cancelRequest returns 2 and a
                // later failure report for it is ignored.
                LlmRequestManager.getInstance().remove(requestId);
            }

            @Override
            public void onFailure(EventSource eventSource, Throwable t, Response response) {
                LOG.info("completionTemplate onFailure");
                onRealEventSourceFailure(requestId, t, response, eventListener);
            }
        });
        // Registration makes the id cancellable and lets failure reports through, so it comes
        // before connect. The id is returned even though completion arrives only through the
        // listener.
        LlmRequestManager.getInstance().put(requestId, realEventSource);
        // connect() enqueues the call on the client, so this method returns before any callback
        // fires.
        realEventSource.connect(client);
        return requestId;
    }

    /**
     * cancelRequest
     *
     * @param requestId requestId
     * @return 0: 成功 1: 参数不符合要求 2: 请求已经结束
     */
    public int cancelRequest(String requestId) {
        // Returns the base class codes: 0 cancelled, 1 bad id or unknown type, 2 already finished.
        return super.cancelRequestById(requestId);
    }

}
