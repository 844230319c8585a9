/*
 * Stand-in for the AI SDK's text-generation error codes (outside code, missing from the tree).
 */
package com.hihonor.intelligent.kit.ability.nlg.constant;

public final class NlgErrorCode {
    private NlgErrorCode() {
    }

    public enum CloudNlgErrorCode {
        SCENE_NOT_SUPPORT(1001, "cloud: scene not supported"),
        BUSINESS_REQUEST_INFOS_NULL(1002, "cloud: business request infos are null");

        private final int code;
        private final String message;

        CloudNlgErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public enum DeviceNlgErrorCode {
        SCENE_NOT_SUPPORT(2001, "device: scene not supported"),
        BUSINESS_REQUEST_INFOS_NULL(2002, "device: business request infos are null");

        private final int code;
        private final String message;

        DeviceNlgErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
