/*
 * Helper class whose nested holder constructs one instance when the holder class initializes.
 */
package com.hihonor.hivoice.audio.helper;

/**
 * 录音编辑辅助类
 *
 */
public class HiVoiceHelper {

    public static class HiVoiceHelperHolder {
        static {
            new HiVoiceHelper();
        }

        private HiVoiceHelperHolder() {}
    }
}
