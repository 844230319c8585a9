/*
 * Runs queued jobs on one background HandlerThread shared by every handler that newHandler
 * creates. A QueueHandler wraps an InnerHandler and posts QueueRunnable jobs as Message objects,
 * optionally delayed. InnerHandler unpacks each message on that thread, runs the job, and logs a
 * warning when a single job takes 5 seconds or more. Because all handlers share one looper, jobs
 * from different handlers run one at a time, and a slow job delays the jobs of every other
 * handler.
 */
package com.hihonor.voicekit.voice.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 消息队列工人
 */
public class QueueWorker {
    private static final QueueWorker INSTANCE = new QueueWorker();

    private HandlerThread mHandlerThread;

    private QueueWorker() {
        // Started once, when the singleton is created at class load, so its looper exists before
        // any handler is built.
        HandlerThread ht = new HandlerThread("AsrQueueWorker");
        ht.start();
        mHandlerThread = ht;
    }

    public static QueueHandler newHandler(String name) {
        return newHandler(name, null);
    }

    /**
     * queue handler
     *
     * @param name      name
     * @param callback  callback
     * @return queue handler
     */
    public static QueueHandler newHandler(String name, Handler.Callback callback) {
        // Each call creates a separate handler on the shared looper; the name appears only in
        // slow-job warnings.
        return new QueueHandler(new InnerHandler(name,
            INSTANCE.mHandlerThread.getLooper(), callback));
    }

    public static final class QueueHandler {
        private InnerHandler mInnerHandler;

        private QueueHandler(InnerHandler innerHandler) {
            mInnerHandler = innerHandler;
        }

        /**
         * post queue runnable
         *
         * @param runnable   runnable
         */
        public void post(QueueRunnable runnable) {
            postDelayed(runnable, 0L);
        }

        /**
         * post queue runnable with delay strategy
         *
         * @param runnable       runnable
         * @param delayMillis    delay in ms
         */
        public void postDelayed(QueueRunnable runnable, long delayMillis) {
            sendMessageInner(runnable, delayMillis);
        }

        /**
         * remove all runnables
         */
        public void removeCallbacksAndMessages() {
            // Removes only this handler's pending jobs; jobs queued by other handlers on the
            // shared thread stay.
            mInnerHandler.removeCallbacksAndMessages(null);
        }

        /**
         * A posted QueueRunnable gets its hashCode as the message code, so two distinct jobs can
         * share a code; a null object gets -1.
         */
        private int getWhat(Object msg) {
            if (msg instanceof Message) {
                return ((Message) msg).what;
            } else if (msg == null) {
                return -1;
            } else {
                return msg.hashCode();
            }
        }

        private void sendMessageInner(Object msg, long delayMillis) {
            Message message = Message.obtain();
            message.what = getWhat(msg);
            message.obj = msg;
            mInnerHandler.sendMessageDelayed(message, delayMillis);
        }
    }

    private static class InnerHandler extends Handler {
        private String mName;

        public InnerHandler(String name, Looper looper, Callback callback) {
            super(looper, callback);
            mName = name;
        }

        @Override
        public void dispatchMessage(Message msg) {
            long startTime = System.currentTimeMillis();

            String jobName = null;
            // Runs the job directly instead of relying on the standard Runnable callback path,
            // which lets the job name be recorded for the timing log.
            if (msg.obj instanceof QueueRunnable) {
                QueueRunnable runner = (QueueRunnable) msg.obj;
                jobName = runner.mJobName;
                runner.run();
            } else if (msg.obj instanceof Message) {
                Message tmpMsg = (Message) msg.obj;
                jobName = String.valueOf(tmpMsg.what);
                super.dispatchMessage(tmpMsg);
            } else {
                LogUtil.warning("AsrQueueWorker", "invalid type");
            }

            long consumTime = System.currentTimeMillis() - startTime;
            // The elapsed time covers only the job itself; time spent waiting in the queue is not
            // counted.
            if (consumTime >= 5000L) {
                LogUtil.warning("AsrQueueWorker", mName + "_" + jobName
                    + " msg consume too long " + consumTime);
            }
        }
    }

    public abstract static class QueueRunnable implements Runnable {
        private String mJobName;

        public QueueRunnable(String jobName) {
            this.mJobName = jobName;
        }
    }
}
