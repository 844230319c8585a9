package com.hihonor.soundrecorder.model.base.common;

import android.app.Activity;

/**
 * Interface for activity destroyed callback
 *
 */

public interface IActivityDestroyedCallback {
    /**
     * Notify the destruction of the current Activity.
     * @param current The destroyed Activity.
     * @param other The resumed Activity.
     */
    void onActivityDestroyed(Activity current, Activity other);
}
