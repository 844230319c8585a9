/*
 * Stand-in for the ROM's context of one MCP tool call (replaces com.hihonor.android.mcp.McpExecuteContext):
 * the request, and the way back to the calling client under the request's session id.
 */
package com.hihonor.android.mcp;

public class McpExecuteContext {
    private final ExecuteMcpRequest mRequest;
    private final ExecuteMcpCallback mClient;

    McpExecuteContext(ExecuteMcpRequest request, ExecuteMcpCallback client) {
        mRequest = request;
        mClient = client;
    }

    public ExecuteMcpRequest getRequest() {
        return mRequest;
    }

    public void onError(int errorCode, String errorMessage) {
        onError(new McpException(errorCode, errorMessage, null));
    }

    public void onError(McpException exception) {
        if (exception != null) {
            exception.setSessionId(mRequest.getSessionId());
        }
        mClient.onError(exception);
    }

    public void onSuccess(ExecuteMcpData data) {
        mClient.onSuccess(new ExecuteMcpResponse(mRequest.getSessionId(), data));
    }
}
