/*
 * Maps server error code strings to ErrorType categories and pulls the trailing sub-code out of a
 * full code. The static map is filled once when the class loads. getErrorTypeByCode looks codes up
 * there, so a code that is not listed gives null rather than a default type. The integer ERROR_*
 * constants are separate from the map, and no method here reads them.
 */
package com.hihonor.hivoice.aigc.engine;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.hivoice.utils.NumberUtils;

import java.util.HashMap;
import java.util.Map;

public class ServiceError {
    public static final int ERROR_AUTH = 3;

    public static final int ERROR_NETWORK = 1;

    public static final int ERROR_PARAMETER_ERROR = 5;

    public static final int ERROR_SERVICE = 2;

    public static final int ERROR_UNKNOWN = 4;

    public static final String NET_ERROR = "102119101004";

    private static final String CONVERSATION_ID_ERROR = "102119101011";

    /**
     * Lookup is an exact string match, and several codes map to the same category.
     */
    private static final Map<String, ErrorType> ERROR_MAP = new HashMap<>();

    static {
        // 网络问题
        ERROR_MAP.put(NET_ERROR, ErrorType.NET_ERROR);
        // 次数超限
        ERROR_MAP.put("102119101007", ErrorType.OVER_ERROR);
        ERROR_MAP.put("102119101008", ErrorType.OVER_ERROR);
        // 服务问题
        ERROR_MAP.put(CONVERSATION_ID_ERROR, ErrorType.SERVICE_ERROR);
        // 法务拦截
        ERROR_MAP.put("102119101019", ErrorType.LAW_ERROR);
        ERROR_MAP.put("102107102004", ErrorType.SERVICE_ERROR);
        ERROR_MAP.put("102107102008", ErrorType.SERVICE_ERROR);
        ERROR_MAP.put("102107102010", ErrorType.SERVICE_ERROR);
        ERROR_MAP.put("102104106005", ErrorType.SERVICE_ERROR);
        ERROR_MAP.put("102104106002", ErrorType.SERVICE_ERROR);
        ERROR_MAP.put("102104106009", ErrorType.SERVICE_ERROR);
        ERROR_MAP.put("102104106010", ErrorType.SERVICE_ERROR);
    }

    /**
     * 根据错误码获取错误类型
     *
     * @param errCode 错误码
     * @return 错误类型
     */
    @Nullable
    public static ErrorType getErrorTypeByCode(String errCode) {
        if (errCode == null) {
            return null;
        }
        return ERROR_MAP.get(errCode);
    }

    /**
     * 获取子错误码
     *
     * @param errCode 错误码
     * @return 错误码
     */
    public static String getSubErrorCode(String errCode) {
        if (!TextUtils.isEmpty(errCode)) {
            // Keeps at most the last six characters, so "102119101004" gives "101004". A
            // four-character code comes back whole because the start index is clamped to 0.
            return errCode.substring(Math.max(0, errCode.length() - 6));
        }
        return "";
    }

    /**
     * 获取子错误码int值
     *
     * @param errCode 错误码
     * @return 错误码int值
     */
    public static int getSubErrorCodeInt(String errCode) {
        // Parses the tail from getSubErrorCode. A null or empty code reaches the parser as "", and
        // the result then depends on NumberUtils.parseInt.
        return NumberUtils.parseInt(getSubErrorCode(errCode));
    }

    /**
     * 根据错误码确定会话信息是否需要清除
     *
     * @param subErrorCode 错误码
     * @return true：清除  false：不清除
     */
    public static boolean shouldEmptyConversationInfo(String subErrorCode) {
        // Uses equals on the full conversation-id code, so a null argument returns false and does
        // not throw.
        return CONVERSATION_ID_ERROR.equals(subErrorCode);
    }
}
