/*
 * Stand-in for the AI SDK's context holder (outside code, missing from the tree): VoiceKit.init
 * keeps the application context here for the abilities that need one.
 */
package com.hihonor.intelligent.voicekit;

import android.content.Context;

public class VoiceKitContext {
    private static final VoiceKitContext INSTANCE = new VoiceKitContext();

    private volatile Context context;

    public static VoiceKitContext getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    void setContext(Context context) {
        this.context = context;
    }
}
