/*
 * A Handler bound to whichever Looper its constructor receives, so tasks run on that looper's
 * thread. Null messages and payloads that aren't Runnable are logged and dropped.
 */
package com.hihonor.hivoice.asr.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

// Runs the Runnable carried by each message on the handler's looper.
public class RecognizerMessageHandler extends Handler {
    public RecognizerMessageHandler(Looper looper) {
        super(looper);
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg == null) {
            Log.e("AsrRecognizerHandler", "asr msg null");
        } else if (msg.obj instanceof Runnable) {
            // The task runs synchronously inside handleMessage, so a slow Runnable delays every
            // later message on the same looper.
            Log.i("AsrRecognizerHandler", "asr Runnable");
            ((Runnable) msg.obj).run();
        } else {
            Log.e("AsrRecognizerHandler", "asr not Runnable");
        }
    }
}
