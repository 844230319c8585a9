/*
 * Stand-in for the cloud transcription of recording files (the service can't be had here). VoiceKit
 * hands it out as interfaces.SpeechOfflineRecognizer. start opens a conversation; write reads the
 * file (16-bit PCM WAV, or raw 16 kHz mono PCM when the format is "pcm"), reports upload progress and
 * transcribes it: one entry per stretch of sound (SoundStretches). getLongAftResult answers 20003
 * (still recognizing) until then, and the transcript after. Conversations live in this process, as
 * the cloud would keep them between the recognizers of a pool.
 */
package com.hihonor.intelligent.standin;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hihonor.intelligent.asr.result.SpeechOfflineRecognizerResult;
import com.hihonor.intelligent.asr.result.SpeechOfflineRecognizerTaskResult;
import com.hihonor.intelligent.bean.ExecuteResult;
import com.hihonor.intelligent.entity.SpeechOfflineCommonResult;
import com.hihonor.intelligent.entity.SpeechOfflineRecognizerReq;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.interfaces.SpeechOfflineRecognizer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FileSpeechRecognizer implements SpeechOfflineRecognizer {
    private static final Map<String, String> TRANSCRIPTS = new ConcurrentHashMap<>();
    private static final Map<String, SpeechOfflineRecognizerReq> REQUESTS = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();

    private final Context context;
    private String conversationId;

    public FileSpeechRecognizer(Context context) {
        this.context = context;
    }

    @Override
    public void start(SpeechOfflineRecognizerReq request, Bundle options,
        EventListener<SpeechOfflineRecognizerTaskResult> listener) {
        if (request == null || request.getAudioUri() == null) {
            listener.onError(20001, "audio uri is missing");
            return;
        }
        conversationId = UUID.randomUUID().toString();
        REQUESTS.put(conversationId, request);
        JsonObject answer = answer();
        answer.addProperty("conversationId", conversationId);
        listener.onEvent(GSON.fromJson(answer, SpeechOfflineRecognizerTaskResult.class));
    }

    @Override
    public void write(Uri audio, EventListener<ExecuteResult> listener) {
        SpeechOfflineRecognizerReq request = conversationId == null ? null : REQUESTS.get(conversationId);
        if (request == null) {
            listener.onError(20002, "no conversation started");
            return;
        }
        byte[] file;
        try (InputStream in = "file".equals(audio.getScheme()) ? new FileInputStream(audio.getPath())
            : context.getContentResolver().openInputStream(audio)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            file = out.toByteArray();
        } catch (IOException | RuntimeException e) {
            listener.onError(20002, "read audio failed: " + e.getMessage());
            return;
        }
        for (int percent = 25; percent < 100; percent += 25) {
            SpeechOfflineCommonResult progress = new SpeechOfflineCommonResult();
            progress.setCode("20002");
            progress.setData(String.valueOf(percent));
            listener.onEvent(progress);
        }
        String transcript = transcribe(file, request);
        if (transcript == null) {
            listener.onError(20005, "unsupported audio format, 16-bit PCM is expected");
            return;
        }
        TRANSCRIPTS.put(conversationId, transcript);
        SpeechOfflineCommonResult done = new SpeechOfflineCommonResult();
        done.setCode("20001");
        done.setData("100");
        listener.onEvent(done);
    }

    @Override
    public void getLongAftResult(Bundle options, EventListener<SpeechOfflineRecognizerResult> listener) {
        String id = options == null ? null : options.getString("conversationId");
        if (id == null || !REQUESTS.containsKey(id)) {
            listener.onError(20006, "unknown conversation");
            return;
        }
        String transcript = TRANSCRIPTS.get(id);
        if (transcript == null) {
            listener.onError(20003, "recognizing");
            return;
        }
        JsonObject answer = answer();
        answer.addProperty("text", transcript);
        listener.onEvent(GSON.fromJson(answer, SpeechOfflineRecognizerResult.class));
    }

    @Override
    public void close() {
        conversationId = null;
    }

    private static JsonObject answer() {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("message", "success");
        return answer;
    }

    /**
     * The transcript as a JSON list of {userId, text, offset, duration}, or null when the audio is
     * not 16-bit PCM.
     */
    private static String transcribe(byte[] file, SpeechOfflineRecognizerReq request) {
        int sampleRate = 16000;
        int channels = 1;
        int dataStart = 0;
        int dataLength = file.length;
        ByteBuffer buffer = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        if (file.length >= 12 && "RIFF".equals(new String(file, 0, 4)) && "WAVE".equals(new String(file, 8, 4))) {
            dataLength = -1;
            for (int pos = 12; pos + 8 <= file.length; ) {
                String chunk = new String(file, pos, 4);
                int size = buffer.getInt(pos + 4);
                if ("fmt ".equals(chunk)) {
                    if (buffer.getShort(pos + 8) != 1 || buffer.getShort(pos + 22) != 16) {
                        return null;
                    }
                    channels = buffer.getShort(pos + 10);
                    sampleRate = buffer.getInt(pos + 12);
                } else if ("data".equals(chunk)) {
                    dataStart = pos + 8;
                    dataLength = Math.min(size < 0 ? Integer.MAX_VALUE : size, file.length - dataStart);
                    break;
                }
                pos += 8 + size + (size & 1);
            }
            if (dataLength < 0) {
                return null;
            }
        } else if (request.getAudioFormat() == null || !"pcm".equalsIgnoreCase(request.getAudioFormat().getFormat())) {
            return null;
        }
        SoundStretches stretches = new SoundStretches(sampleRate, channels);
        List<long[]> found = stretches.feed(file, dataStart, dataLength);
        found.addAll(stretches.finish());
        JsonArray entries = new JsonArray();
        for (long[] stretch : found) {
            JsonObject entry = new JsonObject();
            if (request.isOpenCts()) {
                entry.addProperty("userId", "1");
            }
            // The text only gives the stretch's number and its start and end in seconds, from
            // describe. A real transcription service returns the words that were spoken, and no
            // words are recognized here.
            entry.addProperty("text", SoundStretches.describe(entries.size() + 1, stretch[0], stretch[1]));
            entry.addProperty("offset", stretch[0]);
            entry.addProperty("duration", stretch[1] - stretch[0]);
            entries.add(entry);
        }
        return entries.toString();
    }
}
