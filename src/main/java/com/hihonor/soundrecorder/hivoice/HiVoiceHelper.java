/*
 * Connects the recorder to a voice-recognition manager. It creates VoiceManager instances and
 * remembers the newest one through a soft reference. It also configures speech-recognition
 * requests and builds the render configs for the recording and playback voice layouts. It saves
 * recognition results into a per-recording directory under the app files dir. Voice-mark add,
 * rename, remove and query all go to the remembered manager, after pointing it at the directory
 * formed from mRootDir plus the recording name. So createHiVoiceManager and setRootDir must both
 * run before any mark operation, or those calls only log and return.
 */
package com.hihonor.soundrecorder.hivoice;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.android.soundrecorder.Recorder;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.CloudParaUtils;
import com.android.soundrecorder.util.CollectionUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.entity.HnAsrRequest;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.HnAsrRequestFactory;
import com.hihonor.hivoice.asr.views.PopWindowStyleFactory;
import com.hihonor.hivoice.manager.NoteHiVoiceAgent;
import com.hihonor.hivoice.manager.VoiceManager;
import com.hihonor.hivoice.manager.callback.BooleanConsumer;
import com.hihonor.hivoice.manager.config.RenderConfig;
import com.hihonor.hivoice.manager.layout.VoiceLayout;
import com.hihonor.soundrecorder.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

public class HiVoiceHelper {
    private static final String TAG = HiVoiceHelper.class.getSimpleName();
    /**
     * The manager is held softly, so this helper never keeps it alive; once the collector clears
     * it, getVoiceManager returns empty. The field is volatile so that static readers outside the
     * lock see the newest reference.
     */
    private volatile SoftReference<VoiceManager> mLatestVoiceManagerRef = null;
    /**
     * Base prefix for mark directories. getRootDir appends the file name directly with no
     * separator, so this value must end with a separator for the name to become a child directory.
     */
    private volatile String mRootDir = null;

    /**
     * Holder idiom: the class initializer runs on the first getInstance call, and the JVM makes
     * that creation happen exactly once; the same INSTANCE also serves as the lock guarding
     * mLatestVoiceManagerRef.
     */
    private static class HiVoiceHelperHolder {
        private static final HiVoiceHelper INSTANCE = new HiVoiceHelper();
    }

    public static HiVoiceHelper getInstance() {
        return HiVoiceHelperHolder.INSTANCE;
    }


    /**
     * createHiVoiceManager
     *
     * @param activity activity
     * @param rootDir rootDir
     * @return VoiceManager
     */
    public Optional<VoiceManager> createHiVoiceManager(Activity activity, String rootDir) {
        // A null activity or an empty root dir yields an empty Optional and nothing is remembered,
        // so the previously stored manager stays current.
        if (activity == null || TextUtils.isEmpty(rootDir)) {
            HwLog.warn(TAG, "createHiVoiceManager::activity or pathName is null.");
            return Optional.empty();
        }
        // Passing the application context means the manager holds no reference to the activity
        // itself.
        VoiceManager voiceManager = new VoiceManager(activity.getApplicationContext(),
                new File(rootDir));
        // Each successful call replaces the remembered manager, so mark operations always target
        // the most recently created one.
        synchronized (HiVoiceHelperHolder.INSTANCE) {
            mLatestVoiceManagerRef = new SoftReference<>(voiceManager);
        }
        return Optional.of(voiceManager);
    }


    /**
     * setRootDir
     *
     * @param rootDir rootDir
     */
    public void setRootDir(String rootDir) {
        mRootDir = rootDir;
    }

    /**
     * getRootDirByFilePath
     *
     * @param path path
     * @param isDeleteFile isDeleteFile
     * @param recordPath recordPath
     * @return String
     */
    public String getRootDirByFilePath(String path, boolean isDeleteFile, String recordPath) {
        // isDeleteFile picks which string is inspected: recordPath for deleted files, path
        // otherwise, and only the inspected one must be non-null. For example, isDeleteFile false
        // with path containing CALL_RECORD_DIR returns filesDir + CALLRECORD_PATH; every other
        // case returns filesDir + HIVOICE_PATH.
        if (isDeleteFile ? recordPath.contains(Config.CALL_RECORD_DIR) : path.contains(Config.CALL_RECORD_DIR)) {
            return AppUtils.getApp().getFilesDir() + Config.CALLRECORD_PATH;
        } else {
            return AppUtils.getApp().getFilesDir() + Config.HIVOICE_PATH;
        }
    }


