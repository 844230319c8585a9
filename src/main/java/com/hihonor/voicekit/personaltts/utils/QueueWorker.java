/*
 * Runs named jobs on one shared background thread and warns when a job takes too long. A private
 * singleton starts one HandlerThread when the class is initialized, and newHandler wraps an
 * InnerHandler bound to that thread's Looper in a QueueHandler. The QueueHandler post methods
 * store a QueueRunnable in a Message's obj, and InnerHandler.dispatchMessage later runs and times
 * it on that thread. Because every handler shares the one Looper, jobs from all handlers run one
 * after another, so a slow job holds back every other queue.
 */
package com.hihonor.voicekit.personaltts.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * QueueWorker.
 */
public class QueueWorker {
    private static final QueueWorker INSTANCE = new QueueWorker();

    private HandlerThread mHandlerThread;

    private QueueWorker() {
        HandlerThread handlerThread = new HandlerThread("QueueWorker");
        // Started once, when INSTANCE is built, so every handler from newHandler attaches to a
        // running looper.
        handlerThread.start();
        this.mHandlerThread = handlerThread;
    }

    public static QueueHandler newHandler(String handlerName) {
        return newHandler(handlerName, null);
    }

    public static QueueHandler newHandler(String handlerName, Handler.Callback callback) {
        InnerHandler innerHandler = new InnerHandler(handlerName, INSTANCE.mHandlerThread.getLooper(),callback);
        return new QueueHandler(innerHandler);
    }

    public abstract static class QueueRunnable implements Runnable {
        private String mJobName;

        public QueueRunnable(String jobName) {
            this.mJobName = jobName;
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
            String what = null;
            Object obj = msg.obj;
            // The job name becomes the label in the slow-job warning; a Message found in obj goes
            // through the base Handler dispatch, which can reach the Callback given to newHandler;
            // any other obj is only logged.
            if (obj instanceof QueueRunnable) {
                QueueRunnable queueRunnable = (QueueRunnable) obj;
                what = queueRunnable.mJobName;
                queueRunnable.run();
            } else if (obj instanceof Message) {
                Message message = (Message) obj;
                what = String.valueOf(message.what);
                super.dispatchMessage(message);
            } else {
                LogUtil.warning("QueueWorker", "invalid type");
            }

            long consume = System.currentTimeMillis() - startTime;
            // Example: a job that starts at 1000 ms and ends at 7000 ms consumes 6000, which is at
            // least 5000, so a warning naming the handler and job is logged; the job itself is
            // never interrupted.
            if (consume >= 5 * 1000L) {
                LogUtil.warning("QueueWorker", mName + "_" + what + " msg consume too long " + consume);
            }
        }
    }

    public static final class QueueHandler {
        private InnerHandler mInnerHandler;

        private QueueHandler(InnerHandler innerHandler) {
            this.mInnerHandler = innerHandler;
        }

        public void post(QueueRunnable runnable) {
            postDelayed(runnable, 0);
        }

        public void postDelayed(QueueRunnable runnable, long delayMillis) {
            sendMessageInner(runnable, delayMillis);
        }

        /**
         * A null token removes every pending message of this handler only; other handlers share
         * the thread but keep their queued jobs.
         */
        public void removeCallbacksAndMessages() {
            mInnerHandler.removeCallbacksAndMessages((Object) null);
        }

        private int getWhat(Object jobContext) {
            int result;
            if (jobContext instanceof Message) {
                result = ((Message) jobContext).what;
            } else {
                // For a job the what value is its hashCode, or -1 for null; dispatch ignores it
                // and reads obj instead.
                result = (jobContext == null) ? -1 : jobContext.hashCode();
            }
            return result;
        }

        private void sendMessageInner(Object jobContext, long delayMillis) {
            Message msg = Message.obtain();
            msg.what = getWhat(jobContext);
            msg.obj = jobContext;

            // Handler treats a negative delay as zero, so post queues the job behind messages that
            // are already due.
            mInnerHandler.sendMessageDelayed(msg, delayMillis);
        }
    }
}
