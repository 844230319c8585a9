/*
 * A WebView subclass that loads the bundled voice panel page from app assets and tracks when
 * loading ends. init sets a transparent background, installs a logging Chrome client and a
 * WebViewClient that logs page lifecycle events and errors, applies settings, removes three named
 * JavaScript interfaces and loads the page. The client's onPageFinished runs pageFinishListener
 * and then sets pageFinished. setPageFinishListenerSticky checks that flag along with getProgress.
 * Dark-mode darkening is kept off on attach and after configuration changes.
 */
package com.hihonor.hivoice.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hivoice.log.LogUtils;

public class VoiceWebView extends WebView {
    private static final String TAG = "VoiceWebView";

    public Runnable pageFinishListener;
    public boolean pageFinished = false;

    /**
     * Both overrides only log and keep the default behavior: onConsoleMessage returns false and
     * onProgressChanged calls super.
     */
    public final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            LogUtils.logInfo(TAG,
                    "message: " + consoleMessage.message() + " lineNumber: "
                            + consoleMessage.lineNumber() + " sourceId: " + consoleMessage.sourceId());
            return false;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtils.logError(TAG, "onProgressChanged");
            super.onProgressChanged(view, newProgress);
        }
    };

    public VoiceWebView(@NonNull Context context) {
        super(context);
    }

    /**
     * Static helper that writes the flag and returns the value written. The anonymous client uses
     * it to mark the outer view finished.
     */
    public static boolean setPageFinished(VoiceWebView view, boolean pageFinished) {
        view.pageFinished = pageFinished;
        return pageFinished;
    }

    public void setJsBridge(VoicePanelJsBridge jsBridge) {
    }
    public VoiceWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 强制禁用深色模式
     * 防止其暗化算法影响webview。
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // android 13及以上版本，取消通过FORCE_DARK_ON设置深色模式属性
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            getSettings().setAlgorithmicDarkeningAllowed(false);
        } else {
            getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //切换深色模式时防止暗化算法影响webview
        super.onConfigurationChanged(newConfig);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Posted so the setting is applied again after the view has handled the configuration
            // change, such as a switch to night mode.
            this.post(() -> {
                getSettings().setAlgorithmicDarkeningAllowed(false);
            });
        } else {
            this.post(() -> {
                getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
            });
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
        LogUtils.logWarn(TAG, "setPageFinishListenerSticky mIsPageFinished: " + pageFinished);
        // A progress of 100 counts as finished even if onPageFinished has not yet set the flag. In
        // either case the listener runs immediately and is also kept for later loads.
        if (pageFinished || getProgress() == 100) {
            pageFinishListener.run();
        }
    }

    @SuppressLint({"JavascriptInterface"})
    public void init() {
        Log.w(TAG, "init");
        setBackgroundColor(Color.TRANSPARENT);
        setBackground(new ColorDrawable(Color.TRANSPARENT));
        // Drawable alpha runs from 0 to 255, so 0 makes the background drawable fully transparent.
        getBackground().setAlpha(0); // 0-255

        setWebChromeClient(chromeClient);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                LogUtils.logWarn(TAG, "onPageCommitVisible");
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.logWarn(TAG, "onPageFinished");
                // The listener runs first and the flag is set afterward, so any later
                // setPageFinishListenerSticky call runs its listener immediately.
                if (pageFinishListener != null) {
                    pageFinishListener.run();
                }
                setPageFinished(VoiceWebView.this, true);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.logWarn(TAG, "onPageStarted");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtils.logError(TAG, "onReceivedError " + error.getErrorCode());
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                if (detail != null) {
                    LogUtils.logError(TAG, "onRenderProcessGone rendererPriorityAtExit: " + detail.rendererPriorityAtExit() + " didCrash: " + detail.didCrash());
                } else {
                    LogUtils.logError(TAG, "onRenderProcessGone detail == null");
                }
                // Returning true reports the renderer loss as handled, so the app keeps running
                // instead of being killed. This WebView instance cannot be used afterward.
                return true;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                LogUtils.logWarn(TAG, "onReceivedHttpError");
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);

        getSettings().setDefaultTextEncodingName("UTF-8");
        getSettings().setAllowFileAccess(true);
        getSettings().setGeolocationEnabled(false);
        // A minimum font size of 1 lets the page render text at almost any small size it requests.
        getSettings().setMinimumFontSize(1);

        setWebContentsDebuggingEnabled(false);
        // Removes interfaces with these names in case the platform WebView registered them, so
        // page scripts cannot reach them.
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        removeJavascriptInterface("searchBoxJavaBridge_");

        // Loads the page from the app's assets under hivoice/voicejs. The load is asynchronous, so
        // a pageFinishListener set after init returns can still fire.
        loadUrl("file:///android_asset/hivoice/voicejs/index.html");
        Log.w(TAG, "init finished");
    }
}
