/*
 * Serves as the bridge object that a WebView page calls through @JavascriptInterface methods: to
 * open the privacy center or the collected-data list, to read region, language, brand and
 * night-mode state, and to query feature support. Each call reads live state from helper
 * singletons or the stored context and does not cache it. The static initSafeWebviewSettings
 * separately removes three named script interfaces and configures JavaScript, storage, zoom and
 * mixed-content rules for the WebView.
 */
package com.android.soundrecorder.visual;

import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.CloudParaUtils;
import com.android.soundrecorder.util.HwLog;
import com.hihonor.soundrecorder.ui.InformationCollectedActivity;
import com.hihonor.soundrecorder.util.ActivityUtils;
import com.hihonor.soundrecorder.util.GrsUtils;

import java.util.Locale;

/**
 * JavaScript Bridge for WebView
 * The public members and methods are used as functions of JavaScript
 */
public class HwPrivacyJs {
    private static final String TAG = "HwPrivacyJs";
    private static final String BLACK_MODE = "black";
    private static final String WHITE_MODE = "white";
    private static final int FONT_SCALE_100 = 100;

    /**
     * An explicit component in another app's package; starting it throws ActivityNotFoundException
     * when that app or activity is absent.
     */
    private final Intent mPrivacyCenterIntent = new Intent().setClassName("com.hihonor.systemmanager"
            , "com.hihonor.dataprivacycenter.MainActivity");

    /**
     * May be null; each method that uses it checks first and either logs and returns or falls back
     * to the white mode.
     */
    private Context mContext;

    public HwPrivacyJs(Context context) {
        super();
        mContext = context;
    }

    /**
     * Returns whether the current interface displays the additional content.
     * @return always true
     */
    @JavascriptInterface
    public boolean needDisplay() {
        return true;
    }

    /**
     * Function for user click check more button
     */
    @JavascriptInterface
    public void agreementCheckMore() {
        if (mContext == null) {
            HwLog.error(TAG, "agreementCheckMore context is null");
            return;
        }

        try {
            // A missing target activity is only logged, so the page call returns normally.
            ActivityUtils.startActivity(mContext, mPrivacyCenterIntent);
        } catch (ActivityNotFoundException e) {
            HwLog.error(TAG, "agreementCheckMore error");
        }
    }

    /**
     * Function for user click to PersonalDataList button
     */
    @JavascriptInterface
    public void toPersonalDataCollectedList() {
        if (mContext == null) {
            HwLog.error(TAG, "agreementCheckMore context is null");
            return;
        }
        Intent intent = new Intent(mContext, InformationCollectedActivity.class);
        // NEW_TASK allows the start from a non-activity context; CLEAR_TOP closes activities above
        // an existing instance of the target in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityUtils.startActivity(mContext, intent);
    }

    @JavascriptInterface
    public boolean isOobeStatus() {
        return AppUtils.isFromOobe();
    }

    @JavascriptInterface
    public boolean isSupportAiSummary() {
        return CloudParaUtils.getInstance().isSupportAiConfig();
    }

    @JavascriptInterface
    public boolean isSupportTranslation() {
        // True when either online or offline translation is supported.
        return CloudParaUtils.getInstance().isSupportOnLineTranslation() ||
                CloudParaUtils.getInstance().isSupportOffLineTranslation();
    }

    @JavascriptInterface
    public boolean isEurope() {
        return GrsUtils.getInstance().isEurope();
    }

    @JavascriptInterface
    public boolean isAala() {
        return GrsUtils.getInstance().isAala();
    }

    @JavascriptInterface
    public String getLanguage() {
        return GrsUtils.getInstance().getLanguage();
    }

    @JavascriptInterface
    public String getClientType() {
        String brand = Build.BRAND;
        HwLog.info(TAG, "getClientType : " + brand);
        // Returns the device brand in lowercase by the default locale, or an empty string when the
        // brand is empty.
        return TextUtils.isEmpty(brand) ? "" : brand.toLowerCase(Locale.getDefault());
    }

    @JavascriptInterface
    public String getBackgroundMode() {
        // The method starts from white and switches to black only when the night mode is
        // MODE_NIGHT_YES. Auto or custom night modes, a missing UiModeManager, or a thrown
        // exception all leave it white.
        if (mContext == null) {
            return WHITE_MODE;
        }
        String mode = WHITE_MODE;
        UiModeManager uiModeManager = mContext.getSystemService(UiModeManager.class);
        if (null != uiModeManager) {
            try {
                int nightMode = uiModeManager.getNightMode();
                mode = (nightMode == UiModeManager.MODE_NIGHT_YES) ? BLACK_MODE : WHITE_MODE;
            } catch (IllegalArgumentException ie) {
                HwLog.error(TAG, "getNightMode failed : IllegalArgumentException");
            } catch (Exception e) {
                HwLog.error(TAG, "getNightMode failed : " + e.getClass().getSimpleName());
            }
        }
        return mode;
    }

    /**
     * Set WebViewSettings
     */
    public static void initSafeWebviewSettings(WebView webView, Resources resources) {
        // A null WebView leaves nothing to configure, and a null Resources only affects the text
        // zoom below.
        if (webView == null) {
            return;
        }
        // The named interfaces are removed before JavaScript is enabled, so page scripts cannot
        // reach objects under those names.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        WebSettings settings = webView.getSettings();
        settings.setBlockNetworkLoads(false);
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptEnabled(true);
        // Every load bypasses the HTTP cache and fetches from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(false);
        settings.setGeolocationEnabled(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setDisplayZoomControls(true);
        // Text zoom follows the system font scale; fontScale 1.15 gives 115 percent. Without a
        // configuration, zoom is set to 100 percent.
        if (resources != null && resources.getConfiguration() != null) {
            settings.setTextZoom((int) (resources.getConfiguration().fontScale
                    * FONT_SCALE_100));
        } else {
            settings.setTextZoom(FONT_SCALE_100);
        }
        settings.setSupportMultipleWindows(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setNeedInitialFocus(true);

        // An HTTPS page may not load HTTP subresources under this mode.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }
}
