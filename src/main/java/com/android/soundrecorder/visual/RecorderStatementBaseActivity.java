/*
 * Shows the recorder's user statement, a local HTML asset, in a WebView with an animated progress
 * bar while it loads. onCreate sets up the toolbar and views, applies the WebView safety settings,
 * exposes one JS object under two names and starts the load. An atomic flag lets only the first of
 * onCreate or the network observer load the page. Progress callbacks animate the bar from its
 * current value to the new one and hide it once it reaches 100. A local locale-change broadcast
 * finishes the activity, and onDestroy removes the receiver and the network observer.
 */
package com.android.soundrecorder.visual;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.ScreenUtils;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.util.CopyRightHelper;
import com.hihonor.soundrecorder.util.HnPatternUtil;
import com.hihonor.soundrecorder.util.UiUtils;
import com.hihonor.soundrecorder.viewmodel.NetworkState;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the cutout listener so that ScreenUtils can push left and right insets to the toolbar
 * and the WebView after the layout mode is set in onCreate.
 */
public class RecorderStatementBaseActivity extends FragmentActivity implements
        ScreenUtils.CutoutLayoutListener{

    private static final String TAG = "RecorderStatementActivity";
    private static final String SOUND_RECORDER_LOCALE_CHANGE_ACTION
            = "com.android.soundrecorder.local.statechange";
    private LocalBroadcastManager mLocalBroadcastManager = null;
    private HwToolbar mHwToolbar; // HwToolbar
    private ValueAnimator mAnimator; // 设置loading动画
    private HwProgressBar mProgressBar; // ProgressBar
    private Handler mUiHandler = new Handler(Looper.getMainLooper()); // UIHandler
    private WebView mStatementWebView; // 声明webview
    /**
     * Flips from false to true at most once per instance. Both onCreate and the network observer
     * go through compareAndSet, so the statement URL is loaded only once even if connectivity
     * changes later.
     */
    private AtomicBoolean mStatementLoaded = new AtomicBoolean(false);
    /**
     * The same object is injected under both JS names, so page scripts reach one shared instance
     * either way.
     */
    private HwPrivacyJs mJsObj; // 传js
    private HwButton mConfigNetworkBtn;
    private ViewGroup mNoNetworkLayout;
    private HwColumnSystem mHwColumnSystem; // 自适应分栏

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwLog.info(TAG, "onCreate: ");
        setContentView(R.layout.activity_recorder_statement);
        // Passing this as the listener is what later triggers setCutout and displaySafeInsets.
        ScreenUtils.setCutoutLayoutMode(getWindow(), this, R.color.magic_color_bg);
        // 初始化titlebar
        initActionBar();
        mProgressBar = findViewById(R.id.progress_bar);
        mStatementWebView = findViewById(R.id.statement_webview);
        mConfigNetworkBtn = findViewById(R.id.configure_network_btn);
        mNoNetworkLayout = findViewById(R.id.no_network_layout);
        mStatementWebView.setBackgroundColor(Color.TRANSPARENT); // 设置透明背景
        HnPatternUtil.INSTANCE.matchActivityTopAndBottom(this,
                findViewById(R.id.statement_linear), mStatementWebView);
        // 安全的webview设置
        HwPrivacyJs.initSafeWebviewSettings(mStatementWebView, getResources());
        mJsObj = new HwPrivacyJs(this);
        //OOBE模式禁止长按选中
        if (AppUtils.isFromOobe()) {
            // Returning true consumes the long press, so the WebView never starts text selection
            // in OOBE mode.
            mStatementWebView.setOnLongClickListener(v -> true);
        }
        // 注入js接口
        mStatementWebView.addJavascriptInterface(mJsObj, "agrattr"); // 传js
        mStatementWebView.addJavascriptInterface(mJsObj, "asrStatus");

        setWebChromeClient();

        // Uses mHwToolbar, which initActionBar assigned above, so the toolbar must be set up
        // before this block runs.
        if (mStatementLoaded.compareAndSet(false, true)) {
            mHwToolbar.setTitle("");
            mNoNetworkLayout.setVisibility(View.INVISIBLE);
            loadUrl();
        }

        // Must exist before any configuration change, because onConfigurationChanged calls it
        // without a null check.
        mHwColumnSystem = new HwColumnSystem(this);
        registerReceiver();
        // Bound to this activity's lifecycle and also removed explicitly in onDestroy.
        NetworkState.getInstance().observe(this, mNetworkObserver);
    }

    private void setWebChromeClient() {
        mStatementWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Values outside 0..100 are ignored, so neither the bar nor the WebView visibility
                // changes for them.
                if (newProgress >= 0 && newProgress <= 100) {
                    // View changes are posted to the UI thread because this callback may arrive on
                    // another thread.
                    runOnUiThread(() -> {
                        // At 100 only the WebView is revealed. Below 100 the bar is shown. The bar
                        // is hidden later by the animator's end listener, not here.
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
            }
        });
    }

    /**
     * Lazily builds one ValueAnimator and reuses it. Each call retargets it from the bar's current
     * progress to newProgress over 600 ms, so a bar at 30 that receives 80 animates through
     * 30..80.
     */
    private void doAnimate(int newProgress) {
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
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Hides the bar only when the finished animation left it at 100 or more, so
                    // intermediate steps keep it visible.
                    if (mProgressBar.getProgress() >= 100) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        mAnimator.setDuration(600);
        // Starts from the bar's present value, so successive updates continue where the previous
        // animation left off instead of jumping back to 0.
        mAnimator.setIntValues(mProgressBar.getProgress(), newProgress);
        mAnimator.start();
    }

    private void loadUrl() {
        if (mStatementWebView != null) {
            String url = CopyRightHelper.getInstance().getAssetPath(this, "UserStatement.html");
            mStatementWebView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow is reported as android.R.id.home and handled like a back press.
        if (item.getItemId() == android.R.id.home) {
            HwLog.debug(TAG, "onOptionsItemSelected: navigation up");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setCutout(int left, int right) {
        // Cutout insets pad only the toolbar.
        ScreenUtils.setViewsCutout(left, right, mHwToolbar);
    }

    @Override
    public void displaySafeInsets(int left, int right) {
        // Safe-area insets pad only the WebView.
        ScreenUtils.setViewsCutout(left, right, mStatementWebView);
    }

    private void registerReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(SOUND_RECORDER_LOCALE_CHANGE_ACTION);
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app
        // process reach mReceiver.
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops anything still queued on the main-thread handler so nothing runs against a
        // destroyed activity.
        mUiHandler.removeCallbacksAndMessages(null);
        NetworkState.getInstance().removeObserver(mNetworkObserver);
        // mLocalBroadcastManager was set by registerReceiver in onCreate.
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // On a locale change the page is closed rather than reloaded, so the statement is not
            // left shown in the previous language.
            if (SOUND_RECORDER_LOCALE_CHANGE_ACTION.equals(intent.getAction())) {
                HwLog.info(TAG, "onReceive: locale changed.");
                finish();
            }
        }
    };

    private Observer<Integer> mNetworkObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer state) {
            // Ignores the delivered state and asks NetworkState.isConnected() directly. Only the
            // connected case acts, and a disconnect changes nothing here.
            if (NetworkState.isConnected()) {
                mHwToolbar.setTitle("");
                mNoNetworkLayout.setVisibility(View.INVISIBLE);
                if (mStatementWebView != null && mStatementLoaded.compareAndSet(false, true)) {
                    loadUrl();
                }
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 支持自适应分栏 处理配置改变
        mHwColumnSystem.updateConfigation(this);
    }

    // 初始化titlebar
    private void initActionBar() {
        // Assigns mHwToolbar inline while passing it on, so this call is where the field first
        // gets its value.
        UiUtils.initActionBar(this, mHwToolbar = findViewById(R.id.toolbar), "");
    }

}
