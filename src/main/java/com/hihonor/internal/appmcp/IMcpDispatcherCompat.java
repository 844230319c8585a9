package com.hihonor.internal.appmcp;

import android.os.Bundle;

/**
 * Routes one tool call to the service's tool method. KitDispatcherController loads the
 * implementation "<ServiceClass>Dispatcher" by name.
 */
public interface IMcpDispatcherCompat {
    void dispatch(AppMcpServiceCompat service, String toolName, Bundle args, Bundle ext,
                  McpExecuteContextCompat context);
}
