/*
 * Base Android service that exposes a platform MCP binder and routes each incoming tool call
 * through a permission check, then a per-method status check, then onExecute. The binder and
 * dispatcher are created in the constructor only when the platform reports MCP version 2 or later;
 * otherwise onBind returns null. By default onExecute hands the wrapped context to a
 * KitDispatcherController, which finds a generated dispatcher for the concrete subclass.
 * Subclasses may instead override useAutoDispatcher and onExecute to handle calls themselves.
 */
package com.hihonor.internal.appmcp;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.hihonor.android.mcp.AppMcpService;
import com.hihonor.android.mcp.McpExecuteCallback;
import com.hihonor.android.mcp.McpExecuteContext;

public abstract class AppMcpServiceCompat extends Service {
    private KitDispatcherController mDispatcher;
    private Binder mBinder;

    public static final int STATUS_ENABLED = 0x01;
    public static final int STATUS_DISABLED = 0x02;
    public static final int STATUS_UNSUPPORTED = 0x03;
    /**
     * useAutoDispatcher is called from this constructor, so a subclass override runs before the
     * subclass's own field initializers and must not rely on them.
     */
    public AppMcpServiceCompat(){
        if (!ApiCompat.atLeastMcpVersion(2)) {
            Logger.info("didn't support kit AppMcpService");
            return;
        }
        mBinder = AppMcpService.createBinder(new McpExecuteCallback() {
            @Override
            public void onExecute(McpExecuteContext mcpExecuteContext) {
                executeInternal(mcpExecuteContext);
            }
        });

        if(useAutoDispatcher()) {
            Logger.info("Create KitDispatcherController");
            mDispatcher = new KitDispatcherController(this);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return mBinder;
    }

    protected boolean useAutoDispatcher(){
        return true;
    }

    /**
     * When auto dispatch is off, this default does nothing, so the call gets no reply unless a
     * subclass overrides it.
     */
    protected void onExecute(McpExecuteContextCompat context){
        if(useAutoDispatcher()){
            if (mDispatcher != null){
                mDispatcher.onExecute(context);
            } else {
                context.onError(2004,
                        "Cannot find dispatcher for: " + AppMcpServiceCompat.this.getClass().getSimpleName());
            }
        }
    }
    protected Object getExtra(Bundle extra){
        return null;
    }

    /**
     * Returning STATUS_UNSUPPORTED makes executeInternal reply with error 3002, and
     * STATUS_DISABLED gives 3003, both before onExecute runs. Any other value lets the call
     * through.
     */
    protected int getStatus(String methodName){
        return STATUS_ENABLED;
    }

    private void executeInternal(McpExecuteContext context){
        // 系统执行的情况
        int ret = AppMcpServiceCompat.this.checkCallingPermission("com.hihonor.android.mcp.permission.BIND_MCP_SERVICE");
        if(ret == PackageManager.PERMISSION_DENIED){
            Logger.info("no BIND_MCP_SERVICE_PERMISSION for " + Binder.getCallingUid());
            throw new SecurityException("Can only be called by the system");
        }
        McpExecuteContextCompat contextCompat = McpExecuteContextCompat.fromPlatform(context);
        String methodName = context.getRequest().getToolName();
        int status = getStatus(methodName);
        if(status == STATUS_UNSUPPORTED){
            context.onError(3002,
                    "Method is unsupported: " + methodName);
            return;
        } else if(status == STATUS_DISABLED){
            context.onError(3003,
                    "Method is disabled: " + methodName);
            return;
        }

        onExecute(contextCompat);
    }
}
