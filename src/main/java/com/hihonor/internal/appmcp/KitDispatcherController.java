/*
 * Routes a tool call to a dispatcher class found by reflection once, in the constructor, from the
 * concrete service class. onExecute takes the tool name, parameters and extras from the request
 * and passes them, with the service and context, to IMcpDispatcherCompat.dispatch. Missing
 * dispatcher, null request, empty tool name and dispatch exceptions are answered on the context
 * with error codes 2004, 3005, 3001 and 3007, not thrown.
 */
package com.hihonor.internal.appmcp;

import android.text.TextUtils;

import java.lang.reflect.Constructor;

class KitDispatcherController {
    private final AppMcpServiceCompat mService;
    private final IMcpDispatcherCompat mDispatcher;

    public KitDispatcherController(AppMcpServiceCompat service){
        mService = service;
        mDispatcher = createDispatcher(service.getClass());
    }


    void onExecute(McpExecuteContextCompat context){
        if(mDispatcher != null){
            ExecuteMcpRequestCompat request = context.getRequest();
            if(request == null){
                context.onError(3005, "request is null.");
                return;
            }
            String methodName = request.getToolName();
            // An empty or null tool name never reaches the dispatcher and is answered with 3001.
            if(!TextUtils.isEmpty(methodName)) {
                try {
                    mDispatcher.dispatch(mService, methodName, request.getParameters(), request.getExtras(), context);
                }catch (Throwable e){
                    context.onError(3007, "Dispatch exception: " + e.getMessage());
                }
            } else {
                context.onError(3001, "Dispatch exception Cannot find method: " + methodName);
            }
        } else {
            context.onError(2004,
                    "Cannot find dispatcher for: " + mService.getClass().getCanonicalName());
        }
    }

    // Loads the generated "<ServiceClass>Dispatcher" class by reflection
    private static IMcpDispatcherCompat createDispatcher(Class<?> clazz){
        // For a service class com.example.MyService the loaded class is
        // com.example.MyServiceDispatcher. It needs a no-argument constructor, and any failure,
        // including a missing class, leaves the dispatcher null so that onExecute replies with
        // 2004.
        String dispatcherName = clazz.getCanonicalName() + "Dispatcher";
        IMcpDispatcherCompat dispatcher = null;
        try {
            Class<?> dispatcherClass = clazz.getClassLoader().loadClass(dispatcherName);
            Constructor<?> constructor = dispatcherClass.getDeclaredConstructor();
            dispatcher = (IMcpDispatcherCompat)constructor.newInstance();
        } catch (Throwable e) {
            Logger.info("createDispatcher for " + dispatcherName + " failed msg " + e.getMessage());
        }
        return dispatcher;
    }

}
