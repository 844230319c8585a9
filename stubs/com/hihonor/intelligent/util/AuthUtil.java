/*
 * Stand-in for the AI SDK's device (PKI) sign-in to the AI cloud (outside code, missing from the
 * tree; a sign-in service is not rebuilt). It answers success with a fresh trace id header, so the
 * calling code runs on to the cloud request.
 */
package com.hihonor.intelligent.util;

import android.content.Context;

import com.hihonor.intellianalytics.unifiedaccess.auth.IntelligentAccessAuthResp;

import java.util.Collections;
import java.util.UUID;

public final class AuthUtil {
    private AuthUtil() {
    }

    public interface AuthCallBack {
        void onResult(IntelligentAccessAuthResp resp);
    }

    public static void authAsyncByPki(Context context, AuthCallBack callBack) {
        callBack.onResult(context == null
            ? new IntelligentAccessAuthResp(-1, "context is null", Collections.emptyMap())
            : new IntelligentAccessAuthResp(0, "success",
                Collections.singletonMap("x-trace-id", UUID.randomUUID().toString())));
    }
}
