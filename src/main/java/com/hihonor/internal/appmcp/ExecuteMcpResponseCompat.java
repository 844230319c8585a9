/*
 * Compat view of a response received from the platform, holding its session id, converted data and
 * extras. McpCallbackAdapter.onSuccess builds it through fromPlatform.
 */
package com.hihonor.internal.appmcp;

import android.os.Bundle;

import com.hihonor.android.mcp.ExecuteMcpResponse;

public class ExecuteMcpResponseCompat {
    private final String mSessionId;
    private final ExecuteMcpDataCompat mData;
    private Bundle mExtras;

    public ExecuteMcpResponseCompat(String sessionId, ExecuteMcpDataCompat data) {
        mSessionId = sessionId;
        mData = data;
    }

    public void setExtras(Bundle extras) {
        mExtras = extras;
    }

    /**
     * The nested data goes through ExecuteMcpDataCompat.fromPlatform, so null platform data gives
     * a response whose data is null, not a null response.
     */
    static  ExecuteMcpResponseCompat fromPlatform(ExecuteMcpResponse response){
        if(!ApiCompat.isSupportAppMcp()){
            return null;
        }
        if(response == null){
            return null;
        }
        ExecuteMcpDataCompat data = ExecuteMcpDataCompat.fromPlatform(response.getData());

        ExecuteMcpResponseCompat responseCompat = new ExecuteMcpResponseCompat(response.getSessionId(),
                data);
        responseCompat.setExtras(response.getExtras());

        return responseCompat;
    }
}
