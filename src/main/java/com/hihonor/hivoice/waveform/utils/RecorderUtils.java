package com.hihonor.hivoice.waveform.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.text.BidiFormatter;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.log.LogUtils;

import java.io.IOException;
import java.util.Locale;

/**
 * recorder Utils
 */
public class RecorderUtils {
    private static final String TAG = "RecorderUtils";

    /**
     * 乌尔都语的语言代码
     */
    private static final String REGION_URDU = "ur";

    /**
     * Fallback percentage used when no context or BatteryManager is available.
     */
    private static final int BATTERY_LEVEL = 90;

    /** 微秒转毫秒的除数 */
    private static final long HEXADECIMAL = 1000L;

    /**
     * 剩余空间不足10M
     */
    private static final long MIN_MEMORY = 10000L;

    private RecorderUtils() {
    }

    /**
     * Returns null for null or empty text. In an RTL default locale the text is wrapped with an
     * RTL-context BidiFormatter so it is isolated from the surrounding direction.
     */
    private static String bidiWrap(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
                ? BidiFormatter.getInstance(true).unicodeWrap(text) : text;
    }

    /**
     * return cur battery level or default value
     *
     * @param context recorder activity context
     * @return Cur Battery Level
     */
    public static int getBatteryLevel(Context context) {
        if (context == null) {
            return BATTERY_LEVEL;
        }
        BatteryManager batteryManager = context.getSystemService(BatteryManager.class);
        int battery =
                batteryManager != null ? batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                        : BATTERY_LEVEL;
        return battery;
    }

    /**
     * get File Duration
     *
     * @param path audio file path
     * @return the audio file duration
     */
    public static long getFileDuration(String path) {
        // Uses the first audio track that declares a duration and returns it in milliseconds. It
        // returns 0 when no such track exists or the file cannot be read.
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(path);
            int trackCount = mediaExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                if (!TextUtils.isEmpty(mime) && mime.startsWith("audio")
                        && mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
                    return mediaFormat.getLong(MediaFormat.KEY_DURATION) / HEXADECIMAL;
                }
            }
        } catch (IOException | ClassCastException e) {
            LogUtils.logError(TAG, "getFileDuration : IOException");
        } finally {
            // The extractor is released on every path, including the early return.
            mediaExtractor.release();
        }
        return 0;
    }

    /**
     * 当前版本支持设置默认的录音机模式为5（China） 或者3（Global）
     * @return 支持后的录音机模式
     */
    public static int getRecordMode() {
        return CommonUtils.getIsChinaVersion()? Config.MODE_SPEECH : Config.MODE_CONCERT;
    }

    /**
     * if device support high record ,return true;or return false
     *
     * @param context recorder activity context
     * @return true: support false:not support
     */
    public static Boolean ifDeviceSupportHighRecord(Context context) {
        if (context == null) {
            return false;
        }
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        // Up to API 30 (R), support is shown by PCM_FLOAT. Later versions check for 24-bit packed
        // PCM instead.
        int mc32bFloatSupportVersion = Build.VERSION.SDK_INT <= Build.VERSION_CODES.R ?
                AudioFormat.ENCODING_PCM_FLOAT : AudioFormat.ENCODING_PCM_24BIT_PACKED;

        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
        for (AudioDeviceInfo device : devices) {
            // Only the built-in microphone counts. External input devices are ignored.
            if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                int[] encodings = device.getEncodings();
                for (int encode : encodings) {
                    if (encode == mc32bFloatSupportVersion) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * if Device Support High Record and high mode setting on,return true;or return false
     *
     * @param context recorder activity context
     * @return true: set high mode false:not
     */
    public static Boolean isHighRecordMode(Context context) {
        // The stored preference is ignored on devices without support, so high mode can never be
        // reported there.
        if (ifDeviceSupportHighRecord(context)) {
            // support high record
            return PreferenceUtil.getInstance().getHighMode() == PreferenceUtil.KEY_HIGH_TYPE;
        }
        return false;
    }

    /**
     * on the basis of the language, return if from right to left
     *
     * @param context recorder activity context
     * @return if right to left, return true；
     */
    public static boolean isLayoutRtl(Context context) {
        if (context == null) {
            return false;
        }
        // Reads the layout direction from the context's configuration, not from the default
        // locale.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_LAYOUTDIR_MASK)
                == Configuration.SCREENLAYOUT_LAYOUTDIR_RTL;
    }

    /**
     * 这里使用广播获取充电状态。
     *
     * @param context recorder activity context
     * @return if battery charging,return true;or return false
     */
    public static boolean isMobileCharge(Context context) {
        if (context == null) {
            return false;
        }
        // With a null receiver this only returns the sticky battery intent and registers nothing,
        // so there is nothing to unregister.
        Intent intent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_EXPORTED);
        if (intent == null) {
            return false;
        }
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // A full battery also counts as charging.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status
                == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * return if dark mode (if dark mode,return true;or return false);
     *
     * @param context recorder activity context
     * @return if dark mode, return true; if day mode or default null,return false;
     */
    public static boolean isNightMode(Context context) {
        if (context == null) {
            LogUtils.logError(TAG, "isNightMode --> context is null");
            return false;
        }
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Progress Bar layout Rtl Judge
     *
     * @param context recorder activity context
     * @return is progress Bar layout Rtl , return true;else return false
     */
    public static boolean isProgressBarLayoutRtl(Context context) {
        String currentLanguage = Locale.getDefault().getLanguage();
        // Urdu is excluded, so the progress bar is not mirrored for "ur" even in an RTL layout.
        return isLayoutRtl(context) && !(REGION_URDU).equals(currentLanguage);
    }

    /**
     * if simple mode ,return true;or return false
     *
     * @param context recorder activity context
     * @return if simple mode on ,return true  else return false
     */
    public static boolean isSimpleMode(Context context) {
        // The new key is checked first and the old key is the fallback. A missing key reads as 0,
        // which means off.
        boolean simpleMode = Settings.System.getInt(context.getContentResolver(),
                Constant.KEY_NEW_SIMPLE_MODE, 0) == Constant.VALUE_SIMPLE_MODE_ON;
        if (simpleMode) {
            return true;
        } else {
            return Settings.System.getInt(context.getContentResolver(),
                    Constant.KEY_OLD_SIMPLE_MODE, 0) == Constant.VALUE_SIMPLE_MODE_ON;
        }
    }

    /**
     * set honor secondary font to a paint object.
     *
     * @param context application context.
     * @param paint   paint object to set, not null.
     * @param typeface font for this paint object, not null.
     */
    public static void setHonorDigitForPaint(Context context, Paint paint, Typeface typeface) {
        // Any null argument makes this a no-op.
        if (context == null || paint == null || typeface == null) {
            return;
        }
        paint.setTypeface(typeface);
    }

    /**
     * Always returns null.
     */
    @Nullable
    public static String getCutMemory(long freeSpace, long maxRecordTime, long memoryReserve, long eachRatio) {
        return null;
    }
}
