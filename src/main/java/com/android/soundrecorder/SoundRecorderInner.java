/*
 * SoundRecorder subclass that permits recording only once the privacy welcome is no longer needed.
 */
package com.android.soundrecorder;

import com.hihonor.soundrecorder.util.CopyRightHelper;

public class SoundRecorderInner extends SoundRecorder {

    @Override
    protected boolean isRecordingPermitted() {
        return !CopyRightHelper.getInstance().needPrivacyWelcome();
    }

}
