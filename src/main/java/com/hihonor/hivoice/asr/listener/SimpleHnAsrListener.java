/*
 * Gives empty bodies for the HnAIAgent.HnAsrTransListener callbacks, so a caller can subclass it
 * (or use an anonymous subclass) and override only the events it handles, such as onAsrResult or
 * onError. Events that are not overridden are ignored.
 */
package com.hihonor.hivoice.asr.listener;

import com.hihonor.hivoice.asr.HnAIAgent;
import com.hihonor.intelligent.asr.result.SpeechRecognizerResult;

public class SimpleHnAsrListener implements HnAIAgent.HnAsrTransListener {
    @Override
    public void onRecognizerConnected() {

    }

    @Override
    public void onRecognizerUpdate() {

    }

    @Override
    public void onError(int error) {

    }

    @Override
    public void onAsrStart() {

    }

    @Override
    public void onAsrStop() {

    }

    @Override
    public void onAsrInit(boolean success) {

    }

    @Override
    public void onAsrPartialResult(String result) {

    }

    @Override
    public void onAsrPartialRecognizeResult(SpeechRecognizerResult result) {

    }

    /**
     * The partial and final recognizer callbacks receive a SpeechRecognizerResult, while
     * onAsrPartialResult and onAsrResult receive plain strings; a subclass overrides whichever
     * form it consumes.
     */
    @Override
    public void onAsrRecognizeResult(SpeechRecognizerResult result) {

    }

    @Override
    public void onAsrResult(String result) {

    }

    @Override
    public void onAsrLidResult(SpeechRecognizerResult result) {

    }

    @Override
    public void onAtsRecognizeResult(SpeechRecognizerResult result) {

    }

    @Override
    public void onAtsPartialRecognizeResult(SpeechRecognizerResult result) {

    }
 }
