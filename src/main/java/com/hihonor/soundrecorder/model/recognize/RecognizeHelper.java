package com.hihonor.soundrecorder.model.recognize;

/**
 * RecognizeHelper.
 */

public class RecognizeHelper {

    private static class SingletonHolder {
        private static final RecognizeHelper INSTANCE = new RecognizeHelper();
    }

    /**
     * Get RecognizeHelper instance.
     *
     * @return RecognizeHelper
     */
    public static RecognizeHelper getInstance() {
        return RecognizeHelper.SingletonHolder.INSTANCE;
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
