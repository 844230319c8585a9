/*
 * Shows the privacy statement from a bundled HTML asset in a WebView and offers a button to
 * withdraw from the additional service. onCreate wires the layout, the JavaScript bridge and the
 * observers, then picks one of two loading paths from mIsFromOobe. On the first path it loads the
 * page at once with a client that rewrites links. On the other, the WebView stays invisible while
 * a WebChromeClient animates a progress bar, and it is revealed at 100. mPrivacyLoaded lets
 * onCreate and the network observer share that load so it runs at most once. A local broadcast,
 * the logout helper or the withdraw dialog can each end the screen.
 */
package com.android.soundrecorder.visual;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.ScreenUtils;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.util.ActivityUtils;
import com.hihonor.soundrecorder.util.CopyRightHelper;
import com.hihonor.soundrecorder.util.HnPatternUtil;
import com.hihonor.soundrecorder.util.LogoutHelper;
import com.hihonor.soundrecorder.util.UiUtils;
import com.hihonor.soundrecorder.viewmodel.NetworkState;
import com.hihonor.soundrecorder.viewmodel.PrivacyViewModel;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;

import java.util.concurrent.atomic.AtomicBoolean;

public class RecorderPrivacyBaseActivity extends FragmentActivity implements ScreenUtils.CutoutLayoutListener {
    /**
     * Holds the same string as MSG_ACTION_RECEIVED, which is the only action registerReceiver
     * filters on, so every broadcast that reaches the receiver finishes the activity.
     */
    private static final String LOCALE_CHANGE = "com.android.soundrecorder.local.statechange";

    private static final String TAG = "RecorderPrivacyActivity";
    /**
     * Length in milliseconds of each progress animation, restarted on every progress callback.
     */
    private static final long DEFAULT_PROGRESS_TIME = 600L;
    private static final String MSG_ACTION_RECEIVED = "com.android.soundrecorder.local.statechange";
    private static final String RELATED_USER_ID_NULL = "relatedUserId is always null for no account.";
    private static final String PRIVACY_STATEMENT_HTML = "PrivacyStatement.htm";

    /**
     * Created lazily by doAnimate and reused for every later progress update.
     */
    private ValueAnimator mAnimator;

    /**
     * Only used in onDestroy, where its pending callbacks and messages are cleared.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    private LocalBroadcastManager mLocalBroadcastManager = null;
    protected WebView mStatementWebView;
    private HwButton mConfigNetworkBtn;

    /**
     * Read once when the instance is constructed, and consulted in onCreate, in the network
     * observer and in the page client.
     */
    private boolean mIsFromOobe = AppUtils.isFromOobe();

    private ViewGroup mNoNetworkLayout;
    private ViewGroup mUnregisterButtonContainer;
    private WebViewClient webViewClient;
    private HwColumnSystem mHwColumnSystem;
    private HwProgressBar mProgressBar;

    private HwToolbar mHwToolbar;

    private AlertDialog mDisagreeDialog;
    private PrivacyViewModel mPrivacyViewModel;
    private HwPrivacyJs mJsObj;

    /**
     * Whichever of onCreate or the network observer flips this first calls loadUrl, so the
     * non-setup path loads the page at most once per activity instance.
     */
    private AtomicBoolean mPrivacyLoaded = new AtomicBoolean(false);
    private LogoutHelper mAccountLogoutHelper = new LogoutHelper();

    /**
     * Finishes the activity for the local locale-change broadcast registered in registerReceiver.
     */
    private BroadcastReceiver mLocaleChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // A null intent carries no action and is ignored.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (LOCALE_CHANGE.equals(action)) {
                ActivityUtils.finishActivity(RecorderPrivacyBaseActivity.this);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwLog.info(TAG, "onCreate: ");
        ActivityUtils.applyOrientation(this);
        setContentView(R.layout.activity_recorder_privacy);
        // Passes this activity, which implements CutoutLayoutListener, together with the
        // background colour.
        ScreenUtils.setCutoutLayoutMode(getWindow(), this, R.color.magic_color_bg);
        initActionBar();
        mHwColumnSystem = new HwColumnSystem(this);
        // Scoped to this activity, so the same view model and its network LiveData survive
        // configuration changes.
        mPrivacyViewModel = new ViewModelProvider(this).get(PrivacyViewModel.class);

