/*
 * Stand-in for the AI SDK's HTTP callback (outside code, missing from the tree): turns the cloud's
 * JSON answer into the ability's result class for the listener, and a failed call or an error
 * answer (code other than "0") into ErrorInfo. With partial success allowed, an answer that carries
 * an error code but also results is still delivered as a result.
 */
package com.hihonor.intelligent.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.hihonor.intelligent.bean.ErrorInfo;
import com.hihonor.intelligent.bean.ExecuteResult;
import com.hihonor.intelligent.interfaces.EventListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CallbackAdapter implements Callback {
    private final EventListener<ExecuteResult> listener;
    private final Class<? extends ExecuteResult> resultClass;
    private final boolean partialSuccess;

    public CallbackAdapter(EventListener<? extends ExecuteResult> listener, Class<? extends ExecuteResult> resultClass) {
        this(listener, resultClass, false);
    }

    @SuppressWarnings("unchecked")
    public CallbackAdapter(EventListener<? extends ExecuteResult> listener, Class<? extends ExecuteResult> resultClass,
        boolean partialSuccess) {
        this.listener = (EventListener<ExecuteResult>) listener;
        this.resultClass = resultClass;
        this.partialSuccess = partialSuccess;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        listener.onError(new ErrorInfo(1, "", "", e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) {
        String httpCode = String.valueOf(response.code());
        try (ResponseBody body = response.body()) {
            String text = body == null ? "" : body.string();
            if (!response.isSuccessful()) {
                JsonObject error = JsonParser.parseString(text).getAsJsonObject();
                listener.onError(new ErrorInfo(2, httpCode, error.get("code").getAsString(),
                    error.get("message").getAsString()));
                return;
            }
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            ExecuteResult result = new Gson().fromJson(json, resultClass);
            boolean failed = result.getCode() != null && !"0".equals(result.getCode());
            if (failed && !(partialSuccess && json.has("result"))) {
                listener.onError(new ErrorInfo(2, httpCode, result.getCode(), result.getMessage()));
            } else {
                listener.onEvent(result);
            }
        } catch (IOException | JsonParseException | IllegalStateException | NullPointerException e) {
            listener.onError(new ErrorInfo(2, httpCode, "", "parse response error: " + e.getMessage()));
        }
    }
}
