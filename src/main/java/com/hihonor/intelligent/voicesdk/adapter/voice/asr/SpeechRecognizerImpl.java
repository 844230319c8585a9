/*
 * Presents one speech recognizer over two engine implementations, picking the engine at
 * construction and keeping it. The constructor also records whether the chosen engine's package
 * advertises the identification-aware interface. The stop, write, cancel and destroy methods use
 * that flag to call either the identification variant or the plain one. Events from init are
 * relayed to this package's listener, with each engine's result copied field by field into this
 * package's SpeechRecognizerResult. Every public method checks that the chosen delegate exists; if
 * it does not, the method logs and returns without forwarding.
 */
package com.hihonor.intelligent.voicesdk.adapter.voice.asr;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intelligent.voicesdk.adapter.LogUtil;
import com.hihonor.intelligent.voicesdk.adapter.PluginUtils;

import java.util.Map;

public class SpeechRecognizerImpl {
    /**
     * Only one of this field and voiceEngineSpeechRecognizer is assigned, depending on
     * isVoiceEngineAvailable.
     */
    private com.hihonor.aipluginengine.voice.service.asr.SpeechRecognizerImpl aipluginSpeechRecognizer;
    /**
     * Read once at construction from the chosen package's metadata. When true, calls that carry an
     * identification string forward it to the delegate.
     */
    private final boolean isAsrSupportInterfaceWithParam;
    private final boolean isVoiceEngineAvailable;
    private com.hihonor.voicekit.voice.service.asr.SpeechRecognizerImpl voiceEngineSpeechRecognizer;

    /**
     * Uses the voice engine only when its package has a split named "voice"; otherwise the AI
     * plugin engine is used.
     */
    public SpeechRecognizerImpl(Context context) {
        this(context, PluginUtils.checkPluginInVoiceEngine(context, "voice"));
    }

    /**
     * One flag decides both the delegate and which package's metadata sets
     * isAsrSupportInterfaceWithParam, so the two always refer to the same engine. A caller passing
     * true gets a voice engine delegate with no split check.
     */
    public SpeechRecognizerImpl(Context context, boolean isVoiceEngineAvailable) {
        this.isVoiceEngineAvailable = isVoiceEngineAvailable;
        this.isAsrSupportInterfaceWithParam = PluginUtils.isAsrSupportInterfaceWithParam(context, isVoiceEngineAvailable);
        LogUtil.info("SpeechRecognizerAdapter", "use voice engine: " + this.isVoiceEngineAvailable);
        LogUtil.info("SpeechRecognizerAdapter", "isAsrSupportInterfaceWithParam: " + this.isAsrSupportInterfaceWithParam);
        if (this.isVoiceEngineAvailable) {
            this.voiceEngineSpeechRecognizer = new com.hihonor.voicekit.voice.service.asr.SpeechRecognizerImpl(context);
        } else {
            this.aipluginSpeechRecognizer = new com.hihonor.aipluginengine.voice.service.asr.SpeechRecognizerImpl(context);
        }
    }

