/*
 * Reports each OkHttp call's lifecycle to HiAnalytics. The Factory gives every call its own
 * listener while switched on, and EventListener.NONE otherwise. A listener stores timestamps in
 * callStart and dnsStart and the status code in responseHeadersEnd. dnsEnd, callEnd and callFailed
 * later read these values to compute elapsed times. Each reporting method catches any Exception
 * and logs a warning, so a reporting failure does not reach OkHttp.
 */
package com.hihonor.hm.networkkit.log;

import com.hihonor.hianalytics.v2.HiAnalytics;
import com.hihonor.hm.networkkit.util.NKLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * 日志网络事件监听
 *
 */
public class NetworkLogEventListener extends NetworkEventListener {
    /**
     * Passed as the first argument of every HiAnalytics.onEvent call made by this instance.
     */
    private int mEventType;

    /**
     * Set only after NK_CALL_START has been sent; callEnd and callFailed subtract it from the
     * current time to get totalTime.
     */
    private long mCallStartTimeMs;

    private long mDnsStartTimeMs;

    /**
     * Stays 0 when the call fails before response headers arrive, so callFailed then reports
     * returnCode "0".
     */
    private int mRespCode;

    /**
     * 日志网络事件监听创建入口
     *
     */
    public static class Factory implements NetworkEventListener.Factory {
        /**
         * Volatile so that an onSwitch call from one thread is seen by create on the threads that
         * start calls.
         */
        private volatile boolean enabled = false;
        private final int eventType;

        public Factory(int eventType) {
            this.eventType = eventType;
        }

        @Override
        public EventListener create(Call call) {
            // A new listener per call is needed because the timing fields belong to a single call.
            if (enabled) {
                return new NetworkLogEventListener(eventType);
            }
            // While disabled, calls get the shared no-op listener and nothing is reported.
            return EventListener.NONE;
        }

        @Override
        public void onSwitch(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public NetworkLogEventListener(int type) {
        this.mEventType = type;
    }

    @Override
    public void callStart(Call call) {
        try {
            HttpUrl url = call.request().url();
            LinkedHashMap<String, String> eventValueMap = new LinkedHashMap();
            eventValueMap.put("domain", url.host());
            eventValueMap.put("resourcePath", url.encodedPath());
            HiAnalytics.onEvent(mEventType, "NK_CALL_START", eventValueMap);
            mCallStartTimeMs = System.currentTimeMillis();
        } catch (Exception e) {
            NKLogger.w("NetworkLogEventListener", e.getMessage());
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        try {
            // Captured before the event is sent, so the reported dnsStartTime and the later
            // dnsTime share the same base.
            mDnsStartTimeMs = System.currentTimeMillis();
            LinkedHashMap<String, String> eventValueMap = new LinkedHashMap();
            eventValueMap.put("domain", domainName);
            eventValueMap.put("dnsStartTime", mDnsStartTimeMs + "");
            HiAnalytics.onEvent(mEventType, "NK_DNS_START", eventValueMap);
        } catch (Exception e) {
            NKLogger.w("NetworkLogEventListener", e.getMessage());
        }
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        try {
            LinkedHashMap<String, String> eventValueMap = new LinkedHashMap();
            eventValueMap.put("domain", domainName);
            // Subtraction runs before string concatenation; for example, a start of 1000 and an
            // end of 1045 give "45".
            eventValueMap.put("dnsTime", System.currentTimeMillis() - mDnsStartTimeMs + "");
            // Only the first resolved address is reported; a null or empty list leaves out the
            // serverIp key.
            if (inetAddressList == null || inetAddressList.size() <= 0) {
                // ignore
            } else {
                eventValueMap.put("serverIp", inetAddressList.get(0).getHostAddress());
            }
            HiAnalytics.onEvent(mEventType, "NK_DNS_END", eventValueMap);
        } catch (Exception e) {
            NKLogger.w("NetworkLogEventListener", e.getMessage());
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        // Not wrapped in try/catch; the code is stored before the superclass is notified.
        mRespCode = response.code();
        super.responseHeadersEnd(call, response);
    }

    @Override
    public void callEnd(Call call) {
        try {
            HttpUrl url = call.request().url();
            LinkedHashMap<String, String> eventValueMap = new LinkedHashMap();
            eventValueMap.put("domain", url.host());
            eventValueMap.put("resourcePath", url.encodedPath());
            // For example, a call that started at 5000 and ends at 5300 reports totalTime "300".
            eventValueMap.put("totalTime", System.currentTimeMillis() - mCallStartTimeMs + "");
            eventValueMap.put("returnCode", "" + mRespCode);
            HiAnalytics.onEvent(mEventType, "NK_CALL_END", eventValueMap);
        } catch (Exception e) {
            NKLogger.w("NetworkLogEventListener", e.getMessage());
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        try {
            HttpUrl url = call.request().url();
            LinkedHashMap<String, String> eventValueMap = new LinkedHashMap();
            eventValueMap.put("domain", url.host());
            eventValueMap.put("resourcePath", url.encodedPath());
            eventValueMap.put("totalTime", System.currentTimeMillis() - mCallStartTimeMs + "");
            eventValueMap.put("returnCode", "" + mRespCode);
            // If the exception has no message, a null value is stored, which LinkedHashMap
            // accepts.
            eventValueMap.put("errorReason", ioe.getMessage());
            HiAnalytics.onEvent(mEventType, "NK_CALL_FAILED", eventValueMap);
        } catch (Exception e) {
            NKLogger.w("NetworkLogEventListener", e.getMessage());
        }
    }
}
