/*
 * Stand-in for the ROM's answer to an MCP tool call (replaces com.hihonor.android.mcp.ExecuteMcpResponse):
 * the session and the tool's data; the stand-in adds no extras of its own.
 */
package com.hihonor.android.mcp;

import android.os.Bundle;

public class ExecuteMcpResponse {
    private final String mSessionId;
    private final ExecuteMcpData mData;
    private final Bundle mExtras = new Bundle();

    public ExecuteMcpResponse(String sessionId, ExecuteMcpData data) {
        mSessionId = sessionId;
        mData = data;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public ExecuteMcpData getData() {
        return mData;
    }

    public Bundle getExtras() {
        return mExtras;
    }
}
