/*
 * Singleton dispatcher for background work. enqueue adds a task to the waiting list, sorting by
 * priority when the task's priority is nonzero, then promoteAndExecute moves waiting tasks into
 * the running list until maxRequests are running and submits each to a lazily built thread pool.
 * When an EventFutureTask completes, finished() switches to the main thread, drops the task from
 * the running list and promotes again. Both lists are guarded by this object's monitor, and
 * cancelTask searches them by task id.
 */
package com.hihonor.soundrecorder.thread;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.soundrecorder.util.HwLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadManager {
    private static final String TAG = "ThreadManager";

    private boolean isDebug = false;

    /**
     * Cap on the running list; with 30 running, new tasks wait until one finishes.
     */
    private int maxRequests = 30;

    /**
     * 正在等待执行的异步任务队列
     */
    private final List<EventTask> readyAsyncCalls = new ArrayList<>();

    /**
     * 正在运行的异步任务队列
     */
    private final List<EventTask> runningAsyncCalls = new ArrayList<>();

    /**
     * 线程池
     */
    @Nullable
    private ExecutorService executorService;

    /**
     * 空闲状态回调
     */
    @Nullable
    private Runnable idleCallback;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private volatile Handler mThreadHandler = null;

    private final Object threadHandlerLock = new Object();

    private static volatile ThreadManager instance;

    private ThreadManager() {

    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    private synchronized ExecutorService executorService() {
        if (executorService == null) {
            // No core threads, no thread limit, and idle threads dropped after 60 s; the
            // SynchronousQueue hands each task straight to an idle or new thread, so concurrency
            // is bounded only by maxRequests.
            executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), new NamedThreadFactory(TAG));
        }

        return executorService;
    }

    /**
     * Names threads like ThreadManager-1-thread-3; poolNumber belongs to each factory, so the pool
     * number is always 1.
     */
    public class NamedThreadFactory implements ThreadFactory {

        private final AtomicInteger poolNumber = new AtomicInteger(1);

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        private final ThreadGroup group;

        private String namePrefix;

        public NamedThreadFactory(String poolName) {
            namePrefix = poolName + "-" + poolNumber.getAndIncrement() + "-thread-";
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        }

        @Override
        public Thread newThread(Runnable r) {
            String name = namePrefix + threadNumber.getAndIncrement();

            // Stack size 0 leaves the size to the platform; daemon status and priority inherited
            // from the creating thread are reset to non-daemon and normal.
            Thread thread = new Thread(group, r, name, 0);
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }

            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }

    /**
     * @param asyncTask
     * 存入队列
     */
    public int enqueue(EventAsyncTask asyncTask) {
        EventTask eventTask = new EventTask.Builder().setAsyncTask(asyncTask).setPriority(0).build();
        return enqueue(eventTask);
    }

    public int enqueue(EventTask eventTask) {
        if (eventTask.getRunnable() != null) {
            // Must be attached before queueing, since promotion dispatches only tasks holding a
            // future or async task.
            eventTask.setFutureTask(new EventFutureTask(eventTask.getRunnable(), null));
        }
        // A task with neither a future nor an async task is rejected with -1 and never queued.
        if (eventTask.getFutureTask() == null && eventTask.getAsyncTask() == null) {
            return -1;
        }
        synchronized (this) {
            readyAsyncCalls.add(eventTask);
            HwLog.info(TAG, "enqueue: readyAsyncCalls size = "
                    + readyAsyncCalls.size()
                    + ", runningcall size = "
                    + runningAsyncCalls.size());
            if (eventTask.getPriority() != 0) {
                // Collections.sort is stable, so tasks of equal priority keep their arrival order.
                Collections.sort(readyAsyncCalls);
            }
        }

        // Promotion runs after the lock is released; the id is returned whether or not the task
        // started now.
        if (eventTask.getRunnable() != null) {
            promoteAndExecute();
            return eventTask.getTaskId();
        }

        if (eventTask.getAsyncTask() != null) {
            promoteAndExecute();
            return eventTask.getTaskId();
        }

        if (eventTask.getFutureTask() != null) {
            promoteAndExecute();
            return eventTask.getTaskId();
        }

        return -1;
    }

    /**
     * Debug-only: logs the content value of each waiting task, joined with '|'.
     */
    private void printreadyCall() {
        if (isDebug == false) {
            return;
        }
        String readlist = "";
        synchronized (this) {
            for (EventTask e : readyAsyncCalls) {
                readlist = readlist + "|" + e.getContent();
            }
        }
        Log.i(TAG, "print readyAsyncCalls" + readlist);
    }

    /**
     * Selects under the lock in list order, so higher priorities go first, and stops at the cap:
     * with 29 running and 3 waiting, only the first moves. Submission happens after the lock is
     * released.
     */
    private boolean promoteAndExecute() {
        List<EventTask> executableCalls = new ArrayList<>();

        // 将等待队列中的任务移入运行队列，直到达到并发上限
        synchronized (this) {
            for (Iterator<EventTask> i = readyAsyncCalls.iterator(); i.hasNext(); ) {
                EventTask eventTask = i.next();

                if (runningAsyncCalls.size() >= maxRequests) {
                    break;
                }

                i.remove();
                executableCalls.add(eventTask);
                runningAsyncCalls.add(eventTask);
            }
        }

        int size = executableCalls.size();
        for (int i = 0; i < size; i++) {
            EventTask task = executableCalls.get(i);
            // A future wins over an async task when both are set.
            if (task.getFutureTask() != null) {
                task.getFutureTask().executeOn(executorService(), task);
            } else if (task.getAsyncTask() != null) {
                task.getAsyncTask().executeOn(executorService(), task);
            }
        }

        // Returns false every time, so finished() runs the idle callback whenever one is set.
        return false;
    }

    public boolean isReadyOrRun(int id) {
        synchronized (this) {
            int readyTask = (int) readyAsyncCalls.stream().filter(eventTask -> eventTask.getTaskId() == id).count();
            int runningTask = (int) runningAsyncCalls.stream().filter(eventTask -> eventTask.getTaskId() == id).count();
            return readyTask > 0 || runningTask > 0;
        }
    }

    public boolean cancelTask(int id) {
        // The check and the searches below take the lock separately, so the task may finish in
        // between; the searches then return false.
        if (!isReadyOrRun(id)) {
            return false;
        }
        synchronized (this) {
            for (Iterator<EventTask> i = readyAsyncCalls.iterator(); i.hasNext(); ) {
                EventTask eventTask = i.next();
                if (eventTask.getTaskId() == id) {
                    // A waiting task is dropped without running and without a finished() call.
                    i.remove();
                    return true;
                }
            }

            for (EventTask eventTask : runningAsyncCalls) {
                if (eventTask.getTaskId() == id) {
                    if (eventTask.getFutureTask() != null) {
                        // Cancelling the future interrupts a running thread and completes the
                        // future, which reports back through done().
                        eventTask.cancel(true);
                        return true;
                    } else if (eventTask.getAsyncTask() != null) {
                        eventTask.getAsyncTask().cancel(true);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public void finished(EventTask eventTask) {
        // Completion may arrive on a pool thread; list updates are moved to the main thread, where
        // the inner finished takes the same monitor again reentrantly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (ThreadManager.this) {
                    finished(runningAsyncCalls, eventTask);
                }
            }
        });
    }

    private <T> void finished(List<EventTask> calls, T call) {
        Runnable idleCallback;
        synchronized (this) {
            // Removal uses equals; a task already gone is logged and nothing is promoted.
            if (!calls.remove(call)) {
                HwLog.error(TAG, "call task is not exist!");
                return;
            }

            // The callback is read under the lock but run outside it.
            idleCallback = this.idleCallback;
        }

        printreadyCall();

        boolean ready = promoteAndExecute();

        if (!ready && idleCallback != null) {
            idleCallback.run();
        }
    }

    /**
     * 将在ui线程执行的操作放在这里
     *
     * @param runnable
     */
    public void runOnUiThread(Runnable runnable) {
        // Runs inline on the main thread, otherwise posts to the main looper.
        if (isMainThread()) {
            runnable.run();
        } else {
            postUi(runnable);
        }
    }

    public void postUi(Runnable runnable) {
        mHandler.post(runnable);
    }

    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

}
