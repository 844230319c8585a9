/*
 * Stand-in for the AI SDK's HTTP helper (outside code, missing from the tree): shared OkHttp
 * clients and an asynchronous JSON POST, with the per-call DNS and connect timeouts the callers
 * pass as "dns_timeout" and "connect_timeout" (milliseconds).
 */
package com.hihonor.intelligent.http;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpUtils {
    private static final OkHttpUtils INSTANCE = new OkHttpUtils();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient.Builder()
        .connectTimeout(10L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).build();
    private final OkHttpClient longTimeoutClient = client.newBuilder().readTimeout(60L, TimeUnit.SECONDS).build();

    public static OkHttpUtils getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getLongTimeoutQaOkHttpClient() {
        return longTimeoutClient;
    }

    public void postWithJson(String url, String json, Headers headers, Callback callback) {
        postWithJson(url, json, headers, callback, null);
    }

    public void postWithJson(String url, String json, Headers headers, Callback callback, Map<String, String> params) {
        OkHttpClient.Builder builder = client.newBuilder();
        long connectTimeout = millis(params, "connect_timeout");
        if (connectTimeout > 0) {
            builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }
        long dnsTimeout = millis(params, "dns_timeout");
        if (dnsTimeout > 0) {
            builder.dns(host -> lookup(host, dnsTimeout));
        }
        Request request = new Request.Builder().url(url).headers(headers).post(RequestBody.create(json, JSON)).build();
        builder.build().newCall(request).enqueue(callback);
    }

    private static List<InetAddress> lookup(String host, long timeout) throws UnknownHostException {
        FutureTask<List<InetAddress>> task = new FutureTask<>(() -> Dns.SYSTEM.lookup(host));
        new Thread(task, "dns-" + host).start();
        try {
            return task.get(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            task.cancel(true);
            throw new UnknownHostException(host + ": " + e);
        }
    }

    private static long millis(Map<String, String> params, String key) {
        try {
            return params == null || params.get(key) == null ? 0L : Long.parseLong(params.get(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
