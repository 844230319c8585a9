/*
 * A WebView subclass for the AI page that keeps dark-mode darkening off and tracks when the page
 * finishes loading. configWebView installs a Chrome client that logs console messages and an
 * AIGCWebViewClient. That client runs pageFinishListener and then sets pageFinished.
 * setPageFinishListenerSticky reads that flag, so a listener added after the load still runs once.
 * Darkening is turned off on attach and again after each configuration change.
 */
package com.hihonor.hivoice.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AIGCWebView extends WebView {
    public Runnable pageFinishListener;
    public boolean pageFinished = false;
    /**
     * Returning false from onConsoleMessage keeps the default console handling after the message
     * is logged.
     */
    public final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d("AIGCWebView", "message: " + consoleMessage.message() + " lineNumber: "
                    + consoleMessage.lineNumber() + " sourceId: " + consoleMessage.sourceId());
            return false;
        }
    };

    public AIGCWebView(@NonNull Context context) {
        super(context);
    }

    /**
     * Writes the flag and returns the same value, so a caller can set and test it in one
     * expression.
     */
    public static boolean setPageFinished(AIGCWebView view, boolean pageFinished) {
        view.pageFinished = pageFinished;
        return pageFinished;
    }

    public void setJsBridge(VoicePanelJsBridge bridge) {
    }

    public AIGCWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AIGCWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 强制禁用深色模式
        // android 13及以上版本，取消通过FORCE_DARK_ON设置深色模式属性
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            getSettings().setAlgorithmicDarkeningAllowed(false);
        } else {
            getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 屏幕配置变更时重新设置深色模式设置
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Posted to the view's message queue so the setting is applied again after the
            // configuration change has been handled.
            this.post(() -> getSettings().setAlgorithmicDarkeningAllowed(false));
        } else {
            this.post(() -> getSettings().setForceDark(WebSettings.FORCE_DARK_OFF));
        }
    }

    /**
     * 页面加载完成时回调。
     */
    public void setPageFinishListener(Runnable pageFinishListener) {
        this.pageFinishListener = pageFinishListener;
    }


    /**
     * 页面加载完成时回调，保持所加监听。
     */
    public void setPageFinishListenerSticky(Runnable pageFinishListener) {
        if (pageFinishListener == null) {
            return;
        }
        this.pageFinishListener = pageFinishListener;
        // If the page has already finished, the new listener runs at once on the caller's thread.
        // It is also kept, so a later load calls it again.
        if (pageFinished) {
            pageFinishListener.run();
        }
    }

    /**
     * Installs the clients and the settings the AI page needs; the caller then loads the page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void configWebView() {
        // A transparent background lets the host layout show through wherever the page draws
        // nothing.
        setBackgroundColor(Color.TRANSPARENT);
        setWebChromeClient(chromeClient);
        setWebViewClient(new AIGCWebViewClient(this));
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setDefaultTextEncodingName("UTF-8");
        getSettings().setAllowFileAccess(true);
    }
}
