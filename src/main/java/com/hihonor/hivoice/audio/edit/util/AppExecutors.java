/*
 * Sets up three task runners: one posting to the Android main thread, a one-thread pool with a
 * 50-task queue, and an I/O pool of up to three threads that drops tasks it cannot take. Each
 * nested class has only a private constructor, and the pools are built in static initializers.
 */
package com.hihonor.hivoice.audio.edit.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 应用线程控制类
 */
public class AppExecutors {
    /**
     * 主线程处理
     */
    public static class MainThreadExecutor implements Executor {
        public Handler mainHandler = new Handler(Looper.getMainLooper());

        static {
            new MainThreadExecutor();
        }

        private MainThreadExecutor() {
        }

        /**
         * Always posts, even when called on the main thread, so the command runs after work
         * already queued there.
         */
        @Override
        public void execute(@NonNull Runnable command) {
            mainHandler.post(command);
        }
    }

    /**
     * 单线程处理
     */
    public static class SingleThreadExecutor {
        static {
            // Uses the default abort policy, so a task arriving while 50 are already waiting
            // throws RejectedExecutionException.
            new ThreadPoolExecutor(1, 1,
                    0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(50));
        }

        private SingleThreadExecutor() {
        }
    }

    /**
     * 线程池常量
     */
    public static class IoThreadExecutor {
        private static final int CORE_POOL_SIZE = 0;

        private static final int MAXIMUM_POOL_SIZE = 3;

        private static final int KEEP_ALIVE_TIME = 60;

        // 队列大小
        private static final int QUEUE_COUNT = 50;

        static {
            // With no core threads, queued tasks run on one thread, and up to three threads start
            // only once all 50 queue slots are full. Tasks beyond that are dropped silently. Idle
            // threads end after 60 ms.
            new ThreadPoolExecutor(CORE_POOL_SIZE,
                    MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(QUEUE_COUNT), new ThreadPoolExecutor.DiscardPolicy());
        }

        private IoThreadExecutor() {
        }
    }

    private AppExecutors() {
    }
}
