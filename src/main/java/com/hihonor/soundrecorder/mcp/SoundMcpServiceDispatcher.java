/*
 * Routes an incoming MCP tool call to the matching SoundMcpService method by exact, case-sensitive
 * comparison of the tool name. Errors are reported through the context with numeric codes. 3007
 * covers an exception thrown out of a tool method, and 3001 covers an unknown tool name. The outer
 * handlers map IllegalArgumentException to 3005 and any other exception to 2005.
 */
package com.hihonor.soundrecorder.mcp;

import android.os.Bundle;

import com.hihonor.internal.appmcp.AppMcpServiceCompat;
import com.hihonor.internal.appmcp.IMcpDispatcherCompat;
import com.hihonor.internal.appmcp.McpExecuteContextCompat;

/**
 * Dispatches MCP tool calls to {@link SoundMcpService}.
 *
 */
public class SoundMcpServiceDispatcher implements IMcpDispatcherCompat {

    @Override
    public void dispatch(AppMcpServiceCompat service, String toolName,
                         Bundle args, Bundle ext, McpExecuteContextCompat context) {
        try {
            // If the service is not a SoundMcpService, the resulting ClassCastException falls
            // through to the final catch and is reported as 2005.
            SoundMcpService mcpService = (SoundMcpService) service;
            // "openRecorderList".equals(toolName) is null-safe, so a null tool name matches no
            // branch and reaches the 3001 case.
            if ("openRecorderList".equals(toolName)) {
                try {
                    mcpService.openRecorderList(context);
                } catch (Exception ex) {
                    // Each tool call has its own try, so an exception from the tool method is
                    // reported as 3007 with its message instead of reaching the outer 2005
                    // handler.
                    context.onError(3007, ex.getMessage());
                }
            } else if ("openCallRecorderList".equals(toolName)) {
                try {
                    mcpService.openCallRecorderList(context);
                } catch (Exception ex) {
                    context.onError(3007, ex.getMessage());
                }
            } else if ("deleteRecorder".equals(toolName)) {
                try {
                    mcpService.deleteRecorder(context);
                } catch (Exception ex) {
                    context.onError(3007, ex.getMessage());
                }
            } else if ("playRecorder".equals(toolName)) {
                try {
                    mcpService.playRecorder(context);
                } catch (Exception ex) {
                    context.onError(3007, ex.getMessage());
                }
            } else if ("startRecorder".equals(toolName)) {
                try {
                    mcpService.startRecorder(context);
                } catch (Exception ex) {
                    context.onError(3007, ex.getMessage());
                }
            }  else {
                // For example, toolName "stopRecorder" yields 3001 with "Can't find the method:
                // stopRecorder"; a null name yields the same text ending in "null".
                context.onError(3001, "Can't find the method: " + toolName);
            }
        } catch (IllegalArgumentException e) {
            context.onError(3005, e.getMessage());
        } catch (Exception e) {
            context.onError(2005, e.getMessage());
        }
    }
}
