/*
 * Process-wide holder of a Handler that queues recognizer tasks as messages, reached through
 * SingletonHolder.INSTANCE, which is created once at class initialization. Both public fields
 * start null, so postTask and removeAllTasks only log an error until mHandler is assigned.
 */
package com.hihonor.hivoice.asr.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

public class AsrRecognizerHandler {
    private static final String TAG = "AsrRecognizerHandler";
    public Handler mHandler = null;
    public HandlerThread mHandlerThread = null;

    public static class SingletonHolder {
        public static final AsrRecognizerHandler INSTANCE = new AsrRecognizerHandler();

        private SingletonHolder() {
        }
    }

    public synchronized void postTask(int msgType, Runnable runnable) {
        if (this.mHandler == null) {
            Log.e(TAG, "asr add task handler is null");
        } else {
            Message.obtain(this.mHandler, msgType, runnable).sendToTarget();
            Log.i(TAG, "asr add task success");
        }
    }

    public synchronized void removeAllTasks() {
        if (this.mHandler == null) {
            Log.e(TAG, "asr remove all tasks handler is null");
        } else {
            // Passing null drops every pending message and callback on this handler, whatever its
            // message type.
            this.mHandler.removeCallbacksAndMessages(null);
            Log.i(TAG, "asr remove all tasks success");
        }
    }
}
