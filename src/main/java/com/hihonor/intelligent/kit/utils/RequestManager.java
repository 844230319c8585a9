package com.hihonor.intelligent.kit.utils;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * request manager.
 *
 */
public class RequestManager {
    private static final int MAX_LIST_SIZE = 60;
    private static RequestManager instance;
    /**
     * Insertion order plus removeEldestEntry caps the map at 60 ids. Adding a 61st drops the
     * oldest one, and containsKey then returns false for it.
     */
    private final LinkedHashMap<String, Object> requestMap = new LinkedHashMap<String, Object>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
            return size() > MAX_LIST_SIZE;
        }
    };

    private RequestManager() {
    }

    /**
     * get current class single object.
     *
     * @return current object class single.
     */
    public static RequestManager getInstance() {
        // The instance is created lazily. The inner check stops two threads that passed the outer
        // check from each creating one.
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * put request in to map.
     *
     * @param requestId requestId.
     * @param obj       obj.
     */
    public void put(String requestId, Object obj) {
        // LinkedHashMap is not thread safe, so every read and write locks on the map itself.
        synchronized (requestMap) {
            // Putting an existing id replaces its value but keeps its original place in the
            // eviction order.
            requestMap.put(requestId, obj);
        }
    }

    /**
     * remove request from map.
     *
     * @param requestId requestId.
     * @return return object.
     */
    public Object remove(String requestId) {
        synchronized (requestMap) {
            return requestMap.remove(requestId);
        }
    }

    /**
     * check whether the key exists in the map.
     *
     * @param requestId requestId.
     * @return if exist return true, else return false.
     */
    public boolean containsKey(String requestId) {
        // Null or empty ids are reported absent without locking, even though put accepts them.
        if (TextUtils.isEmpty(requestId)) {
            return false;
        }
        synchronized (requestMap) {
            return requestMap.containsKey(requestId);
        }
    }
}
