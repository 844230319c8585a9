/*
 * Stand-in for the AI cloud (it can't be had here): a small HTTP server on this machine that answers
 * the tree's cloud clients at the paths they call. AccessUrlUtil's base address points at it.
 * - POST /aicloud/voice/translate/v1/text: each text comes back translated as the text with the
 *   target language marked on it (TranslationMarks).
 * - POST /aicloud/voice/translate/v1/detect: the language of the text, from the script most of its
 *   letters are written in.
 * - POST /aicloud-ml/agi/v1/llm-template/sse/completion and /aicloud/nlg-service/summary/
 *   callsummarization: a summary streamed as server-sent events, built from the transcript's own
 *   sentences (the ones whose words recur most, in their order), one chunk per sentence, then the
 *   end chunk and [DONE].
 * A request without the text to work on gets 400 with {"code", "message"}.
 */
package com.hihonor.intelligent.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class AiCloudServer {
    private static final int SUMMARY_SENTENCES = 3;
    private static AiCloudServer instance;

    private final HttpServer server;

    private AiCloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/aicloud/voice/translate/v1/text", exchange -> answer(exchange, translate(body(exchange))));
        server.createContext("/aicloud/voice/translate/v1/detect", exchange -> answer(exchange, detect(body(exchange))));
        server.createContext("/aicloud-ml/agi/v1/llm-template/sse/completion", this::summarize);
        server.createContext("/aicloud/nlg-service/summary/callsummarization", this::summarize);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "AiCloudServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    public static synchronized AiCloudServer getInstance() {
        if (instance == null) {
            try {
                instance = new AiCloudServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    public String getBaseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    private static JsonObject translate(JsonObject request) {
        JsonElement texts = request.get("texts");
        if (texts == null || !texts.isJsonArray() || texts.getAsJsonArray().size() == 0) {
            return error("texts are missing");
        }
        String dst = request.has("dstLanguage") ? request.get("dstLanguage").getAsString() : "";
        JsonArray results = new JsonArray();
        for (JsonElement text : texts.getAsJsonArray()) {
            JsonObject result = new JsonObject();
            result.addProperty("src", text.getAsString());
            result.addProperty("dst", TranslationMarks.mark(dst, text.getAsString()));
            results.add(result);
        }
        JsonObject answer = success();
        answer.add("result", results);
        return answer;
    }

    private static JsonObject detect(JsonObject request) {
        if (!request.has("text") || request.get("text").getAsString().isEmpty()) {
            return error("text is missing");
        }
        Map<Character.UnicodeScript, Integer> counts = new HashMap<>();
        request.get("text").getAsString().codePoints().filter(Character::isLetter)
            .forEach(c -> counts.merge(Character.UnicodeScript.of(c), 1, Integer::sum));
        Character.UnicodeScript script = counts.entrySet().stream().max(Map.Entry.comparingByValue())
            .map(Map.Entry::getKey).orElse(Character.UnicodeScript.LATIN);
        JsonObject answer = success();
        answer.addProperty("language", language(script));
        return answer;
    }

    private static String language(Character.UnicodeScript script) {
        switch (script) {
            case HAN:
                return "zh-CN";
            case HIRAGANA:
            case KATAKANA:
                return "ja-JP";
            case HANGUL:
                return "ko-KR";
            case CYRILLIC:
                return "ru-RU";
            case ARABIC:
                return "ar-SA";
            case THAI:
                return "th-TH";
            default:
                return "en-GB";
        }
    }

    private void summarize(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        String transcript = request.has("srcData") ? request.get("srcData").getAsString() : "";
        if (transcript.trim().isEmpty()) {
            answer(exchange, error("srcData is missing"));
            return;
        }
        String conversationId = request.has("conversationId")
            ? request.get("conversationId").getAsString() : UUID.randomUUID().toString();
        String requestId = UUID.randomUUID().toString();
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            event(out, "[LOADING]");
            for (String sentence : summary(transcript)) {
                event(out, chunk(requestId, conversationId, "- " + sentence + "\n", false));
            }
            JsonObject end = chunk(requestId, conversationId, "", true);
            end.addProperty("finishReason", "stop");
            event(out, end.toString());
            event(out, "[DONE]");
        }
    }

    /**
     * The sentences of the transcript whose words recur most across it, at most SUMMARY_SENTENCES,
     * in the transcript's order.
     */
    static List<String> summary(String transcript) {
        List<String> sentences = new ArrayList<>();
        for (String sentence : transcript.split("(?<=[.!?。！？])(?!\\d)|\\n")) {
            if (!sentence.trim().isEmpty()) {
                sentences.add(sentence.trim());
            }
        }
        Map<String, Integer> frequency = new HashMap<>();
        for (String sentence : sentences) {
            for (String word : words(sentence)) {
                frequency.merge(word, 1, Integer::sum);
            }
        }
        List<Integer> order = new ArrayList<>();
        List<Double> scores = new ArrayList<>();
        for (String sentence : sentences) {
            List<String> words = words(sentence);
            scores.add(words.stream().mapToInt(frequency::get).sum() / (double) Math.max(1, words.size()));
            order.add(order.size());
        }
        order.sort((a, b) -> Double.compare(scores.get(b), scores.get(a)));
        List<Integer> chosen = new ArrayList<>(order.subList(0, Math.min(SUMMARY_SENTENCES, order.size())));
        chosen.sort(null);
        List<String> summary = new ArrayList<>();
        for (int index : chosen) {
            summary.add(sentences.get(index));
        }
        return summary;
    }

    private static List<String> words(String sentence) {
        List<String> words = new ArrayList<>();
        for (String word : sentence.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static JsonObject chunk(String requestId, String conversationId, String answer, boolean isEnd) {
        JsonObject chunk = new JsonObject();
        chunk.addProperty("promptAnswer", answer);
        chunk.addProperty("isEnd", isEnd);
        chunk.addProperty("requestId", requestId);
        chunk.addProperty("conversationId", conversationId);
        chunk.addProperty("modelName", "stand-in");
        return chunk;
    }

    private static void event(OutputStream out, Object data) throws IOException {
        out.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("message", "success");
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "400001");
        answer.addProperty("message", message);
        return answer;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(out);
        }
        JsonElement json = JsonParser.parseString(out.toString(StandardCharsets.UTF_8.name()));
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    private static void answer(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders("0".equals(answer.get("code").getAsString())
            ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_BAD_REQUEST, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
