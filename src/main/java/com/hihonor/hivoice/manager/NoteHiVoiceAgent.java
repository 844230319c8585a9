/*
 * Process-wide entry point for the voice module, reached through getInstance, which returns a
 * holder-based singleton. init stores the context, hands it to ContextUtils, prepares a cache
 * folder and registers a global offline-recognition listener that shows completion or failure
 * toasts. Once init succeeds, later init calls do nothing. The overload that takes a config also
 * passes a data reporter to DataReportUtils. Setters let the host supply save-directory and URI
 * providers, a voice data storage and the offline recognizer config. Methods that read mContext,
 * such as the AsrStatus helpers and the cache folder setup, depend on init having run first.
 */
package com.hihonor.hivoice.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.datareport.DataReportUtils;
import com.hihonor.hivoice.datareport.IDataReporter;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.callback.EventListener;
import com.hihonor.hivoice.manager.storage.GeneralVoiceDataFileStorage;
import com.hihonor.hivoice.manager.storage.IVoiceDataStorage;
import com.hihonor.hivoice.offlineasr.OfflineRecognizerManager;
import com.hihonor.hivoice.offlineasr.OfflineTransHelper;
import com.hihonor.hivoice.offlineasr.RecognizeEngine;
import com.hihonor.hivoice.offlineasr.SplitWavEntity;
import com.hihonor.hivoice.offlineasr.entity.OfflineAsrConfig;
import com.hihonor.hivoice.offlineasr.task.RecognizeError;
import com.hihonor.hivoice.offlineasr.task.RecognizeEvent;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.NetWorkUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * 接口模块单例类
 *
 */
public class NoteHiVoiceAgent {
    private static final String TAG = "NoteHiVoiceAgent";

    /**
     * Set only after a non-null context has been stored, so a call with a null context leaves init
     * open for a later retry.
     */
    private boolean hasInit = false;

    /**
     * Null until init succeeds. The listener callbacks, the status helpers and the cache folder
     * setup all read it.
     */
    private Context mContext;

    private Function<String, File> mSaveDirProvider;

    private Function<File, Uri> mUriProvider;

    private File mCacheSaveDir;

    private String mBusinessTag;

    /**
     * Default storage, which setVoiceDataStorage can replace, including with null.
     */
    private IVoiceDataStorage mVoiceDataStorage = new GeneralVoiceDataFileStorage();



