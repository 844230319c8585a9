/*
 * Turns OkHttp requests, responses and failures into log text at a given Level. NONE gives an
 * empty string and BASIC gives only the first line. HEADERS adds the headers, and BODY adds both
 * headers and body. The request body is written into a private Buffer. The response body is pulled
 * into its source's buffer and read from a clone, so the caller can still consume it. Non-text or
 * unreadable bodies are replaced by a placeholder.
 */
package com.hihonor.hm.networkkit.log;

import androidx.annotation.NonNull;

import com.hihonor.hm.networkkit.exception.AbsNetworkException;
import com.hihonor.hm.networkkit.strategies.DefaultLogStrategy;
import com.hihonor.hm.networkkit.util.Utils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

/**
 * 日志网络格式化
 *
 */
public class NetworkLogFormatter implements INetworkLogFormatter {
    @Override
    public String formatRequest(@NonNull DefaultLogStrategy.Level level, @NonNull Request request) {
        if (level == DefaultLogStrategy.Level.NONE) {
            return "";
        }
        boolean logBody = level == DefaultLogStrategy.Level.BODY;
        // BODY implies HEADERS, so each level includes everything the lower levels log.
        boolean logHeaders = logBody || level == DefaultLogStrategy.Level.HEADERS;

        StringBuilder sb = new StringBuilder();
        sb.append("-->").append(request.method()).append(' ')
                .append(request.url()).append('\n');

        if (logHeaders) {
            appendHeader(sb, request.headers());
        }

        // Requests without a body, such as a plain GET, skip this step.
        if (logBody && request.body() != null) {
            sb.append(getReuqestBodyString(request.body())).append('\n');
        }
        return sb.toString();
    }

    @Override
    public String formatResponse(@NonNull DefaultLogStrategy.Level level, @NonNull Response response) {
        if (level == DefaultLogStrategy.Level.NONE) {
            return "";
        }
        boolean logBody = level == DefaultLogStrategy.Level.BODY;
        boolean logHeaders = logBody || level == DefaultLogStrategy.Level.HEADERS;

        StringBuilder sb = new StringBuilder();
        // Duration comes from OkHttp's send and receive timestamps; sent at 1000 and received at
        // 1120 gives "(h2 120ms)" for an HTTP/2 response.
        long duration = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
        sb.append("<--")
                .append(response.code()).append(' ')
                .append(response.request().url())
                .append(" (")
                .append(response.protocol()).append(' ')
                .append(duration).append("ms").append(")").append('\n');

        if (logHeaders) {
            appendHeader(sb, response.headers());
        }

        if (logBody && response.body() != null) {
            String contentEncoding = response.header("Content-Encoding");
            // Only the "gzip" encoding, matched case-insensitively, is decompressed; any other
            // encoding is read as it is.
            boolean gzippedData = "gzip".equalsIgnoreCase(contentEncoding);
            String body;
            try {
                body = getResponseBodyString(response.body(), gzippedData);
            } catch (IOException ignore) {
                body = "<Body is omitted>";
            }
            sb.append(body).append('\n');
        }
        return sb.toString();
    }

    @Override
    public String formatException(Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        sb.append("--> Failure: ");
        // Only AbsNetworkException carries a code, shown as "[code] message"; other throwables
        // show just their message.
        if (throwable instanceof AbsNetworkException) {// 只要自定义的
            AbsNetworkException e = (AbsNetworkException) throwable;
            sb.append('[')
                    .append(e.getCode()).append("] ")
                    .append(e.getMessage());
        } else {
            sb.append(throwable.getMessage());
        }
        return sb.toString();
    }

    /**
     * get request's body.
     *
     * @param body request's body.
     * @return <code>String</code> request's body string.
     * @hide
     */
    @NonNull
    private String getReuqestBodyString(@NonNull RequestBody body) {
        MediaType type = body.contentType();
        // A missing content type does not skip the body here; only a known non-text type does.
        if (type != null && !Utils.isTextContentType(type)) {
            return "<Body is omitted>";
        }
        Charset charset;
        try (Buffer buffer = new Buffer()) {
            body.writeTo(buffer);
            // Even a text-typed body is dropped if the written bytes fail the plaintext check.
            if (!Utils.isPlaintext(buffer)) {
                return "<Body is omitted>";
            }
            // The charset declared in the content type is used, with UTF-8 as the fallback for
            // both a missing type and a missing charset.
            charset = type != null ? type.charset(StandardCharsets.UTF_8) : null;
            charset = charset != null ? charset : StandardCharsets.UTF_8;
            return buffer.readString(charset);
        } catch (IOException e) {
            return "<Body is omitted>";
        }
    }

    /**
     * Transform {@link ResponseBody}'s data to <code>String</code>.
     *
     * @param body        get the returned data by this param.
     * @param gzippedData whether the body is compressed with gzip.
     * @return <code>String</code> response body string.
     * @throws IOException if reading or unzipping the body fails.
     * @hide
     */
    private String getResponseBodyString(@NonNull ResponseBody body, boolean gzippedData) throws IOException {
        String bodySize = "";
        MediaType type = body.contentType();
        BufferedSource source = body.source();
        Buffer responseBuffer;
        if (type != null && Utils.isTextContentType(type)) {
            // Buffers the whole body into the source's own buffer without consuming it, so the
            // response body can still be read afterwards.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.getBuffer();
            if (gzippedData) {
                long size = buffer.size();
                // Decompresses a clone, so the shared buffer keeps the original compressed bytes
                // for the real consumer.
                try (GzipSource gzippedResponseBody = new GzipSource(buffer.clone())) {
                    responseBuffer = new Buffer();
                    responseBuffer.writeAll(gzippedResponseBody);
                    // The prefix shows the compressed size, e.g. "<512-gzipped-byte-body>: " for a
                    // 512-byte payload.
                    bodySize = "<" + size + "-gzipped-byte-body>" + ": ";
                }
            } else {
                responseBuffer = buffer;
            }
        } else {
            // For a non-text or missing content type, only a prefix is loaded first to sniff for
            // binary data, before the whole body is buffered.
            source.request(Utils.PLAINTEXT_CHECK_BYTE_COUNT);
            Buffer buffer = source.getBuffer();
            if (!Utils.isPlaintext(buffer)) {
                return "<body is binary, omitted>";
            }
            source.request(Long.MAX_VALUE);
            responseBuffer = source.getBuffer();
        }
        Charset charset = type == null ? StandardCharsets.UTF_8 : type.charset(StandardCharsets.UTF_8);
        charset = charset == null ? StandardCharsets.UTF_8 : charset;
        // Reads from a clone because readString drains the buffer it reads; the source's buffer
        // must stay full for downstream code.
        return bodySize + responseBuffer.clone().readString(charset);
    }

    /**
     * 追加头信息
     *
     * @param sb      文字信息
     * @param headers 头
     * @hide
     */
    private void appendHeader(@NonNull StringBuilder sb, Headers headers) {
        // A null headers object adds nothing to the text.
        if (headers == null) {
            return;
        }
        sb.append(Utils.headersToString(headers));
    }
}
