/*
 * Tracks the app's living activities as a single shared instance and fans out resume and pause
 * events to listeners. It is registered with the Application through init. onActivityCreated
 * appends each new activity and onActivityDestroyed removes it, so the list runs from oldest to
 * newest and getTop reads its last entry. The CopyOnWriteArrayList fields let each loop run over a
 * snapshot while callbacks register or unregister during dispatch.
 */
package com.android.soundrecorder.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.hihonor.soundrecorder.model.base.common.IActivityPauseCallback;
import com.hihonor.soundrecorder.model.base.common.IActivityResumeCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the app's living activities in the order they were created, and tells registered
 * callbacks when any of them resumes or pauses. init registers it with the application.
 */
public class ActivityStacker implements Application.ActivityLifecycleCallbacks {
    private static final ActivityStacker INSTANCE = new ActivityStacker();

    private final List<Activity> mActivities = new CopyOnWriteArrayList<>();
    private final List<IActivityResumeCallback> mResumeCallbacks = new CopyOnWriteArrayList<>();
    private final List<IActivityPauseCallback> mPauseCallbacks = new CopyOnWriteArrayList<>();

    private ActivityStacker() {
    }

    public static ActivityStacker getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        // Removing first means a repeated init leaves exactly one registration, so each lifecycle
        // event still reaches the callbacks only once.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    public boolean isEmpty() {
        return mActivities.isEmpty();
    }

    /**
     * The most recently created activity that still lives, or null.
     */
    public Activity getTop() {
        int size = mActivities.size();
        return size == 0 ? null : mActivities.get(size - 1);
    }

    public void finishAll() {
        // An activity stays listed until it is destroyed, not when finish is called. The loop runs
        // over a copy, and the isFinishing check skips activities already on their way out.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void registerActivityResumeEvent(IActivityResumeCallback callback) {
        // Null and an already registered callback are ignored, so each callback is told at most
        // once per event.
        if (callback != null && !mResumeCallbacks.contains(callback)) {
            mResumeCallbacks.add(callback);
        }
    }

    public void unregisterActivityResumeEvent(IActivityResumeCallback callback) {
        // Removing a callback that was never registered changes nothing.
        mResumeCallbacks.remove(callback);
    }

    public void registerActivityPauseEvent(IActivityPauseCallback callback) {
        if (callback != null && !mPauseCallbacks.contains(callback)) {
            mPauseCallbacks.add(callback);
        }
    }

    public void unregisterActivityPauseEvent(IActivityPauseCallback callback) {
        mPauseCallbacks.remove(callback);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        // Removing before adding keeps at most one entry per activity and moves a re-created
        // instance to the top.
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        for (IActivityResumeCallback callback : mResumeCallbacks) {
            callback.onActivityResume(activity);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        for (IActivityPauseCallback callback : mPauseCallbacks) {
            callback.onActivityPause(activity);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // The entry disappears only here, so getTop can return an activity that is finishing but
        // not yet destroyed.
        mActivities.remove(activity);
    }
}
