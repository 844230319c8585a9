/*
 * Unit of work queued by ThreadManager: it holds a Runnable or an EventAsyncTask, a priority, and
 * an id taken from a static counter. ThreadManager attaches a future when needed, sorts waiting
 * tasks with compareTo, and finds tasks by id when cancelling.
 */
package com.hihonor.soundrecorder.thread;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class EventTask implements Comparable<EventTask> {
    private Runnable runnable;
    private int priority;
    private int taskId;
    private EventFutureTask futureTask;
    private final AtomicBoolean mCancelled = new AtomicBoolean();

    private int content;
    private EventAsyncTask asyncTask;

    private static AtomicInteger TASK_ID = new AtomicInteger(0);

    public EventTask() {
        priority = 0;
        taskId = 0;
        // Ids come from one counter shared by all tasks; if it wraps round to 0, the next value is
        // taken, so an id is never 0.
        taskId = TASK_ID.incrementAndGet();
        if (taskId == 0) {
            taskId = TASK_ID.incrementAndGet();
        }
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public EventAsyncTask getAsyncTask() {
        return asyncTask;
    }

    public int getPriority() {
        return priority;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getContent() {
        return content;
    }

    public void setFutureTask(EventFutureTask futureTask) {
        this.futureTask = futureTask;
    }

    public EventFutureTask getFutureTask() {
        return futureTask;
    }

    @Override
    public int compareTo(EventTask other) {
        // Reversed order so higher priority sorts first: priority 5 against 1 returns -1, placing
        // 5 ahead; equal priorities return 0.
        return this.priority < other.priority ? 1 : (this.priority > other.priority ? -1 : 0);
    }

    /**
     * Requires a future to be attached; the flag is set before the future is cancelled.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        getFutureTask().cancel(mayInterruptIfRunning);
    }

    public static class Builder {
        private Runnable runnable;
        private EventAsyncTask asyncTask;
        private int priority;
        private int contentIndex;

        public Builder() {
            priority = 0;
        }

        public Builder setAsyncTask(EventAsyncTask aysncTask) {
            this.asyncTask = aysncTask;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public EventTask build() {
            EventTask task = new EventTask();
            task.runnable = runnable;
            task.priority = priority;
            task.content = contentIndex;
            task.asyncTask = asyncTask;
            return task;
        }
    }
}
