/*
 * Defines a fragment type that callers obtain through a static factory returning a new instance,
 * and exposes path-update, text-tag-reload and loader-restart entry points.
 */
package com.android.soundrecorder.visual;

import androidx.fragment.app.Fragment;

public class SpeechFragment extends Fragment {
    /**
     * new instance
     *
     **/
    public static SpeechFragment newInstance(String filePath) {
        SpeechFragment speechFragment = new SpeechFragment();
        return speechFragment;
    }

    public void updateFilePath(String filePath) {
    }

    public void reloadTextTag() {
    }

    public void restartLoader() {
    }
}