        mUnregisterButtonContainer = findViewById(R.id.unregister_service_frame);
        HwButton unregisterService = findViewById(R.id.unregister_service);
        unregisterService.setTextColor(getColor(com.hihonor.hivoice.R.color.color_error));
        unregisterService.setOnClickListener(view -> showLogoutDialog());
        mProgressBar = findViewById(R.id.progress_bar);
        mConfigNetworkBtn = findViewById(R.id.configure_network_btn);

        mNoNetworkLayout = findViewById(R.id.no_network_layout);
        mStatementWebView = findViewById(R.id.statement_webview);
        // Transparent so that the layout background shows behind the page.
        mStatementWebView.setBackgroundColor(Color.TRANSPARENT);
        HwPrivacyJs.initSafeWebviewSettings(mStatementWebView, getResources());
        HnPatternUtil.INSTANCE.matchActivityTopAndBottom(this, findViewById(R.id.privacy_linear),
                mStatementWebView);
        mJsObj = new HwPrivacyJs(this);
        // The same bridge object is exposed under several JavaScript names, so the page can reach
        // its methods through any of them.
        mStatementWebView.addJavascriptInterface(mJsObj, "agrattr");
        mStatementWebView.addJavascriptInterface(mJsObj, "displayStatus");
        mStatementWebView.addJavascriptInterface(mJsObj, "asrStatus");

