package com.hihonor.internal.appmcp;

/**
 * The answer to one tool call, as McpCallbackAdapter forwards it from the platform.
 */
public interface ExecuteMcpCallbackCompat {
    void onError(McpExceptionCompat e);

    void onSuccess(ExecuteMcpResponseCompat response);
}
