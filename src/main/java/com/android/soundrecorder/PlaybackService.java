/*
 * Plays back recordings as a bound service and keeps the rest of the app in step with the player.
 * Clients reach it through the ServiceStub binder, which forwards open, play, pause, stop, seek
 * and stream-switch calls to the service. Each state change passes through notifyChange, which
 * broadcasts the numeric status locally, mirrors it into PlayController, and refreshes CPU
 * requests, the proximity lock and the playback notification. Audio focus, media buttons, headset,
 * power-mode, locale and notification-action broadcasts feed into the same play, pause and stop
 * methods. File observers on the internal and external recording directories react to deletes and
 * moves by stopping playback of a vanished file, cleaning database and speech data, and scheduling
 * a delayed record-list sync. open must come before play, since play and pause only act once
 * MultiPlayer reports it is initialized.
 */
package com.android.soundrecorder;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.speech.PowerKitManager;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecorderUtils;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.android.soundrecorder.util.SoundRecorderReporter;
import com.android.soundrecorder.visual.IOnPreparedListener;
import com.android.soundrecorder.voicetext.util.VtUtil;
import com.hihonor.soundrecorder.datasource.db.AppDataBase;
import com.hihonor.soundrecorder.datasource.db.AppDatabaseHelper;
import com.hihonor.soundrecorder.datasource.db.repository.RecordRepository;
import com.hihonor.soundrecorder.receiver.ScreenReceiver;
import com.hihonor.soundrecorder.util.IntentUtils;
import com.hihonor.soundrecorder.util.NotificationHelper;
import com.hihonor.soundrecorder.util.TagUtils;
import com.hihonor.soundrecorder.viewmodel.HeadSetLiveData;
import com.hihonor.soundrecorder.widget.taglist.views.TagRepo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.function.Consumer;

/**
 *
 * 播放文件的服务类
 */
public class PlaybackService extends LifecycleService {
    /**
     * 音频焦点被暂时的失去
     */
    private boolean mIsPausedByTransientLossOfFocus = false;
    /**
     * Created in onCreate and again lazily by play; setMediaSessionActive(false) releases it and
     * sets it to null, so the code checks it for null before use.
     */
    private MediaSession mSession;

    private static final String TAG = "PlaybackService";
    /**
     * Last status set by the playback methods: play sets 1, pause 2, stop 3 and cancelSounder 4,
     * while completion, a dead media server and onDestroy reset it to 0. The media-button and
     * power-mode handlers branch on these numbers.
     */
    private int mPlayStatus = 0;

    private final Handler mHandler = new Handler();
    /**
     * Path passed to the last open call and returned by getPath. stop, cancelSounder, completion
     * and a dead-server error clear it to null, which is why setAudioStreamType reads it before
     * stopping.
     */
    private String mFileToPlay;
    /**
     * When false, notifyChange returns without broadcasting or updating anything.
     * setAudioStreamType turns it off while it reopens the file, and ModePreparedListener or the
     * error listener turn it back on.
     */
    private boolean mIsNotifyStatus = true;
    /**
     * One-shot flag set by clients through the binder. The next event any RecordFileObserver sees
     * is swallowed and the flag cleared, so a change the app makes itself skips the delete and
     * sync handling.
     */
    private boolean mIsModifiedByCode;
    /**
     * Observers for the sound-record and call-record directories on internal and external storage.
     * Only the two sound-record observers make sendSyncMessage schedule a sync.
     */
    private RecordFileObserver mSoundRecordObserver = null;
    private RecordFileObserver mSdcardSoundRecordObserver = null;
    private RecordFileObserver mCallRecordObserver = null;
    private RecordFileObserver mSdcardCallRecordObserver = null;
    // Record modification observers for VoiceText file
    private RecorderDataFileObserver mDataObserver = null;
    private RecorderDataFileObserver mSdcardDataObserver = null;
    /**
     * Partial wake lock built non-reference-counted in onCreate, so the single release in
     * onDestroy drops it however many times it was acquired.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Binder handed to clients in onBind; onDestroy detaches it from the service so late calls do
     * nothing.
     */
    private final IBinder mBinder = new ServiceStub(this);
    private AudioManager mAudioManager;
    /**
     * Bound to the looper of the thread that constructs the service. It coalesces record-list
     * syncs and also defers observer registration out of onCreate.
     */
    private final Handler mSyncHandler = new SyncHandler();
    private static final int MSG_SYNC_RECORD_LIST = 2;
    /**
     * A sync waits 4000 ms after the first event. Callers check hasMessages before sending, so
     * events that arrive while one is pending add nothing and a burst of file changes costs a
     * single sync.
     */
    private static final int SYNC_DELAY_TIME = 4000;
    /**
     * Period in ms of the tag-state poll run by startPostTagStateMsg and updateTagState.
     */
    private static final int TAG_STATE_DELAY = 500;

    // 音频焦点改变的消息
    private static final int PLAY_STATE_CHANGE = 1;