    /**
     * clearVoiceManagerRef
     *
     * @param voiceManager voiceManager
     */
    public static void clearVoiceManagerRef(VoiceManager voiceManager) {
        // This quick check runs without the lock; the authoritative comparison is repeated inside
        // the synchronized block.
        if (HiVoiceHelper.getInstance().mLatestVoiceManagerRef == null || voiceManager == null) {
            HwLog.info(TAG, "clearVoiceManagerRef mLatestVoiceManagerRef or voiceManager is null");
            return;
        }
        synchronized (HiVoiceHelperHolder.INSTANCE) {
            SoftReference<VoiceManager> latestVoiceManagerRef = HiVoiceHelper.getInstance()
                    .mLatestVoiceManagerRef;
            // The comparison is by identity, so clearing an older manager never drops a newer one:
            // create A, then B, then clearVoiceManagerRef(A), and B stays remembered.
            if (latestVoiceManagerRef != null && latestVoiceManagerRef.get() == voiceManager) {
                latestVoiceManagerRef.clear();
                HiVoiceHelper.getInstance().mLatestVoiceManagerRef = null;
            }
        }
    }

    /**
     * startAsrAgent.
     *
     * @param voiceManager VoiceManager.
     * @param initAsrStatus AsrStatus
     */
    public static void startAsrAgent(VoiceManager voiceManager, AsrStatus initAsrStatus) {
        if (voiceManager == null) {
            HwLog.warn(TAG, "startAsrAgent::voiceManager is null.");
            return;
        }
        // A closed status is the default, replaced only when the caller supplies a non-null
        // initial status.
        AsrStatus asrStatus = NoteHiVoiceAgent.getInstance().createCloseAsrStatus();
        if (initAsrStatus != null) {
            asrStatus = initAsrStatus;
        }
        HwLog.info(TAG, "startAsrAgent::initAsrStatus:" + asrStatus.isOn() + ","
                + asrStatus.getLanguageString());
        // The cloud request takes its language and whether recognition starts immediately from the
        // chosen status, keeps CTS off, and reads the voice-improvement preference with false as
        // the fallback.
        HnAsrRequest hnAsrRequest = HnAsrRequestFactory.getCloudHnAsrRequest();
        hnAsrRequest.setSourceLanguage(asrStatus.getLanguageString());
        hnAsrRequest.setNeedStartRecognizer(asrStatus.isOn());
        hnAsrRequest.setOpenCts(false);
        hnAsrRequest.setVoiceImprove(PreferenceUtil.getInstance().getBoolean(
                "voice_improvement_program", false));
        voiceManager.initAsr(hnAsrRequest);

    }

