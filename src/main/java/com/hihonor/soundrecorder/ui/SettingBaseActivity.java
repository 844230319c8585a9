/*
 * Builds the settings screen: a scrolling list of cards under a toolbar with a blur effect. The
 * cards are additional service, information collected, information shared and about. onCreate
 * inflates the layout, wires every card to onClick in initResource, and then, in initActionBar,
 * installs the toolbar as the action bar and binds the blur pattern to the scroll view. onClick
 * dispatches on the view id. The information-collected and information-shared cards call protected
 * hooks that are empty here, so a subclass must override them for those cards to open anything.
 */
package com.hihonor.soundrecorder.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.util.SoundRecorderReporter;
import com.android.soundrecorder.visual.AboutActivity;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.widget.ScrollView;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.util.ActivityUtils;
import com.hihonor.soundrecorder.util.HiAnalyticsReporter;
import com.hihonor.soundrecorder.util.HnPatternUtil;
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurBasePattern;
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurCallBack;
import com.hihonor.uikit.hnblurbasepattern.widget.HnPatternHelper;
import com.hihonor.uikit.phone.hwcardview.widget.HnListCardLayout;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * SettingBaseActivity
 */
public class SettingBaseActivity extends FragmentActivity implements
        ScreenUtils.CutoutLayoutListener, View.OnClickListener {
    private ScrollView mSettingRootView;
    private HwToolbar mHwToolbar;
    protected HwTextView mHwTextView;

    protected HnListCardLayout mSettingInformationCollected;
    protected HnListCardLayout mSettingInformationShared;
    protected HnListCardLayout mSettingAbout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        HnPatternUtil.INSTANCE.setViewFlags(this);
        ScreenUtils.setCutoutLayoutMode(getWindow(), this);
        ScreenUtils.setNavigationBarColor(this);
        // initResource must run first. initActionBar binds the blur pattern to mSettingRootView,
        // which is only found here.
        initResource();
        initActionBar();
    }

    private void initResource() {
        mSettingRootView = findViewById(R.id.setting_root_view);
        findViewById(R.id.setting_additional_service).setOnClickListener(this);

        mSettingInformationCollected = findViewById(R.id.setting_information_collected);
        mSettingInformationCollected.setOnClickListener(this);
        mSettingInformationShared = findViewById(R.id.setting_information_shared);
        mSettingInformationShared.setOnClickListener(this);
        mSettingAbout = findViewById(R.id.setting_about);
        mSettingAbout.setOnClickListener(this);

        mHwTextView = findViewById(R.id.setting_additional_service_title);
        // The additional-service card title depends on the region build: China versions show
        // extension_description, all others show enhanced_service.
        String serviceName = PreferenceUtil.isChinaVersion() ?
                getResources().getString(R.string.extension_description)
                : getResources().getString(R.string.enhanced_service);
        if (mHwTextView != null) {
            mHwTextView.setText(serviceName);
        }
    }

    private void initActionBar() {
        mHwToolbar = findViewById(R.id.setting_tool_bar);
        setActionBar(mHwToolbar);
        // The original background is captured once, as final, so the blur callback can restore it
        // after making the toolbar transparent.
        final Drawable background = mHwToolbar.getBackground();
        if (background instanceof ColorDrawable) {
            // mutate() gives this drawable its own state before it is read. The status bar is then
            // tinted to match the toolbar's solid color.
            final int color = ((ColorDrawable) background.mutate()).getColor();
            getWindow().setStatusBarColor(color);
        } else {
            // Any non-ColorDrawable background, null included, leaves the status bar color
            // unchanged and is only logged.
            HwLog.error("SettingActivity", "mHwToolbar.getBackground == null");
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.menu_settings);
        }
        HnBlurBasePattern pattern = findViewById(R.id.hn_blur_pattern);
        pattern.setBottomOriginalBackground(
                new ColorDrawable(getResources().getColor(R.color.magic_color_bg_cardview)));
        // The pattern tracks the root scroll view to decide when top and bottom blur turn on.
        HnPatternHelper.bindScrollView(mSettingRootView, pattern);
        pattern.setBlurCallBack(new HnBlurCallBack() {
            // While the top blur is active, the toolbar goes transparent so the blur shows
            // through. Disabling it restores the captured background.
            public void topBlurEnabled() {
                mHwToolbar.setBackground(new ColorDrawable(Color.TRANSPARENT));
            }

            public void topBlurDisabled() {
                mHwToolbar.setBackground(background);
            }

            // Bottom blur changes need no toolbar update, so both bottom callbacks are empty.
            public void bottomBlurEnabled() {
            }

            public void bottomBlurDisabled() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setCutout(int left, int right) {
        // Cutout and safe-inset callbacks apply the same left and right padding to the root scroll
        // view.
        ScreenUtils.setViewsCutout(left, right, mSettingRootView);
    }

    @Override
    public void displaySafeInsets(int left, int right) {
        ScreenUtils.setViewsCutout(left, right, mSettingRootView);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view id not listed here are ignored.
        switch (v.getId()) {
            case R.id.setting_additional_service:
                startAdditionalServiceActivity();
                break;
            case R.id.setting_information_collected:
                startInformationCollectedActivity();
                break;
            case R.id.setting_information_shared:
                startInformationSharedActivity();
                break;
            case R.id.setting_about:
                startAboutActivity();
                break;
            default:
                break;
        }
    }

    private void startAdditionalServiceActivity() {
        // The analytics report is sent before the additional-services screen is launched.
        HiAnalyticsReporter.reportAccountMenuClicked();
        Intent intent = new Intent(this, AdditionalServicesActivity.class);
        ActivityUtils.startActivity(this, intent);
    }

    /**
     * start Information Collected Activity
     * for subclasses to override
     */
    protected void startInformationCollectedActivity() {

    }

    /**
     * start Information Shared Activity
     * for subclasses to override
     */
    protected void startInformationSharedActivity() {

    }

    private void startAboutActivity() {
        // A reporter event is recorded before AboutActivity is opened.
        SoundRecorderReporter.reportEvent(265);
        Intent intent = new Intent(this, AboutActivity.class);
        ActivityUtils.startActivity(this, intent);
    }

}
