package com.hihonor.hivoice.waveform.utils;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Recorder configuration constants.
 */
public class Config {
    /**
     * amr bit rate
     */
    public static final int BIT_RATE_AMR = 12800;

    /**
     * m4a 设置
     */
    public static final int BIT_RATE_M4A = 196000;
    /**
     * Recorder mode values. RecorderUtils.getRecordMode returns MODE_SPEECH on the China version
     * and MODE_CONCERT otherwise.
     */
    public static final int MODE_SPEECH = 5;
    public static final int MODE_CONCERT = 3;

    /**
     * SAMPLING_RATE_CONCERT是演唱会时使用的采样率
     */
    public static final int SAMPLING_RATE_CONCERT = 48000;

    /**
     * The Recorder file default save directory.
     */
    public static final String RECORD_DIR = "Sounds";

    /**
     * The interview record max time length (unit:ms)
     *
     * @deprecated
     */
    @Deprecated
    public static final long MAX_INTERVIEW_RECORD_DURATION = TimeUnit.HOURS.toMillis(12);

    /**
     * The meeting tag record max time length (unit:ms)
     *
     * @deprecated
     */
    @Deprecated
    public static final long MAX_MEETING_RECORD_DURATION = TimeUnit.HOURS.toMillis(12);

    /**
     * The Record file Directory path
     */
    public static final String RECORD_DIR_PATH = File.separator + RECORD_DIR + File.separator;

    /**
     * Holds constants only, so it is never instantiated.
     */
    private Config() {
    }
}
