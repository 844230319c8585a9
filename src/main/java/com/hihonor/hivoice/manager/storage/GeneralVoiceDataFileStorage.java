/*
 * Resolves each recording's save directory through a provider function held by NoteHiVoiceAgent
 * instead of one fixed root, so the inherited file methods put the ASR, speaker and mark files in
 * a directory chosen per voiceId.
 */
package com.hihonor.hivoice.manager.storage;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.NoteHiVoiceAgent;

import java.io.File;
import java.util.function.Function;

/**
 * VoiceDataFileStorage: 通用的语音数据持久化管理,持久化的主目录由外部提供
 */
public class GeneralVoiceDataFileStorage extends VoiceDataFileStorage {
    private static final String TAG = "VoiceDataStorageV2";

    public GeneralVoiceDataFileStorage() {
        // No root is kept, because getSaveDir below never reads the inherited field.
        super(null);
    }

    @Override
    @Nullable
    public File getSaveDir(String voiceId) {
        if (TextUtils.isEmpty(voiceId)) {
            LogUtils.logWarn(TAG, "voiceId is null!");
            return null;
        }

        Function<String, File> provider = NoteHiVoiceAgent.getInstance().getSaveDirProvider();
        if (provider == null) {
            LogUtils.logWarn(TAG, "provider is null!");
            return null;
        }

        // A null, missing or non-directory result yields null, and the inherited file methods then
        // read or write nothing.
        File saveDir = provider.apply(voiceId);
        if (saveDir == null || !saveDir.isDirectory()) {
            LogUtils.logWarn(TAG, "saveDir is invalid!" + saveDir);
            return null;
        }

        return saveDir;
    }
}
