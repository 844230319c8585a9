/*
 * Hands out three process-wide executors and the main-thread Handler, each created on first use
 * through its holder class. Work sent to main runs on the UI looper, io runs on a small bounded
 * pool, and single runs tasks one at a time in submission order.
 */
package com.hihonor.soundrecorder.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** AppExecutors */
public class AppExecutors {

    public static Executor main() {
        return MainThreadExecutor.INSTANCE;
    }

    /** background executor, cannot execute ui operation here */
    public static Executor io() {
        return IoThreadExecutor.INSTANCE;
    }

    /** single thread executor */
    public static Executor single() {
        return SingleIoHandlerMgr.INSTANCE;
    }

    /**
     * main thread handler
     *
     * @return Handler
     */
    public static Handler mainHandler() {
        return MainThreadExecutor.INSTANCE.mainThreadHandler;
    }

    private static class MainThreadExecutor implements Executor {

        private static final MainThreadExecutor INSTANCE = new MainThreadExecutor();
        private Handler mainThreadHandler;

        MainThreadExecutor() {
            mainThreadHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void execute(@NonNull Runnable command) {
            // Posting instead of running inline means that even a call made on the main thread
            // waits until the current message finishes.
            mainThreadHandler.post(command);
        }
    }

    private static class IoThreadExecutor {

        /**
         * With zero core threads, tasks queue first and one thread serves them. Extra threads, up
         * to three, are added only when the 50-slot queue is full, and idle threads exit after 60
         * ms. If all three are busy and the queue is full, DiscardPolicy drops the task without
         * notice.
         */
        private static final Executor INSTANCE =
                new ThreadPoolExecutor(/* corePoolSize= */ 0,
                        /* maximumPoolSize= */ 3,
                        /* keepAliveTime= */ 60L,
                        TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<>(50),
                        new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * SingleIoHandlerMgr
     */
    private static class SingleIoHandlerMgr {
        /**
         * One thread runs tasks in order; under the default abort policy, submitting while 50
         * tasks are already waiting throws RejectedExecutionException.
         */
        private static final Executor INSTANCE =
                new ThreadPoolExecutor(/* corePoolSize= */ 1,
                        /* maximumPoolSize= */ 1,
                        /* keepAliveTime= */ 0L,
                        TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<>(50));

    }
}
