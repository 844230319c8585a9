/*
 * Sends tasks to an Android Handler once ready and otherwise keeps them in a first-in, first-out
 * queue. The ready check and the post or enqueue happen under the object's lock, so a task never
 * sees the flag change halfway.
 */
package com.hihonor.hivoice.thread;

import android.os.Handler;

import com.hihonor.hivoice.log.LogUtils;

import java.util.LinkedList;
import java.util.Queue;

public class ConditionHandler {
    public final Handler handler;
    public final Queue<Runnable> pendingTasks = new LinkedList<>();
    public boolean isReady;

    public ConditionHandler(Handler handler, boolean startReady) {
        this.handler = handler;
        isReady = startReady;
    }

    public void postOrQueue(Runnable action) {
        // Holding the lock across both the check and the post or offer keeps a flag change from
        // another thread from landing between them.
        synchronized (this) {
            if (isReady) {
                LogUtils.logInfo("ConditionHandler", "post to handler");
                handler.post(action);
            } else {
                LogUtils.logInfo("ConditionHandler", "offer queue");
                pendingTasks.offer(action);
            }
        }
    }
}
