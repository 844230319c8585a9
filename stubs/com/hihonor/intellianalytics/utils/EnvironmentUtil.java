/*
 * Stand-in for the analytics SDK's environment helper (outside code, missing from the tree): the
 * application context, as VoiceKit.init keeps it.
 */
package com.hihonor.intellianalytics.utils;

import android.content.Context;

import com.hihonor.intelligent.voicekit.VoiceKitContext;

public final class EnvironmentUtil {
    private EnvironmentUtil() {
    }

    public static Context getAppContext() {
        return VoiceKitContext.getInstance().getContext();
    }
}
