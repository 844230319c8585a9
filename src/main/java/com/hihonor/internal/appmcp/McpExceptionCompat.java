/*
 * Checked exception carrying an error code, a message, an optional session id and extras, mirrored
 * to and from the platform McpException. McpCallbackAdapter converts platform errors with
 * fromPlatform, and McpExecuteContextCompat.onError converts app errors with toPlatform before
 * replying. Both return null when MCP is unsupported or the input is null.
 */
package com.hihonor.internal.appmcp;

import android.os.Bundle;

import com.hihonor.android.mcp.McpException;

public class McpExceptionCompat extends Exception{
    private final int mErrorCode;
    private final String mErrorMessage;
    private String mSessionId;
    private final Bundle mExtras;

    /**
     * 构造函数
     */
    public McpExceptionCompat(String errorMessage) {
        // The message-only form uses error code 4000 and no extras; the session id stays null
        // until setSessionId is called.
        this(4000, errorMessage, null);
    }
    public McpExceptionCompat(int errorCode, String errorMessage, Bundle extras) {
        super(errorMessage);
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        mExtras = extras;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    static McpExceptionCompat fromPlatform(McpException exception){
        if(!ApiCompat.isSupportAppMcp()){
            return null;
        }
        if(exception == null){
            return null;
        }
        McpExceptionCompat compat = new McpExceptionCompat(exception.getErrorCode(), exception.getErrorMessage(), exception.getExtras());
        compat.setSessionId(exception.getSessionId());
        return compat;
    }

    /**
     * Only the code, message, extras and session id are carried over; the cause and stack trace of
     * the compat exception are not passed to the new platform exception.
     */
    static McpException toPlatform(McpExceptionCompat exception){
        if(!ApiCompat.isSupportAppMcp()){
            return null;
        }
        if(exception == null){
            return null;
        }
        McpException mcpException = new McpException(exception.mErrorCode, exception.mErrorMessage, exception.mExtras);
        mcpException.setSessionId(exception.mSessionId);
        return mcpException;
    }
}
