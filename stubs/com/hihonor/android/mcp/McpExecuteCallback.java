/*
 * Stand-in for the ROM's service-side MCP callback (replaces com.hihonor.android.mcp.McpExecuteCallback):
 * receives each tool call.
 */
package com.hihonor.android.mcp;

public interface McpExecuteCallback {
    void onExecute(McpExecuteContext context);
}
