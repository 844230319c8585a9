/*
 * Wraps the platform TextToSpeech engine both for speaking and for capturing synthesized audio
 * bytes. init creates the engine asynchronously, and speak returns early while no engine exists.
 * speak picks a Locale and a named voice for the request's language, registers the caller's
 * listener under an utterance id and queues the text. The shared progressListener routes each
 * engine callback by that id: audio chunks reach the listener as they arrive, and completion or
 * error sends a final call and drops the entry. release stops playback, shuts the engine down and
 * clears the voice cache.
 */
package com.hihonor.hivoice.asr.tts;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.TextUtils;

import com.hihonor.hivoice.asr.OnTtsChangeListener;
import com.hihonor.hivoice.asr.entity.HnTtsRequest;
import com.hihonor.hivoice.asr.entity.Language;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.callback.AsrTranslateTtsListener;
import com.hihonor.intelligent.voicesdk.adapter.LogUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AndroidTtsWraper {
    private static final String TAG = "AndroidTtsSpeak";

    /**
     * Set only in the engine's init callback on success, and cleared on failure or release; init
     * checks it together with a non-null engine to answer at once.
     */
    public volatile boolean initialized = false;

    /**
     * Marks an engine whose init reported failure, so the next init shuts that engine down and
     * builds a new one instead of reusing it.
     */
    private volatile boolean initFailed = false;

    public volatile TextToSpeech  textToSpeech = null;

    /**
     * Keyed by utterance id. An entry is added in speak and removed only when onDone or onError
     * fires for that id. Reusing an id replaces the earlier listener.
     */
    public HashMap<String, OnTtsChangeListener> utteranceListeners = new HashMap<>();

    /**
     * Caches Voice objects found by setTtsVoice, keyed by voice name, so the engine's voice list
     * is scanned only the first time a name is needed; release clears it.
     */
    public HashMap<String, Voice> voiceCache = new HashMap<>();

    public Context context;

    /**
     * Maps a Language string to two engine voice names; setTtsVoice uses index 1 for tone 90 and
     * index 0 otherwise, and skips languages with fewer than two entries.
     */
    public static Map<String, String[]> voiceNamesByLanguage = new HashMap<>();

    static {
        voiceNamesByLanguage.put(Language.CN.toString(), new String[]{
                "cmn-cn-x-ssa-local", "cmn-cn-x-cce-local"});
        voiceNamesByLanguage.put(Language.EN_GB.toString(), new String[]{
                "en-us-x-iob-local", "en-us-x-tpd-local"});
        voiceNamesByLanguage.put(Language.DE.toString(), new String[]{
                "de-de-x-nfh-local", "de-de-x-deb-local"});
        voiceNamesByLanguage.put(Language.FR.toString(), new String[]{
                "fr-ca-x-cac-local", "fr-ca-x-cab-local"});
        voiceNamesByLanguage.put(Language.ES.toString(), new String[]{
                "es-us-x-sfb-local", "es-us-x-esf-local"});
        voiceNamesByLanguage.put(Language.IT.toString(), new String[]{
                "it-it-x-itb-local", "it-it-x-itd-local"});
        voiceNamesByLanguage.put(Language.SA.toString(), new String[]{
                "ar-xa-x-arz-local", "ar-xa-x-ard-local"});
        voiceNamesByLanguage.put(Language.TR.toString(), new String[]{
                "tr-tr-x-mfm-local", "tr-tr-x-ama-local"});
        voiceNamesByLanguage.put(Language.MY.toString(), new String[]{
                "ms-my-x-msc-local", "ms-my-x-msd-local"});
        voiceNamesByLanguage.put(Language.RU.toString(), new String[]{
                "ru-ru-x-dfc-local", "ru-ru-x-rud-local"});
        voiceNamesByLanguage.put(Language.ES_MX.toString(), new String[]{
                "es-us-x-sfb-local", "es-us-x-esd-local"});
    }

    /**
     * Written by onBeginSynthesis and read by the later audio and done callbacks; it holds the
     * value from the most recent synthesis start.
     */
    public int bytesPerSecond;

    public UtteranceProgressListener progressListener = new UtteranceProgressListener() {

        @Override
        public void onStart(String utteranceId) {
            LogUtils.logWarn(AndroidTtsWraper.TAG, "onStart:," + utteranceId);
        }

        @Override
        public void onDone(String utteranceId) {
            // Removing the entry under the lock ends tracking for this id, so a second onDone for
            // the same id finds null and reports nothing.
            OnTtsChangeListener utteranceListener;
            synchronized (utteranceListeners) {
                utteranceListener = utteranceListeners.remove(utteranceId);
            }
            LogUtils.logInfo(AndroidTtsWraper.TAG, "onDone,"+utteranceId + ","+utteranceListener);
            // An AsrTranslateTtsListener gets the id and bytesPerSecond with a null buffer and
            // finished set to true; a plain listener gets only (null, true).
            if(utteranceListener instanceof AsrTranslateTtsListener){
                ((AsrTranslateTtsListener) utteranceListener).onTtsResult(utteranceId,null,true,bytesPerSecond);
                return;
            }

            if (utteranceListener != null) {
                utteranceListener.onTtsResult(null, true);
            }
        }

        @Override
        public void onError(String utteranceId) {
            LogUtils.logWarn(AndroidTtsWraper.TAG, "onError," + utteranceId);
            // An error is reported to the listener exactly like completion, so the listener still
            // receives its final finished call and its map entry is released.
            onDone(utteranceId);
        }

        @Override
        public void onAudioAvailable(String utteranceId, byte[] audio) {
            super.onAudioAvailable(utteranceId, audio);
            OnTtsChangeListener utteranceListener;
            synchronized (utteranceListeners) {
                // Uses get rather than remove because the entry must stay until onDone, so later
                // chunks of the same utterance still find it.
                utteranceListener = utteranceListeners.get(utteranceId);
            }
            if(utteranceListener instanceof AsrTranslateTtsListener){
                ((AsrTranslateTtsListener) utteranceListener).onTtsResult(utteranceId,audio,false,bytesPerSecond);
                return;
            }
            
            if (utteranceListener != null) {
                utteranceListener.onTtsResult(audio, false);
            }
        }

        @Override
        public void onBeginSynthesis(String utteranceId,int sampleRateInHz, int audioFormat, int channelCount){
            LogUtils.logInfo(AndroidTtsWraper.TAG, "onBeginSynthesis:" + sampleRateInHz+ "," + audioFormat+ "," + utteranceId+ "," + channelCount);
            // Multiplies the sample rate, the channel count and the audioFormat value; for
            // example, 24000 Hz, one channel and an audioFormat value of 2 give 48000.
            bytesPerSecond = sampleRateInHz*channelCount*audioFormat;
        };
    };

    /**
     * Holds the Locale for each Language string, passed to setLanguage in speak; for a language
     * missing here, the engine keeps its current locale.
     */
    public static final HashMap<String, Locale> localeByLanguage;

    static {
        localeByLanguage = new HashMap<>();
        localeByLanguage.put(Language.CN.toString(), Locale.CHINESE);
        localeByLanguage.put(Language.EN_GB.toString(), Locale.ENGLISH);
        localeByLanguage.put(Language.DE.toString(), Locale.GERMAN);
        localeByLanguage.put(Language.FR.toString(), Locale.FRENCH);
        localeByLanguage.put(Language.ES.toString(), new Locale(Language.ES.toString()));
        localeByLanguage.put(Language.IT.toString(), Locale.ITALIAN);
        localeByLanguage.put(Language.SA.toString(), new Locale("ar", "SA"));
        localeByLanguage.put(Language.TR.toString(), new Locale("tr", "TR"));
        localeByLanguage.put(Language.MY.toString(), new Locale("ms", "MY"));
        localeByLanguage.put(Language.RU.toString(), new Locale("ru", "RU"));
        localeByLanguage.put(Language.ES_MX.toString(), new Locale("es", "MX"));
    }

    public void init(Context externalContext, TextToSpeech.OnInitListener onInitListener) {
        final TextToSpeech.OnInitListener requestingInitListener;
        // A null listener is replaced by EmptyOnInitListener so the code below can call onInit
        // without null checks.
        if (onInitListener == null) {
            requestingInitListener = new EmptyOnInitListener();
        } else {
            requestingInitListener = onInitListener;
        }

        if (externalContext == null) {
            LogUtils.logWarn(AndroidTtsWraper.TAG, "init context is null");
            requestingInitListener.onInit(TextToSpeech.ERROR);
            return;
        }
        context = externalContext;
        // Already initialized: report success right away
        if (initialized && textToSpeech != null) {
            requestingInitListener.onInit(TextToSpeech.SUCCESS);
            return;
        }

        // An engine whose init failed is discarded, so a new one is created below. If an engine
        // exists whose init is still pending, neither this block nor the next runs, and only the
        // listener from the earlier call hears the result.
        if (textToSpeech != null && initFailed) {
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        if (textToSpeech == null) {
            initFailed = false;
            // The engine calls this lambda once its initialization finishes. On success the caller
            // is notified first and the progress listener is attached afterwards. The last
            // argument selects the engine by package name.
            textToSpeech = new TextToSpeech(context, status -> {
                LogUtils.logInfo(AndroidTtsWraper.TAG, "TextToSpeech init status:" + status);
                if (status == TextToSpeech.SUCCESS) {
                    initialized = true;
                    requestingInitListener.onInit(TextToSpeech.SUCCESS);
                    if (textToSpeech != null) {
                        textToSpeech.setOnUtteranceProgressListener(progressListener);
                    } else {
                        LogUtils.logWarn(AndroidTtsWraper.TAG, "init mTextToSpeech is null");
                    }
                } else {
                    initialized = false;
                    initFailed = true;
                    requestingInitListener.onInit(status);
                }
            }, "com.google.android.tts");
        }
    }

    public void release() {
        LogUtil.info("OfflineSpeechWrapper", "HonorTtsSpeechWrapper release");
        initialized = false;
        // Playback is stopped while the engine reference is still set, before shutdown; entries in
        // utteranceListeners are not cleared here.
        cancel();
        if (textToSpeech != null) {
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        voiceCache.clear();
    }

    public void speak(String name, HnTtsRequest request, OnTtsChangeListener listener) {
        if (textToSpeech == null) {
            LogUtils.logWarn(TAG, "speak null");
            return;
        }
        // A null request or empty content returns before the listener is registered, so that
        // listener gets no callback at all.
        if ( request == null|| TextUtils.isEmpty(request.getContent())) return;
        Locale locale = localeByLanguage.get(request.getLanguage());

        if (locale != null) {
            int status = textToSpeech.setLanguage(locale);
            LogUtils.logInfo(TAG, "speak setLanguageStatus:" + status);
        } else  {
            LogUtils.logWarn(TAG, "speak locale is null,"+ request.getLanguage());
        }
        // A voice found by name is set after the locale, so it is the setting in force when the
        // text is queued.
        setTtsVoice(textToSpeech,request.getLanguage(),request.getToneValue());
        Bundle params = new Bundle();

        if (request.isOnlyToAudioBytes() ){
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME,-1);
        }

        if (TextUtils.isEmpty(name)){
            // Without a caller id, a random UUID is used so the listener can still be matched in
            // the progress callbacks; the caller cannot learn that id.
            name = UUID.randomUUID().toString();
        }

        if (listener != null) {
          synchronized (utteranceListeners) {
              utteranceListeners.put(name, listener);
          }
        }

        if (textToSpeech == null) {
            LogUtils.logWarn(TAG, "speak mTextToSpeech is null");
            return;
        }
        // QUEUE_ADD appends to whatever is already queued instead of interrupting it.
        textToSpeech.speak(request.getContent(), TextToSpeech.QUEUE_ADD, params, name);

    }



    /**
     * Set the voice model.
     *
     * @param textToSpeech The object of TextToSpeech.
     * @param languageShortName language key of the voice names.
     * @param toneValue tone value; 90 selects the second voice name of the language.
     */
    private void setTtsVoice(TextToSpeech textToSpeech, String languageShortName, int toneValue) {
        if (textToSpeech == null) {
            LogUtils.logWarn(AndroidTtsWraper.TAG, "setTtsVoice textToSpeech is null");
            return;
        }
        if (TextUtils.isEmpty(languageShortName)) {
            LogUtils.logWarn(AndroidTtsWraper.TAG, "setTtsVoice language is null");
            return;
        }
        String[] localeSupportVoiceNames = AndroidTtsWraper.voiceNamesByLanguage.get(languageShortName);
        if (localeSupportVoiceNames == null || localeSupportVoiceNames.length <= 1) {
            LogUtils.logWarn(AndroidTtsWraper.TAG, "setTtsVoice voiceNames is invalid," + languageShortName);
            return;
        }
        String voiceName;
        // For example, for Language.CN a toneValue of 90 picks the second CN entry, while any
        // other value, such as 0 or 100, picks the first.
        if (toneValue == 90) {
            voiceName = localeSupportVoiceNames[1];
        } else {
            voiceName = localeSupportVoiceNames[0];
        }
        if (TextUtils.isEmpty(voiceName)) {
            LogUtils.logWarn(AndroidTtsWraper.TAG, "setTtsVoice voiceName is null," + languageShortName);
            return;
        }
        Voice curVoice = textToSpeech.getVoice();
        if (curVoice != null && voiceName.equals(curVoice.getName())) {
            return;
        }
        Voice targetVoice = voiceCache.get(voiceName);
        // On first use of a name, getVoices is scanned and the match is cached. If no installed
        // voice has that name, the current voice is kept and nothing is cached, so the scan
        // repeats next time.
        if (targetVoice == null) {
            Set<Voice> allVoice = textToSpeech.getVoices();
            for (Voice voice : allVoice) {
                if (voiceName.equals(voice.getName())) {
                    textToSpeech.setVoice(voice);
                    voiceCache.put(voiceName, voice);
                    return;
                }
            }
        } else {
            textToSpeech.setVoice(targetVoice);
        }
    }

    public void cancel() {
        LogUtil.info("OfflineSpeechWrapper", "cancel");
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    /**
     * Stands in when init is given no listener and only logs; its constructor is private, so only
     * this class creates it.
     */
    public static class EmptyOnInitListener implements TextToSpeech.OnInitListener {
        private EmptyOnInitListener() {
        }

        @Override
        public void onInit(int status) {
            LogUtils.logInfo(AndroidTtsWraper.TAG, "EmptyOnInitListener init called!!");
        }
    }


}
