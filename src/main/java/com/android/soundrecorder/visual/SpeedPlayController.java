/*
 * Keeps the selected playback speed as an index into four fixed speeds, held in LiveData so
 * observers can follow it. Index 1 (1.0x) is the default and the value that invalid indices are
 * repaired to. Cycling, direct setting and resetting update the index, apply the speed to the
 * shared MultiPlayer (immediately only while it is playing, in the cycle and set paths) and report
 * an event whose id matches the index.
 */
package com.android.soundrecorder.visual;

import android.view.MenuItem;

import androidx.lifecycle.MutableLiveData;

import com.android.soundrecorder.MultiPlayer;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.SoundRecorderReporter;
import com.hihonor.soundrecorder.R;

public class SpeedPlayController {
    private static final String TAG = "SpeedPlayController";

    /**
     * SUPPORTED_PLAY_SPEEDS, EVENT_ID and DRAWABLE_ID are parallel arrays indexed by the same
     * speed index, so adding a speed means extending all three.
     */
    private static final float[] SUPPORTED_PLAY_SPEEDS = {0.5f, 1.0f, 1.5f, 2.0f};
    // report event ids, one per supported speed
    private static final int[] EVENT_ID = {295, 296, 297, 298};

    private static final int[] DRAWABLE_ID = {
            R.drawable.ic_menu_speed_0_5,
            R.drawable.ic_menu_speed_1_0,
            R.drawable.ic_menu_speed_1_5,
            R.drawable.ic_menu_speed_2_0 };

    private final Object mLock = new Object();
    /**
     * MutableLiveData.setValue must run on the main thread, so the constructor and every method
     * that writes the index need to be called there.
     */
    private MutableLiveData<Integer> mCurrentSpeedIndex = new MutableLiveData<Integer>();
    public SpeedPlayController() {
        mCurrentSpeedIndex.setValue(1);
    }

    /**
     * Reset the speed index.
     */
    public void resetSpeedPlayIndex() {
        mCurrentSpeedIndex.setValue(1);
    }

    public MutableLiveData<Integer> getCurrentSpeedIndexLiveData() {
        return mCurrentSpeedIndex;
    }

    /**
     * A null or out-of-range stored index is written back as 1 before returning, so later array
     * lookups with it stay in bounds.
     */
    public int getCurrentSpeedIndex() {
        Integer index = mCurrentSpeedIndex.getValue();
        if (index == null || index < 0 || index >= SUPPORTED_PLAY_SPEEDS.length) {
            index = 1;
            mCurrentSpeedIndex.setValue(index);
        }
        return index;
    }

    public float getCurrentSpeed() {
        // Uses getCurrentSpeedIndex, which repairs bad indices, so the array read always gets a
        // valid slot.
        synchronized (mLock) {
            return SUPPORTED_PLAY_SPEEDS[getCurrentSpeedIndex()];
        }
    }

    public void showMenuItem(MenuItem item) {
        if (item != null) {
            HwLog.info(TAG, "showMenuItem");
            item.setIcon(DRAWABLE_ID[getCurrentSpeedIndex()]);
        }
    }

    public void enterSpeedPlayMode(MenuItem item) {
        changeSpeedForPlay();
        showMenuItem(item);
    }

    /**
     * Make the playing speed the same as the value set by previous operation.
     */
    public void playWithCurrentSpeed() {
        setPlaySpeed(getCurrentSpeed());
    }

    public void playWithNormalSpeed() {
        setPlaySpeed(SUPPORTED_PLAY_SPEEDS[1]);
    }

    /**
     * reset play speed to normal speed.
     */
    public void showNormalSpeedForPlay() {
        // Exact float comparison holds here because the value always comes from the speed table.
        // When already at 1.0 it returns early and reports no event.
        if (getCurrentSpeed() == 1.0f) {
            return;
        }
        mCurrentSpeedIndex.setValue(1);
        setPlaySpeed(SUPPORTED_PLAY_SPEEDS[1]);
        SoundRecorderReporter.reportEvent(EVENT_ID[1]);
    }

    /**
     * change play speed.
     */
    public void changeSpeedForPlay() {
        int index = getCurrentSpeedIndex();
        // Wraps around: from index 3 (2.0x), (3 + 1) % 4 = 0 gives 0.5x.
        index = (index + 1) % SUPPORTED_PLAY_SPEEDS.length;
        mCurrentSpeedIndex.setValue(index);
        //If in playing, set the speed for play immediately
        if (MultiPlayer.getInstance().isPlaying()) {
            float speedValue = SUPPORTED_PLAY_SPEEDS[index];
            setPlaySpeed(speedValue);
        }
        SoundRecorderReporter.reportEvent(EVENT_ID[index]);
    }

    /**
     * speedIndex is used directly as an index into the speed and event arrays.
     */
    public void setCurrentSpeed(int speedIndex) {
        mCurrentSpeedIndex.setValue(speedIndex);
        if (MultiPlayer.getInstance().isPlaying()) {
            setPlaySpeed(SUPPORTED_PLAY_SPEEDS[speedIndex]);
        }
        SoundRecorderReporter.reportEvent(EVENT_ID[speedIndex]);
    }

    /**
     * Player exceptions are logged and swallowed, so a rejected speed leaves the stored index
     * changed but does not throw to the caller.
     */
    private void setPlaySpeed(float speed) {
        try {
            MultiPlayer.getInstance().speedPlay(speed);
        } catch (IllegalStateException ise) {
            HwLog.error(TAG, "set state failed");
        } catch (IllegalArgumentException iae) {
            HwLog.error(TAG, "setPlaySpeed: " + speed + " not supported.");
        }
    }

}
