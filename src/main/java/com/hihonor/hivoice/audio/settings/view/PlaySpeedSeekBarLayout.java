/*
 * Turns the inherited slider's integer progress into a play speed as progress * scale + minValue,
 * and back again in setPlaySpeed. With the defaults from SeekBarLayout (min 0.5, scale 0.5),
 * progress 0, 1, 2 and 3 mean 0.5, 1.0, 1.5 and 2.0. Only changes made by the user's touch reach
 * the registered listener, so moving the bar from code with setPlaySpeed does not call back.
 */
package com.hihonor.hivoice.audio.settings.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;

import com.hihonor.hivoice.R;
import com.hihonor.uikit.phone.hwseekbar.widget.HwSeekBar;

/**
 * 播放速度调整滑动条
 *
 */
public class PlaySpeedSeekBarLayout extends SeekBarLayout {
    private static final String TAG = "PlaySpeedSeekBarLayout";

    public OnPlaySpeedChangeListener speedChangeListener;

    /**
     * 播放速度变化监听
     *
     */
    public interface OnPlaySpeedChangeListener {
        /**
         * 播放速度变化，回调
         *
         * @param playSpeed 播放速度
         */
        void onPlaySpeedChanged(float playSpeed);
    }

    /**
     * This field initializer runs after the SeekBarLayout constructor returns, so the listener
     * exists by the time each constructor below calls setupListener; registering it from inside
     * the parent constructor would pass null.
     */
    public HwSeekBar.OnSeekBarChangeListener seekBarChangeListener =
        new HwSeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(HwSeekBar seekBar, int progress, boolean fromUser) {
                Log.i(TAG, "on progress changed: " + progress + " , " + fromUser);
                // Programmatic setProgress calls report fromUser false and are filtered out here.
                if (speedChangeListener != null && fromUser) {
                    speedChangeListener.onPlaySpeedChanged(progress * scale + minValue);
                }
            }

            @Override
            public void onStartTrackingTouch(HwSeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onStopTrackingTouch(HwSeekBar seekBar) {
                // do nothing
            }
        };


    public PlaySpeedSeekBarLayout(Context context) {
        super(context);
        setupListener();
    }

    public PlaySpeedSeekBarLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupListener();
    }

    public PlaySpeedSeekBarLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupListener();
    }

    public PlaySpeedSeekBarLayout(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupListener();
    }

    /**
     * Does nothing when the inflated layout has no seek bar.
     */
    public final void setupListener() {
        if (this.seekBar != null) {
            this.seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        }
    }

    /**
     * 获取当前播放速度
     *
     * @return 当前播放速度
     */
    public float getPlaySpeed() {
        // Without a seek bar the lowest speed is reported.
        return this.seekBar != null ? seekBar.getProgress() * scale + minValue : minValue;
    }

    /**
     * 设置播放速度变化监听器
     *
     * @param listener listener
     */
    public void setOnSpeedChangeListener(OnPlaySpeedChangeListener listener) {
        this.speedChangeListener = listener;
    }

    /**
     * 设置播放速度
     *
     * @param playSpeed 播放速度
     */
    public void setPlaySpeed(float playSpeed) {
        int progress = 0;
        // An out-of-range speed or a non-positive scale logs an error and leaves progress at 0, so
        // the bar falls back to minValue.
        if (playSpeed > maxValue
                || playSpeed < minValue
                || scale <= 0) {
            Log.e(TAG, "set play speed fail, "
                    + "max: " + maxValue
                    + " , min: " + minValue
                    + " , current: " + playSpeed
                    + " , scale: " + scale);
        } else {
            // The cast truncates: 1.5 gives (1.5 - 0.5) / 0.5 = 2, while 1.2 gives about 1.4 and
            // lands on progress 1, which is speed 1.0.
            progress = (int) ((playSpeed - minValue) / scale);
        }
        Log.i(TAG, "start progress :" + progress);
        // The suffix is loaded lazily because onDraw appends it to each label.
        if (TextUtils.isEmpty(suffix)){
            this.suffix = getContext().getString(R.string.seek_bar_suffix);
        }

        if (this.seekBar != null){
            this.seekBar.setProgress(progress);
        }
        // Redraws so the labels painted in onDraw match the new state.
        invalidate();
    }
}
