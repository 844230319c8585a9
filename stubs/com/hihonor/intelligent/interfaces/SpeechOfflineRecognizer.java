/*
 * Stand-in for the AI SDK's recording-file recognizer interface (outside code, missing from the
 * tree): start a conversation, upload the file, then poll for the transcript. VoiceKit hands out
 * standin.FileSpeechRecognizer for it.
 */
package com.hihonor.intelligent.interfaces;

import android.net.Uri;
import android.os.Bundle;

import com.hihonor.intelligent.asr.result.SpeechOfflineRecognizerResult;
import com.hihonor.intelligent.asr.result.SpeechOfflineRecognizerTaskResult;
import com.hihonor.intelligent.bean.ExecuteResult;
import com.hihonor.intelligent.entity.SpeechOfflineRecognizerReq;

public interface SpeechOfflineRecognizer {
    void start(SpeechOfflineRecognizerReq request, Bundle options,
        EventListener<SpeechOfflineRecognizerTaskResult> listener);

    void write(Uri audio, EventListener<ExecuteResult> listener);

    void getLongAftResult(Bundle options, EventListener<SpeechOfflineRecognizerResult> listener);

    void close();
}
