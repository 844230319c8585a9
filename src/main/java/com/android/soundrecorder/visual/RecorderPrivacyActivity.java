/*
 * Back first steps through the statement web view's history; only when there is none, or no web
 * view exists, does normal back handling apply.
 */
package com.android.soundrecorder.visual;

import android.webkit.WebView;

public class RecorderPrivacyActivity extends RecorderPrivacyBaseActivity {
    @Override
    public void onBackPressed() {
        WebView statementWebView = this.mStatementWebView;
        if (statementWebView != null && statementWebView.canGoBack()) {
            this.mStatementWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
