/*
 * Stand-in for the AI cloud sign-in answer (outside code, missing from the tree): a code (0 is
 * success), its description and the headers to send with each cloud request.
 */
package com.hihonor.intellianalytics.unifiedaccess.auth;

import java.util.Map;

public class IntelligentAccessAuthResp {
    private final int code;
    private final String desc;
    private final Map<String, String> requestHeaders;

    public IntelligentAccessAuthResp(int code, String desc, Map<String, String> requestHeaders) {
        this.code = code;
        this.desc = desc;
        this.requestHeaders = requestHeaders;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }
}
