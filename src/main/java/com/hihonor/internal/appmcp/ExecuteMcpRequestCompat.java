/*
 * Copy of an incoming tool request, with the package name and tool name fixed at construction plus
 * a session id, maximum execution time, parameters and extras. fromPlatform builds it from the
 * platform ExecuteMcpRequest. KitDispatcherController reads the tool name, parameters and extras
 * to dispatch. Session id, package name and maximum time are stored but have no getters here.
 */
package com.hihonor.internal.appmcp;

import android.os.Bundle;

import com.hihonor.android.mcp.ExecuteMcpRequest;

public class ExecuteMcpRequestCompat {
    private  final String mPackageName;
    private  final String mToolName;
    private String mSessionId;
    private int mExecuteMaxTime;
    private Bundle mParameters;
    private Bundle mExtras;

    public ExecuteMcpRequestCompat(String packageName, String toolName) {
        mPackageName = packageName;
        mToolName = toolName;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public String getToolName() {
        return mToolName;
    }

    public void setExecuteMaxTime(int executeMaxTime) {
        mExecuteMaxTime = executeMaxTime;
    }

    public Bundle getParameters() {
        return mParameters;
    }
    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    public void setExtras(Bundle extras) {
        mExtras = extras;
    }

    /**
     * Returns null when MCP is unsupported or req is null. KitDispatcherController answers such a
     * null with error 3005.
     */
    static ExecuteMcpRequestCompat fromPlatform(ExecuteMcpRequest req){
        if(!ApiCompat.isSupportAppMcp()){
            return null;
        }

        if(req == null){
            return null;
        }
        ExecuteMcpRequestCompat result = new ExecuteMcpRequestCompat(req.getPackageName(), req.getToolName());
        result.setSessionId(req.getSessionId());
        result.setExecuteMaxTime(req.getExecuteMaxTime());
        result.setParameters(req.getParameters());
        result.setExtras(req.getExtras());
        return result;
    }
}
