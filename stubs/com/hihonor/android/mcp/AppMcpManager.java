/*
 * Stand-in for the ROM's app-MCP manager (replaces com.hihonor.android.mcp.AppMcpManager). The MCP
 * version is the system property persist.sys.app_mcp_version, by default 2: the version of the
 * stand-in's service side (AppMcpService). A run sets 0 to be a device without MCP.
 */
package com.hihonor.android.mcp;

import android.os.SystemProperties;

import com.hihonor.android.os.Build;

public class AppMcpManager {
    public static int getMcpVersion() {
        return SystemProperties.getInt("persist.sys.app_mcp_version", 2);
    }

    public static int getMagicSdkVersion() {
        return Build.VERSION.MAGIC_SDK_INT;
    }
}
