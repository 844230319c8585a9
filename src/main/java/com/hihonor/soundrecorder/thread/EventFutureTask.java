/*
 * FutureTask that tells ThreadManager when it completes, so the owning EventTask leaves the
 * running list and waiting tasks get promoted.
 */
package com.hihonor.soundrecorder.thread;

import java.io.InterruptedIOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;

public class EventFutureTask<V> extends FutureTask<V> {
    private int priority = 0;
    private int taskId = 0;
    private int content = 0;
    private EventTask eventTask;

    public EventFutureTask(Runnable r, V result) {
        super(r, result);
    }

    void executeOn(ExecutorService executorService, EventTask eventTask) {
        try {
            this.eventTask = eventTask;
            executorService.submit(this);
        } catch (RejectedExecutionException e) {
            // setException completes the future, which invokes done(), so a rejected submission is
            // still reported as finished.
            setException(new InterruptedIOException("executor rejected").initCause(e));
        }
    }

    @Override
    protected void done() {
        super.done();
        ThreadManager.getInstance().finished(eventTask);
    }
}
