/*
 * Shared base for LLM request implementations: it holds the header builder and endpoint that
 * subclasses fill, creates request ids, cancels requests tracked in LlmRequestManager, and turns a
 * failed event stream into an ErrorInfo for the caller's listener. Subclasses register each
 * request in the manager under an id from randomRequestId. Both cancelRequestById and
 * onRealEventSourceFailure look that id up there, so an id that was never registered, or has
 * already been removed, counts as finished. On failure, the error body is read as a JSON object
 * with code and message fields; if parsing fails, the HTTP status message is used instead.
 */
package com.hihonor.intelligent.llm.impl;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hihonor.intelligent.bean.Endpoint;
import com.hihonor.intelligent.bean.ErrorInfo;
import com.hihonor.intelligent.bean.ExecuteResult;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.logger.Logger;
import com.hihonor.intelligent.logger.LoggerFactoryImpl;
import com.hihonor.intelligent.util.ClearTokenUtil;

import java.util.UUID;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.sse.RealEventSource;

/**
 * BaseLlmAbilityImpl <br>
 */
public abstract class BaseLlmAbilityImpl {

    /**
     * 请求体
     */
    protected static final MediaType JSON_TYPE = MediaType.parse("application/json;charset=utf-8");
    protected static final MediaType TEXT_TYPE = MediaType.parse("text/event-stream;charset=utf-8");
    private static final Logger LOG = LoggerFactoryImpl.getLogger(BaseLlmAbilityImpl.class);
    /**
     * One builder per instance: subclasses add fixed headers in the constructor and set per-call
     * headers before build(), so per-call values stay in place for the next call on the same
     * instance.
     */
    protected Headers.Builder headerBuild = new Headers.Builder();
    /**
     * AI 能力url
     */
    protected Endpoint endpoint;

    /**
     * 生成随机数
     *
     * @return requestId
     */
    protected String randomRequestId() {
        // UUID.toString() is always 36 characters, so this branch always runs and keeps the final
        // 12-character group after the last dash.
        String requestId = String.valueOf(UUID.randomUUID());
        if (requestId.length() >= 12) {
            // keep only the last 12 characters of the UUID
            int length = requestId.length();
            requestId = requestId.substring(length - 12, length);
        }
        // The suffix is the current time in milliseconds modulo 100000 (0..99999). Example: UUID
        // tail 3f2a9c01b7e4 at a time ending in ...1234567 gives "llm-tag-3f2a9c01b7e4-34567".
        long randomNum = System.currentTimeMillis() % 100000;
        requestId = "llm-tag-" + requestId + "-" + randomNum;
        LOG.info("requestId:" + requestId);
        return requestId;
    }

    /**
     * 取消请求
     *
     * @param requestId 请求id
     * @return 0: 成功 1: 参数不符合要求 2: 请求已经结束
     */
    protected int cancelRequestById(String requestId) {
        LOG.debug("cancelRequest:" + requestId);
        // Return codes: 1 for an empty id or an unrecognized stored object, 2 when no entry exists
        // (already closed, failed, cancelled or evicted), 0 after a cancel.
        if (TextUtils.isEmpty(requestId)) {
            LOG.warn("requestId isEmpty");
            return 1;
        }
        // The entry is removed before cancelling, so a second cancel of the same id returns 2, and
        // onRealEventSourceFailure ignores the failure the cancel causes because its containsKey
        // check now fails.
        Object request = LlmRequestManager.getInstance().remove(requestId);
        if (request == null) {
            LOG.info("request finished");
            return 2;
        }
        // The manager stores either a plain Call or a RealEventSource. Any other type has already
        // been removed at this point but is not cancelled.
        if (request instanceof Call) {
            ((Call) request).cancel();
            return 0;
        } else if (request instanceof RealEventSource) {
            ((RealEventSource) request).cancel();
            LOG.debug("cancel RealEventSource");
            return 0;
        }
        LOG.info("unknown type");
        return 1;
    }

    /**
     * Reports a stream failure at most once per registered id. It returns immediately when the id
     * is gone, for example after onClosed, a cancel, or eviction from the manager, so those cases
     * produce no onError.
     */
    protected <T extends ExecuteResult> void onRealEventSourceFailure(
        String requestId, Throwable t, Response response,
        EventListener<T> eventListener) {
        if (!LlmRequestManager.getInstance().containsKey(requestId)) {
            LOG.info("not contains request:" + requestId);
            return;
        }
        // The throwable's message is used only when no error is built from the response body.
        String msg = null;
        if (t != null) {
            msg = t.getMessage();
            LOG.error("throwable msg:" + msg);
        }
        if (response != null) {
            try {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    // string() consumes the body, so it is read exactly once here and the same
                    // text is passed to clearToken below.
                    String responseData = responseBody.string();
                    JsonObject jsonObject = JsonParser.parseString(responseData).getAsJsonObject();
                    // A missing "code" or "message" field makes get() return null, and the
                    // resulting NullPointerException, like a non-JSON body, lands in the catch
                    // block below.
                    String businessCode = jsonObject.get("code").getAsString();
                    String message = jsonObject.get("message").getAsString();
                    LOG.error("code: " + response.code() + ", businessCode: " + businessCode + ", msg: " + message);
                    if (eventListener != null) {
                        // ErrorInfo gets 2 whenever a response exists and 1 when there is none,
                        // together with the HTTP status as a string and the body's business code
                        // and message.
                        eventListener.onError(new ErrorInfo(requestId, 2,
                            String.valueOf(response.code()),
                            businessCode,
                            message));
                    }
                    // Runs only when the body parsed, after the listener has been notified.
                    ClearTokenUtil.clearToken(response.code(), responseData);
                } else {
                    LOG.error("code: " + response.code() + ", msg: " + response.message());
                    if (eventListener != null) {
                        eventListener.onError(new ErrorInfo(
                            requestId, 2,
                            String.valueOf(response.code()), "", response.message()));
                    }
                }
            } catch (Exception e) {
                // When parsing fails, a non-empty HTTP status message replaces the throwable's
                // message.
                String responseMsg = response.message();
                if (!TextUtils.isEmpty(responseMsg)) {
                    msg = responseMsg;
                }
                LOG.error("code: " + response.code() + ", msg: " + msg);
                LOG.error("parse response exception");
                if (eventListener != null) {
                    eventListener.onError(new ErrorInfo(requestId, 2,
                        String.valueOf(response.code()), "", msg));
                }
            }
        } else {
            if (eventListener != null) {
                if (TextUtils.isEmpty(msg)) {
                    // With no response at all, the throwable's message is reported, or this fixed
                    // text if that message is empty or missing.
                    msg = "response is null";
                }
                eventListener.onError(
                    new ErrorInfo(requestId, 1, "", "", msg));
            }
        }
        // Cancels the underlying stream and drops the registry entry, so later cancelRequest calls
        // for this id return 2.
        cancelRequestById(requestId);
        LlmRequestManager.getInstance().remove(requestId);
    }

}
