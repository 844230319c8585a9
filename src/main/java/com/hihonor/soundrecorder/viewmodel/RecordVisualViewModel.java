/*
 * Backs the playback screen. On construction it binds to the playback service through
 * PlayController and turns the connect and disconnect callbacks into a Boolean LiveData; onCleared
 * unbinds with the token kept from that bind. Speed controls are passed straight to a
 * SpeedPlayController owned by this view model, whose speed index is exposed as LiveData. Headset,
 * phone and network state come from shared LiveData singletons.
 */
package com.hihonor.soundrecorder.viewmodel;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.visual.SpeedPlayController;

/**
 * RecordVisualViewModel
 */
public class RecordVisualViewModel extends AndroidViewModel {
    private static final String TAG = "RecordVisualViewModel";

    /**
     * Null until the first service callback, which isServiceConnected treats as not connected.
     */
    private final MutableLiveData<Boolean> mServiceConnectState = new MutableLiveData<>();

    private final LiveData<Boolean> mHeadSetState;
    private final LiveData<Integer> mPhoneState;
    private final LiveData<Integer> mNetworkState;
    private final SpeedPlayController mSpeedPlayController = new SpeedPlayController();
    private final LiveData<Integer> mCurrentSpeedIndex;
    /**
     * Token returned by the bind in the constructor; onCleared needs it to unbind.
     */
    private PlayController.ServiceToken mServiceToken;

    /**
     * create
     *
     * @param application Application
     */
    public RecordVisualViewModel(@NonNull Application application) {
        super(application);
        mHeadSetState = HeadSetLiveData.getInstance();
        mPhoneState = PhoneStateLiveData.getInstance();
        mNetworkState = NetworkState.getInstance();
        mCurrentSpeedIndex = mSpeedPlayController.getCurrentSpeedIndexLiveData();
        // Binding here ties the service connection to the lifetime of this view model, ending in
        // onCleared.
        mServiceToken = PlayController.getInstance().bindToService(application, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                HwLog.info(TAG, "onServiceConnected");
                // postValue also works off the main thread, so the state arrives asynchronously; a
                // null binder counts as not connected.
                mServiceConnectState.postValue(service != null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                HwLog.info(TAG, "onServiceDisconnected");
                mServiceConnectState.postValue(false);
            }
        });
    }

    /**
     * 获取耳机连接状态
     *
     * @return LiveData<Boolean> 获取耳机连接状态
     */
    @NonNull
    public LiveData<Boolean> getHeadSetState() {
        return Transformations.distinctUntilChanged(mHeadSetState);
    }

    /**
     * 获取电话连接状态
     *
     * @return LiveData<Integer> 获取电话连接状态
     */
    @NonNull
    public LiveData<Integer> getPhoneState() {
        return Transformations.distinctUntilChanged(mPhoneState);
    }

    /**
     * 获取网络变化状态
     *
     * @return LiveData<Integer> 获取网络变化状态
     */
    @NonNull
    public LiveData<Integer> getNetworkState() {
        return mNetworkState;
    }

    /**
     * 获取当前播放速度位置
     *
     * @return LiveData<Integer>
     */
    @NonNull
    public LiveData<Integer> getCurrentSpeedIndex() {
        // Each call wraps the controller's LiveData in a new one that drops repeated equal
        // indexes.
        return Transformations.distinctUntilChanged(mCurrentSpeedIndex);
    }

    /**
     * showMenuItem
     *
     * @param item item
     */
    public void showMenuItem(MenuItem item) {
        if (item == null) {
            return;
        }
        mSpeedPlayController.showMenuItem(item);
        // Always made visible, but disabled while the handset preference is on.
        item.setVisible(true);
        item.setEnabled(!PreferenceUtil.getInstance().getHandset());
    }

    /**
     * setCurrentSpeed
     *
     * @param currentSpeedIndex 实际播放下标
     */
    public void setCurrentSpeed(int currentSpeedIndex) {
        mSpeedPlayController.setCurrentSpeed(currentSpeedIndex);
    }

    /**
     * 获取当前播放速度下标
     *
     * @return int
     */
    public int getCurrentSpeedIndexValue() {
        return mSpeedPlayController.getCurrentSpeedIndex();
    }

    /**
     * enterSpeedPlayMode
     *
     * @param item Menu
     */
    public void enterSpeedPlayMode(MenuItem item) {
        if (item == null) {
            return;
        }
        mSpeedPlayController.enterSpeedPlayMode(item);
    }

    /**
     * showNormalSpeedForPlay
     */
    public void showNormalSpeedForPlay() {
        mSpeedPlayController.showNormalSpeedForPlay();
    }

    /**
     * playWithCurrentSpeed
     */
    public void playWithCurrentSpeed() {
        mSpeedPlayController.playWithCurrentSpeed();
    }

    /**
     * playWithNormalSpeed
     */
    public void playWithNormalSpeed() {
        mSpeedPlayController.playWithNormalSpeed();
    }

    /**
     * 恢复播放的时候，恢复播放速度的下标
     */
    public void resetSpeedPlayIndex() {
        mSpeedPlayController.resetSpeedPlayIndex();
    }

    /**
     * 获取服务连接状态
     *
     * @return 服务连接状态
     */
    public LiveData<Boolean> getServiceConnectState() {
        return Transformations.distinctUntilChanged(mServiceConnectState);
    }

    /**
     * isServiceConnected
     *
     * @return true 服务已连接
     */
    public boolean isServiceConnected() {
        // Treats a value not yet set as not connected.
        return mServiceConnectState.getValue() != null
                && mServiceConnectState.getValue();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Releases the binding made in the constructor with the saved token.
        PlayController.getInstance().unbindFromService(mServiceToken);
    }
}
