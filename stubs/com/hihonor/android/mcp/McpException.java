/*
 * Stand-in for the ROM's MCP error (replaces com.hihonor.android.mcp.McpException): code, message,
 * extras and the session it belongs to.
 */
package com.hihonor.android.mcp;

import android.os.Bundle;

public class McpException extends Exception {
    private final int mErrorCode;
    private final String mErrorMessage;
    private final Bundle mExtras;
    private String mSessionId;

    public McpException(int errorCode, String errorMessage, Bundle extras) {
        super(errorMessage);
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        mExtras = extras;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }
}
