/*
 * Routes permission-related log output through HiLog.authPrintf, using one shared label and fixed
 * app identifiers.
 */
package com.hihonor.soundrecorder.util;

import com.hihonor.android.app.HiLog;
import com.hihonor.android.app.HiLogConstString;
import com.hihonor.android.app.HiLogLabel;

/**
 * HiLog日志接口，用以规范HiLog打印
 *
 */
public class AuthHiLog {
    public static int DORMAIN_SOUND_RECODER = 0x0D003CF2;
    public static HiLogLabel hiLogLabel = new HiLogLabel(0, DORMAIN_SOUND_RECODER,
            "HnSoundRecorder");

    /**
     * 权限标注的日志打印接口
     *
     * @param funName 打印调用相关的方法，将会被用于打印
     * @param format HiLogConstString String
     * @param args ... optional
     * @return int
     */
    public static int authPrintf(String funName, @HiLogConstString String format, Object... args) {
        // Callers supply only a method name and a constant format string; the label, the names and
        // the package are fixed here.
        return HiLog.authPrintf(hiLogLabel, "录音机", "录音机",
                "com.hihonor.soundrecorder", funName, format, args);
    }
}
