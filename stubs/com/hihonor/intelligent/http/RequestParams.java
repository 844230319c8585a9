/*
 * Stand-in for the AI SDK's request parameters (outside code, missing from the tree): extra headers
 * and the endpoint sent with a cloud request.
 */
package com.hihonor.intelligent.http;

import com.hihonor.intelligent.bean.Endpoint;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {
    private Map<String, String> headers = new HashMap<>();
    private Endpoint endpoint;

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers == null ? new HashMap<>() : headers;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
    }
}
