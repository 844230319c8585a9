/*
 * Stand-in for the AI SDK's token reset (outside code, missing from the tree): when the cloud
 * refuses the request as unauthorised, the cached access token of this app is dropped, so the next
 * request signs in again.
 */
package com.hihonor.intelligent.util;

import android.content.Context;

import com.hihonor.intelligent.kit.utils.BaseUtils;
import com.hihonor.intelligent.voicekit.VoiceKitContext;

public final class ClearTokenUtil {
    private ClearTokenUtil() {
    }

    public static void clearToken(int httpCode, String body) {
        Context context = VoiceKitContext.getInstance().getContext();
        if (httpCode == 401 && context != null && BaseUtils.isNeedRemoveCachedToken(context.getPackageName())) {
            BaseUtils.initAccessToken(context.getPackageName());
        }
    }
}
