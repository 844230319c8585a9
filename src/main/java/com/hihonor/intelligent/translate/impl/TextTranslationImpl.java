/*
 * Sends language-detection and text-translation requests as JSON over HTTP and delivers parsed
 * results asynchronously. The constructor copies the request parameters' headers and endpoint
 * once. Each call stamps that endpoint onto the request object, serializes it with Gson and posts
 * it. A callback adapter turns the response into the expected result type for the listener.
 */
package com.hihonor.intelligent.translate.impl;

import com.google.gson.Gson;
import com.hihonor.intelligent.adapter.CallbackAdapter;
import com.hihonor.intelligent.bean.Endpoint;
import com.hihonor.intelligent.http.OkHttpUtils;
import com.hihonor.intelligent.http.RequestParams;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.interfaces.TextTranslation;
import com.hihonor.intelligent.logger.Logger;
import com.hihonor.intelligent.logger.LoggerFactoryImpl;
import com.hihonor.intelligent.translate.request.DetectRequest;
import com.hihonor.intelligent.translate.request.TextTranslateRequest;
import com.hihonor.intelligent.translate.result.DetectResult;
import com.hihonor.intelligent.translate.result.TextTranslateResult;
import com.hihonor.intelligent.util.AccessUrlUtil;

import java.util.Map;

import okhttp3.Headers;

/**
 * 文本翻译类，实现文本翻译和自动识别语种功能。
 *
 * @decription: 文本翻译类，实现文本翻译和自动识别语种功能。
 */
public class TextTranslationImpl extends CommonInterface implements TextTranslation {

    /**
     * Logger
     */
    private static final Logger LOG = LoggerFactoryImpl.getLogger(TextTranslationImpl.class);

    /**
     * HTTP 工具
     */
    private OkHttpUtils okHttpUtils;

    /**
     * 请求头
     */
    private Headers headers;
    private Endpoint endpoint;

    /**
     * 构造方法[TextTranslation]
     */
    public TextTranslationImpl(RequestParams requestParams) {
        super(requestParams);
        okHttpUtils = OkHttpUtils.getInstance();

        // 构造请求头
        Headers.Builder builder = new Headers.Builder();
        // With null parameters the headers stay empty and the endpoint stays null, and that null
        // is then set on every request.
        if (null != requestParams) {
            for (Map.Entry<String, String> entry : requestParams.getHeaders().entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        headers = builder.build();
        endpoint = requestParams != null ? requestParams.getEndpoint() : null;
    }

    /**
     * 语种检测，异步接口
     *
     * @param detectRequest  语种识别请求
     * @param eventListener 异步回调监听
     */
    public void detect(DetectRequest detectRequest, final EventListener<DetectResult> eventListener) {
        LOG.info("delete");
    	if (null == eventListener) {
            LOG.error("EventListener<DetectResult> is null");
            return;
        }
    	// Unlike translate, a null request here is reported to the listener with error code 5; a
    	// null listener leaves nothing to notify, so it only logs.
    	if (null == detectRequest) {
            LOG.error("detectRequest is null");
            eventListener.onError(5, "detectRequest is null");
            return;
        }
        String url = AccessUrlUtil.getAccessUrl() + "/aicloud/voice/translate/v1/detect";
        // The caller's request object is changed in place so the serialized body carries the
        // configured endpoint.
        detectRequest.setEndpoint(endpoint);
        Gson gson = new Gson();
        String detectBody = gson.toJson(detectRequest);
        CallbackAdapter callback = new CallbackAdapter(eventListener, DetectResult.class);
        okHttpUtils.postWithJson(url, detectBody, headers, callback);
    }

    /**
     * 文本翻译，异步接口
     *
     * @param translateRequest  文本翻译请求
     * @param eventListener 异步回调监听
     */
    public void translate(TextTranslateRequest translateRequest, Map<String, String> extendedParameters, EventListener<TextTranslateResult> eventListener) {
        LOG.info("text translate");
        // Both null checks only log and return, so the listener is never called in these cases.
        if (translateRequest == null) {
            LOG.error("translateRequest is null");
            return;
        }
        if (eventListener == null) {
            LOG.error("EventListener<TextTranslateResult> is null");
            return;
        }
        String url = AccessUrlUtil.getAccessUrl() + "/aicloud/voice/translate/v1/text";
        translateRequest.setEndpoint(endpoint);
        Gson gson = new Gson();
        String translateText = gson.toJson(translateRequest);
        boolean isSupportPartialSuccess = false;
        if (extendedParameters != null) {
            // Only the exact lowercase string true enables partial success; any other value, a
            // different case or a missing key leaves it off.
            isSupportPartialSuccess = "true".equals(extendedParameters.get("partial_success"));
        }
        LOG.debug("isSupportPartialSuccess:" + isSupportPartialSuccess);
        // The presence of either timeout key, whatever its value, selects the overload that also
        // receives the whole map; otherwise the map is not passed on.
        if (extendedParameters != null && (extendedParameters.containsKey("dns_timeout") || extendedParameters.containsKey("connect_timeout"))) {
            okHttpUtils.postWithJson(url, translateText, headers, new CallbackAdapter(eventListener, TextTranslateResult.class, isSupportPartialSuccess), extendedParameters);
        } else {
            okHttpUtils.postWithJson(url, translateText, headers, new CallbackAdapter(eventListener, TextTranslateResult.class, isSupportPartialSuccess));
        }
    }

}
