/*
 * On each onPageFinished, calls the owning AIGCWebView's page finish listener and then marks the
 * view finished; the sticky listener setter reads that flag.
 */
package com.hihonor.hivoice.webview;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AIGCWebViewClient extends WebViewClient {
    public final AIGCWebView webView;

    public AIGCWebViewClient(AIGCWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String s) {
        super.onPageFinished(view, s);
        Log.i("AIGCWebView", "onPageFinished");
        if (webView.pageFinishListener != null) {
            webView.pageFinishListener.run();
        }
        webView.pageFinished = true;
    }
}