    /**
     * When the delegate is missing, this returns without registering anything, and the listener
     * then receives no events. The listener must be non-null, since each relayed event calls it.
     */
    public void init(Map<String, String> extra, final SpeechRecognizerListener listener) {
        LogUtil.info("SpeechRecognizerAdapter", "init: " + this.isVoiceEngineAvailable + ", with param: " + this.isAsrSupportInterfaceWithParam);
        if (this.isVoiceEngineAvailable) {
            com.hihonor.voicekit.voice.service.asr.SpeechRecognizerImpl voiceEngineRecognizer = this.voiceEngineSpeechRecognizer;
            if (voiceEngineRecognizer == null) {
                LogUtil.error("SpeechRecognizerAdapter", "client not inited");
                return;
            } else {
                voiceEngineRecognizer.init(extra, new com.hihonor.voicekit.voice.interfaces.asr.SpeechRecognizerListener() {
                    @Override
                    public void onInited() {
                        LogUtil.info("SpeechRecognizerAdapter", "onInited");
                        listener.onInited();
                    }

                    @Override
                    public void onStart() {
                        LogUtil.info("SpeechRecognizerAdapter", "onStart");
                        listener.onStart();
                    }

                    @Override
                    public void onSpeechStart() {
                        LogUtil.info("SpeechRecognizerAdapter", "onSpeechStart");
                        listener.onSpeechStart();
                    }

                    @Override
                    public void onRmsChanged(com.hihonor.voicekit.voice.remote.asr.SpeechRecognizerResult result) {
                        // A new local result holding dB, partial text, final text, error code and
                        // message is built for every RMS event, and the event is not logged.
                        SpeechRecognizerResult noVkResult = new SpeechRecognizerResult();
                        noVkResult.setDb(result.getDb());
                        noVkResult.setPartialResult(result.getPartialResult());
                        noVkResult.setFinalResult(result.getFinalResult());
                        noVkResult.setErrorCode(result.getErrorCode());
                        noVkResult.setMsg(result.getMsg());
                        listener.onRmsChanged(noVkResult);
                    }

                    @Override
                    public void onSpeechEnd() {
                        LogUtil.info("SpeechRecognizerAdapter", "onSpeechEnd");
                        listener.onSpeechEnd();
                    }

                    @Override
                    public void onPartialResult(com.hihonor.voicekit.voice.remote.asr.SpeechRecognizerResult result) {
                        // Uses the same field copy as onRmsChanged, and partial results are
                        // forwarded without a log line.
                        SpeechRecognizerResult noVkResult = new SpeechRecognizerResult();
                        noVkResult.setDb(result.getDb());
                        noVkResult.setPartialResult(result.getPartialResult());
                        noVkResult.setFinalResult(result.getFinalResult());
                        noVkResult.setErrorCode(result.getErrorCode());
                        noVkResult.setMsg(result.getMsg());
                        listener.onPartialResult(noVkResult);
                    }

                    @Override
                    public void onResult(com.hihonor.voicekit.voice.remote.asr.SpeechRecognizerResult result) {
                        // The log records only the event name; the result's text is not written to
                        // the log.
                        LogUtil.info("SpeechRecognizerAdapter", "onResult");
                        SpeechRecognizerResult noVkResult = new SpeechRecognizerResult();
                        noVkResult.setDb(result.getDb());
                        noVkResult.setPartialResult(result.getPartialResult());
                        noVkResult.setFinalResult(result.getFinalResult());
                        noVkResult.setErrorCode(result.getErrorCode());
                        noVkResult.setMsg(result.getMsg());
                        listener.onResult(noVkResult);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // Only the numeric code is logged, and errorMsg goes to the listener
                        // alone.
                        LogUtil.error("SpeechRecognizerAdapter", "onError: " + errorCode);
                        listener.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onSpeechEndWithParam(Bundle bundle) {
                        LogUtil.info("SpeechRecognizerAdapter", "onSpeechEndWithParam");
                        listener.onSpeechEndWithParam(bundle);
                    }
                });
                // This return keeps the voice engine path from falling through to the AI plugin
                // block below.
                return;
            }
        }
        // Reached only when the voice engine is not in use. The listener here relays the same
        // events and copies results the same way.
        com.hihonor.aipluginengine.voice.service.asr.SpeechRecognizerImpl aipluginRecognizer = this.aipluginSpeechRecognizer;
        if (aipluginRecognizer == null) {
            LogUtil.error("SpeechRecognizerAdapter", "client not inited");
        } else {
            aipluginRecognizer.init(extra, new com.hihonor.aipluginengine.voice.interfaces.asr.SpeechRecognizerListener() {
                @Override
                public void onInited() {
                    LogUtil.info("SpeechRecognizerAdapter", "onInited");
                    listener.onInited();
                }

                @Override
                public void onStart() {
                    LogUtil.info("SpeechRecognizerAdapter", "onStart");
                    listener.onStart();
                }

                @Override
                public void onSpeechStart() {
                    LogUtil.info("SpeechRecognizerAdapter", "onSpeechStart");
                    listener.onSpeechStart();
                }

                @Override
                public void onRmsChanged(com.hihonor.aipluginengine.voice.remote.asr.SpeechRecognizerResult result) {
                    SpeechRecognizerResult noVkResult = new SpeechRecognizerResult();
                    noVkResult.setDb(result.getDb());
                    noVkResult.setPartialResult(result.getPartialResult());
                    noVkResult.setFinalResult(result.getFinalResult());
                    noVkResult.setErrorCode(result.getErrorCode());
                    noVkResult.setMsg(result.getMsg());
                    listener.onRmsChanged(noVkResult);
                }

                @Override
                public void onSpeechEnd() {
                    LogUtil.info("SpeechRecognizerAdapter", "onSpeechEnd");
                    listener.onSpeechEnd();
                }

                @Override
                public void onPartialResult(com.hihonor.aipluginengine.voice.remote.asr.SpeechRecognizerResult result) {
                    SpeechRecognizerResult noVkResult = new SpeechRecognizerResult();
                    noVkResult.setDb(result.getDb());
                    noVkResult.setPartialResult(result.getPartialResult());
                    noVkResult.setFinalResult(result.getFinalResult());
                    noVkResult.setErrorCode(result.getErrorCode());
                    noVkResult.setMsg(result.getMsg());
                    listener.onPartialResult(noVkResult);
                }

                @Override
                public void onResult(com.hihonor.aipluginengine.voice.remote.asr.SpeechRecognizerResult result) {
                    LogUtil.info("SpeechRecognizerAdapter", "onResult");
                    SpeechRecognizerResult noVkResult = new SpeechRecognizerResult();
                    noVkResult.setDb(result.getDb());
                    noVkResult.setPartialResult(result.getPartialResult());
                    noVkResult.setFinalResult(result.getFinalResult());
                    noVkResult.setErrorCode(result.getErrorCode());
                    noVkResult.setMsg(result.getMsg());
                    listener.onResult(noVkResult);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    LogUtil.error("SpeechRecognizerAdapter", "onError: " + errorCode);
                    listener.onError(errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Start has no identification variant, so extra is forwarded as is whatever
     * isAsrSupportInterfaceWithParam holds.
     */
    public void startRecognize(Map<String, String> extra) {
        LogUtil.info("SpeechRecognizerAdapter", "startRecognize: " + this.isVoiceEngineAvailable + ", with param: " + this.isAsrSupportInterfaceWithParam);
        if (this.isVoiceEngineAvailable) {
            com.hihonor.voicekit.voice.service.asr.SpeechRecognizerImpl voiceEngineRecognizer = this.voiceEngineSpeechRecognizer;
            if (voiceEngineRecognizer == null) {
                LogUtil.error("SpeechRecognizerAdapter", "client not inited");
            } else {
                voiceEngineRecognizer.startRecognize(extra);
            }
        } else {
            com.hihonor.aipluginengine.voice.service.asr.SpeechRecognizerImpl aipluginRecognizer = this.aipluginSpeechRecognizer;
            if (aipluginRecognizer == null) {
                LogUtil.error("SpeechRecognizerAdapter", "client not inited");
            } else {
                aipluginRecognizer.startRecognize(extra);
            }
        }
    }

    /**
     * When isAsrSupportInterfaceWithParam is false, the identification is dropped:
     * stopRecognizeWithIdentification("a1") becomes a plain stopRecognize() on the delegate.
     */
    public void stopRecognizeWithIdentification(String identification) {
        if (this.isVoiceEngineAvailable) {
            com.hihonor.voicekit.voice.service.asr.SpeechRecognizerImpl voiceEngineRecognizer = this.voiceEngineSpeechRecognizer;
            if (voiceEngineRecognizer == null) {
                LogUtil.error("SpeechRecognizerAdapter", "client not inited");
                return;
            } else if (this.isAsrSupportInterfaceWithParam) {
                voiceEngineRecognizer.stopRecognizeWithIdentification(identification);
                return;
            } else {
                voiceEngineRecognizer.stopRecognize();
                return;
            }
        }
        // The AI plugin branch follows the same rule: the identification is forwarded only when
        // the flag is set.
        com.hihonor.aipluginengine.voice.service.asr.SpeechRecognizerImpl aipluginRecognizer = this.aipluginSpeechRecognizer;
        if (aipluginRecognizer == null) {
            LogUtil.error("SpeechRecognizerAdapter", "client not inited");
        } else if (this.isAsrSupportInterfaceWithParam) {
            aipluginRecognizer.stopRecognizeWithIdentification(identification);
        } else {
            aipluginRecognizer.stopRecognize();
        }
    }

    /**
     * offset and length are not checked against buffer here and reach the delegate as given. The
     * identification is forwarded only when the package advertises support; otherwise
     * writeAudio(buffer, offset, length) is called.
     */
    public void writeAudioWithIdentification(byte[] buffer, int offset, int length, String identification) {
        if (this.isVoiceEngineAvailable) {
            com.hihonor.voicekit.voice.service.asr.SpeechRecognizerImpl voiceEngineRecognizer = this.voiceEngineSpeechRecognizer;
            if (voiceEngineRecognizer == null) {
                LogUtil.error("SpeechRecognizerAdapter", "client not inited");
                return;
            } else if (this.isAsrSupportInterfaceWithParam) {
                voiceEngineRecognizer.writeAudioWithIdentification(buffer, offset, length, identification);
                return;
            } else {
                voiceEngineRecognizer.writeAudio(buffer, offset, length);
                return;
            }
        }
        // When the flag is false, the AI delegate also gets writeAudio without the identification.
        com.hihonor.aipluginengine.voice.service.asr.SpeechRecognizerImpl aipluginRecognizer = this.aipluginSpeechRecognizer;
        if (aipluginRecognizer == null) {
            LogUtil.error("SpeechRecognizerAdapter", "client not inited");
        } else if (this.isAsrSupportInterfaceWithParam) {
            aipluginRecognizer.writeAudioWithIdentification(buffer, offset, length, identification);
        } else {
            aipluginRecognizer.writeAudio(buffer, offset, length);
        }
    }

    /**
     * Uses the same routing as stopRecognizeWithIdentification: the identification-aware cancel
     * when the flag is set, and plain cancelRecognize() otherwise.
     */
    public void cancelRecognizeWithIdentification(String identification) {
        if (this.isVoiceEngineAvailable) {
            com.hihonor.voicekit.voice.service.asr.SpeechRecognizerImpl voiceEngineRecognizer = this.voiceEngineSpeechRecognizer;
            if (voiceEngineRecognizer == null) {
                LogUtil.error("SpeechRecognizerAdapter", "client not inited");
                return;
            } else if (this.isAsrSupportInterfaceWithParam) {
                voiceEngineRecognizer.cancelRecognizeWithIdentification(identification);
                return;
            } else {
                voiceEngineRecognizer.cancelRecognize();
                return;
            }
        }
        com.hihonor.aipluginengine.voice.service.asr.SpeechRecognizerImpl aipluginRecognizer = this.aipluginSpeechRecognizer;
        if (aipluginRecognizer == null) {
            LogUtil.error("SpeechRecognizerAdapter", "client not inited");
        } else if (this.isAsrSupportInterfaceWithParam) {
            aipluginRecognizer.cancelRecognizeWithIdentification(identification);
        } else {
            aipluginRecognizer.cancelRecognize();
        }
    }

    /**
     * Picks destroyWithIdentification or plain destroy() by the same flag. This object's own
     * fields are not changed by the call.
     */
    public void destroyWithIdentification(String identification) {
        if (this.isVoiceEngineAvailable) {
            com.hihonor.voicekit.voice.service.asr.SpeechRecognizerImpl voiceEngineRecognizer = this.voiceEngineSpeechRecognizer;
            if (voiceEngineRecognizer == null) {
                LogUtil.error("SpeechRecognizerAdapter", "client not inited");
                return;
            } else if (this.isAsrSupportInterfaceWithParam) {
                voiceEngineRecognizer.destroyWithIdentification(identification);
                return;
            } else {
                voiceEngineRecognizer.destroy();
                return;
            }
        }
        com.hihonor.aipluginengine.voice.service.asr.SpeechRecognizerImpl aipluginRecognizer = this.aipluginSpeechRecognizer;
        if (aipluginRecognizer == null) {
            LogUtil.error("SpeechRecognizerAdapter", "client not inited");
        } else if (this.isAsrSupportInterfaceWithParam) {
            aipluginRecognizer.destroyWithIdentification(identification);
        } else {
            aipluginRecognizer.destroy();
        }
    }
}
