/*
 * Wraps the platform McpExecuteContext given to a service call and exposes its request and replies
 * in compat types. getRequest converts afresh on each call. The reply methods convert compat data
 * or exceptions with toPlatform before passing them on, so an unsupported platform turns them into
 * null arguments.
 */
package com.hihonor.internal.appmcp;

import com.hihonor.android.mcp.McpExecuteContext;

public class McpExecuteContextCompat {
    private final McpExecuteContext mPlatformContext;
    private McpExecuteContextCompat(McpExecuteContext context){
        mPlatformContext = context;
    }

    public ExecuteMcpRequestCompat getRequest(){
        return ExecuteMcpRequestCompat.fromPlatform(mPlatformContext.getRequest());
    }

    public void onError(int errorCode, String errorMessage){
        mPlatformContext.onError(errorCode, errorMessage);
    }

    public void onError(McpExceptionCompat e){
        mPlatformContext.onError(McpExceptionCompat.toPlatform(e));
    }

    public void onSuccess(ExecuteMcpDataCompat data){
        mPlatformContext.onSuccess(ExecuteMcpDataCompat.toPlatform(data));
    }

    /**
     * The private constructor makes this the only way to build an instance; it yields null when
     * MCP is unsupported or the context is null.
     */
    static McpExecuteContextCompat fromPlatform(McpExecuteContext platformContext){
        if(!ApiCompat.isSupportAppMcp()){
            return null;
        }
        if(platformContext == null){
            return null;
        }
        return new McpExecuteContextCompat(platformContext);
    }

}
