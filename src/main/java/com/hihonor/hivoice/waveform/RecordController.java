/*
 * A process-wide recording state machine with three states: 0 idle, 5 recording, 6 paused. start,
 * pause, resume and stop each act only from specific source states, and every change is pushed to
 * all registered callbacks. While recording, a Handler loop polls AudioSampler.getDuration every
 * 30 ms. startCalculateWave begins that loop and stopCalculateWave ends it. The handler reads the
 * singleton's fields directly, so all state lives in the one instance.
 */
package com.hihonor.hivoice.waveform;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.hihonor.hivoice.waveform.sample.AudioSampler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 录音状态控制器单例
 *
 */
public class RecordController {
    public static final Object FILE_SIZE_UNSET = -1;
    private static final String TAG = "RecordController";

    /**
     * Message code queued by resume after UPDATE ms and cleared by stopCalculateWave.
     */
    private static final int REFRESH_RECORD_TIMER = 100;
    private static final int UPDATE = 30;
    /**
     * Held weakly so the controller does not keep the sampler alive; the handler checks both the
     * reference and its target for null.
     */
    private WeakReference<AudioSampler> mAudioSamplerHost;
    private Context mContext;
    private ArrayList<Callback> mRecordCallbacks = new ArrayList<>();
    // 0: 空闲, 5: 录音中, 6: 暂停
    private int mCurrentState = 0;
    private static RecordController controller;
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that first calls
     * getInstance. That thread must have a Looper, or construction throws.
     */
    private Handler mRecordControlHandler = new RecordControlHandler();

    private RecordController() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still yield a single instance.
     */
    public static synchronized RecordController getInstance() {
        if (controller == null) {
            controller = new RecordController();
        }
        return controller;
    }

    private void notifyAllOnError(int errorCode) {
        for (Callback callback : mRecordCallbacks) {
            callback.onError(errorCode);
        }
    }

    /**
     * 通知所有回调状态改变
     */
    private synchronized void notifyAllOnStateChange(int state) {
        // Callbacks are told in registration order.
        for (Callback callback : mRecordCallbacks) {
            callback.onStateChange(state);
        }
    }

    /**
     * 暂停录音
     */
    public void pause() {
        // Pausing is only allowed while recording, and it also stops the duration polling.
        if (mCurrentState == 5) {
            mCurrentState = 6;
            notifyAllOnStateChange(6);
            stopCalculateWave();
        }
    }

    /**
     * 添加回调接口
     */
    public void registerRecordCallback(Callback callback) {
        // A callback already present is not added twice. Afterwards every registered callback, not
        // only the new one, is told the current state.
        if (!mRecordCallbacks.contains(callback)) {
            mRecordCallbacks.add(callback);
        }
        notifyAllOnStateChange(mCurrentState);
    }
    /**
     *  恢复录音
     */
    public void resume() {
        // Resuming is only allowed while paused. This re-queues the REFRESH_RECORD_TIMER message
        // but does not call startCalculateWave.
        if (mCurrentState == 6) {
            mCurrentState = 5;
            notifyAllOnStateChange(5);
            mRecordControlHandler.removeMessages(REFRESH_RECORD_TIMER);
            mRecordControlHandler.sendEmptyMessageDelayed(REFRESH_RECORD_TIMER, UPDATE);
        }
    }

    /**
     * 设置上下文
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * 发送录音启动
     */
    public void start() {
        // Moves only from idle to recording. Polling is not started here; startCalculateWave does
        // that.
        if (mCurrentState == 0) {
            mCurrentState = 5;
            notifyAllOnStateChange(5);
        }
    }

    /**
     * 启动周期性获取录音时长
     *
     */
    public void startCalculateWave() {
        // The hasMessages guard keeps at most one poll pending, so repeated calls do not multiply
        // the 30 ms rate.
        if (!mRecordControlHandler.hasMessages(RecordControlHandler.MSG_GET_DURING)) {
            mRecordControlHandler.sendEmptyMessageDelayed(RecordControlHandler.MSG_GET_DURING,
                RecordControlHandler.GET_DURING_REFRESH_RATE);
        }
    }

    /**
     * 停止录音
     */
    public void stop() {
        // Stopping from either recording or paused returns to idle and ends polling; from idle it
        // does nothing.
        if (mCurrentState != 0) {
            mCurrentState = 0;
            notifyAllOnStateChange(0);
            stopCalculateWave();
        }
    }

    /**
     * 停止计算波形
     *
     */
    public void stopCalculateWave() {
        mRecordControlHandler.removeMessages(REFRESH_RECORD_TIMER);
        if (mRecordControlHandler.hasMessages(RecordControlHandler.MSG_GET_DURING)) {
            mRecordControlHandler.removeMessages(RecordControlHandler.MSG_GET_DURING);
        }
    }

    /**
     * 移除回调接口
     */
    public void unregisterRecordCallback(Callback callback) {
        // Removing a callback that was never registered has no effect.
        mRecordCallbacks.remove(callback);
    }

    /**
     * 录音状态控制处理器
     *
     */
    public static class RecordControlHandler extends Handler {
        private static final int GET_DURING_REFRESH_RATE = 30;

        private static final int MSG_GET_DURING = 300;

        private RecordControlHandler() {
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_GET_DURING:
                    RecordController recordController = RecordController.getInstance();
                    if (recordController.mAudioSamplerHost != null) {
                        AudioSampler audioSampler = recordController.mAudioSamplerHost.get();
                        if (audioSampler != null) {
                            audioSampler.getDuration();
                        }
                    }
                    // The loop re-arms itself only while the state is 5; once paused or stopped,
                    // no further tick is scheduled.
                    if (RecordController.getInstance().mCurrentState == 5) {
                        sendEmptyMessageDelayed(MSG_GET_DURING, GET_DURING_REFRESH_RATE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 录音控制回调
     *
     */
    public interface Callback {
        /**
         * 录音发生错误
         *
         */
        void onError(int error);

        /**
         * 内存已满时回调
         */
        void onMemoryFull(int estimatedSize);

        /**
         * 状态改变
         */
        void onStateChange(int state);
    }
}
