/*
 * Process-wide registry of in-flight requests keyed by request id, created lazily as a singleton.
 * Values are plain Objects, and the shown callers store Call or RealEventSource. put, remove and
 * containsKey each lock the map itself.
 */
package com.hihonor.intelligent.llm.impl;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LlmRequestManager <br>
 * 请求管理器 <br>
 */
public class LlmRequestManager {

    private static final int CACHE_SIZE = 60;
    private static LlmRequestManager instance = null;
    /**
     * Insertion-ordered and capped: putting a 61st entry evicts the oldest one. The evicted
     * request keeps running, but it can no longer be cancelled by id, and its failures are no
     * longer reported.
     */
    private final LinkedHashMap<String, Object> requestMap =
        new LinkedHashMap<String, Object>() {
            @Override
            protected boolean removeEldestEntry(final Map.Entry<String, Object> eldest) {
                return size() > CACHE_SIZE;
            }
        };

    private LlmRequestManager() {
    }

    /**
     * getInstance <br>
     *
     * @return LlmRequestManager
     */
    public static LlmRequestManager getInstance() {
        // Created on first use, re-checked inside the class lock.
        if (instance == null) {
            synchronized (LlmRequestManager.class) {
                if (instance == null) {
                    instance = new LlmRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * put <br>
     *
     * @param requestId requestId
     * @param request   request
     */
    public void put(String requestId, Object request) {
        synchronized (requestMap) {
            requestMap.put(requestId, request);
        }
    }

    /**
     * remove <br>
     *
     * @param requestId requestId
     * @return request
     */
    public Object remove(String requestId) {
        synchronized (requestMap) {
            return requestMap.remove(requestId);
        }
    }

    /**
     * containsKey <br>
     *
     * @param requestId requestId
     * @return boolean
     */
    public boolean containsKey(String requestId) {
        // Empty or null ids are answered without locking. put and remove, by contrast, accept any
        // key.
        if (TextUtils.isEmpty(requestId)) {
            return false;
        }
        synchronized (requestMap) {
            return requestMap.containsKey(requestId);
        }
    }
}
