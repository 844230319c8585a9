/*
 * Runs doInBackground on a pool through a FutureTask whose done() hook chooses the callback and
 * releases the task's slot. executeOn wraps the work, submits it, and on rejection cancels the
 * future so the same done() path still runs. done() reads the cancelled flag once and fetches the
 * result only when the task was not cancelled. It then posts onCancelled or onPostExecute through
 * ThreadManager and calls ThreadManager.finished with the EventTask. cancel answers false until
 * executeOn has set mFuture.
 */
package com.hihonor.soundrecorder.thread;

import com.android.soundrecorder.util.HwLog;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;

/**
 * Background work queued on ThreadManager: doInBackground runs on the pool with the parameters
 * given at construction, then onPostExecute (or onCancelled) runs on the main thread, and the
 * task's running slot is released.
 *
 * @param <P> parameter type
 * @param <Pr> progress type
 * @param <R> result type
 */
public abstract class EventAsyncTask<P, Pr, R> {
    private static final String TAG = "EventAsyncTask";

    private final P[] mParams;

    private FutureTask<R> mFuture;

    public EventAsyncTask() {
        this(null);
    }

    public EventAsyncTask(P[] params) {
        mParams = params;
    }

    protected abstract R doInBackground(P... params);

    protected void onPostExecute(R result) {
    }

    protected void onCancelled() {
    }

    void executeOn(ExecutorService executorService, EventTask eventTask) {
        // The lambda reads mParams when the pool runs it. With the no-argument constructor
        // doInBackground receives a null array, not an empty one.
        mFuture = new FutureTask<R>(() -> doInBackground(mParams)) {
            @Override
            protected void done() {
                R result = null;
                // The flag is read once, so the posted callback and the decision to fetch a result
                // agree.
                boolean isCancelled = isCancelled();
                if (!isCancelled) {
                    try {
                        // done() runs only after completion, so get() does not wait. An exception
                        // from doInBackground arrives as ExecutionException and is logged, and
                        // onPostExecute then receives null.
                        result = get();
                    } catch (InterruptedException | ExecutionException | CancellationException e) {
                        HwLog.error(TAG, "doInBackground failed: " + e.getMessage());
                    }
                }
                final R postResult = result;
                ThreadManager.getInstance().runOnUiThread(() -> {
                    if (isCancelled) {
                        onCancelled();
                    } else {
                        onPostExecute(postResult);
                    }
                });
                // This runs right after the post and does not wait for the UI callback to run.
                ThreadManager.getInstance().finished(eventTask);
            }
        };
        try {
            executorService.submit(mFuture);
        } catch (RejectedExecutionException e) {
            HwLog.error(TAG, "executor rejected");
            // Cancelling a future that never started still runs done(), so a rejected task posts
            // onCancelled and is released.
            mFuture.cancel(false);
        }
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return mFuture != null && mFuture.cancel(mayInterruptIfRunning);
    }
}
