/*
 * Detects lazily, and only once, whether the platform AppMcpManager class can be loaded, then
 * caches its MCP version, its support flag and, from version 2 on, its magic SDK version in static
 * fields. The synchronized getters run the probe before reading, and the other compat classes gate
 * their platform calls on isSupportAppMcp or atLeastMcpVersion.
 */
package com.hihonor.internal.appmcp;

import com.hihonor.android.mcp.AppMcpManager;

class ApiCompat {
    private static volatile boolean sIsInit = false;
    private static volatile int sAppMcpVersion= -1;
    private static volatile boolean sIsSupportAppMcp = false;
    private static volatile int sMagicSdkVersion = -1;

    public static synchronized int getAppMcpVersion(){
        initLocked();
        return sAppMcpVersion;
    }
    public static synchronized boolean isSupportAppMcp(){
        initLocked();
        return sIsSupportAppMcp;
    }

    public static boolean atLeastMcpVersion(int target){
        return getAppMcpVersion() >= target;
    }

    private static void initLocked(){
        if (sIsInit){
            return ;
        }
        // If the class cannot be loaded, the version stays -1 and support stays false, so
        // atLeastMcpVersion fails for any positive target. sIsInit is still set, so the probe is
        // not retried.
        try {
            Class.forName("com.hihonor.android.mcp.AppMcpManager");
        }catch (Exception e){
            sIsInit = true;
            return;
        }
        sAppMcpVersion = AppMcpManager.getMcpVersion();
        sIsSupportAppMcp = sAppMcpVersion >= 1;
        if(sAppMcpVersion >= 2) {
            sMagicSdkVersion = AppMcpManager.getMagicSdkVersion();
        }
        sIsInit = true;
    }
}
