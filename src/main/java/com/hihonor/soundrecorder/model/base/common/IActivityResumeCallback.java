package com.hihonor.soundrecorder.model.base.common;

import android.app.Activity;

/**
 * Interface for activity resume callback
 *
 */

public interface IActivityResumeCallback {
    /**
     * Notify the Activity to resume.
     * @param activity The current Activity.
     */
    void onActivityResume(Activity activity);
}
