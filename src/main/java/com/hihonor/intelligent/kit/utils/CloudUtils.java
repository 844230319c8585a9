/*
 * Builds request ids for cloud calls from a fixed prefix, the tail of a random UUID, and the low
 * digits of the current time in milliseconds.
 */
package com.hihonor.intelligent.kit.utils;

import com.hihonor.intelligent.util.LogUtil;

import java.util.UUID;

/**
 * Provide cloud ability support, such as request id generation.
 *
 */
public class CloudUtils extends BaseUtils {

    private static final String TAG = "CloudUtils";

    private static final int RANDOM_LENGTH = 12;

    private static final String REQUEST_NAME_BASE = "llm-tag-";

    private static final long REQUEST_RANDOM_ID_RANGE = 100000L;

    /**
     * Generate a random requestId.
     *
     * @return requestId.
     */
    public static String genRandomRequestId() {
        String uuid = String.valueOf(UUID.randomUUID());
        if (!CloudUtils.isEmpty(uuid)) {
            if (uuid.length() >= RANDOM_LENGTH) {
                // UUID.toString always yields 36 characters, so this keeps the last 12 hex digits,
                // which form the UUID's final group.
                uuid = uuid.substring(uuid.length() - RANDOM_LENGTH, uuid.length());
            }
        }

        // Taking the time modulo 100000 keeps a value from 0 to 99999. For example, millis ending
        // in 12345 give "llm-tag-" plus 12 hex digits plus "-12345".
        String requestId = REQUEST_NAME_BASE + uuid + "-" + System.currentTimeMillis() % REQUEST_RANDOM_ID_RANGE;
        LogUtil.debug(TAG, "requestId[note|text_summary]:" + requestId);
        return requestId;
    }
}