    /**
     * Shows one completion or failure toast per split job. mSplitVoiceId holds pieces that have
     * reported but are not yet matched, and count adds up matched pieces. Both are shared by
     * onEvent and onError, and count goes back to 0 once a group's toast is shown. Example: a group split into 3 pieces; each
     * report adds 1, and the toast shows when count reaches 3.
     */
    private EventListener<RecognizeEvent, RecognizeError> mGlobalOffLineRecognizeListener
            = new EventListener<RecognizeEvent, RecognizeError>() {
        public final Set<String> mSplitVoiceId = new HashSet<>();
        public int count = 0;
        @Override
        public void onEvent(RecognizeEvent recognizeEvent) {
            if (recognizeEvent == null) {
                LogUtils.logError(TAG, "global offline onEvent, result is null");
                return;
            }
            LogUtils.logInfo(TAG, "global offline onEvent onEvent:" + recognizeEvent.getLogInfo());
            // A toast needs a context, so events that arrive before init are only logged.
            if (mContext == null) {
                LogUtils.logError(TAG, "global offline onEvent, mContext is null");
                return;
            }
            // Only the task-complete event can show a toast; any other event code is just logged.
            if (RecognizeEvent.TASK_COMPLETE_EVENT == recognizeEvent.getEventCode()) {
                // The request type picks between translation and text-conversion wording for the
                // toast.
                boolean isTranslate = "offline_asr_translate".equals(recognizeEvent.getRequestType());
                LogUtils.logInfo(TAG, "offline onEvent, complete event, voiceId: "
                        + recognizeEvent.getVoiceId() + ",mVoiceId: " + recognizeEvent.getGroupVoiceId());
                // When either id is empty, the event can't be matched to a group, so the
                // completion toast shows at once.
                if (TextUtils.isEmpty(recognizeEvent.getGroupVoiceId())
                        || TextUtils.isEmpty(recognizeEvent.getVoiceId())) {
                    Toast.makeText(mContext, isTranslate ? ContextUtils.getAppString(com.hihonor.hivoice.R.string.hvc_translation_completed)
                           : ContextUtils.getAppString(com.hihonor.hivoice.R.string.hvc_text_convert_completed), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The piece id is kept in the set until it matches an entry of its group below.
                mSplitVoiceId.add(recognizeEvent.getVoiceId());
                List<SplitWavEntity> entities = OfflineTransHelper.getInstance()
                        .getSplitWavEntity(recognizeEvent.getGroupVoiceId());
                LogUtils.logInfo(TAG, "offline onEvent, complete event, entities: "
                        + entities + ",count: " + count);
                // If the group's piece list can't be found, the toast shows at once, as for an
                // event without ids.
                if (!CollectionUtils.isNotEmpty(entities)) {
                    Toast.makeText(mContext, isTranslate ? ContextUtils.getAppString(com.hihonor.hivoice.R.string.hvc_translation_completed)
                           : ContextUtils.getAppString(com.hihonor.hivoice.R.string.hvc_text_convert_completed), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Matching removes the id from the set, so the same report is not counted again on
                // later events. For a group of pieces A, B and C, completing A gives count 1, B
                // gives 2, and C gives 3.
                for (SplitWavEntity entity : entities) {
                    if (mSplitVoiceId.remove(entity.getSplitVoiceId())) {
                        ++count;
                    }
                }
                // count is shared by every group and by onError. Resetting it to 0 here starts the
                // tally for the next group.
                if (count == entities.size()) {
                    count = 0;
                    Toast.makeText(mContext, isTranslate ? ContextUtils.getAppString(com.hihonor.hivoice.R.string.hvc_translation_completed)
                           : ContextUtils.getAppString(com.hihonor.hivoice.R.string.hvc_text_convert_completed), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(RecognizeError recognizeError) {
            if (recognizeError == null) {
                LogUtils.logError(TAG, "global offline onError, result is null");
                return;
            }
            LogUtils.logInfo(TAG, "global offline onError:" + recognizeError.getLogInfo());
            if (mContext == null) {
                LogUtils.logError(TAG, "global offline onError, mContext is null");
                return;
            }
            boolean isTranslate = "offline_asr_translate".equals(recognizeError.getRequestType());
            // An error that can't be matched shows a no-network toast when no active network is
            // found, and a failure toast otherwise.
            if (TextUtils.isEmpty(recognizeError.getVoiceId())
                    || TextUtils.isEmpty(recognizeError.getGroupVoiceId())) {
                if (!NetWorkUtils.isActiveNetworkAvailable(mContext)) {
                    LogUtils.logWarn(TAG, "checkOfflineAsrConditions no network");
                    Toast.makeText(mContext, com.hihonor.hivoice.R.string.hvc_text_convert_no_network, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, isTranslate ? ContextUtils.getAppString(com.hihonor.hivoice.R.string.hvc_translation_fail)
                            : ContextUtils.getAppString(com.hihonor.hivoice.R.string.hvc_text_convert_failed), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Errors feed the same set and counter as onEvent. If pieces A and B complete and C
            // fails, onEvent brings count to 2, and this call brings it to 3 and shows the failure
            // toast.
            mSplitVoiceId.add(recognizeError.getVoiceId());
            List<SplitWavEntity> entities = OfflineTransHelper.getInstance()
                    .getSplitWavEntity(recognizeError.getGroupVoiceId());
            LogUtils.logInfo(TAG, "offline onEvent, onError event, entities: "
                    + entities + ",count: " + count);
            if (!CollectionUtils.isNotEmpty(entities)) {
                if (!NetWorkUtils.isActiveNetworkAvailable(mContext)) {
                    LogUtils.logWarn(TAG, "checkOfflineAsrConditions no network");
                    Toast.makeText(mContext, com.hihonor.hivoice.R.string.hvc_text_convert_no_network, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, isTranslate ? ContextUtils.getAppString(com.hihonor.hivoice.R.string.hvc_translation_fail)
                            : ContextUtils.getAppString(com.hihonor.hivoice.R.string.hvc_text_convert_failed), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            for (SplitWavEntity entity : entities) {
                if (mSplitVoiceId.remove(entity.getSplitVoiceId())) {
                    ++count;
                }
            }
            // The group is done once every piece has reported. Which toast shows depends on the
            // last report and on whether a network is available at that moment.
            if (count == entities.size()) {
                count = 0;
                if (!NetWorkUtils.isActiveNetworkAvailable(mContext)) {
                    LogUtils.logWarn(TAG, "checkOfflineAsrConditions no network");
                    Toast.makeText(mContext, com.hihonor.hivoice.R.string.hvc_text_convert_no_network, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, isTranslate ? ContextUtils.getAppString(com.hihonor.hivoice.R.string.hvc_translation_fail)
                            : ContextUtils.getAppString(com.hihonor.hivoice.R.string.hvc_text_convert_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * 初始化配置项
     */
    private InitConfig mInitConfig = new InitConfigBuilder().build();

    private static final String AGI_NOTE = "agi-note";

    private static final String AGI_SOUND_RECORDER = "agi-soundrecorder";

    /**
     * The JVM creates INSTANCE when Holder is first accessed, which is the first getInstance call.
     * Class initialization runs only once, so only one agent is made.
     */
    public static class Holder {
        private static final NoteHiVoiceAgent INSTANCE = new NoteHiVoiceAgent();

        private Holder() {
        }
    }

    /**
     * The listener is removed before it is added. An exception from either call is logged and not
     * rethrown, so init still completes.
     */
    private void addGlobalOfflineAsrEventListener() {
        try {
            removeOfflineAsrEventListener(mGlobalOffLineRecognizeListener);
            addOfflineAsrEventListener(mGlobalOffLineRecognizeListener);
        } catch (Exception e) {
            LogUtils.logError(TAG, "addGlobalOfflineAsrEventListener error:" + e.getMessage());
        }
    }

    /**
     * Copies the config's reporter, which may be null, into the DataReportUtils wrapper. A null
     * config leaves the current reporter as it is.
     */
    private void doInitConfig() {
        if (mInitConfig == null) {
            return;
        }
        DataReportUtils.reporterWrapper.customReporter = mInitConfig.reporter;
    }

    public static final NoteHiVoiceAgent getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Points mCacheSaveDir at a noteHiVoice folder under the app cache directory. A failed mkdirs
     * is only logged, so the field is set even if the folder doesn't exist. This needs mContext;
     * if it is still null, getCacheDir throws a NullPointerException.
     */
    private void initDefaultCommonSaveDir() {
        LogUtils.logInfo(TAG, "initDefaultCommonSaveDir");
        mCacheSaveDir = new File(mContext.getCacheDir(), "noteHiVoice");
        if (mCacheSaveDir.exists()) {
            return;
        }
        if (!mCacheSaveDir.mkdirs()) {
            LogUtils.logWarn(TAG, "mCommonDataSaveDir make failed!!");
        }
    }

    //添加离线转写监听器
    public void addOfflineAsrEventListener(EventListener<RecognizeEvent, RecognizeError> listener) {
        OfflineRecognizerManager.getInstance().addEventListener(listener);
    }

    //创建一个关闭状态
    @NonNull
    public AsrStatus createCloseAsrStatus() {
        // Passes mContext as it stands, so before init the helper receives null.
        return CommonUtils.getAsrCloseStatus(mContext);
    }


    /**
     * Sets the folder up lazily if init didn't, and creates it again if it was deleted since. The
     * mkdirs result is ignored here, so the returned File may not exist.
     */
    public File getCacheSaveDir() {
        if (mCacheSaveDir == null) {
            initDefaultCommonSaveDir();
        }
        if (!mCacheSaveDir.exists()) {
            mCacheSaveDir.mkdirs();
        }
        return mCacheSaveDir;
    }

    public Function<String, File> getSaveDirProvider() {
        return mSaveDirProvider;
    }

    public AsrStatus getSavedSelectAsrStatus() {
        return CommonUtils.getSavedAsrStatus(mContext);
    }

    public Function<File, Uri> getUriProvider() {
        return mUriProvider;
    }

    public IVoiceDataStorage getVoiceDataStorage() {
        return mVoiceDataStorage;
    }

    /**
     * Does nothing after a successful init. A null context is turned away before hasInit is set,
     * so a later call with a real context can still succeed.
     */
    public void init(Context context) {
        if (hasInit) {
            return;
        }
        if (context == null) {
            return;
        }
        mContext = context;
        // The context is also handed to ContextUtils, for code that reads the app context from
        // there.
        ContextUtils.setAppContext(context);

        initDefaultCommonSaveDir();

        // hasInit is set before the listener is registered. A failure while registering is logged
        // by addGlobalOfflineAsrEventListener and does not undo init.
        hasInit = true;
        LogUtils.logInfo(TAG, "init success");
        addGlobalOfflineAsrEventListener();
    }

    /**
     * The config is stored before init and applied after it. That happens even when init returns
     * early, so calling this again after init still replaces the reporter. A null config makes
     * doInitConfig do nothing.
     */
    public void init(Context context, InitConfig config) {
        mInitConfig = config;
        init(context);
        doInitConfig();
    }

    //移除离线转写监听器
    public void removeOfflineAsrEventListener(EventListener<RecognizeEvent, RecognizeError> listener) {
        OfflineRecognizerManager.getInstance().removeEventListener(listener);
    }

    //继续未完成任务
    public void restoreOfflineAsrIncompleteTasks() {
        OfflineRecognizerManager.getInstance().restoreIncompleteTasks();
    }

    /**
     * A null config is swapped for a default one, so engine.recognizerConfig is never null after this call.
     */
    public void setOfflineAsrConfig(OfflineAsrConfig config) {
        RecognizeEngine engine = RecognizeEngine.SingletonHolder.INSTANCE;
        engine.recognizerConfig = config;
        if (config == null) {
            LogUtils.logError("RecognizeEngine", "setConfig null");
            engine.recognizerConfig = new OfflineAsrConfig();
        }
    }

    public void setSaveDirProvider(Function<String, File> saveDirProvider) {
        this.mSaveDirProvider = saveDirProvider;
    }

    public void setUriProvider(Function<File, Uri> uriProvider) {
        this.mUriProvider = uriProvider;
    }

    /**
     * Any value is accepted, and getVoiceDataStorage returns it as given.
     */
    public void setVoiceDataStorage(IVoiceDataStorage voiceDataStorage) {
        this.mVoiceDataStorage = voiceDataStorage;
    }

    /**
     * 初始化配置
     */
    public static class InitConfig {
        private IDataReporter reporter;

        /**
         * Private, so an InitConfig can only be made inside the outer class, here through
         * InitConfigBuilder.build.
         */
        private InitConfig(InitConfigBuilder builder) {
            this.reporter = builder.reporter;
        }
    }

    /**
     * 初始化配置的builder实体
     */
    public static class InitConfigBuilder {
        private IDataReporter reporter;

        /**
         * Copies the builder's current reporter, so later setReporter calls don't change configs
         * already built. A builder whose reporter was never set yields a config with a null
         * reporter.
         */
        public InitConfig build() {
            return new InitConfig(this);
        }

        /**
         * Returns the builder itself so calls can be chained before build.
         */
        public InitConfigBuilder setReporter(IDataReporter reporter) {
            this.reporter = reporter;
            return this;
        }
    }
}
