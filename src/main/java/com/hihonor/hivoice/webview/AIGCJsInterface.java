package com.hihonor.hivoice.webview;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.Nullable;

public class AIGCJsInterface {
    private static final String TAG = "AIGCJsInterface";
    public final WebView webView;

    public AIGCJsInterface(WebView webView) {
        this.webView = webView;
    }
    public void getPreviewContent(@Nullable ValueCallback<String> valueCallback) {
        evaluateJs("getData()", "AIBridge.", valueCallback);
    }
    /**
     * Prefixes "javascript:" and className to script, so getPreviewContent runs
     * "javascript:AIBridge.getData()". A null view or empty script returns early and never calls
     * valueCallback.
     */
    public final void evaluateJs(String script, String className, @Nullable ValueCallback<String> valueCallback) {
        if (webView == null) {
            Log.e(TAG, "BaseWebView Object == null");
            return;
        }
        if (TextUtils.isEmpty(script)) {
            Log.i(TAG, "script == null");
            return;
        }
        webView.evaluateJavascript("javascript:" + className + script, valueCallback);
    }
}