    /**
     * Handles only MSG_SYNC_RECORD_LIST, asking the database helper to start its record update
     * thread; other message codes are ignored.
     */
    private static class SyncHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PlaybackService.MSG_SYNC_RECORD_LIST) {
                AppDatabaseHelper.getInstance().startRecordUpdateThread();
            }
        }
    }

    /**
     * Receives audio-focus changes posted by mAudioFocusListener and applies them on its own
     * looper.
     */
    private final MediaPlayerHandler mMediaPlayerHandler = new MediaPlayerHandler(this);

    // 设置播放器播放结束状态监听
    private final MediaPlayer.OnCompletionListener mMultiPlayerListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // On natural end, stop notifies status 3 if the player is still initialized, and the
            // later notifyChange with 0 then reports the idle state. Focus is given back so other
            // apps can resume, and the volume is reset to full for the next file.
            HwLog.info(TAG, "onCompletion");
            stop();
            if (mp != null) {
                mp.setVolume(1.0F, 1.0F);
            }
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
            mPlayStatus = 0;
            mFileToPlay = null;
            notifyChange("com.android.soundrecorder.action.playstatechanged", mPlayStatus);
            setMediaSessionActive(false);
        }
    };

    // 设置播放器播放错误状态监听
    private final MediaPlayer.OnErrorListener mMultiPlayerErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            HwLog.info(TAG, "onError: what = " + what + ", extra =" + extra);
            // A failed reopen in setAudioStreamType never reaches ModePreparedListener.
            mIsNotifyStatus = true;
            // Only a dead media server is handled here: state, session and path are reset, clients
            // are told, and a data-change broadcast goes out. Returning true marks the error as
            // consumed.
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    mPlayStatus = 0;
                    setMediaSessionActive(false);
                    mFileToPlay = null;
                    notifyChange("com.android.soundrecorder.action.playstatechanged", mPlayStatus);
                    sendBroadCast();
                    return true;
                default:
                    HwLog.debug(TAG, "onError: do nothing");
                    break;
            }
            // For a MediaPlayer, returning false means the error is not handled here, which leads
            // it to call its completion listener.
            return false;
        }
    };

    /**
     * Adds a tag at the given position of the given file through PlayController and reports it; if
     * beginAddMultiTagWork refuses, nothing else happens. The notification's tag button is
     * disabled at once and the 500 ms poll is started, so updateTagState can enable it again once
     * isTagEnable allows. isFirst is read from TagRepo's count after finishAddMultiTagWork has
     * run.
     */
    private void addTag(final String path, final long position, Consumer<Boolean> consumer) {
        PlayController playController = PlayController.getInstance();
        if (!playController.beginAddMultiTagWork(null, null, position, path)) {
            return;
        }
        // 标签被点击之后进行的控件可用性刷新
        updatePlayNotificationTag(false);
        startPostTagStateMsg();
        HwLog.info(TAG, "addTag " + path + ", " + position);
        playController.finishAddMultiTagWork(true, consumer);
        boolean isFirst = TagRepo.INSTANCE.getCount() == 0;
        playController.notifyOnTagAdd(isFirst);
        boolean isKeyguardLocked = isKeyguardLocked();
        String ext = isKeyguardLocked ? "{KEYGUARD:Locked}" : "{KEYGUARD:UnLocked}";
        // Event 113 is reported together with whether the keyguard was locked when the tag was
        // added.
        SoundRecorderReporter.reportEvent(113, ext);
    }

    // 播放焦点监听
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener =
            focusChange -> mMediaPlayerHandler.obtainMessage(PLAY_STATE_CHANGE, focusChange, 0).sendToTarget();

    // 卸载广播接收器
    private final BroadcastReceiver mUnmountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(context == null || intent == null) {
                HwLog.warn(TAG, "mUnmountReceiver: invalid arguments.");
                return;
            }
            String action = intent.getAction();
            // ACTION_MEDIA_SHARED is also in the filter but, like any other action, only reaches
            // the debug log.
            if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                onMediaEjected();
            } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                onMediaMounted();
            } else {
                HwLog.debug(TAG, "onReceive: do nothing");
            }
        }

        // On mount, storage roots are re-read before the external observers are created, so their
        // paths use the new external root. Observers whose fields are still set are kept, and a
        // sync is queued unless one is already pending.
        private void onMediaMounted() {
            HwLog.info(TAG, "onMediaMounted");
            RecorderUtils.initStorage();
            registerExternalRecordFileObserver();
            if (!mSyncHandler.hasMessages(MSG_SYNC_RECORD_LIST)) {
                mSyncHandler.sendEmptyMessageDelayed(MSG_SYNC_RECORD_LIST, SYNC_DELAY_TIME);
            }
        }

        // On eject, anything under the external root is abandoned: an in-progress sample file is
        // deleted and playback of an external file is stopped. External observers are dropped
        // before storage is re-read and the file list cache refreshed, and a sync is queued if
        // none is pending.
        private void onMediaEjected() {
            HwLog.info(TAG, "onMediaEjected");

            File sampleFile = RecordController.getInstance().getSampleFile();
            // FileUtils.startsWith compares File paths, while the output-file check below is a
            // plain string prefix test.
            if (sampleFile != null && FileUtils.startsWith(sampleFile, new File(RemainingTimeCalculator.getExternalStorage()))) {
                RecordController.getInstance().deleteSample();
            }
            String outputFile = PlayController.getInstance().getOutputFile();
            if (outputFile != null && outputFile.startsWith(RemainingTimeCalculator.getExternalStorage())) {
                stop();
                sendBroadCast();
            }

            unregisterExternalRecordFileObserver();
            RecorderUtils.initStorage();
            FileListCache.getInstance().refresh(2);
            if (!mSyncHandler.hasMessages(MSG_SYNC_RECORD_LIST)) {
                mSyncHandler.sendEmptyMessageDelayed(MSG_SYNC_RECORD_LIST, SYNC_DELAY_TIME);
            }
        }
    };

    // 广播接收器
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                HwLog.warn(TAG, "mIntentReceiver: invalid arguments.");
                return;
            }
            String action = intent.getAction();
            // Keyguard state is read once, so each reported event records whether the lock screen
            // was up when the action arrived.
            final boolean isKeyguardLocked = isKeyguardLocked();
            if ("com.android.soundrecorder.play.action.pause".equals(action)) {
                pause();
                // A pause from the notification is the user's choice. Clearing the flag keeps
                // MediaPlayerHandler from resuming on the next focus gain.
                mIsPausedByTransientLossOfFocus = false;
                String ext = isKeyguardLocked ? "{KEYGUARD:Locked}"
                        : "{KEYGUARD:UnLocked}";
                SoundRecorderReporter.reportEvent(115, ext);
            } else if ("com.android.soundrecorder.play.action.play".equals(action)) {
                play();
                String ext = isKeyguardLocked ? "{KEYGUARD:Locked}"
                        : "{KEYGUARD:UnLocked}";
                SoundRecorderReporter.reportEvent(116, ext);
            } else if ("com.android.soundrecorder.play.action.stop".equals(action)) {
                stop();
                mIsPausedByTransientLossOfFocus = false;
            } else if ("com.android.soundrecorder.playback.quicktag".equals(action)) {
                // Path and position are captured before any tag sync, so the tag lands where
                // playback was when the action arrived even if the sync takes a while.
                String path = getPath();
                long position = position();

                TagRepo tagRepo = TagRepo.INSTANCE;
                // When the file's tags still need syncing, the tag is added only in the sync
                // callback. Either way, a successful add starts a backup of the file's current
                // tags.
                if (tagRepo.isNeedSyncTags(path)) {
                    HwLog.info(TAG, "ACTION_QUICK_TAG_PLAYBACK syncTags " + path + ", " + position);
                    tagRepo.syncTags(path, () -> addTag(path, position, isSuccess -> {
                        if (isSuccess) {
                            TagUtils.startBackupCurTags(path);
                        }
                    }));
                } else {
                    addTag(path, position, isSuccess -> {
                        if (isSuccess) {
                            TagUtils.startBackupCurTags(path);
                        }
                    });
                }
            } else if ("com.android.soundrecorder.play.action.disappear_notification".equals(action)) {
                // cancelSounder stops with status 4 rather than 3, and the outside notification is
                // cancelled separately.
                cancelSounder();
                NotificationHelper.getInstance().cancelOutsideNotification();
                mIsPausedByTransientLossOfFocus = false;
                String ext = isKeyguardLocked ? "{KEYGUARD:Locked}"
                        : "{KEYGUARD:UnLocked}";
                SoundRecorderReporter.reportEvent(307, ext);
            } else {
                HwLog.info(TAG, "onReceive: action = " + action);
            }
        }
    };

    /**
     * May be null after stop or completion, and callers such as the notification helpers receive
     * that null.
     */
    public String getPath() {
        return mFileToPlay;
    }

    private final MediaSession.Callback mMediaSessionCallback = new MediaSession.Callback() {
        @Override
        public boolean onMediaButtonEvent(@NonNull Intent intent) {
            // Returning true consumes the event. Only a missing key-event extra returns false,
            // which reports the button as unhandled.
            if (mSession == null || intent == null) {
                return true;
            }
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                KeyEvent event = IntentUtils.getExtra(() ->
                        (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT));
                if (event == null) {
                    return false;
                }
                int keyCode = event.getKeyCode();
                int keyAction = event.getAction();

                // Acts once per press: only the first ACTION_DOWN of play/pause or headset-hook
                // counts, so key repeats and the matching ACTION_UP do nothing. Status 2 (paused)
                // resumes, and any other non-playing status is left alone.
                if ((KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode
                        || KeyEvent.KEYCODE_HEADSETHOOK == keyCode)
                        && (KeyEvent.ACTION_DOWN == keyAction && 0 == event.getRepeatCount())) {
                    // 如果正在播放则暂停；如果暂停则播放。
                    if (isPlaying()) {
                        pause();
                    } else if (mPlayStatus == 2) {
                        play();
                    } else {
                        HwLog.debug(TAG, "onMediaButtonEvent: do nothing");
                    }
                }
            }
            return true;
        }
    };

    // 语言切换广播接收器
    private final BroadcastReceiver mLocalChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.warn(TAG, "mLocalChangedReceiver: invalid arguments.");
                return;
            }
            String action = intent.getAction();
            HwLog.info(TAG, "onReceive. action = " + action);
            // A locale change rebuilds the playback notification so its texts appear in the new
            // language.
            if(Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                // 初始化播放控制器
                initPlayController();
                // 重复播放通知
                NotificationHelper.getInstance().repeatPlayNotification(
                        PlaybackService.this, FileUtils.getFileShowNameFromPath(getPath()),
                        mPlayStatus,
                        isTagEnable());
            }
        }
    };

    // 超级省电模式接收器
    private final BroadcastReceiver mSuperPowerSaveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.warn(TAG, "mSuperPowerSaveReceiver: invalid arguments.");
                return;
            }
            // When the system power mode changes while playback is playing (1) or paused (2), it
            // is stopped through PlayController rather than through the service's own stop.
            if (Objects.equals(intent.getAction(), "hihonor.intent.action.HWSYSTEMMANAGER_CHANGE_POWERMODE")) {
                HwLog.info(TAG, "onReceive: SUPER_POWER_SAVE " + mPlayStatus);
                if (mPlayStatus  == 1 || mPlayStatus == 2) {
                    PlayController.getInstance().stop();
                }
            }
        }
    };

    // 活动线控观察者
    private final Observer<Boolean> mHeadsetObserver = isHeadsetConnected -> checkProximitySensor();
    // SharedPreference发生改变
    private final SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener = (sharedPreferences, key) -> {
        // Only the handset preference matters here, since it decides whether the proximity lock
        // should be held.
        if (PreferenceUtil.isHandsetKey(key)) {
            checkProximitySensor();
        }
    };

    /**
     * Screen-on refreshes the notification and restarts the tag-state poll, which updateTagState
     * stops posting while the screen is off. Both happen only while PlayController reports work in
     * progress.
     */
    private void onScreenOn() {
        HwLog.info(TAG, "onScreenOn");
        mIsScreenOn = true;
        if (PlayController.getInstance().isWorking()) {
            updateNotification(mPlayStatus);
            startPostTagStateMsg();
        }
    }

    /**
     * One tick of the poll: it clears the posted flag, refreshes the tag button, and posts the
     * next tick only while the controller is working and the screen is on. A tick that finds the
     * flag already clear does nothing.
     */
    private void updateTagState() {
        if (!mPostedTagStateMsg) {
            HwLog.info(TAG, "updateTagState mPostedTagStateMsg is false");
            return;
        }
        mPostedTagStateMsg = false;
        initPlayController();
        if (PlayController.getInstance().isWorking()) {
            // 是否可插入标签属性改变时，通知更新
            updatePlayNotificationTag(isTagEnable());
            if (mIsScreenOn) {
                startPostTagStateMsg();
            }
        }
    }

    /**
     * The flag keeps at most one tick queued, so two calls within 500 ms post only once.
     */
    private void startPostTagStateMsg() {
        if (mPostedTagStateMsg) {
            HwLog.info(TAG, "startPostTagStateMsg mPostedTagStateMsg is true");
            return;
        }
        mPostedTagStateMsg = true;
        mHandler.postDelayed(this::updateTagState, TAG_STATE_DELAY);
    }

    /**
     * Uses PlayController's playing state rather than mPlayStatus, so the notification shows what
     * the controller reports.
     */
    private void updatePlayNotificationTag(boolean isTagEnable) {
        NotificationHelper.getInstance().updatePlayNotificationTag(
                PlaybackService.this, FileUtils.getFileShowNameFromPath(getPath()),
                PlayController.getInstance().getPlayingState(),
                isTagEnable);
    }

    /**
     * Caches the PlayController singleton. isTagEnable treats a null cache as tags disabled, so
     * this must run before the tag button can be enabled.
     */
    private void initPlayController() {
        if (mPlayController == null) {
            mPlayController = PlayController.getInstance();
        }
    }

    private void onScreenOff() {
        HwLog.info(TAG, "onScreenOff");
        mIsScreenOn = false;
    }

    // 是否上锁
    private boolean isKeyguardLocked() {
        // The manager is fetched lazily, and a null manager counts as unlocked.
        initKeyguardManager();
        return mKeyguardManager != null && mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    private void initKeyguardManager() {
        if (mKeyguardManager == null) {
            mKeyguardManager = getSystemService(KeyguardManager.class);
        }
    }

    /**
     * Advertises the transport actions and the state, with an unknown position and speed 1.0.
     * mSession must be non-null; setMediaSessionActive checks this before calling.
     */
    private void updateMediaSessionState(int state) {
        PlaybackState.Builder builder = new PlaybackState.Builder().setActions(
                PlaybackState.ACTION_STOP |
                        PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE |
                        PlaybackState.ACTION_SKIP_TO_NEXT |
                        PlaybackState.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackState.ACTION_PLAY_PAUSE);
        builder.setState(state, PlaybackState.PLAYBACK_POSITION_UNKNOWN,
                1.0F, SystemClock.elapsedRealtime());
        mSession.setPlaybackState(builder.build());
    }

    /**
     * The playback state is pushed before the active flag changes. Going inactive also releases
     * the session and sets it to null, so play must build a new one before it can become active
     * again.
     */
    private void setMediaSessionActive(boolean active) {
        if (mSession == null) {
            return;
        }
        updateMediaSessionState(active ? PlaybackState.STATE_PLAYING: PlaybackState.STATE_STOPPED);
        if (active) {
            if (mSession != null && !mSession.isActive()) {
                mSession.setActive(true);
                HwLog.info(TAG, "setMediaSessionActive: active");
            }
        } else {
            if (mSession != null && mSession.isActive()) {
                mSession.setActive(false);
                mSession.release();
                mSession = null;
                HwLog.info(TAG, "setMediaSessionActive: inactive");
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HwLog.info(TAG, "onCreate");

        // The PARTIAL lock keeps the CPU running. The PROXIMITY_SCREEN_OFF lock turns the screen
        // off while something is near the sensor, and is used for earpiece playback.
        mAudioManager = getSystemService(AudioManager.class);
        PowerManager powerManager = getSystemService(PowerManager.class);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.setReferenceCounted(false);
        mProximityWakeLock = powerManager.newWakeLock(
                PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getClass().getName());
        // MultiPlayer is initialised before any binder call can reach open or play.
        MultiPlayer.getInstance().init();
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("com.android.soundrecorder.play.action.pause");
        commandFilter.addAction("com.android.soundrecorder.play.action.play");
        commandFilter.addAction("com.android.soundrecorder.play.action.stop");
        commandFilter.addAction("com.android.soundrecorder.playback.quicktag");
        commandFilter.addAction("com.android.soundrecorder.play.action.disappear_notification");
        // Notification actions are accepted only from senders holding the play-action permission
        // and, with RECEIVER_NOT_EXPORTED, only from this app.
        registerReceiver(mIntentReceiver, commandFilter, "com.android.hihonor.permission.SOUNDRECORDER_PLAY_ACTION", null,
                Context.RECEIVER_NOT_EXPORTED);
        mSession = new MediaSession(this, "PlaybackService");
        mSession.setCallback(mMediaSessionCallback);
        mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Observer setup creates directories, so it is posted to run after onCreate returns
        // instead of running inline.
        mSyncHandler.post(() -> {
            registerInternalRecordFileObserver();
            registerExternalRecordFileObserver();
        });
        registerExternalStorageListener();
        registerHeadsetListener();
        registerLocalChangedListener();
        registerSuperPowerSaveReceiver();
        // 注册线控监听
        HeadSetLiveData.getInstance().observeForever(mHeadsetObserver);
        PreferenceUtil.getInstance().registerOnPreferenceChangeListener(mPreferenceListener);

        // ScreenReceiver is given the service as its lifecycle owner; the screen callbacks drive
        // mIsScreenOn and the tag poll.
        ScreenReceiver.create(this, this)
                .setOnScreenOnListener(this::onScreenOn)
                .setOnScreenOffListener(this::onScreenOff)
                .listen();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HwLog.info(TAG, "onStartCommand");
        // A null intent arrives when the system recreates a sticky service after killing its
        // process. Returning START_NOT_STICKY here keeps it from being recreated that way again.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Releases the player and reports status 0 to clients, then unregisters the receivers,
        // observers and listeners set up in onCreate.
        super.onDestroy();
        HwLog.info(TAG, "onDestroy");
        MultiPlayer.getInstance().release();
        mPlayStatus = 0;
        notifyChange("com.android.soundrecorder.action.playstatechanged", mPlayStatus);
        mWakeLock.release();

        unregisterSuperPowerSaveReceiver();
        unregisterReceiver(mIntentReceiver);
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
            mAudioManager.setSpeakerphoneOn(false);
        }
        // Pending focus messages are dropped so none of them runs against a destroyed service.
        mMediaPlayerHandler.removeCallbacksAndMessages(null);
        if (mSession != null) {
            mSession.release();
        }
        // After this, binder calls from clients that still hold the stub return defaults instead
        // of touching the service.
        if (mBinder instanceof ServiceStub) {
            ((ServiceStub) mBinder).onDestroy();
        }
        unregisterExternalRecordFileObserver();
        unregisterInternalRecordFileObserver();
        unregisterReceiver(mUnmountReceiver);
        unregisterReceiver(mHeadsetReceiver);
        unregisterReceiver(mLocalChangedReceiver);
        PreferenceUtil.getInstance().unregisterOnPreferenceChangeListener(mPreferenceListener);
        HeadSetLiveData.getInstance().removeObserver(mHeadsetObserver);
    }

    @Override
    public IBinder onBind(@NonNull Intent intent) {
        super.onBind(intent);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // When clients unbind, the foreground state set by startSpeechForegroundOrUpdate is
        // dropped and its notification removed.
        stopForeground(true);
        return super.onUnbind(intent);
    }

    /**
     * Central fan-out for state changes. The status is broadcast locally under the extra "state"
     * and mirrored into PlayController. CPU resources are requested while the controller reports
     * playing and revoked once it is not working, and then the proximity lock and the notification
     * are refreshed. While mIsNotifyStatus is false none of this happens, including the update of
     * mPlayStatus here.
     */
    private void notifyChange(String what, int status) {
        if (!mIsNotifyStatus) {
            HwLog.warn(TAG, "notifyChange: mIsNotifyStatus =false , notifyChange no called");
            return;
        }
        Intent intent = new Intent(what);
        intent.putExtra("state", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        mPlayStatus = status;
        PlayController.getInstance().setPlayingState(status);
        if (PlayController.getInstance().isPlaying()) {
            // Playing
            PowerKitManager.getInstance().requestCpuResource();
        } else if (!PlayController.getInstance().isWorking()) {
            // Not working
            PowerKitManager.getInstance().revokeCpuResource();
        } else {
            HwLog.debug(TAG, "Do nothing.");
        }
        // 接近传感器处理
        checkProximitySensor();
        // 更新通知
        updateNotification(status);
    }

    /**
     * Re-evaluated on every state change, headset change and handset-preference change, so the
     * lock follows whichever of them changed last.
     */
    private void checkProximitySensor() {
        if (PlayController.getInstance().isPlaying()
                && PreferenceUtil.getInstance().getHandset()
                && !HeadSetLiveData.getInstance().isHeadSetIn()) {
            // 是否在播放 && 是否使用了听筒 && 是否插入了耳机，没有耳机插入，效果等效于使用听筒
            proximitySensorOn();
        } else {
            proximitySensorOff();
        }
    }

    // 播放的文件
    public void open(String path, IOnPreparedListener preparedCallback) {
        // A null path leaves the previous path and player untouched. The completion and error
        // listeners are handed over on each open, so every reopened file reports back to this
        // service.
        if (path == null) {
            HwLog.error(TAG, "open path is null");
            return;
        }
        mFileToPlay = path;
        MultiPlayer.getInstance().setDataSource(this, mFileToPlay, preparedCallback,
                mMultiPlayerListener, mMultiPlayerErrorListener);
    }

    /**
     * Status 3 is notified only when the player was initialized, but the session is released and
     * the path cleared either way.
     */
    private void stop() {
        HwLog.info(TAG, "stop");
        if (MultiPlayer.getInstance().isInitialized()) {
            MultiPlayer.getInstance().stop();
            mPlayStatus = 3;
            notifyChange("com.android.soundrecorder.action.playstatechanged", mPlayStatus);
        }
        setMediaSessionActive(false);
        mFileToPlay = null;
    }

    /**
     * Differs from stop only in the status it reports, 4, which lets listeners tell a dismissed
     * notification apart from an ordinary stop.
     */
    private void cancelSounder() {
        HwLog.info(TAG, "cancelSounder");
        if (MultiPlayer.getInstance().isInitialized()) {
            MultiPlayer.getInstance().stop();
            mPlayStatus = 4;
            notifyChange("com.android.soundrecorder.action.playstatechanged", mPlayStatus);
        }
        setMediaSessionActive(false);
        mFileToPlay = null;
    }

    /**
     * With the handset preference on, the speakerphone is switched off so playback stays on the
     * earpiece. During a call the route is left as the call set it.
     */
    private void checkSpeakerPhoneStatus() {
        if (PreferenceUtil.getInstance().getHandset()) {
            int audioMode = mAudioManager.getMode();
            if (audioMode == AudioManager.MODE_IN_CALL) {
                return;
            }
            boolean isSpeakerOn = mAudioManager.isSpeakerphoneOn();
            if (isSpeakerOn) {
                mAudioManager.setSpeakerphoneOn(false);
                HwLog.info(TAG, "reset speaker phone on to false.");
            }
        }
    }

    /**
     * Builds a fresh session if the last stop released it, stops any recording so the two do not
     * run at once, and asks for transient focus. Starting the player and setting status 1 happen
     * only when a file is open, but the session is marked active and the tag poll started
     * regardless. The time taken is logged.
     */
    public void play() {
        if (mSession == null) {
            mSession = new MediaSession(this, "PlaybackService");
            mSession.setCallback(mMediaSessionCallback);
            mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        }
        long start = System.currentTimeMillis();
        RecordController.getInstance().stop();
        // start audio focus
        mAudioManager.requestAudioFocus(mAudioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        if (MultiPlayer.getInstance().isInitialized()) {
            checkSpeakerPhoneStatus();
            MultiPlayer.getInstance().start();
            mPlayStatus = 1;
            notifyChange("com.android.soundrecorder.action.playstatechanged", mPlayStatus);
        }
        setMediaSessionActive(true);
        startPostTagStateMsg();
        HwLog.warn(TAG, "play: spend " + (System.currentTimeMillis() - start) + " ms");
    }

    /**
     * Reopens the current file and puts it back in its state; this acts only when playing or
     * paused (status 2). Path and position are read before stop clears them, and notifications are
     * switched off so the stop, play and pause in between do not reach clients. Example: paused at
     * 12000 ms, the file is reopened, and ModePreparedListener plays, pauses, seeks to 12000 and
     * turns notifications back on.
     */
    private void setAudioStreamType(IOnPreparedListener preparedCallback) {
        int currentStatus = mPlayStatus;
        if (isPlaying() || currentStatus == 2) {
            String path = getPath();
            long playPosition = position();
            mIsNotifyStatus = false; // 这一条不通知客户端（半路更改播放状态消除了）

            HwLog.info(TAG, "setAudioStreamType path: " + path + ", position: " + playPosition);
            try {
                stop();
                // 保存播放的文件等信息
                open(path, new ModePreparedListener(
                        currentStatus, playPosition, preparedCallback));
            } catch (IllegalStateException e) {
                // If stop or open throws, notifications are turned back on at once, since no
                // prepare callback will do it.
                mIsNotifyStatus = true;
                HwLog.debug("MediaPlaybackActivity",
                        "couldn't start playback: ");
            }
        }
    }

    // 创建播放过程通知
    private void updateNotification(int status) {
        // The notification exists only while PlayController reports work in progress; otherwise it
        // is cancelled.
        if (PlayController.getInstance().isWorking()) {
            initPlayController();
            NotificationHelper.getInstance().updatePlayNotification(this,
                    FileUtils.getFileShowNameFromPath(getPath()), status, isTagEnable());
        } else {
            NotificationHelper.getInstance().cancelPlayNotification(this);
        }
    }

    /**
     * The tag button is enabled only when no tag sync is running, the controller has been cached,
     * and mPlayController.isInOneSecondInsertTag returns false for the current position.
     * position() gives -1 when no file is open.
     */
    private boolean isTagEnable() {
        return !TagUtils.isTagsSyncing()
                && mPlayController != null
                && !mPlayController.isInOneSecondInsertTag(position());
    }

    private void registerSuperPowerSaveReceiver() {
        IntentFilter powerSaveFilter = new IntentFilter("hihonor.intent.action.HWSYSTEMMANAGER_CHANGE_POWERMODE");
        // Power-mode broadcasts come from outside the app, so the receiver is exported but guarded
        // by the sender permission.
        registerReceiver(mSuperPowerSaveReceiver, powerSaveFilter,
                "com.hihonor.systemmanager.permission.ACCESS_INTERFACE",
                null, Context.RECEIVER_EXPORTED);
    }

    private void unregisterSuperPowerSaveReceiver() {
        unregisterReceiver(mSuperPowerSaveReceiver);
    }

    // 暂停播放
    private void pause() {
        HwLog.info(TAG, "pause");
        // Pausing a player that is already paused or stopped does nothing and sends no
        // notification.
        if (isPlaying()) {
            MultiPlayer.getInstance().pause();
            mPlayStatus = 2;
            notifyChange("com.android.soundrecorder.action.playstatechanged", mPlayStatus);
        }
    }

    /**
     * Returns -1 while no file is open; ServiceStub returns 0 instead once the service is
     * detached.
     */
    public long duration() {
        if (MultiPlayer.getInstance().isInitialized()) {
            return MultiPlayer.getInstance().duration();
        }
        return -1;
    }

    public long position() {
        if (MultiPlayer.getInstance().isInitialized()) {
            return MultiPlayer.getInstance().position();
        }
        return -1;
    }

    /**
     * Clamps the target into [0, duration]. Example: with duration 60000, seek(-50) goes to 0 and
     * seek(90000) goes to 60000. Returns -1 when no file is open.
     */
    public long seek(long whereto) {
        if (MultiPlayer.getInstance().isInitialized()) {
            if (whereto < 0) {
                whereto = 0;
            }
            if (whereto > MultiPlayer.getInstance().duration()) {
                whereto = MultiPlayer.getInstance().duration();
            }
            return MultiPlayer.getInstance().seek(whereto);
        }
        return -1;
    }

    private boolean isPlaying() {
        return MultiPlayer.getInstance().isPlaying();
    }

    private void registerExternalStorageListener() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        // Media mount intents carry file URIs, so without the file scheme the filter would match
        // none of them.
        iFilter.addDataScheme("file");
        registerReceiver(mUnmountReceiver, iFilter, Context.RECEIVER_EXPORTED);
    }

    private void registerLocalChangedListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mLocalChangedReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    private void registerHeadsetListener() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mHeadsetReceiver, iFilter, Context.RECEIVER_EXPORTED);
    }

    private void setModifiedByCode(boolean modifiedByCode) {
        mIsModifiedByCode = modifiedByCode;
    }

    class RecordFileObserver extends FileObserver {
        private final String obSvrPath;

        RecordFileObserver(String path) {
            // The mask asks for modify, move-in, move-out, create and delete events, which
            // FileObserver delivers on its own background thread.
            super(path, MODIFY | MOVED_FROM | MOVED_TO | CREATE | DELETE);
            obSvrPath = path;
        }

        @Override
        public void onEvent(int event, String path) {

            // Because this flag is shared, the next event from any of the observers is the one
            // that gets skipped.
            if (mIsModifiedByCode) {
                mIsModifiedByCode = false;
                return;
            }
            if (RecordController.getInstance().isRecovering()) {
                HwLog.info(TAG, "RecordFileObserver.onEvent() return. event=" + event);
                return;
            }
            // A move or delete of the file currently loaded in PlayController is handled
            // completely by handleStopUnchecked, and the switch is skipped.
            if (path != null && handleStopUnchecked(event, path)) {
                return;
            }

            // Events are compared by exact value, so MODIFY, which is examined above only for
            // audio files, falls to the default here.
            switch (event) {
                case MOVED_FROM:
                case MOVED_TO:
                case CREATE:
                    sendSyncMessage(this);
                    break;
                case DELETE:
                    // path is relative to the watched directory, so the absolute path is rebuilt
                    // before it is compared with the playing file.
                    String deleteFilePath = obSvrPath + File.separator + path;
                    if (deleteFilePath.equals(getPath())) {
                        stop();
                    }
                    File sampleFile = RecordController.getInstance().getSampleFile();
                    try {
                        // Canonical paths are compared, so links or '..' in either path do not
                        // hide a match with the recording in progress.
                        if (sampleFile != null && Objects.equals(new File(deleteFilePath).getCanonicalPath(), sampleFile.getCanonicalPath())) {
                            RecordController.getInstance().handleSampleFileDeleted();
                        } else {
                            // Only files other than the current sample are removed from the media
                            // store and have their speech files deleted.
                            deleteFromDb(deleteFilePath);
                            RecorderUtils.deleteSpeechFiles(deleteFilePath);
                        }
                    } catch (IOException e) {
                        HwLog.error(TAG, "onEvent: getCanonicalPath failed.");
                    }
                    sendSyncMessage(this);
                    break;
                default:
                    HwLog.debug(TAG, "onEvent: do nothing");
                    break;
            }
        }

        /**
         * Returns true when the event concerned the .wav or .m4a file PlayController is using and
         * was neither a create nor a modify, i.e. a delete or a move. Playback stops, the record's
         * speech flag and backup info are set to -1, its speech files are deleted, and listeners
         * are told before a sync is queued. Example: deleting rec.m4a while it plays returns true;
         * modifying it returns false.
         */
        private boolean handleStopUnchecked(int event, String path) {
            if (!path.endsWith(".wav") && !path.endsWith(".m4a")) {
                return false;
            }
            String filePath = obSvrPath + File.separator + path;
            if (event == CREATE || event == MODIFY) {
                return false;
            }
            String outputFile = PlayController.getInstance().getOutputFile();
            if (Objects.equals(outputFile, filePath)) {
                PlaybackService.this.stop();
                AppDataBase.getInstance().recordDao().updateSpeechFlag(filePath, -1L);
                RecorderUtils.deleteSpeechFiles(filePath);
                RecordBackupUtils.updateBackUpFileInfo(filePath, -1L);
                sendBroadCast();
                sendSyncMessage(this);
                return true;
            }
            return false;
        }
    }
    // Extend to handle record modification by VoiceText
    class RecorderDataFileObserver extends FileObserver {
        // Counters of modify events seen while a rename is in progress.
        // When a counter reaches 2, the rename flag of that file type is cleared
        // and the counter is reset to 0.

        int textRename = 0;
        int angleRename  = 0;
        int angleRtRename  = 0;
        private final String filePath;

        /**
         * Watches a .vtdata directory. Unlike RecordFileObserver it does not ask for CREATE and
         * ignores mIsModifiedByCode.
         */
        RecorderDataFileObserver(String path) {
            super(path, FileObserver.DELETE | FileObserver.MOVED_TO | FileObserver.MOVED_FROM | FileObserver.MODIFY);
            filePath = path;
        }

        @Override
        public void onEvent(int event, String path) {
            if (path == null) {
                return;
            }

            if (RecordController.getInstance().isRecovering()) {
                HwLog.info(TAG, "RecorderDataFileObserver.onEvent() return. event=" + event);
                return;
            }

            // The file kind comes from the name's suffix, and each handler's result is stored back
            // into its own counter.
            String file = filePath + File.separator + path;
            switch (fileType(path)) {
                case 1:
                    textRename = handleTextFile(file);
                    break;
                case 2:
                    angleRename = handleAngleFile(file);
                    break;
                case 3:
                    angleRtRename = handleRtFile(file);
                    break;
                case 0:
                    HwLog.warn(TAG, "other file");
                    break;
                default:
                    HwLog.warn(TAG, "unknown file");
                    break;
            }
        }

        /**
         * If the database side is writing this file, a pending rename counts one event; on the
         * second counted event the rename flag is cleared and the counter reset to 0. The finish
         * flag for this kind is cleared on every such event. Otherwise the change counts as
         * external: handleEvent invalidates the linked record and a sync is requested.
         */
        private int handleRtFile(String file) {
            if (PlaybackService.this.isDbWritingAngleRtFile(file)) {
                if (RecordController.isRename(3)) {
                    angleRtRename++;
                }
                if (angleRtRename == 2) {
                    RecordController.setIsRename(false, 3);
                    angleRtRename = 0;
                }
                RecordController.setIsFinish(false, 3);
            } else {
                handleEvent(file, "_rt_angle");
                sendSyncMessage(this);
            }
            return angleRtRename;
        }

        /**
         * Same steps as handleRtFile, for the _angle kind with flag index 2.
         */
        private int handleAngleFile(String file) {
            if (PlaybackService.this.isDbWritingAngleFile(file)) {
                if (RecordController.isRename(2)) {
                    angleRename++;
                }
                if (angleRename == 2) {
                    RecordController.setIsRename(false, 2);
                    angleRename = 0;
                }
                RecordController.setIsFinish(false, 2);
            } else {
                handleEvent(file, "_angle");
                sendSyncMessage(this);
            }
            return angleRename;
        }

        /**
         * Same steps for the _text kind. Example: with rename flag 1 set, isDbWritingTextFile
         * holds, so two events take textRename to 1 and then 2, which clears the flag and resets
         * the counter to 0.
         */
        private int handleTextFile(String file) {
            if (PlaybackService.this.isDbWritingTextFile(file)) {
                if (RecordController.isRename(1)) {
                    textRename++;
                }
                if (textRename == 2) {
                    RecordController.setIsRename(false, 1);
                    textRename = 0;
                }
                RecordController.setIsFinish(false, 1);
            } else {
                handleEvent(file, "_text");
                sendSyncMessage(this);
            }
            return textRename;
        }
    }

    /**
     * Returns 1 only when RecordController.currentState() is 1; any other state gives 0.
     */
    private int recodingMode() {
        if (RecordController.getInstance().currentState() == 1) {
            return 1;
        }
        return 0;
    }

    /**
     * True when the path is the text file now being recorded into while recodingMode is 1 or 2, or
     * when the finish flag or the rename flag for kind 1 is set. Because && binds tighter than ||,
     * the finish and rename flags apply to any text file, not just the current one.
     */
    private boolean isDbWritingTextFile(String textFilePath) {
        int textMode = recodingMode();
        boolean recording = textMode == 1 ||
                textMode == 2;
        return (textFilePath.equals(VtUtil.getNowTextRecorderFilePath())
                && recording
                || RecordController.isFinish(1))
                || RecordController.isRename(1);
    }

    /**
     * The grouping differs from the text check: here the finish flag counts only when the path is
     * the current angle file, while the rename flag counts for any file.
     */
    private boolean isDbWritingAngleFile(String angleFileName) {
        return angleFileName.equals(VtUtil.getNowAngleRecorderFilePath())
                && (recodingMode() == 2
                || RecordController.isFinish(2))
                || RecordController.isRename(2);
    }

    /**
     * Same grouping as the text check, so a set finish or rename flag for kind 3 applies to any
     * _rt_angle file.
     */
    private boolean isDbWritingAngleRtFile(String angleRtFileName) {
        return (angleRtFileName.equals(VtUtil.getNowAngleRtRecorderFilePath())
                && recodingMode() == 2
                || RecordController.isFinish(3))
                || RecordController.isRename(3);
    }

    /**
     * Tells local listeners that record data changed. It is sent after playback was stopped
     * because its file changed or vanished.
     */
    private void sendBroadCast() {
        HwLog.info(TAG, "send data change BroadCast");
        Intent intent = new Intent("com.android.soundrecorder.datafile.change");
        LocalBroadcastManager.getInstance(AppUtils.getApp()).sendBroadcast(intent);
    }

    /**
     * Invalidates the record tied to a changed .vtdata file. Example: the file /d/.vtdata/a_angle
     * with "_angle" cuts at the last "_angle" and yields the key /d/.vtdata/a_text, which is used
     * to look the record up. Records that are not found or are already flagged -1 are skipped.
     */
    private void handleEvent(String file, String splitName) {
        HwLog.info(TAG, "handleEvent: ");
        int index = file.lastIndexOf(splitName);
        if (index < 0) {
            HwLog.error(TAG, "handleEvent: index less than 0.");
            return;
        }
        String textFileName = file.substring(0, index) + "_text";
        RecordRepository recordRepository = RecordRepository.getInstance();
        FileInfo fileInfo = recordRepository.getRecordsByEnhanceFile(textFileName);
        if (fileInfo == null || fileInfo.getSpeechFlag() == -1L) {
            HwLog.error(TAG, "fileInfo is null ? " + (fileInfo == null));
            return;
        }

        if ("_text".equals(splitName) || "_angle".equals(splitName)
                || "_rt_angle".equals(splitName)) {

            String tempFilePath = file.substring(0, index) + splitName;
            // A write within the last 1500 ms that also lies within 1500 ms of the record's
            // creation time is treated as part of creating the record and ignored. Example:
            // created at t, modified at t+800, now t+1000, so it is skipped; a change at t+5000
            // invalidates the record.
            File tempFile = new File(tempFilePath);
            // 文件刚被修改且与记录创建时间接近时不处理
            if(tempFile.exists() && (tempFile.lastModified() + 1500L > System.currentTimeMillis()) &&
                    (Math.abs(tempFile.lastModified() - fileInfo.getCreateTime()) < 1500L)){
                return;
            }
            // The -1 written here is the value that makes later events for this record return
            // early above. If that record is the one playing, playback stops and listeners are
            // told.
            AppDataBase.getInstance().recordDao().updateSpeechFlagByTransferVoice(textFileName, -1L);
            if (isWorkingFile(fileInfo)) {
                HwLog.info(TAG, "stop");
                stop();
                sendBroadCast();
            }
        }
    }

    private void deleteFromDb(String deleteFilePath) {
        // Only paths containing "Sounds" are removed from the MediaStore audio table, matched on
        // the _data column.
        if (deleteFilePath != null && deleteFilePath.contains("Sounds")) {
            getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    "_data = ?", new String[]{deleteFilePath});
        }
    }

    /**
     * Only events from the two sound-record observers schedule a sync; calls with any other
     * observer return without effect.
     */
    private void sendSyncMessage(FileObserver observer) {
        if (observer == mSoundRecordObserver || observer == mSdcardSoundRecordObserver) {
            if (!mSyncHandler.hasMessages(MSG_SYNC_RECORD_LIST)) {
                HwLog.info(TAG, "MSG_SYNC_RECORD_LIST send.");
                mSyncHandler.sendEmptyMessageDelayed(MSG_SYNC_RECORD_LIST, SYNC_DELAY_TIME);
            }
        }
    }

    /**
     * A failure to create the directory is only logged, and the caller still creates its observer
     * on that path.
     */
    private void makeSureDirectoryExists(String filePath) {
        File newFile = new File(filePath);
        if (!newFile.exists()) {
            if (newFile.mkdirs())
                HwLog.info(TAG, "startRecording : mkdirs recordings successful.");
            else
                HwLog.error(TAG, "startRecording : mkdirs failed.");
        }
    }

    /**
     * Each observer is created only if its field is null, so repeated calls do not stack watches.
     * The sound-record and .vtdata directories are created first if absent, while the call-record
     * directory is watched as it is.
     */
    private void registerInternalRecordFileObserver() {
        if (mSoundRecordObserver == null) {
            String path = RemainingTimeCalculator.getInternalStorage()
                    + File.separator + FileListCache.getInstance()
                    .getRecordScannerDir(0);
            makeSureDirectoryExists(path);
            mSoundRecordObserver = new RecordFileObserver(path);
            mSoundRecordObserver.startWatching();
        }
        if (mCallRecordObserver == null) {
            String path = RemainingTimeCalculator.getInternalStorage()
                    + File.separator + FileListCache.getInstance()
                    .getRecordScannerDir(1);
            mCallRecordObserver = new RecordFileObserver(path);
            mCallRecordObserver.startWatching();
        }
        if (mDataObserver == null) {
            String path = RemainingTimeCalculator.getInternalStorage()
                    + File.separator + FileListCache.getInstance()
                    .getRecordScannerDir(0)
                    + File.separator + ".vtdata";
            makeSureDirectoryExists(path);
            mDataObserver = new RecorderDataFileObserver(path);
            mDataObserver.startWatching();
        }
    }

    private void unregisterInternalRecordFileObserver() {
        if (mSoundRecordObserver != null) {
            mSoundRecordObserver.stopWatching();
            mSoundRecordObserver = null;
        }
        if (mCallRecordObserver != null) {
            mCallRecordObserver.stopWatching();
            mCallRecordObserver = null;
        }
        if (mDataObserver != null) {
            mDataObserver.stopWatching();
            mDataObserver = null;
        }
    }

    /**
     * Same layout as the internal set but rooted at the external storage path; it runs again on
     * every mount and is undone on eject.
     */
    private void registerExternalRecordFileObserver() {
        if (mSdcardSoundRecordObserver == null) {
            String path = RemainingTimeCalculator.getExternalStorage()
                    + File.separator + FileListCache.getInstance()
                    .getRecordScannerDir(0);
            makeSureDirectoryExists(path);
            mSdcardSoundRecordObserver = new RecordFileObserver(path);
            mSdcardSoundRecordObserver.startWatching();
        }
        if (mSdcardCallRecordObserver == null) {
            String path = RemainingTimeCalculator.getExternalStorage()
                    + File.separator + FileListCache.getInstance()
                    .getRecordScannerDir(1);
            mSdcardCallRecordObserver = new RecordFileObserver(path);
            mSdcardCallRecordObserver.startWatching();
        }
        if (mSdcardDataObserver == null) {
            String path = RemainingTimeCalculator.getExternalStorage()
                    + File.separator + FileListCache.getInstance()
                    .getRecordScannerDir(0)
                    + File.separator + ".vtdata";
            makeSureDirectoryExists(path);
            mSdcardDataObserver = new RecorderDataFileObserver(path);
            mSdcardDataObserver.startWatching();
        }
    }

    /**
     * Stops each watch and sets the field to null so a later mount can register fresh observers.
     */
    private void unregisterExternalRecordFileObserver() {
        if (mSdcardSoundRecordObserver != null) {
            mSdcardSoundRecordObserver.stopWatching();
            mSdcardSoundRecordObserver = null;
        }
        if (mSdcardCallRecordObserver != null) {
            mSdcardCallRecordObserver.stopWatching();
            mSdcardCallRecordObserver = null;
        }
        if (mSdcardDataObserver != null) {
            mSdcardDataObserver.stopWatching();
            mSdcardDataObserver = null;
        }
    }

    /**
     * Binder entry points for clients. Each call goes through mService, which onDestroy sets to
     * null, so calls made after destruction do nothing or return false, 0 or null.
     */
    static class ServiceStub extends IPlaybackService.Stub {

        PlaybackService mService;
        ServiceStub(PlaybackService service) {
            mService = service;
        }

        @Override
        public void openFile(String path, IOnPreparedListener preparedCallback) throws RemoteException {
            if (mService != null) {
                HwLog.info(TAG, "openFile path: " + path);
                mService.open(path, preparedCallback);
            }
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            return mService != null && mService.isPlaying();
        }

        @Override
        public void stop() throws RemoteException {
            if (mService != null) {
                mService.stop();
            }
        }

        @Override
        public void pause() throws RemoteException {
            if (mService != null) {
                mService.pause();
            }
        }

        @Override
        public void play() throws RemoteException {
            if (mService != null) {
                mService.play();
            }
        }

        @Override
        public long duration() throws RemoteException {
            if (mService != null) {
                return mService.duration();
            }
            return 0;
        }

        @Override
        public long position() throws RemoteException {
            if (mService != null) {
                return mService.position();
            }
            return 0;
        }

        @Override
        public long seek(long pos) throws RemoteException {
            if (mService != null) {
                return mService.seek(pos);
            }
            return 0;
        }

        @Override
        public String getPath() throws RemoteException {
            if (mService != null) {
                return mService.getPath();
            }
            return null;
        }

        @Override
        public void setAudioStreamType(IOnPreparedListener preparedCallback) throws RemoteException {
            if (mService != null) {
                mService.setAudioStreamType(preparedCallback);
            }
        }

        @Override
        public void setModifiedByCode(boolean isModifiedByCode) throws RemoteException {
            if (mService != null) {
                mService.setModifiedByCode(isModifiedByCode);
            }
        }

        @Override
        public void updateNotification() throws RemoteException {
            if (mService != null) {
                mService.updateNotification(mService.mPlayStatus);
            }
        }

        @Override
        public void startSpeechForegroundOrUpdate(int taskNumber) throws RemoteException {
            if (mService != null) {
                // Calling again with the same id replaces the foreground notification, which is
                // how the task count shown gets updated.
                mService.startForeground(3,
                        NotificationHelper.getInstance().createSpeechNotification(taskNumber));
            }
        }

        @Override
        public void stopSpeechForeground(boolean removeNotification) throws RemoteException {
            if (mService != null) {
                mService.stopForeground(removeNotification);
            }
        }

        public void onDestroy() {
            mService = null;
        }
    }


    /**
     * Prepared callback used only by setAudioStreamType to put the reopened file back where it
     * was.
     */
    private class ModePreparedListener extends IOnPreparedListener.Stub {

        int mStatus;
        long mSeekPosition;
        IOnPreparedListener mPrepareListener;
        ModePreparedListener(int currentStatus, long playPosition,
                             IOnPreparedListener preparedCallback) {
            mStatus = currentStatus;
            mSeekPosition = playPosition;
            mPrepareListener = preparedCallback;
        }

        @Override
        public void onPrepared() throws RemoteException {
            // play and pause run here while notifications are still off, so clients see no status
            // change before the original callback runs. The 100 ms sleep blocks the calling thread
            // before playback starts.
            SystemClock.sleep(100); // 缓冲100ms
            play();
            if (mStatus == 2) {
                pause();
            }
            seek(mSeekPosition);
            mIsNotifyStatus = true;

            if (mPrepareListener != null) {
                mPrepareListener.onPrepared();
            }
        }
    }

    /**
     * 处理音频焦点改变的 Handler
     */
    private static class MediaPlayerHandler extends Handler {
        /**
         * A weak reference, so queued focus messages do not keep a destroyed service alive.
         */
        WeakReference<PlaybackService> mReference;
        MediaPlayerHandler(PlaybackService service) {
            mReference = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            PlaybackService playbackService = mReference.get();
            if (playbackService == null) {
                return;
            }
            if (msg.what == PLAY_STATE_CHANGE) {
                handleFocusChange(msg, playbackService);
            } else {
                HwLog.warn(TAG, "Unknown event.");
            }
        }

        private void handleFocusChange(Message msg, @NonNull PlaybackService playbackService) {
            switch (msg.arg1) {
                // Focus gain resumes only playback that a transient loss paused. A permanent loss
                // or a user pause clears the flag, so playback stays paused. Ducking is ignored
                // and the volume is left unchanged.
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (!playbackService.isPlaying() && playbackService.mIsPausedByTransientLossOfFocus) {
                        playbackService.mIsPausedByTransientLossOfFocus = false;
                        playbackService.play();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    playbackService.mIsPausedByTransientLossOfFocus = false;
                    playbackService.pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // The flag is set only when something was actually playing, so a transient
                    // loss while paused does not lead to a resume later.
                    if (playbackService.isPlaying()) {
                        playbackService.mIsPausedByTransientLossOfFocus = true;
                    }
                    playbackService.pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                default:
                    HwLog.warn(TAG, "Unknown audio focus change code");
                    break;
            }
        }
    }

    private final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                HwLog.warn(TAG, "mHeadsetReceiver: invalid arguments.");
                return;
            }
            String action = intent.getAction();
            HwLog.info(TAG, "mHeadsetReceiver action = " + action);

            // Audio becoming noisy, for example when headphones are unplugged, pauses playback
            // instead of letting it move to the speaker.
            if (Objects.equals(action, AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                pause();
            }
        }
    };

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        HwLog.info(TAG, "onTaskRemoved");
        // Removing the task from recents drops both the play and the speech notifications; the
        // service itself is not stopped here.
        NotificationHelper.getInstance().cancelPlayNotification(this);
        NotificationHelper.getInstance().cancelSpeechNotification();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * True when the record's file is the one PlayController is currently using.
     */
    private boolean isWorkingFile(FileInfo fileInfo) {
        if (fileInfo == null) {
            HwLog.error(TAG, "getFilePathBySuffix fileInfo is null");
            return false;
        }
        return TextUtils.equals(fileInfo.getFilePath(), PlayController.getInstance().getOutputFile());
    }

    /**
     * Checks "_rt_angle" before "_angle" because a name ending in "_rt_angle" also ends in
     * "_angle". Example: "a_rt_angle" gives 3, "a_angle" gives 2, "a_text" gives 1 and "a.m4a"
     * gives 0.
     */
    private int fileType(String file) {
        if (file.endsWith("_text")) {
            return 1;
        }

        if (file.endsWith("_rt_angle")) {
            return 3;
        }

        if (file.endsWith("_angle")) {
            return 2;
        }

        return 0;
    }

    /**
     * Cached PlayController that stays null until initPlayController runs; isTagEnable reads null
     * as disabled.
     */
    private PlayController mPlayController = null;
    // 听筒模式距离传感器锁
    private PowerManager.WakeLock mProximityWakeLock = null;
    // 屏幕是否在亮屏状态
    private boolean mIsScreenOn = true;
    // 是否已投递标签状态更新消息
    private boolean mPostedTagStateMsg = false;
    private KeyguardManager mKeyguardManager = null;

    /**
     * 开启听筒模式锁
     */
    private void proximitySensorOn() {
        // The lock is acquired with a timeout of duration() ms, so it lapses on its own even if no
        // release follows. A lock that is already held is not acquired again.
        if (mProximityWakeLock != null) {
            if (!mProximityWakeLock.isHeld()) {
                mProximityWakeLock.acquire(duration());
                HwLog.info(TAG, "Proximity wake lock acquired !");
            } else {
                HwLog.info(TAG, "Proximity wake lock is already acquired !");
            }
        }
    }

    /**
     * 释放听筒模式锁
     */
    private void proximitySensorOff() {
        // Releases the lock only if it is held. checkProximitySensor calls this on every change
        // that does not leave earpiece playback running.
        if (mProximityWakeLock != null) {
            if (mProximityWakeLock.isHeld()) {
                mProximityWakeLock.release();
                HwLog.info(TAG, "Proximity wake lock released !");
            } else {
                HwLog.info(TAG, "Proximity wake lock is not occupied !");
            }
        }
    }
}
