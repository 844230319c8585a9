/*
 * Sets up the app process: attachBaseContext initializes AppUtils, then onCreate prepares storage,
 * crash handling, the recording controller, record modes, shortcuts, the offline speech recognizer
 * and the search index. A locale receiver re-reads whether speech mode is supported and publishes
 * the result through a shared LiveData. It also tracks whether support has changed since the flag
 * was last cleared. Offline recognition events from NoteHiVoiceAgent carry a Base64 voice id that
 * decodes to the recording path. The listener marks that path as recognizing or done in
 * FileListCache, writes a speech.txt marker, refreshes the matching file list and updates the
 * search provider.
 */
package com.android.soundrecorder;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.android.soundrecorder.common.ActivityStacker;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ShortcutController;
import com.hihonor.hivoice.manager.NoteHiVoiceAgent;
import com.hihonor.hivoice.manager.callback.EventListener;
import com.hihonor.hivoice.offlineasr.task.RecognizeError;
import com.hihonor.hivoice.offlineasr.task.RecognizeEvent;
import com.hihonor.soundrecorder.allowlist.AllowListControl;
import com.hihonor.soundrecorder.datasource.db.repository.RecordRepository;
import com.hihonor.soundrecorder.datasource.file.AsrFileUtils;
import com.hihonor.soundrecorder.hivoice.HiVoiceHelper;
import com.hihonor.soundrecorder.model.local.SearchProviderSender;
import com.hihonor.soundrecorder.model.media.MediaProviderHelper;
import com.hihonor.soundrecorder.util.AppExecutors;
import com.hihonor.soundrecorder.util.CrashHandler;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;

public class SoundRecordApplication extends Application {
    private static final String TAG = "SoundRecordApplication";
    /**
     * Static so observers can read speech-mode support without the Application instance; setValue
     * needs the main thread, where both onCreate and the registered locale receiver run.
     */
    private static MutableLiveData<Boolean> sSupportSpeechData =
            new MutableLiveData<>();
    private boolean mIsSupportSpeech;
    /**
     * Toggles on each change of support, so two flips cancel out: support true at launch, a locale
     * change to false sets it, and a change back to true clears it again.
     */
    private boolean mIsSpeechStatusChanged;

    private Handler mProcessKillerHandle = new Handler();

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            HwLog.info(TAG, "onReceive, action = " + action);

