package com.hihonor.soundrecorder.model.recognize.asr;

/**
 * RecognizeHelperAsr.
 */

public class RecognizeHelperAsr {

    private static class SingletonHolder {
        private static final RecognizeHelperAsr INSTANCE = new RecognizeHelperAsr();
    }

    /**
     * Get RecognizeHelperAsr instance.
     *
     * @return RecognizeHelperAsr
     */
    public static RecognizeHelperAsr getInstance() {
        return RecognizeHelperAsr.SingletonHolder.INSTANCE;
    }

    /**
     * is in recognizing.
     *
     * @param path record path
     * @return always false
     */
    public boolean isRecognize(String path) {
        return false;
    }

}
