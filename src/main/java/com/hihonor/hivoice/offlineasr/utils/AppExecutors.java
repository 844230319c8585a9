/*
 * Provides two ready executors: a Handler on the main Looper that runs posted tasks on the Android
 * main thread, and a bounded pool for background I/O work. Each holder class has a private
 * constructor and is reached only through its static members.
 */
package com.hihonor.hivoice.offlineasr.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppExecutors {

    private AppExecutors() {
    }

    public static class SingleThreadExecutor {
        static {
            new ThreadPoolExecutor(1, 1, 0L,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(50));
        }

        private SingleThreadExecutor() {
        }
    }

    public static class MainThreadExecutor implements Executor {
        /** 主线程工作器 */
        public static final MainThreadExecutor INSTANCE = new MainThreadExecutor();
        /** handler */
        public Handler handler;

        private MainThreadExecutor() {
            // Binding to the main Looper makes every command run on the UI thread, whatever thread
            // calls execute.
            this.handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void execute(@NonNull Runnable command) {
            // post only queues the command, so execute returns before it runs, and commands run in
            // the order they were posted.
            handler.post(command);
        }
    }

    public static class IoThreadExecutor {

        private IoThreadExecutor() {
        }

        /**
         * With a core size of 0, tasks are queued first and a single worker drains them; up to 5
         * threads start only once the 50-slot queue is full. After that, DiscardPolicy silently
         * drops new tasks, and idle threads exit after 60 ms.
         */
        public static final Executor INSTANCE =
                new ThreadPoolExecutor(0, 5, 60L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<>(50), new ThreadPoolExecutor.DiscardPolicy());
    }
}
