/*
 * Provides an app-wide singleton front end for a bound playback service. bindToService binds
 * PlaybackService for each caller and records the connection, while ServiceBinder stores the
 * IPlaybackService proxy that the control and query methods forward to. Most of those methods
 * return early, or return 0 or null, while the proxy is absent. A local broadcast receiver,
 * registered on bind and removed when the last connection is unbound, mirrors the playback state
 * into mPlayingState, fans it out to state listeners and toggles the phone-state listener. The
 * prepared callback passed to openFile starts playback and notifies prepared listeners; tag
 * editing is delegated to PlaySessionManager.
 */
package com.android.soundrecorder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.visual.IOnPreparedListener;
import com.android.soundrecorder.visual.PlaySessionManager;
import com.hihonor.soundrecorder.util.IntentUtils;
import com.hihonor.soundrecorder.util.NotificationHelper;
import com.hihonor.soundrecorder.util.TagUtils;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class PlayController {
    public interface OnPlayStateChangedListener {
        void onPlayStateChanged(int state);
    }

    public interface OnPlayPreparedListener {
        void onPrepared();
    }

    public interface TagCallback{
        void onTagAdd(boolean isAdd);
    }

    private static final String TAG = "PlayController";
    private final Context mContext;
    private static PlayController sInstance;
    /**
     * Mirror of the last state received by mStatusListener, starting at 0; isWorking and isPlaying
     * read only this cached value, never the service.
     */
    private int mPlayingState = 0;
    /**
     * Keeps registerPlayingStatusReceiver idempotent, so repeated binds register mStatusListener
     * only once.
     */
    private boolean mIsPlayingStatusReceiverRegistered;
    /**
     * Pairs the phone-state register and unregister calls across broadcasts, so repeated start or
     * stop states never register or unregister twice.
     */
    private boolean mIsPhoneStateReceiverRegistered = false;
    /**
     * Only stored and returned by this class; nothing here reads it.
     */
    private String mOutputFilePath;
    /**
     * Sets ignore duplicate adds; each set is guarded by synchronizing on itself.
     */
    private final Set<OnPlayStateChangedListener> mPlayStateChangedListeners = new HashSet<>(1);
    private final Set<OnPlayPreparedListener> mPlayPreparedListeners = new HashSet<>(1);
    /**
     * Null until ServiceBinder.onServiceConnected runs; cleared on disconnect or when the last
     * connection is unbound.
     */
    private IPlaybackService mService = null;
    private LocalBroadcastManager mLocalBroadcastManager = null;

    /**
     * Keyed by the ContextWrapper created in each bindToService call and carried back in the
     * ServiceToken, so every successful bind has its own entry. When the map becomes empty, the
     * proxy and receiver are released.
     */
    private final Map<Context, ServiceBinder> mConnectionMap = new HashMap<>(1);

    /**
     * One shared instance is passed to every openFile call.
     */
    private final OnPreparedListener mOnPreparedListener = new OnPreparedListener();

    /**
     * Created lazily by registerTagCallback and guarded by this object's monitor through the
     * synchronized tag methods.
     */
    private ArrayList<TagCallback> mTagCallbacks;
    /**
     * Stored by beginAddMultiTagWork even when that call rejects the insert.
     */
    private long mStartTime;

    public void addPlayStateChangedListener(OnPlayStateChangedListener listener) {
        synchronized (mPlayStateChangedListeners) {
            mPlayStateChangedListeners.add(listener);
        }
    }

    public void removePlayStateChangedListener(OnPlayStateChangedListener listener) {
        synchronized (mPlayStateChangedListeners) {
            mPlayStateChangedListeners.remove(listener);
        }
    }


    /**
     * Listen to play status from Playback
     */
    private final BroadcastReceiver mStatusListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Defaults to 0 when the extra is missing, and is cached before the action is
            // compared.
            int playingState = IntentUtils.getExtraInt(intent, "state", 0);
            setPlayingState(playingState);
            if ("com.android.soundrecorder.action.playstatechanged".equals(action)) {
                // Listeners are copied under the lock and called outside it, so a listener can
                // remove itself during the callback without a ConcurrentModificationException.
                Set<OnPlayStateChangedListener> listeners = new HashSet<>(16);
                synchronized (mPlayStateChangedListeners) {
                    listeners.addAll(mPlayStateChangedListeners);
                }
                for (OnPlayStateChangedListener listener : listeners) {
                    listener.onPlayStateChanged(playingState);
                }
                // For example, states 1, 2, 0 register the listener on 1, change nothing on 2 and
                // unregister on 0. A second 1 while registered, or a 3 while unregistered, also
                // does nothing.
                if (!mIsPhoneStateReceiverRegistered && playingState == 1) {
                    // register phone state receiver when start playing
                    mIsPhoneStateReceiverRegistered = true;
                    RecorderExclusion.getInstance().registerPhoneStateListener();
                } else if (mIsPhoneStateReceiverRegistered && (playingState == 3
                     || playingState == 0
                    || playingState == 4)) {
                    // unregister phone state receiver when stop playing
                    mIsPhoneStateReceiverRegistered = false;
                    RecorderExclusion.getInstance().unRegisterPhoneStateListener();
                } else {
                    HwLog.debug(TAG, "onReceive: do nothing");
                }
            }
        }
    };

    private PlayController(Context context) {
        mContext = context;
    }

    /**
     * Created once, on first use, with the context from AppUtils.getApp(); synchronized so
     * concurrent first calls share one instance.
     */
    public static synchronized PlayController getInstance() {
        if (sInstance == null) {
            sInstance = new PlayController(AppUtils.getApp());
        }
        return sInstance;
    }

    /**
     * Register or unregister the receiver for local play state change broadcasts
     */
    private void registerPlayingStatusReceiver(boolean doRegister) {
        // The flag is set before the manager is fetched, so later calls skip registration even if
        // the manager turned out null.
        if (doRegister) {
            if (!mIsPlayingStatusReceiverRegistered) {
                mIsPlayingStatusReceiverRegistered = true;
                mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);

                IntentFilter filter = new IntentFilter();
                filter.addAction("com.android.soundrecorder.action.playstatechanged");
                if (mLocalBroadcastManager != null) {
                    mLocalBroadcastManager.registerReceiver(mStatusListener, new IntentFilter(filter));
                }
            }
        } else {
            // The flag is always cleared, letting a later bind register again.
            if (mLocalBroadcastManager != null) {
                mLocalBroadcastManager.unregisterReceiver(mStatusListener);
            }
            mIsPlayingStatusReceiverRegistered = false;
        }
    }

    public ServiceToken bindToService(Activity context) {
        return bindToService(context, null);
    }

    public ServiceToken bindToService(Context context, ServiceConnection callback) {
        // Runs before the null-context check, so the receiver is registered even when this call
        // returns null.
        registerPlayingStatusReceiver(true);

        if (context == null) {
            HwLog.error(TAG, "Failed to bind to service, context is null");
            return null;
        }

        ContextWrapper cw = new ContextWrapper(context);
        ServiceBinder binder = new ServiceBinder(callback);
        // BIND_AUTO_CREATE creates the service if needed. Only a successful bind is stored and
        // gets a token; a failed bind stores nothing and returns null.
        if (cw.bindService((new Intent()).setClass(cw, PlaybackService.class), binder, Context.BIND_AUTO_CREATE)) {
            mConnectionMap.put(cw, binder);
            return new ServiceToken(cw);
        }
        HwLog.error(TAG, "Failed to bind to service");

        return null;
    }

    public void unbindFromService(ServiceToken token) {
        if (token == null) {
            HwLog.error(TAG, "Trying to unbind with null token");
            return;
        }

        ContextWrapper cw = token.mWrappedContext;
        // The entry is removed before unbinding, so a second unbind with the same token only logs
        // an error.
        ServiceBinder binder = mConnectionMap.remove(cw);
        if (binder == null) {
            HwLog.error(TAG, "Trying to unbind for unknown Context");
            return;
        }
        try {
            cw.unbindService(binder);
        } catch (IllegalStateException e) {
            HwLog.warn(TAG, "service in illegal state, ignore");
        }
        // With two bound contexts, the first unbind leaves the proxy and receiver in place; only
        // the last one clears them.
        if (mConnectionMap.isEmpty()) {
            mService = null;
            registerPlayingStatusReceiver(false);
        }
    }

    public void updateNotification() {
        try {
            if (mService != null) {
                mService.updateNotification();
            }
        } catch (RemoteException e) {
            HwLog.error(TAG, "updateNotification: " + e.getMessage());
        }
    }

    public void doPauseResume() {
        try {
            if (mService != null) {
                // Chooses between pause and play from the service's own isPlaying, not from the
                // cached mPlayingState.
                if (mService.isPlaying()) {
                    mService.pause();
                } else {
                    mService.play();
                }
            }
        } catch (RemoteException e) {
            HwLog.error(TAG, "doPauseResume: " + e.getMessage());
        }
    }

    public void stop() {
        if (mService == null) {
            HwLog.error(TAG, "stop mService == null");
            return;
        }
        try {
            mService.stop();
        } catch (RemoteException e) {
            HwLog.error(TAG, "stop error:" + e.getMessage());
        }
    }

    public void setModifiedByCode(boolean modifiedByCode) {
        if (mService == null) {
            HwLog.error(TAG, "setModifiedByCode mService == null");
            return;
        }
        try {
            mService.setModifiedByCode(modifiedByCode);
        } catch (RemoteException e) {
            HwLog.error(TAG, "setModifiedByCode error:" + e);
        }
    }

    public void pause() {
        if (mService == null) {
            HwLog.error(TAG, "pause mService == null");
            return;
        }
        try {
            mService.pause();
        } catch (RemoteException e) {
            HwLog.error(TAG, "pause error:" + e);
        }
    }

    public void startPlayback(String path) {
        HwLog.info(TAG, "startPlayback path: " + path);
        startPlayback(path, false);
    }

    public void startPlayback(String path, boolean isPlayFromOtherApp) {
        HwLog.info(TAG, "startPlayback path: " + path + ", isFromOtherApp: " + isPlayFromOtherApp);
        // Does nothing when not connected or when the path is null or empty.
        if (mService == null || TextUtils.isEmpty(path)) {
            HwLog.error(TAG, "startPlayback mService == null; path = " + path);
            return;
        }
        NotificationHelper.getInstance().setPlayFromOtherApp(isPlayFromOtherApp);
        try {
            // Stops any current playback before opening the new file. Playing starts later, when
            // mOnPreparedListener.onPrepared calls play. Failures are logged, not rethrown.
            mService.stop();
            mService.openFile(path, mOnPreparedListener);
        } catch (IllegalStateException | IndexOutOfBoundsException | RemoteException e) {
            HwLog.error(TAG, "couldn't start playback: " + e.getMessage());
        }
    }

    public void addPlayPreparedListener(OnPlayPreparedListener listener) {
        synchronized (mPlayPreparedListeners) {
            mPlayPreparedListeners.add(listener);
        }
    }

    public void removePlayPreparedListener(OnPlayPreparedListener listener) {
        synchronized (mPlayPreparedListeners) {
            mPlayPreparedListeners.remove(listener);
        }
    }

    private void notifyPlayPreparedListeners() {
        Set<OnPlayPreparedListener> listeners = new HashSet<>(16);
        synchronized (mPlayPreparedListeners) {
            listeners.addAll(mPlayPreparedListeners);
        }
        for (OnPlayPreparedListener listener : listeners) {
            listener.onPrepared();
        }
    }

    public void setAudioStreamType(OnPlayPreparedListener listener) {
        if (mService == null) {
            HwLog.error(TAG, "setAudioStreamType mService == null");
            return;
        }
        try {
            // Wraps the caller's listener so the service can call it back; unlike
            // mOnPreparedListener, this wrapper does not call play.
            mService.setAudioStreamType(new OnModeChangedListener(listener));
        } catch (RemoteException e) {
            HwLog.error(TAG, "setAudioStreamType. " + e.getClass());
        }
    }

    @Nullable
    public String getPlayingFilePath() {
        if (mService == null) {
            HwLog.error(TAG, "getPlayingFilePath mService == null");
            return null;
        }
        try {
            return mService.getPath();
        } catch (RemoteException e) {
            HwLog.error(TAG, "getPlayingFilePath. " + e.getClass());
            return null;
        }
    }

    /**
     * Returns 0 both when not connected and on a RemoteException, so a 0 here cannot be told apart
     * from a real start position; seek and getPlayingDuration behave the same way.
     */
    public long getPlayingPosition() {
        if (mService == null) {
            HwLog.error(TAG, "getPlayingPosition mService == null");
            return 0;
        }
        try {
            return mService.position();
        } catch (RemoteException e) {
            HwLog.error(TAG, "getPlayingPosition. " + e.getClass());
            return 0;
        }
    }

    public long seek(long seek) {
        if (mService == null) {
            HwLog.error(TAG, "seek mService == null");
            return 0;
        }
        try {
            return mService.seek(seek);
        } catch (RemoteException e) {
            HwLog.error(TAG, "seek error : " + e.getClass());
            return 0;
        }
    }

    public long getPlayingDuration() {
        if (mService == null) {
            HwLog.error(TAG, "getPlayingDuration mService == null");
            return 0;
        }
        try {
            return mService.duration();
        } catch (RemoteException e) {
            HwLog.error(TAG, "getPlayingDuration. " + e.getClass());
            return 0;
        }
    }

    public int getPlayingState() {
        return mPlayingState;
    }

    public void setPlayingState(int mPlayingState) {
        this.mPlayingState = mPlayingState;
    }

    public boolean isWorking() {
        // True for state 1 or 2, while isPlaying accepts only 1.
        return mPlayingState == 1 || mPlayingState == 2;
    }

    public boolean isPlaying() {
        return mPlayingState == 1;
    }

    /**
     * Records the time first, then rejects the insert with false when PlaySessionManager reports a
     * tag inserted within a second of it; otherwise it begins adding the tag and returns true.
     */
    public boolean beginAddMultiTagWork(Context context, HwEditText editView, long time, String path) {
        mStartTime = time;
        if (isInOneSecondInsertTag(time)) {
            return false;
        }
        PlaySessionManager.getInstance().beginAddTag(path, mStartTime, context, editView);
        return true;
    }

    public boolean isInOneSecondInsertTag(long time) {
        return PlaySessionManager.getInstance().isInOneSecondInsertTag(time);
    }

    public void finishAddMultiTagWork(boolean isSave, Consumer<Boolean> callback) {
        PlaySessionManager.getInstance().finishAddMultiTagWork(isSave, callback);
    }

    public void initTempContent() {
        PlaySessionManager.getInstance().initTempContent();
    }

    public boolean isDialogShowing() {
        return PlaySessionManager.getInstance().isDialogShowing();
    }

    public List<String> getCurTags(String filePath) {
        // Returns an empty immutable list for a null or empty path, or for any path other than
        // TagUtils.getPath(); only a matching path reads tags from the repository.
        if (filePath == null || TextUtils.isEmpty(filePath)) {
            HwLog.error(TAG, "getCurTags filePath is null or empty");
            return Collections.emptyList();
        }
        if (!filePath.contentEquals(TagUtils.getPath())) {
            HwLog.error(TAG, "getCurTags filepath: " + filePath + ", path: " + TagUtils.getPath());
            return Collections.emptyList();
        }
        return RecordBackupUtils.getTagsFromRepo();
    }

    /**
     * The contains check keeps each callback registered at most once.
     */
    public synchronized void registerTagCallback(TagCallback callback) {
        if (mTagCallbacks == null) {
            mTagCallbacks = new ArrayList<>(16);
        }
        if (!mTagCallbacks.contains(callback)) {
            mTagCallbacks.add(callback);
        }
    }

    public synchronized void unregisterTagCallback(TagCallback callback) {
        if (mTagCallbacks == null) {
            return;
        }
        if (mTagCallbacks.contains(callback)) {
            mTagCallbacks.remove(callback);
        }
    }

    public synchronized void notifyOnTagAdd(boolean isVisible) {
        HwLog.info(TAG, "notifyOnTagAdd. ");
        if (mTagCallbacks == null) {
            return;
        }
        // Iterates a copy, so a callback that unregisters itself does not disturb the loop; the
        // monitor is still held during each callback.
        for (TagCallback tagCallback : new ArrayList<>(mTagCallbacks)) {
            tagCallback.onTagAdd(isVisible);
        }
    }

    public void setOutputFile(String path) {
        mOutputFilePath = path;
    }

    public String getOutputFile() {
        return mOutputFilePath;
    }

    /**
     * Once the service reports the opened file as prepared, it starts playback if a proxy is still
     * held, then notifies prepared listeners in either case.
     */
    private class OnPreparedListener extends IOnPreparedListener.Stub {
        @Override
        public void onPrepared() throws RemoteException {
            if (mService != null) {
                mService.play();
            }
            notifyPlayPreparedListeners();
        }
    }

    /**
     * Static, so it holds no reference to the controller; it only forwards onPrepared to the
     * listener it wraps, if that listener is non-null.
     */
    private static class OnModeChangedListener extends IOnPreparedListener.Stub {
        OnPlayPreparedListener mPreparedListener;

        OnModeChangedListener(OnPlayPreparedListener preparedListener) {
            mPreparedListener = preparedListener;
        }

        @Override
        public void onPrepared() throws RemoteException {
            if (mPreparedListener != null) {
                mPreparedListener.onPrepared();
            }
        }
    }

    /**
     * Every binder writes the same shared mService. On connect the proxy is stored before the
     * caller's callback runs, so that callback can use controller methods at once. On disconnect
     * the callback runs before the proxy is cleared.
     */
    private class ServiceBinder implements ServiceConnection {
        ServiceConnection mCallback;

        ServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IPlaybackService.Stub.asInterface(service);
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            mService = null;
        }
    }

    /**
     * Handle returned by bindToService; its wrapped context is the key that unbindFromService uses
     * to find and remove the connection.
     */
    public static class ServiceToken {
        ContextWrapper mWrappedContext;

        ServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }

}
