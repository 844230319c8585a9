/*
 * Adapts an app-side ExecuteMcpCallbackCompat to the platform ExecuteMcpCallback, converting each
 * error or success with the fromPlatform helpers before forwarding it. Those helpers return null
 * when MCP is unsupported or the input is null, so the app callback can receive null.
 */
package com.hihonor.internal.appmcp;

import com.hihonor.android.mcp.ExecuteMcpCallback;
import com.hihonor.android.mcp.ExecuteMcpResponse;
import com.hihonor.android.mcp.McpException;

class McpCallbackAdapter implements ExecuteMcpCallback {
    final ExecuteMcpCallbackCompat callback;
    McpCallbackAdapter(ExecuteMcpCallbackCompat callback){
        this.callback = callback;
    }
    @Override
    public void onError(McpException e) {
        callback.onError(McpExceptionCompat.fromPlatform(e));
    }
    @Override
    public void onSuccess(ExecuteMcpResponse executeMcpResponse) {
        callback.onSuccess(ExecuteMcpResponseCompat.fromPlatform(executeMcpResponse));
    }
}
