package com.hihonor.hivoice.waveform.utils;

import java.util.concurrent.TimeUnit;

/**
 * constant
 */
public final class Constant {
    /**
     * the MagicC disable this app action name.
     */
    public static final String ACTION_START_SUPER_POWER_SAVE =
            "hihonor.intent.action.HWSYSTEMMANAGER_CHANGE_POWERMODE";

    /**
     * package scheme of a Uri.
     */
    public static final String SCHEME_PACKAGE = "package";

    /**
     * the MagicC disable this app permission.
     */
    public static final String PERMISSION_SUPER_POWER_SAVE =
            "com.hihonor.systemmanager.permission.ACCESS_INTERFACE";

    /**
     * underline
     */
    public static final String UNDERLINE = "_";

    /**
     * the key name of simple_mode.
     */
    public static final String KEY_NEW_SIMPLE_MODE = "new_simple_mode";

    /**
     * the key name of simple mode
     */
    public static final String KEY_OLD_SIMPLE_MODE = "Simple mode";

    /**
     * ValueSimpleModeOn description
     */
    public static final int VALUE_SIMPLE_MODE_ON = 1;

    /**
     * & character
     */
    public static final String AND = "&";

    /**
     * dot character
     */
    public static final String DOT = ".";

    /**
     * byte mask
     */
    public static final int BYTE_MASK = 0xff;

    /**
     * end of file
     */
    public static final int END_OF_FILE = -1;

    /**
     * invalid index
     */
    public static final int INVALID_INDEX = -1;

    /**
     * coordinates number
     */
    public static final int COORDINATES_NUMBER = 2;

    /**
     * coordinates x
     */
    public static final int COORDINATES_X = 0;

    /**
     * coordinates y
     */
    public static final int COORDINATES_Y = 1;

    /**
     * Holds constants only, so it is never instantiated.
     */
    private Constant() {
    }

    /**
     * enter edit mode result codes
     */
    public static final class EnterEditModeRet {
        /**
         * success
         */
        public static final int SUCCESS = 0;

        /**
         * params error
         */
        public static final int PARAMS_ERROR = 1;

        /**
         * storage full
         */
        public static final int STORAGE_FULL = 2;
    }

    /**
     * 语音备忘录保存文本失败的错误
     */
    public static final class SaveErrorCode {
        /**
         * voice uuid empty
         */
        public static final int VOICE_UUID_EMPTY = 0;

        /**
         * audio list empty
         */
        public static final int AUDIO_LIST_EMPTY = 1;

        /**
         * merged file invalid
         */
        public static final int MERGED_FILE_INVALID = 2;
    }

    /**
     * size constants
     */
    public static final class Size {
        /**
         * 16 equals the default capacity of HashMap and StringBuilder, so passing it changes
         * nothing unless the value is raised.
         */
        public static final int INIT_CAPACITY = 16;
        public static final int STRING_INIT_CAPACITY = 100;
        public static final int ARRAY_LENGTH = 2;
        /**
         * 2048 bytes is 2 * Unit.KB.
         */
        public static final int PRIVACY_BUFFER_SIZE = 2048;
    }

    /**
     *speech constants
     */
    public static final class Speech {
        /**
         * 30 min
         */
        public static final int FREE_TIME_IN_MINUTES = 30;
        /**
         * 剩余30天
         */
        public static final int REMAINING_TIME_IN_DAYS = 30;
        /**
         * recognize hint line 1
         */
        public static final int RECOGNIZE_HINT_LINE_1 = 1;

        /**
         * recognize hint line 2
         */
        public static final int RECOGNIZE_HINT_LINE_2 = 2;

        /**
         * recognize hint line 3
         */
        public static final int RECOGNIZE_HINT_LINE_3 = 3;

        /**
         * recognize hint line 4
         */
        public static final int RECOGNIZE_HINT_LINE_4 = 4;
    }

    /**
     * numeric constants
     */
    public static final class Num {
        /**
         * Named numeric values. Each name carries its literal value, so changing a value without
         * renaming it makes call sites misleading.
         */
        public static final int DIVIDER_2 = 2;
        /**
         * 255 is the top of an 8-bit channel. It is the same value as Unit.ALPHA_MAX and
         * BYTE_MASK.
         */
        public static final int COLOR_255 = 255;
        /**
         * This is a float, so dividing by it keeps the fractional part where DIVIDER_2 would
         * truncate. For example, 5 / 2.0f is 2.5 but 5 / 2 is 2.
         */
        public static final float DIVIDER_2F = 2.0f;
        public static final float HALF_FLOAT = 0.5f;
        public static final int DIVIDER_3 = 3;
        public static final int DELAY_TIME_200 = 200;
        public static final int DIVIDER_10 = 10;
        public static final int DELAY_TIME_500 = 500;
        public static final int DIVIDER_12 = 12;
        /**
         * PERCENT_DIVIDER and PROGRESS_MAX are both 100. Together with PROGRESS_MIN they give a
         * progress range of 0 to 100.
         */
        public static final int PERCENT_DIVIDER = 100;
        public static final int DELAY_TIME_270 = 270;
        public static final int PROGRESS_MAX = 100;

