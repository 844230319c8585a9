/*
 * A process-wide singleton, observable through its base class, that collects waveform tag values.
 * addWaveTag ignores a value that is already present, so the list holds no duplicates and keeps
 * insertion order. clearWaveTags empties it. Both are synchronized on the instance.
 */
package com.android.soundrecorder.speech.model;

import com.android.soundrecorder.common.observer.EventObservable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SpeechManager extends EventObservable {
    private static final SpeechManager INSTANCE = new SpeechManager();
    private List<Long> mWaveformTags = new LinkedList<>();
    private List<Object> mLrcTimes = new ArrayList<Object>(16);

    private boolean mIsScrollEnable = true;
    private boolean mIsScrollStart = false;

    private SpeechManager() {
    }

    public static SpeechManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addWaveTag(long waveTag) {
        // contains scans the linked list, so each add takes time in proportion to the number of
        // tags stored.
        if (!mWaveformTags.contains(waveTag)) {
            mWaveformTags.add(waveTag);
        }
    }

    public synchronized void clearWaveTags() {
        mWaveformTags.clear();
    }
}
