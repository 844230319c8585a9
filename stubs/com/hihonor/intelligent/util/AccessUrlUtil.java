/*
 * Stand-in for the AI SDK's cloud address lookup (outside code, missing from the tree). The base
 * address is a setting: the system property "intelligent.access.url". Left unset, it is the local
 * stand-in of the AI cloud (standin.AiCloudServer) on this machine, started on first use.
 */
package com.hihonor.intelligent.util;

import com.hihonor.intelligent.standin.AiCloudServer;

public final class AccessUrlUtil {
    public static final String ACCESS_URL_PROPERTY = "intelligent.access.url";

    private AccessUrlUtil() {
    }

    public static String getAccessUrl() {
        String url = System.getProperty(ACCESS_URL_PROPERTY);
        return StringUtil.isEmpty(url) ? AiCloudServer.getInstance().getBaseUrl() : url;
    }
}
