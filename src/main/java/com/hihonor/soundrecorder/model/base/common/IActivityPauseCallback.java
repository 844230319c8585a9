package com.hihonor.soundrecorder.model.base.common;

import android.app.Activity;

/**
 * Interface for activity pause callback
 *
 */

public interface IActivityPauseCallback {
    /**
     * Notify the Activity to pause.
     * @param activity The current Activity.
     */
    void onActivityPause(Activity activity);
}
