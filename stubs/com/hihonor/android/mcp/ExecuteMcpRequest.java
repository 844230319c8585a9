/*
 * Stand-in for the ROM's MCP tool call (replaces com.hihonor.android.mcp.ExecuteMcpRequest): the
 * calling package, the tool, the session, the time limit, the tool's parameters and extras.
 */
package com.hihonor.android.mcp;

import android.os.Bundle;

public class ExecuteMcpRequest {
    private final String mPackageName;
    private final String mToolName;
    private final String mSessionId;
    private final int mExecuteMaxTime;
    private final Bundle mParameters;
    private final Bundle mExtras;

    public ExecuteMcpRequest(String packageName, String toolName, String sessionId, int executeMaxTime,
            Bundle parameters, Bundle extras) {
        mPackageName = packageName;
        mToolName = toolName;
        mSessionId = sessionId;
        mExecuteMaxTime = executeMaxTime;
        mParameters = parameters;
        mExtras = extras;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getToolName() {
        return mToolName;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public int getExecuteMaxTime() {
        return mExecuteMaxTime;
    }

    public Bundle getParameters() {
        return mParameters;
    }

    public Bundle getExtras() {
        return mExtras;
    }
}
