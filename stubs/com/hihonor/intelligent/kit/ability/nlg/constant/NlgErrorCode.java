/*
 * Stand-in for the AI SDK's text-generation error codes (outside code, missing from the tree): cloud
 * codes from 1001, device codes from 2001, each with its name as the message.
 */
package com.hihonor.intelligent.kit.ability.nlg.constant;

import java.util.Locale;

public final class NlgErrorCode {
    private NlgErrorCode() {
    }

    public enum CloudNlgErrorCode {
        SCENE_NOT_SUPPORT, BUSINESS_REQUEST_INFOS_NULL;

        public int getCode() {
            return 1001 + ordinal();
        }

        public String getMessage() {
            return message("cloud", this);
        }
    }

    public enum DeviceNlgErrorCode {
        SCENE_NOT_SUPPORT, BUSINESS_REQUEST_INFOS_NULL;

        public int getCode() {
            return 2001 + ordinal();
        }

        public String getMessage() {
            return message("device", this);
        }
    }

    private static String message(String side, Enum<?> code) {
        return side + ": " + code.name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }
}
