/*
 * Stand-in for the ROM's client-side MCP callback (replaces com.hihonor.android.mcp.ExecuteMcpCallback):
 * the answer to one tool call.
 */
package com.hihonor.android.mcp;

public interface ExecuteMcpCallback {
    void onError(McpException exception);

    void onSuccess(ExecuteMcpResponse response);
}
