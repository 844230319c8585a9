package com.hihonor.hivoice.manager.callback;

import com.hihonor.hivoice.asr.OnTtsChangeListener;

/**
 * Extends OnTtsChangeListener with a callback that delivers the synthesized audio bytes for each
 * message.
 */
public interface AsrTranslateTtsListener extends OnTtsChangeListener {

    /**
     *  Tts event result callback method.
     *
     * @param messageId   the message id
     * @param audio  the audio data
     * @param messageType the message type
     * @param eventType the event type
     */
    void onTtsResult(String messageId, byte[] audio, boolean messageType, int eventType);
}