        /**
         * Signed direction factors. -1 stands for right-to-left and 1 for left-to-right, so only
         * the sign differs.
         */
        public static final int RTL_DIR = -1;
        public static final int LTR_DIR = 1;

        /**
         * progress min
         */
        public static final int PROGRESS_MIN = 0;
        /**
         * index 0
         */
        public static final int INDEX_0 = 0;

        /**
         * index 1
         */
        public static final int INDEX_1 = 1;

        /**
         * index 2
         */
        public static final int INDEX_2 = 2;

        /**
         * index 3
         */
        public static final int INDEX_3 = 3;

        /**
         * index 4
         */
        public static final int INDEX_4 = 4;

        /**
         * index 5
         */
        public static final int INDEX_5 = 5;

        /**
         * index 6
         */
        public static final int INDEX_6 = 6;

        /**
         * index 7
         */
        public static final int INDEX_7 = 7;

        /**
         * index 8
         */
        public static final int INDEX_8 = 8;

        /**
         * index 9
         */
        public static final int INDEX_9 = 9;

        /**
         * index 10
         */
        public static final int INDEX_10 = 10;

        /**
         * delay time of 100
         */
        public static final int DELAY_TIME_100 = 100;

        /**
         * delay time of 800
         */
        public static final int DELAY_TIME_800 = 800;

        /**
         * double int
         */
        public static final int DOUBLE_INT = 2;
    }

    /**
     * unit constants
     */
    public static final class Unit {
        /* time specification. */

        /**
         * Seconds Per Hour
         */
        public static final int SECONDS_PER_HOUR = 3600;
        /**
         * Milliseconds Per Second
         */
        public static final int MILLIS_PER_SECOND = 1000;

        /**
         * 时间转换
         */
        public static final long MILLIS_PER_30_DAYS = TimeUnit.DAYS.toMillis(30);
        /**
         * 1000
         */
        public static final int MICROS_PER_MILLIS = 1000;

        /* angle specification. */

        /**
         * Degrees In Circle
         */
        public static final int DEGREES_PER_CIRCLE = 360;

        /* alpha specification. */

        /**
         * alpha value 10
         */
        public static final int ALPHA_TENTH = 10;

        /**
         * 10%透明度
         */
        public static final int ALPHA_TEN_PERCENT = 26;

        /**
         * 38%透明度
         */
        public static final int ALPHA_THIRTY_EIGHT_PERCENT = 97;

        /**
         * Alpha One-Third
         */
        public static final int ALPHA_ONE_THIRD = 76;

        /**
         * Alpha Max Value
         */
        public static final int ALPHA_MAX = 255;

        /**
         * 用于计算内存大小
         */
        public static final int KB = 1024;

        /**
         * byte/bit 字节在内存中占用8bit
         */
        public static final int BITS_PER_BYTE = Byte.SIZE;
    }

    /**
     * privacy constants
     */
    public static final class Privacy {
        /**
         * 国家码
         */
        public static final String CN = "cn";
        /**
         * 分支id
         */
        public static final int BRANCH_ID_AGREEMENT = 0;

        /**
         * 用户协议id
         */
        public static final int CODE_USER_AGREEMENT = 311;

        /**
         * 隐私声明id
         */
        public static final int CODE_PRIVACY_STATEMENT = 10134;

        /**
         * 分支id
         */
        public static final int BRANCH_ID_STATEMENT = 0;

        /**
         * parse error
         */
        public static final String ERROR_MSG_PARSE = "parser error";

        /**
         * parse error code
         */
        public static final int ERROR_CODE_PARSE = 99001;

        /**
         * disconnect error code
         */
        public static final int ERROR_CODE_DISCONNECT = 99002;

        /**
         * volley请求为null的错误码
         */
        public static final int ERROR_CODE_VOLLEY_NULL = 99003;
        /**
         * volley 请求的networkResponse为null的错误码
         */
        public static final int ERROR_CODE_VOLLEY_NETWORK_NULL = 99004;

    }
}
