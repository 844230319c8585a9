/*
 * Shows the personal-data-shared screen: one declaration with the app name inserted, in a scroll
 * view under a toolbar. onCreate sets the window mode and colours, then initResource assigns
 * mScrollView before initActionBar binds it to the blur pattern. In the blur callback,
 * topBlurEnabled clears the toolbar background and topBlurDisabled restores the one captured
 * earlier. The toolbar and scroll view fields also serve the cutout callbacks.
 */
package com.hihonor.soundrecorder.ui;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.ScreenUtils;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.widget.ScrollView;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.util.HnPatternUtil;
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurBasePattern;
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurCallBack;
import com.hihonor.uikit.hnblurbasepattern.widget.HnPatternHelper;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/** This activity describes the personal data shared */
public class InformationSharedBaseActivity extends FragmentActivity implements ScreenUtils.CutoutLayoutListener {

    private ScrollView mScrollView;
    private HwToolbar mHwToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because window features cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_information_shared);
        HnPatternUtil.INSTANCE.setViewFlags(this);
        ScreenUtils.setCutoutLayoutMode(this.getWindow(), this);
        ScreenUtils.setNavigationBarColor(this);
        initResource();
        initActionBar();
        HnPatternUtil.INSTANCE.initBlurViewCallBack(
            findViewById(R.id.hn_blur_pattern),
            null,
            findViewById(R.id.hn_blur_bottom_container));
    }

    private void initResource() {
        mScrollView = findViewById(R.id.information_shared_scroll_view);
        HwTextView textView = findViewById(R.id.personal_data_shared_textView);
        String appName = getString(R.string.app_name_recorder);
        // The app name fills the declaration's format argument; the result is set as plain text
        // with no spans.
        String information = getString(R.string.personal_data_shared_declare, appName);
        textView.setText(information);
    }

    private void initActionBar() {
        mHwToolbar = findViewById(R.id.information_shared_tool_bar);
        setActionBar(mHwToolbar);
        // Captured before the blur callback exists so topBlurDisabled can put it back.
        Drawable background = mHwToolbar.getBackground();
        Drawable drawable = background.mutate();
        // Only a colour background is copied to the status bar; other drawables are just logged.
        if (drawable instanceof ColorDrawable) {
            int color = ((ColorDrawable) drawable).getColor();
            getWindow().setStatusBarColor(color);
        } else {
            HwLog.error("InformationSharedActivity", "mHwToolbar.getBackground == null");
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.personal_data_shared_list);
        }
        HnBlurBasePattern hnBlurBasePattern = findViewById(R.id.hn_blur_pattern);
        hnBlurBasePattern.setBottomOriginalBackground(new ColorDrawable(getResources().getColor(R.color.magic_color_bg_cardview)));
        // Must run after initResource, which is where mScrollView is assigned.
        HnPatternHelper.bindScrollView(mScrollView, hnBlurBasePattern);
        hnBlurBasePattern.setBlurCallBack(new HnBlurCallBack() {
            @Override
            public void topBlurEnabled() {
                mHwToolbar.setBackground(new ColorDrawable(Color.TRANSPARENT));
            }

            @Override
            public void topBlurDisabled() {
                mHwToolbar.setBackground(background);
            }

            @Override
            public void bottomBlurEnabled() {

            }

            @Override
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
        // The up arrow triggers back, then the default handling still runs.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setCutout(int leftInset, int rightInset) {
        // The toolbar gets cutout insets too, while displaySafeInsets pads only the scroll view.
        ScreenUtils.setViewsCutout(leftInset, rightInset, mHwToolbar, mScrollView);
    }

    @Override
    public void displaySafeInsets(int leftInset, int rightInset) {
        ScreenUtils.setViewsCutout(leftInset, rightInset, mScrollView);
    }
}