        // Setup path: the WebView is visible at once and the link-rewriting client is installed,
        // but no WebChromeClient is set, so the progress bar is never driven here.
        if (mIsFromOobe) {
            mStatementWebView.setVisibility(View.VISIBLE);
            webViewClient = new SounderWebViewClient();
            mStatementWebView.setWebViewClient(webViewClient);
            hideNavigationForever();
            mStatementWebView.loadUrl(
                    CopyRightHelper.getInstance().getAssetPath(this, PRIVACY_STATEMENT_HTML));
        } else {
            // Normal path: the WebView stays invisible until the progress client reports 100, file
            // access is turned off, and two more bridge names are exposed only here.
            mStatementWebView.setVisibility(View.INVISIBLE);
            mStatementWebView.getSettings().setAllowFileAccess(false);
            mStatementWebView.addJavascriptInterface(mJsObj, "checkMore");
            mStatementWebView.addJavascriptInterface(mJsObj, "collectedList");

            // The flag starts false, so this first compareAndSet succeeds and the later one in the
            // network observer then fails.
            if (mPrivacyLoaded.compareAndSet(false, true)) {
                loadUrl();
            }
        }
        if (CopyRightHelper.getInstance().isShowCopyright()) {
            mUnregisterButtonContainer.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = mConfigNetworkBtn.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                // theme attribute id for the bottom margin, with the default dimension as fallback
                float margin = AppUtils.getDimenByAttributeId(this, 33620173,
                        AppUtils.getDimension(com.hihonor.hivoice.R.dimen.magic_dimens_default_bottom_fixed));
                // The float dimension is truncated to whole pixels.
                params.bottomMargin = (int) margin;
                mConfigNetworkBtn.setLayoutParams(params);
            }
        }

        mAccountLogoutHelper.setOnLogoutListener(this::finish);
        getLifecycle().addObserver(mAccountLogoutHelper);
        // Registered here and unregistered in onDestroy through the same LocalBroadcastManager.
        registerReceiver();
        // Bound to the activity lifecycle, so callbacks arrive only while the activity is at least
        // started and stop when it is destroyed.
        mPrivacyViewModel.getNetworkState().observe(this, mNetworkObserver);
    }

    /**
     * Ignores the emitted integer and asks NetworkState directly. On a connection it clears the
     * title and hides the no-network layout, and it loads the page only on the normal path and
     * only if it has not been loaded yet.
     */
    private Observer<Integer> mNetworkObserver = state -> {
        if (NetworkState.isConnected()) {
            mHwToolbar.setTitle("");
            mNoNetworkLayout.setVisibility(View.GONE);
            if (!mIsFromOobe && mPrivacyLoaded.compareAndSet(false, true)) {
                loadUrl();
            }
        }
    };

    /**
     * Installed only on the setup path in onCreate.
     */
    private class SounderWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            if (webView == null) {
                return;
            }
            // Allows network images once the page has finished loading.
            mStatementWebView.getSettings().setBlockNetworkImage(false);

            if (mIsFromOobe) {
                // Defines convertLink in the page. It replaces each element of class url-link with
                // a span holding the link text, an opening parenthesis (with a leading space when
                // the address contains /ug/ or /en_us/), the href and a closing parenthesis. The
                // first span is bold. The list from getElementsByClassName is live and shrinks as
                // elements are replaced, so one pass skips some; for example, with 4 links only
                // the 1st and 3rd are replaced. The function therefore calls itself until none
                // remain.
                mStatementWebView.loadUrl("javascript:function convertLink() {" +
                        "var isUG = window.location.href.indexOf(\"/ug/\") > -1 ? true : false; " +
                        "var isEN = window.location.href.indexOf(\"/en_us/\") > -1 ? true : false;" +
                        "var eleAList = document.getElementsByClassName(\"url-link\");" +
                        "for (var i = 0; i < eleAList.length; i++) {" +
                        "var eleA;" +
                        "var nodeLeft;" +
                        "var nodeRight;" +
                        "var nodeUrl;" +
                        "var eleAchildNode;" +
                        "eleAchildNode = document.createTextNode(eleAList[i].innerText);" +
                        "nodeLeft = (isUG||isEN)?document.createTextNode(\" (\"):document.createTextNode(\"(\");" +
                        "nodeUrl = document.createTextNode((eleAList[i].getAttribute(\"href\")));" +
                        "nodeRight = document.createTextNode(\")\");" +
                        "eleA = document.createElement('span');" +
                        "eleA.appendChild(eleAchildNode);" +
                        "eleA.appendChild(nodeLeft);" +
                        "eleA.appendChild(nodeLeft);" +
                        "eleA.appendChild(nodeUrl);" +
                        "eleA.appendChild(nodeRight);" +
                        "eleA.setAttribute('style', \"color:#000;word-break:break-all;\");" +
                        "if (i == 0) {" +
                        "eleA.setAttribute('style', \"font-weight:bold;word-break:break-all;\");" +
                        "}eleAList[i].parentElement.replaceChild(eleA, eleAList[i]);" +
                        "};" +
                        "if (eleAList.length > 0) {" +
                        "convertLink();" +
                        "}" +
                        "}");
                // Runs the function just defined; the definition has to be loaded first.
                mStatementWebView.loadUrl("javascript:convertLink()");
                // Returning true consumes every long click, so the WebView's default long-press
                // handling never runs.
                mStatementWebView.setOnLongClickListener(v -> true);
            }
        }

    }

    /**
     * Only installed by loadUrl, so only the normal path gets progress-driven visibility.
     */
    private void setWebChromeClient() {
        mStatementWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, final int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Values outside 0 to 100 are dropped before touching any view.
                if (newProgress < 0 || newProgress > 100) {
                    return;
                }
                // Posted to the UI thread because it changes view visibility and starts an
                // animator.
                runOnUiThread(() -> {
                    // At 100 the page is revealed; below that the progress bar is made visible,
                    // and both cases then animate the bar.
                    if (newProgress == 100) {
                        if (mStatementWebView.getVisibility() != View.VISIBLE) {
                            mStatementWebView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mProgressBar.getVisibility() != View.VISIBLE) {
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                    }
                    doAnimate(newProgress);
                });
            }
        });
    }

    /**
     * Animates the bar from its current value to the new one. For example, a bar at 30 given 80
     * runs 30 to 80 over 600 ms. Because the start value is read from the bar, a restart during a
     * running animation continues from the value reached so far.
     */
    private void doAnimate(int progress) {
        if (mAnimator == null) {
            mAnimator = new ValueAnimator();
            mAnimator.addUpdateListener(animation -> {
                Object value = animation.getAnimatedValue();
                if (value instanceof Integer) {
                    mProgressBar.setProgress((Integer) value);
                }
            });
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    // Hides the bar only when an animation ends at 100 or more, so it stays
                    // visible between intermediate updates.
                    if (mProgressBar.getProgress() >= 100) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        mAnimator.setDuration(DEFAULT_PROGRESS_TIME);
        mAnimator.setIntValues(mProgressBar.getProgress(), progress);
        mAnimator.start();
    }

    private void loadUrl() {
        // The progress client is installed before the load starts so that the first progress
        // events are not missed.
        setWebChromeClient();
        mStatementWebView.loadUrl(
                CopyRightHelper.getInstance().getAssetPath(this, PRIVACY_STATEMENT_HTML));
    }

    private void hideNavigationForever() {
        View decorView = getWindow().getDecorView();
        int currentVisibility = decorView.getSystemUiVisibility();
        // ORs the new flags into the existing ones so that other system UI flags already set are
        // kept.
        int newVisibility = currentVisibility |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(newVisibility);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar home button behaves like back, and the item is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setCutout(int cutoutLeft, int cutoutRight) {
        // Cutout padding goes to both the toolbar and the WebView, while displaySafeInsets only
        // adjusts the WebView.
        ScreenUtils.setViewsCutout(cutoutLeft, cutoutRight, mHwToolbar, mStatementWebView);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUiHandler.removeCallbacksAndMessages(null);
        getLifecycle().removeObserver(mAccountLogoutHelper);
        // Dismisses the withdraw dialog if it exists, so it does not outlive the activity window.
        dismissDialogs();
        mLocalBroadcastManager.unregisterReceiver(mLocaleChangeReceiver);
    }

    private void dismissDialogs() {
        if (mDisagreeDialog != null) {
            mDisagreeDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation and column layout are reapplied because the activity handles the
        // configuration change itself.
        ActivityUtils.applyOrientation(this);
        mHwColumnSystem.updateConfigation(this);
    }

    @Override
    public void displaySafeInsets(int left, int right) {
        ScreenUtils.setViewsCutout(left, right, mStatementWebView);
    }

    private void registerReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(MSG_ACTION_RECEIVED);
        mLocalBroadcastManager.registerReceiver(mLocaleChangeReceiver, filter);
    }

    private void initActionBar() {
        mHwToolbar = findViewById(R.id.toolbar);
        UiUtils.initActionBar(this, mHwToolbar, "");
    }

    private void backRecordListActivity() {
        Intent intent = new Intent(this, RecordListActivity.class);
        // Clears the current task so the record list becomes its new root and this screen is not
        // returned to.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityUtils.startActivity(this, intent);
    }

    /**
     * Builds the dialog once and reuses it, and only calls show when it is not already visible.
     * The button colours are set after show because an AlertDialog's buttons exist only once it
     * has been shown.
     */
    private void showLogoutDialog() {
        if (mDisagreeDialog == null) {
            mDisagreeDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.stop_tts_service_msg)
                    .setNegativeButton(android.R.string.cancel, (dialog, i) -> dialog.dismiss())
                    .setPositiveButton(R.string.stop_tts_service_positive, (dialog, i) -> {
                        dialog.dismiss();
                        // Withdraws from the service first, logs when no related user id exists,
                        // then always returns to the record list.
                        CopyRightHelper.getInstance().disagreeAdditionalService();
                        String relatedUserId = CopyRightHelper.getInstance().getRelatedUserId();
                        if (TextUtils.isEmpty(relatedUserId)) {
                            HwLog.debug(TAG, RELATED_USER_ID_NULL);
                        }
                        backRecordListActivity();
                    })
                    .create();
        }
        if (!mDisagreeDialog.isShowing()) {
            mDisagreeDialog.show();
        }
        mDisagreeDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(getColor(com.hihonor.hivoice.R.color.color_error));
        mDisagreeDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(getColor(R.color.color_dialog_alert_button_text));
    }
}
