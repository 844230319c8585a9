/*
 * Tells the audio HAL which recording scene to use through AudioManager parameter strings. The
 * eager singleton queries the supported scenes once and stores each recognized one as a bit in
 * mModeFlags, with high-definition support kept in its own flag. setSceneByAmr always selects
 * music, setSceneByM4a picks high-definition or music from the user's preference, and setSceneOff
 * sends the off scene.
 */
package com.hihonor.soundrecorder.util;

import android.media.AudioManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;

public final class RecordScene {

    /**
     * Created during class initialization, so the supported-scene query in init runs once per
     * process and is never refreshed.
     */
    private static final RecordScene INSTANCE = new RecordScene();
    private static final String PARAM_SUPPORTED_SCENES = "RECORD_SUPPORTEDSCENE";
    private static final String PARAM_RECORD_SCENE = "RECORD_SCENE=";
    private static final String SCENE_NORMAL_MODE = "normal";
    private static final String SCENE_MEETING_MODE = "meeting";
    private static final String SCENE_INTERVIEW_MODE = "interview";
    private static final String SCENE_MUSIC_MODE = "music";
    private static final String SCENE_DIR_RECORD_MODE = "dir-rec";
    private static final String SCENE_HIGH_DEFINITION_RECORD = "high-definition-record";

    private static final String SCENE_OFF = "off";

    private boolean mIsVoiceEnhancementSupported;
    private int mModeFlags;
    private final AudioManager mAudioManager;

    private static final String TAG = "RecordScene";

    private RecordScene() {
        // Assigned before init runs because init queries it.
        mAudioManager = AppUtils.getSystemService(AudioManager.class);
        init();
    }

    public static RecordScene getInstance() {
        return INSTANCE;
    }

    private void init() {
        String scenes = mAudioManager.getParameters(RecordScene.PARAM_SUPPORTED_SCENES);
        // An empty or null reply leaves every flag at zero, so isHighRecordSupported returns false
        // and high-definition requests are skipped.
        if (TextUtils.isEmpty(scenes)) {
            HwLog.warn(TAG, "init: no scenes");
            return;
        }

        // Matching is by substring, e.g. a reply naming meeting and music sets 2 | 8 = 10.
        fillMode(scenes, SCENE_NORMAL_MODE, Modes.NORMAL);
        fillMode(scenes, SCENE_MEETING_MODE, Modes.MEETING);
        fillMode(scenes, SCENE_INTERVIEW_MODE, Modes.INTERVIEW);
        fillMode(scenes, SCENE_MUSIC_MODE, Modes.MUSIC);
        fillMode(scenes, SCENE_DIR_RECORD_MODE, Modes.DIRECTIONAL_RECORD);
        fillMode(scenes, SCENE_HIGH_DEFINITION_RECORD, Modes.VOICE_ENHANCEMENT);

        HwLog.info(TAG, "init: mode = " + mModeFlags);

        // Uses the same test as the VOICE_ENHANCEMENT bit, so the flag and the bit always agree.
        if (scenes.contains(SCENE_HIGH_DEFINITION_RECORD)) {
            mIsVoiceEnhancementSupported = true;
        }
    }

    private void fillMode(@NonNull String scenes, @NonNull String sceneStr, int mode) {
        if (scenes.contains(sceneStr)) {
            mModeFlags |= mode;
        }
    }

    public boolean isHighRecordSupported() {
        return mIsVoiceEnhancementSupported;
    }

    private void setScene(String scene) {
        HwLog.info(TAG, "setScene: scene " + scene);
        // Pairs are written in the documented "key=value;" form, which every audio HAL accepts.
        mAudioManager.setParameters(RecordScene.PARAM_RECORD_SCENE + scene + ";");
    }

    /**
     * set scene for music.
     */
    private void setSceneMusic() {
        setScene(RecordScene.SCENE_MUSIC_MODE);
    }

    /**
     * set scene for High Record.
     */
    private void setSceneHighDefinition() {
        // Sends nothing when the scene is unsupported, so no scene parameter is issued for that
        // recording.
        if (isHighRecordSupported()) {
            setScene(RecordScene.SCENE_HIGH_DEFINITION_RECORD);
        }
    }

    /**
     * set scene for off.
     */
    public void setSceneOff() {
        setScene(RecordScene.SCENE_OFF);
    }

    /**
     * set scene by amr recording.
     */
    public void setSceneByAmr() {
        setSceneMusic();
    }

    /**
     * set scene by m4a recording.
     */
    public void setSceneByM4a() {
        // With the preference on but support missing, setSceneHighDefinition sends nothing and
        // there is no fallback to music.
        if (PreferenceUtil.getInstance().getHighDefinitionRecordOn()) {
            setSceneHighDefinition();
        } else {
            setSceneMusic();
        }
    }

    /**
     * Each scene has its own bit, so several can be combined in mModeFlags.
     */
    private static final class Modes {
        private static final int NORMAL = 1 << 0;
        private static final int MEETING = 1 << 1;
        private static final int INTERVIEW = 1 << 2;
        private static final int MUSIC = 1 << 3;
        private static final int DIRECTIONAL_RECORD = 1 << 4;
        private static final int VOICE_ENHANCEMENT = 1 << 5;
    }
}
