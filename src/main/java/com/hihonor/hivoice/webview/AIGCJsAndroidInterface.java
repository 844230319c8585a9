/*
 * Receives calls from page JavaScript through the @JavascriptInterface methods and logs each one.
 * It forwards preview start, content change and preview finish events to the single public
 * listener field. Error and log calls are only logged.
 */
package com.hihonor.hivoice.webview;

import android.webkit.JavascriptInterface;

import com.hihonor.hivoice.log.LogUtils;

public class AIGCJsAndroidInterface {
    /**
     * Set by direct assignment. While it is null, events are logged and then dropped.
     */
    public FlowShowListener listener;

    @JavascriptInterface
    public void finishAIPrview(String jsonArray, String operateType, int index) {
        LogUtils.logInfo("AIGCJsAndroidInterface", "finishAIPrview,"+jsonArray+","+operateType);
        if (listener != null) {
            listener.onFinishAIPrview(jsonArray, operateType, index);
        }
    }

    @JavascriptInterface
    public void onContentChange() {
        LogUtils.logInfo("AIGCJsAndroidInterface","onContentChange");
        if (listener != null) {
            listener.onContentChange();
        }
    }

    @JavascriptInterface
    public void onError(int errno) {
        LogUtils.logInfo("AIGCJsAndroidInterface","onError:"+errno);
    }
    @JavascriptInterface
    public void log(String tag,String message) {
        LogUtils.logInfo("AIGCJsAndroidInterface","log, tag:"+tag+",message:"+message);
    }

    @JavascriptInterface
    public void onStartAIPrviewFlow() {
        LogUtils.logInfo("AIGCJsAndroidInterface","onStartAIPrviewFlow");
        if (listener != null) {
            listener.onStartAIPrviewFlow();
        }
    }

    /**
     * Implemented by the page's owner to react to the three forwarded events.
     */
    public interface FlowShowListener{
        void onContentChange();
        void onStartAIPrviewFlow();
        void onFinishAIPrview(String jsonArray, String operateType, int index);
    }
}