    /**
     * startRecordingWithHiVoice
     *
     * @param voiceManager voiceManager
     * @param voiceLayout voiceLayout
     * @param isShowContentCard isShowContentCard
     */
    public static void startRecordingWithHiVoice(VoiceManager voiceManager, VoiceLayout voiceLayout,
            @NonNull BooleanConsumer isShowContentCard) {
        if (voiceManager == null || voiceLayout == null) {
            HwLog.warn(TAG, "startRecordingWithHiVoice::voiceManager or voiceLayout is null.");
            return;
        }
        // The accent colour is resolved from the layout's own context, so it follows that
        // context's theme.
        int activeColor = ContextCompat.getColor(voiceLayout.getContext(), R.color.colorAccent);
        CloudParaUtils cloudParaUtils = CloudParaUtils.getInstance();
        RenderConfig.ItemConfig controlItemConfig = getOnLineItemConfigBuilder().build();
        // The callback receives true only when the built control item's button list is non-empty
        // and holds exactly one entry; any other count reports false.
        isShowContentCard.accept(
                CollectionUtils.isNotEmpty(controlItemConfig.getBtns()) && controlItemConfig.getBtns().size() == 1);
        // Live-recording layout: speaker display is off, display is reversed, and each online or
        // offline ability flag comes from the cloud parameters at render time.
        RenderConfig renderConfig = new RenderConfig.RenderConfigBuilder()
                .setDarkMode(CommonUtils.isDarkMode(voiceLayout.getContext())).setShowSpeaker(false)
                .setSupportAsrAbility(cloudParaUtils.isSupportOnLineToText())
                .setSupportTranslatorAbility(cloudParaUtils.isSupportOnLineTranslation())
                .setSupportOfflineAsrAbility(cloudParaUtils.isSupportOffLineToText())
                .setSupportOfflineTranslatorAbility(cloudParaUtils.isSupportOffLineTranslation())
                .addItem(controlItemConfig).addItem(
                        new RenderConfig.ItemConfigBuilder("text").setListType("speaker")
                                .setEnableRenameSpeaker(true)
                                .setShowFiltering(true).setListMargin(12)
                                .setKeyBoardCoverControlBtn(true).build())
                .setDisplayReverse(true).setType("recorder")
                .setStyleType(PopWindowStyleFactory.TYPE_RECORDER)
                .setActiveColor(activeColor).build();
        // Speaker merging is turned off before renderView so the layout renders with that setting
        // already in place.
        voiceManager.setIsSpeakerMerge(false);
        voiceLayout.renderView(renderConfig);

        // The callback is installed on the Recorder singleton and replaces whatever callback was
        // set before, so only the last layout passed here receives audio data.
        Recorder.DataCallbackClz dataCallbackClz = new Recorder.DataCallbackClz(voiceManager, voiceLayout);
        Recorder.getInstance().setAudioDataCallback(dataCallbackClz);
        voiceLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(@NonNull View v) {

            }

            @Override
            public void onViewDetachedFromWindow(@NonNull View v) {
                // On detach, the listener removes itself, then the Recorder callback is cleared
                // before the callback object is destroyed, so the recorder stops delivering data
                // before teardown. Without this, the recorder would keep feeding a detached
                // layout.
                v.removeOnAttachStateChangeListener(this);
                Recorder.getInstance().setAudioDataCallback(null);
                dataCallbackClz.onDestroy();
            }
        });
    }

    /**
     * Control buttons for live recording, in this order: ASR only when online text or online
     * translation is supported, CONTENT only outside the China release, then MARK_LIST always.
     */
    private static RenderConfig.ItemConfigBuilder getOnLineItemConfigBuilder() {
        RenderConfig.ItemConfigBuilder builder = new RenderConfig.ItemConfigBuilder("control");
        CloudParaUtils cloudParaUtils = CloudParaUtils.getInstance();
        if (cloudParaUtils.isSupportOnLineToText() || cloudParaUtils.isSupportOnLineTranslation()) {
            builder.addFunction(RenderConfig.Functions.BTN_ASR.build());
        }
        if (!PreferenceUtil.IS_CHINA_RELEASE_VERSION) {
            builder.addFunction(RenderConfig.Functions.BTN_CONTENT.build());
        }
        builder.addFunction(RenderConfig.Functions.BTN_MARK_LIST.build());
        return builder;
    }

    /**
     * writeHiVoiceToFile
     *
     * @param voiceManager      voiceManager
     * @param file              file
     * @param writeFinishCallback writeFinishCallback
     */
    public static void writeHiVoiceToFile(VoiceManager voiceManager, File file,
            Runnable writeFinishCallback) {
        File rootFile;
        // file must be non-null because getName is called before any check; an empty display name
        // ends the method after logging.
        String fileName = FileUtils.getFileShowName(file.getName());
        if (voiceManager == null || TextUtils.isEmpty(fileName)) {
            HwLog.warn(TAG, "writeHiVoiceToFile::context or pathName is null.");
            return;
        }
        // This uses the same directory rule as getRootDirByFilePath with isDeleteFile false,
        // except the display name is appended directly to form a per-recording directory.
        if (file.getPath().contains(Config.CALL_RECORD_DIR)) {
            rootFile = new File(AppUtils.getApp().getFilesDir() + Config.CALLRECORD_PATH + fileName);
        } else {
            rootFile = new File(AppUtils.getApp().getFilesDir() + Config.HIVOICE_PATH + fileName);
        }
        // The method continues only if the directory already exists or mkdirs succeeds; otherwise
        // it logs and returns without touching the manager.
        if (!rootFile.exists() && !rootFile.mkdirs()) {
            HwLog.info(TAG, "writeHiVoiceToFile::create root file fail");
            return;
        }
        HwLog.info(TAG, "writeHiVoiceToFile called");
        // The root dir is set first, so the following clear and save both act on this recording's
        // directory, not on one left over from a previous call.
        voiceManager.setRootDir(rootFile);
        // 清理保存的原有数据
        voiceManager.clearAsrCacheData();
        // 存储录音文件的回调
        voiceManager.saveAsrData(data -> {
            HwLog.info(TAG, "saveAsrData finished");
            // The finish callback runs whatever data comes back, while the file list cache is
            // refreshed only when the returned data is non-empty.
            if (writeFinishCallback != null) {
                writeFinishCallback.run();
            }
            if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(file.getPath())) {
                FileListCache.getInstance().refresh(0);
            }
        });
    }

    /**
     * showPlayFileWithHiVoice
     *
     * @param voiceManager voiceManager
     * @param voiceLayout  voiceLayout
     * @param isDelete     isDelete
     */
    public static void showPlayFileWithHiVoice(VoiceManager voiceManager, VoiceLayout voiceLayout,
            boolean isDelete) {
        // Unlike recording, playback installs no audio callback; it only renders the layout.
        if (voiceManager == null || voiceLayout == null) {
            HwLog.warn(TAG,
                    "showHiVoiceWithFile::voiceManager or voiceLayout or aiSummaryLayout is null.");
            return;
        }
        // The ASR status is computed fresh here and passed into the render config rather than
        // taken from the caller.
        AsrStatus asrStatus = CommonUtils.getFinalAsrStatus(true);
        CloudParaUtils cloudParaUtils = CloudParaUtils.getInstance();
        // Playback layout: status "playing", offline ASR supported, ASR text editable, and
        // speakers shown only outside the China release; the ability flags again come from the
        // cloud parameters.
        RenderConfig renderConfig = new RenderConfig.RenderConfigBuilder().setSupportOfflineAsr(true)
                .setStatus("playing").setAsrStatus(asrStatus)
                .setShowSpeaker(!PreferenceUtil.IS_CHINA_RELEASE_VERSION)
                .setSupportAsrAbility(cloudParaUtils.isSupportOnLineToText())
                .setSupportTranslatorAbility(cloudParaUtils.isSupportOnLineTranslation())
                .setSupportOfflineAsrAbility(cloudParaUtils.isSupportOffLineToText())
                .setSupportOfflineTranslatorAbility(cloudParaUtils.isSupportOffLineTranslation())
                .addItem(getOffLineItemConfigBuilder(isDelete).build()).addItem(
                        new RenderConfig.ItemConfigBuilder("text").setListType("speaker")
                                .setEnableRenameSpeaker(true)
                                .setShowFiltering(true).setListMargin(12)
                                .setAsrEditable(true).setKeyBoardCoverControlBtn(true).build())
                .setDisplayReverse(true).setType("recorder").setStyleType(PopWindowStyleFactory.TYPE_RECORDER)
                .setActiveColor(ContextCompat.getColor(voiceLayout.getContext(), R.color.colorAccent)).build();
        voiceLayout.renderView(renderConfig);
    }

    // Offline
    private static RenderConfig.ItemConfigBuilder getOffLineItemConfigBuilder(boolean isDelete) {
        RenderConfig.ItemConfigBuilder builder = new RenderConfig.ItemConfigBuilder("control");
        CloudParaUtils cloudParaUtils = CloudParaUtils.getInstance();
        if ((cloudParaUtils.isSupportOffLineToText() || cloudParaUtils.isSupportOffLineTranslation())
                && !isDelete) {
            builder.addFunction(RenderConfig.Functions.BTN_ASR.build());
        }
        builder.addFunction(RenderConfig.Functions.BTN_CONTENT.build());
        boolean isChinaRelease = PreferenceUtil.IS_CHINA_RELEASE_VERSION;

        // When non-China, AiSummary is added before the mark list
        if (!isChinaRelease && cloudParaUtils.isSupportAiConfig() && !isDelete) {
            // The title is supplied through a provider lambda, so the string resource is looked up
            // each time the provider is called, not when the builder is created.
            builder.addFunction(RenderConfig.Functions.BTN_SUMMARY.setTitleProvider(
                    () -> AppUtils.getResources().getString(R.string.voice_meeting_minutes)).build());
        }
        builder.addFunction(RenderConfig.Functions.BTN_MARK_LIST.build());
        // When China, AiSummary is added after the mark list
        if (isChinaRelease && cloudParaUtils.isSupportAiConfig() && !isDelete) {
            builder.addFunction(RenderConfig.Functions.BTN_SUMMARY.setTitleProvider(
                    () -> AppUtils.getResources().getString(R.string.voice_meeting_minutes)).build());
        }
        // Hiding buttons is allowed only on the China release build.
        builder.setAllowHideBtns(isChinaRelease);
        return builder;
    }

    /**
     * add voiceMarkInfos
     *
     * @param currentFileName currentFileName
     * @param addVoiceMarkInfoList addVoiceMarkInfoList
     * @param onResultCallback onResultCallback
     */
    public static void addVoiceMarkInfoList(String currentFileName,
            List<VoiceMarkEntity> addVoiceMarkInfoList, Consumer<List<VoiceMarkEntity>> onResultCallback) {
        // Mark operations act on whichever manager createHiVoiceManager stored last; if it was
        // never created or has been collected, the method logs and returns without calling the
        // result callback.
        VoiceManager voiceManager = null;
        Optional<VoiceManager> optionalVoiceManager = getVoiceManager();
        if (optionalVoiceManager.isPresent()) {
            voiceManager = optionalVoiceManager.get();
        }
        if (addVoiceMarkInfoList == null || addVoiceMarkInfoList.isEmpty() || !(voiceManager instanceof VoiceManager)) {
            HwLog.info(TAG, "addVoiceMarkInfoList parameter check fail");
            return;
        }
        // getRootDir may create the directory as a side effect, even though the operation below
        // might still fail.
        Optional<File> rootDirOptional = getRootDir(currentFileName);
        if (!rootDirOptional.isPresent()) {
            HwLog.info(TAG, "addVoiceMarkInfoList root file is null");
            return;
        }
        // setRootDir changes the shared manager, so this directory stays in effect for any later
        // call on the same manager until another call replaces it.
        voiceManager.setRootDir(rootDirOptional.get());
        voiceManager.addVoiceMarkInfos(addVoiceMarkInfoList, onResultCallback);
    }

    /**
     * rename voiceMarkInfo
     *
     * @param currentFileName currentFileName
     * @param voiceId voiceId
     * @param name name
     * @param onResult onResult
     */
    public static void renameVoiceMarkInfo(String currentFileName, int voiceId, String name,
            Consumer<VoiceMarkEntity> onResult) {
        VoiceManager voiceManager = null;
        Optional<VoiceManager> optionalVoiceManager = getVoiceManager();
        if (optionalVoiceManager.isPresent()) {
            voiceManager = optionalVoiceManager.get();
        }
        // Both the file name and the new name must be non-empty; voiceId is passed through
        // unchecked.
        if (currentFileName == null || TextUtils.isEmpty(currentFileName) || name == null || TextUtils.isEmpty(name)
                || !(voiceManager instanceof VoiceManager)) {
            HwLog.info(TAG, "renameVoiceMarkInfo parameter check fail");
            return;
        }
        Optional<File> rootDirOptional = getRootDir(currentFileName);
        if (!rootDirOptional.isPresent()) {
            HwLog.info(TAG, "renameVoiceMarkInfo root file is null");
            return;
        }
        voiceManager.setRootDir(rootDirOptional.get());
        voiceManager.renameVoiceMarkInfo(voiceId, name, onResult);
    }

    /**
     * remove voiceMarkInfo
     *
     * @param currentFileName currentFileName
     * @param markIdList markIdList
     * @param onResultCallback onResultCallback
     */
    public static void removeVoiceMarkInfo(String currentFileName, List<Integer> markIdList,
            Consumer<List<VoiceMarkEntity>> onResultCallback) {
        VoiceManager voiceManager = null;
        Optional<VoiceManager> optionalVoiceManager = getVoiceManager();
        if (optionalVoiceManager.isPresent()) {
            voiceManager = optionalVoiceManager.get();
        }
        // An empty id list is rejected here, so removeVoiceMarkInfo on the manager is never called
        // with an empty list.
        if (currentFileName == null || TextUtils.isEmpty(currentFileName) || markIdList == null
                || markIdList.isEmpty() || !(voiceManager instanceof VoiceManager)) {
            HwLog.info(TAG, "removeVoiceMarkInfo parameter check fail");
            return;
        }
        Optional<File> rootDirOptional = getRootDir(currentFileName);
        if (!rootDirOptional.isPresent()) {
            HwLog.info(TAG, "removeVoiceMarkInfo root file is null");
            return;
        }
        voiceManager.setRootDir(rootDirOptional.get());
        voiceManager.removeVoiceMarkInfo(markIdList, onResultCallback);
    }

    /**
     * 查询所有书签列表信息
     *
     * @param currentFileName currentFileName
     * @return 返回书签列表
     */
    public static Optional<List<VoiceMarkEntity>> syncRequestAllMarkInfo(String currentFileName) {
        VoiceManager voiceManager = null;
        Optional<VoiceManager> optionalVoiceManager = getVoiceManager();
        if (optionalVoiceManager.isPresent()) {
            voiceManager = optionalVoiceManager.get();
        }
        if (currentFileName == null || TextUtils.isEmpty(currentFileName)
                || !(voiceManager instanceof VoiceManager)) {
            HwLog.info(TAG, "setVoiceMarkChangeListener parameter check fail");
            return Optional.empty();
        }
        Optional<File> rootDirOptional = getRootDir(currentFileName);
        if (!rootDirOptional.isPresent()) {
            HwLog.info(TAG, "removeVoiceMarkInfo root file is null");
            return Optional.empty();
        }
        voiceManager.setRootDir(rootDirOptional.get());
        // This is a synchronous call that returns the list directly instead of going through a
        // callback like the other mark operations.
        List<VoiceMarkEntity> voiceMarkEntities = voiceManager.syncRequestAllMarkInfo();
        // Both a null and an empty list map to an empty Optional, so callers cannot tell "no
        // marks" apart from a failed lookup.
        if (voiceMarkEntities == null || voiceMarkEntities.isEmpty()) {
            return Optional.empty();
        } else {
            return Optional.of(voiceMarkEntities);
        }

    }

    private static Optional<File> getRootDir(String currentFileName) {
        // The volatile field is read once into a local, so the checks and the path below use the
        // same value even if setRootDir runs concurrently.
        String rootDir = HiVoiceHelper.getInstance().mRootDir;
        if (currentFileName == null || TextUtils.isEmpty(currentFileName) || rootDir == null || TextUtils
                .isEmpty(rootDir)) {
            HwLog.info(TAG, "getRootDir parameter check fail");
            return Optional.empty();
        }
        // Simple concatenation: mRootDir "base/" plus "rec1" gives "base/rec1"; a missing
        // directory is created, and if creation fails the result is empty.
        File rootFile = new File(rootDir + currentFileName);
        if (!rootFile.exists() && !rootFile.mkdirs()) {
            HwLog.info(TAG, "create root file fail");
            return Optional.empty();
        }
        return Optional.of(rootFile);
    }

    /**
     * get current created voiceManager
     *
     * @return Optional of the latest VoiceManager, empty if none
     */
    public static Optional<VoiceManager> getVoiceManager() {
        // The reference is copied once; get may still return null after collection, which is
        // reported as empty rather than as a null manager.
        SoftReference<VoiceManager> latestVoiceManagerRef = HiVoiceHelper.getInstance().mLatestVoiceManagerRef;
        if (latestVoiceManagerRef == null) {
            HwLog.info(TAG, "getVoiceManager mLatestVoiceManagerRef is null");
            return Optional.empty();
        }
        VoiceManager voiceManager = latestVoiceManagerRef.get();
        if (voiceManager == null) {
            HwLog.info(TAG, "getVoiceManager voiceManager is null");
            return Optional.empty();
        }
        return Optional.of(voiceManager);
    }

    /**
     * 文件保存目录
     *
     * @param voiceId 录音键
     * @return 相应路径
     */
    public static File getSaveDirProvider(String voiceId) {
        // voiceId is Base64 text decoded with the platform default charset; input that is not
        // valid Base64 makes the decoder throw IllegalArgumentException.
        String voiceIdTemp = new String(Base64.getDecoder().decode(voiceId));
        // The name lies between the last slash and the last dot. For example, "dir/rec1.m4a" gives
        // start 4 and end 8, so the name is "rec1". With "a.b/rec" the dot comes before the slash
        // (end 1 < start 4), so the whole tail "rec" is used.
        int start = voiceIdTemp.lastIndexOf("/") + 1;
        int end = voiceIdTemp.lastIndexOf(".");
        String filedName;
        if (end > start) {
            filedName = voiceIdTemp.substring(start, end);
        } else {
            filedName = voiceIdTemp.substring(start);
        }
        // Call-record voice ids go under CALLRECORD_PATH and every other id under HIVOICE_PATH,
        // the same split used by writeHiVoiceToFile.
        String typeDir = Config.HIVOICE_PATH;
        if (voiceIdTemp.contains(Config.CALL_RECORD_DIR)) {
            typeDir = Config.CALLRECORD_PATH;
        }
        // The directory is returned even when mkdirs fails; the failure is only logged, so callers
        // may receive a path that does not exist.
        File saveDir = new File(AppUtils.getApp().getFilesDir(), typeDir + filedName);
        if (!saveDir.exists()) {
            boolean mkdirsResult = saveDir.mkdirs();
            if (!mkdirsResult) {
                HwLog.warn(TAG, "Application create dir failed");
            }
        }
        return saveDir;
    }

}
