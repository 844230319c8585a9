/*
 * Provides one process-wide worker pool and one background HandlerThread. The Handler on that
 * thread runs posted Runnables one at a time, in the order they were posted. Both are created when
 * the class initializes, through the INSTANCE singleton.
 */
package com.hihonor.hivoice.asr.utils;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {
    /**
     * With 8 processors the pool has 9 core and 16 maximum threads, and idle threads above the
     * core count exit after 1000 ms. Because the LinkedBlockingDeque is unbounded, tasks queue
     * once the core threads are busy instead of starting more threads up to the maximum.
     */
    public ThreadPoolExecutor executor; // 默认线程池
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors(); // cpu数量
    public static final TimeUnit TIME_UNIT = TimeUnit.MILLISECONDS;
    // 1.单例
    public static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    public Handler handler;
    public HandlerThread handlerThread;
    // 2.私有化构造函数
    private ThreadPoolManager() {
        //                       核心线程数                最大线程数  等待时间        时间单位   等待队列（阻塞队列）
        executor = new ThreadPoolExecutor(CPU_COUNT + 1 , CPU_COUNT * 2, 1000, TIME_UNIT, new LinkedBlockingDeque<>());
        new ThreadPoolExecutor(1, 1, 1000, TimeUnit.MILLISECONDS, new LinkedBlockingDeque(), new MyThreadFactory());
        // The thread name begins with this object's toString. start() must come before getLooper,
        // which waits until the thread's Looper is ready.
        handlerThread = new HandlerThread(this + "ThreadPoolManagerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public void postRunnable(Runnable runnable) {
        if (runnable != null) {
            // Null runnables are ignored; the others run on handlerThread in post order.
            handler.post(runnable);
        }
    }

    public static class MyThreadFactory implements ThreadFactory {
        /**
         * A static counter shared by all factories: each new factory takes the next number, giving
         * name prefixes "HN1-thread-", "HN2-thread-" and so on, while threadNumber numbers each
         * factory's threads from 1.
         */
        public static final AtomicInteger poolNumber = new AtomicInteger(1);
        public final ThreadGroup group;
        public final AtomicInteger threadNumber = new AtomicInteger(1);
        public final String namePrefix;

        public MyThreadFactory() {
            SecurityManager securityManager = System.getSecurityManager();
            group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = "HN" + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // A stack size of 0 leaves the size to the VM. Daemon status and priority are reset
            // because a new thread inherits both from the thread that creates it.
            Thread thread = new Thread(group, runnable, namePrefix + threadNumber.getAndIncrement(), 0);
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }

}