            // Only locale changes are acted on; any other action is just logged.
            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                handleLocaleChanged();
            }
        }
    };

    private void handleLocaleChanged() {
        // Runs the same configRecordModes step as onCreate before support is read again.
        PreferenceUtil.initAreaVer();
        PreferenceUtil.getInstance().configRecordModes();

        boolean currentSupportSpeech = PreferenceUtil.isSupportSpeechMode();
        sSupportSpeechData.setValue(currentSupportSpeech);
        HwLog.info(TAG, "Intent.ACTION_LOCALE_CHANGED ."
                + " current support Speech:" + currentSupportSpeech
                + ", previous supported : " + mIsSupportSpeech);
        // Cleared when a recording starts: set while support differs from that at the start.
        if (currentSupportSpeech != mIsSupportSpeech) {
            mIsSpeechStatusChanged = !mIsSpeechStatusChanged;
        }
        mIsSupportSpeech = currentSupportSpeech;
    }

    private EventListener<RecognizeEvent, RecognizeError> mListener = new EventListener<RecognizeEvent, RecognizeError>() {
        @Override
        public void onEvent(RecognizeEvent event) {
            String id = event.getVoiceId();
            int eventCode = event.getEventCode();
            HwLog.error(TAG, "onEvent:" + event.getLogInfo());
            String asrJsonData = event.getAsrJsonData();
            // The voice id is the Base64 form of the recording path; the decoded bytes use the
            // platform default charset.
            String pathId = new String(Base64.getDecoder().decode(id));
            String dir = FileUtils.getFilePathHiVoiceDir(pathId);

            // Codes 10 and 40 mark the path as being recognized. Codes 70 and 80 clear that mark
            // and write the final code to speech.txt in the path's HiVoice directory.
            if (eventCode == 10
                    || eventCode == 40) {
                FileListCache.getInstance().setPathRecognizeIng(pathId, true);
                refreshFileList(pathId);
            }
            if (eventCode == 70
                    || eventCode == 80) {
                FileListCache.getInstance().setPathRecognizeIng(pathId, false);
                refreshFileList(pathId);
                FileUtils.writeStringToNewFile(dir, "speech.txt",
                        String.valueOf(eventCode));
            }
            if (!TextUtils.isEmpty(asrJsonData)) {
                // Only code 70 with non-empty result JSON pushes the recording to the search
                // provider; the lookup runs on the IO executor, and the list is refreshed again
                // afterwards.
                if (!TextUtils.isEmpty(pathId) && eventCode == 70) {
                    //update resolve result
                    AppExecutors.io().execute(() -> {
                        FileInfo fileInfo = RecordRepository.getInstance().getRecIdFileInfo(pathId);
                        if (fileInfo != null) {
                            SearchProviderSender.INSTANCE.update(Collections.singletonList(fileInfo));
                        }
                        refreshFileList(pathId);
                    });
                }

            }
        }


        @Override
        public void onError(RecognizeError errorInfo) {

            HwLog.error(TAG, "onError:" + errorInfo.getVoiceId() + "," + errorInfo.getErrorCode());
            String id = errorInfo.getVoiceId();
            String pathId = new String(Base64.getDecoder().decode(id));
            FileListCache.getInstance().setPathRecognizeIng(pathId, false);
            // speech.txt gets "onError" only when no ASR result file exists, so a path that
            // already has a result is left unmarked.
            if (!AsrFileUtils.isAsrFileExist(pathId)) {
                String dir = FileUtils.getFilePathHiVoiceDir(pathId);
                FileUtils.writeStringToNewFile(dir,
                        "speech.txt", "onError");
            }
            refreshFileList(pathId);

        }
    };

    /**
     * Stays set until clearSpeechStatusChangeFlag resets it; only the locale receiver can set it.
     */
    public boolean getSpeechStatusChangeFlag() {
        return mIsSpeechStatusChanged;
    }

    public static MutableLiveData<Boolean> getSupportSpeechData() {
        return sSupportSpeechData;
    }

    public void clearSpeechStatusChangeFlag() {
        mIsSpeechStatusChanged = false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so AppUtils is ready for everything onCreate
        // calls.
        AppUtils.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HwLog.warn(TAG, "Application onCreate");
        // The storage roots must be known before anything asks RemainingTimeCalculator for a path.
        RecorderUtils.initStorage(this);
        CrashHandler.init();
        ActivityStacker.getInstance().init(this);
        RecordController.getInstance().setContext(this);
        AllowListControl.getInstance().updateConfig();
        PreferenceUtil prefUtil = PreferenceUtil.getInstance();
        // Record modes are configured before isSupportSpeechMode is read and before
        // changeRecordModeConfig runs.
        prefUtil.configRecordModes();

        // Baseline that the locale receiver compares against.
        mIsSupportSpeech = PreferenceUtil.isSupportSpeechMode();
        sSupportSpeechData.setValue(mIsSupportSpeech);
        prefUtil.changeRecordModeConfig();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mReceiver, intentFilter, RECEIVER_EXPORTED);
        // Shortcut refresh and .nomedia removal run on the common ForkJoin pool, so onCreate does
        // not wait for them.
        CompletableFuture.runAsync(() -> {
            if (AppUtils.isAtLeastNMR1()) {
                ShortcutController.getInstance().updateShortcuts();
            }
        });
        CompletableFuture.runAsync(this::removeNoMediaTag);
        setShouldDefuse();
        // init comes before every other agent call here.
        NoteHiVoiceAgent.getInstance().init(this);
        NoteHiVoiceAgent.getInstance().restoreOfflineAsrIncompleteTasks();
        NoteHiVoiceAgent.getInstance().addOfflineAsrEventListener(mListener);
        NoteHiVoiceAgent.getInstance().setSaveDirProvider(HiVoiceHelper::getSaveDirProvider);
        SearchProviderSender.INSTANCE.updateAllOnce();
    }

    private void removeNoMediaTag() {
        String dirPath = FileUtils.getRecordDirAbsPath();
        // The marker path is formed by plain concatenation, so it names a file inside the
        // directory only when the returned path ends with a separator.
        File noMediaFile = new File(dirPath + ".nomedia");
        if (noMediaFile.exists()) {
            FileUtils.deleteFileOrDirectory(noMediaFile);
            // After the marker is deleted, the directory is rescanned so media providers can index
            // the recordings.
            MediaProviderHelper.getInstance().scanAsync(new File(dirPath));
            HwLog.info(TAG, "No media file is deleted");
        }
    }

    private void refreshFileList(String path) {
        // The checks run in order, so a path containing both "CallRecord" and the trash directory
        // refreshes 1. Example: a path under CallRecord refreshes 1, one under the trash directory
        // refreshes 3, and any other path refreshes 0.
        if (path.contains("CallRecord")) {
            FileListCache.getInstance().refresh(1);
        } else if (path.contains(Config.TRASH_RECORD_DIR)) {
            FileListCache.getInstance().refresh(3);
        } else {
            FileListCache.getInstance().refresh(0);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void setShouldDefuse() {
        HwLog.info(TAG, "setShouldDefuse");
        try {
            // Looked up by reflection; the static method is invoked with the class object as
            // receiver, which a static call ignores.
            Class<?> cls = Class.forName("android.os.BaseBundle");
            Method method = cls.getMethod("setShouldDefuse", boolean.class);
            method.invoke(cls, true);
        } catch (ClassNotFoundException e) {
            HwLog.error(TAG, "ClassNotFoundException in setShouldDefuse");
        } catch (NoSuchMethodException e) {
            HwLog.error(TAG, "NoSuchMethodException in setShouldDefuse");
        } catch (InvocationTargetException e) {
            HwLog.error(TAG, "InvocationTargetException in setShouldDefuse");
        } catch (IllegalAccessException e) {
            HwLog.error(TAG, "IllegalAccessException in setShouldDefuse");
        } catch (Exception e) {
            HwLog.error(TAG, "setShouldDefuse ExceptionClass is " + e.getClass());
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Detaches the recognition listener that onCreate added.
        NoteHiVoiceAgent.getInstance().removeOfflineAsrEventListener(mListener);
    }
}
