/*
 * Stand-in for the ROM's app-MCP service side (replaces com.hihonor.android.mcp.AppMcpService). The
 * binder an MCP service returns from onBind takes a tool call from a bound client in this process
 * (McpBinder.execute), hands it to the service's callback as an McpExecuteContext, and passes the
 * service's answer back to the client's ExecuteMcpCallback.
 */
package com.hihonor.android.mcp;

import android.os.Binder;

public class AppMcpService {
    public static Binder createBinder(McpExecuteCallback callback) {
        return new McpBinder(callback);
    }

    public static class McpBinder extends Binder {
        private final McpExecuteCallback mService;

        McpBinder(McpExecuteCallback service) {
            mService = service;
        }

        public void execute(ExecuteMcpRequest request, ExecuteMcpCallback client) {
            mService.onExecute(new McpExecuteContext(request, client));
        }
    }
}
