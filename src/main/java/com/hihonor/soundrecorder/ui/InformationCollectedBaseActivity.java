/*
 * Shows the personal-data-collected screen: a declaration with a tappable privacy-statement link
 * and a two-row table, shown under a toolbar that turns transparent while the blur pattern's top
 * blur is on. onCreate sets the window mode and colours, then runs initResource before
 * initActionBar. That order matters because initActionBar binds mScrollView to the blur pattern,
 * and initResource assigns it. The toolbar and scroll view fields are also used by the cutout
 * callbacks, which pass screen insets to them.
 */
package com.hihonor.soundrecorder.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.visual.RecorderPrivacyActivity;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.widget.ScrollView;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.util.ActivityUtils;
import com.hihonor.soundrecorder.util.CopyRightHelper;
import com.hihonor.soundrecorder.util.HnPatternUtil;
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurBasePattern;
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurCallBack;
import com.hihonor.uikit.hnblurbasepattern.widget.HnPatternHelper;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/** This activity describes the personal data collected */
public class InformationCollectedBaseActivity extends FragmentActivity implements ScreenUtils.CutoutLayoutListener {

    private ScrollView mScrollView;
    private HwToolbar mHwToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests made
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_information_collected);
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
        mScrollView = findViewById(R.id.information_collected_scroll_view);
        String title = getString(R.string.app_privacy_statement_title);
        // The title string is substituted into the declaration so the helper below can find that
        // same text again and turn it into a link.
        String information = getString(R.string.personal_data_collected_declare, title);
        SpannableString spannableString = new SpannableString(information);
        // The helper attaches this span to the title's text inside spannableString. A tap opens
        // RecorderPrivacyActivity with NEW_TASK and CLEAR_TOP, so if it already runs in the task,
        // the activities above it are cleared instead of a second copy being stacked.
        CopyRightHelper.getInstance().setClickableSpan(this, spannableString, title, new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(InformationCollectedBaseActivity.this, RecorderPrivacyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityUtils.startActivity(InformationCollectedBaseActivity.this, intent);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(InformationCollectedBaseActivity.this.getColor(R.color.text_color_link));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        });
        HwTextView textView = findViewById(R.id.personal_data_collected_textView);
        // Without LinkMovementMethod the text view would not pass taps on to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
        setForm();
    }
    
    /**
     * Fills both table rows and caps each cell's width at its column header's width so the columns
     * line up. The widths are read from layout params, not from measurement, because no layout
     * pass has run yet during onCreate, so they are the values set in the layout file.
     */
    private void setForm() {
        int functionWidth = findViewById(R.id.function_title).getLayoutParams().width;
        int infoKindWidth = findViewById(R.id.information_kind_title).getLayoutParams().width;
        int purposeWidth = findViewById(R.id.purpose_title).getLayoutParams().width;

        HwTextView functionText1 = findViewById(R.id.function_text1);
        functionText1.setMaxWidth(functionWidth);
        functionText1.setText(R.string.extention_speech_title);
        HwTextView infoKindText1 = findViewById(R.id.information_kind_text1);
        infoKindText1.setMaxWidth(infoKindWidth);
        infoKindText1.setText(R.string.voice_to_text_collected_info_type);
        HwTextView purposeText1 = findViewById(R.id.purpose_text1);
        purposeText1.setMaxWidth(purposeWidth);
        purposeText1.setText(R.string.voice_to_text_collected_purpose);

        HwTextView functionText2 = findViewById(R.id.function_text2);
        functionText2.setMaxWidth(functionWidth);
        functionText2.setText(R.string.voice_to_text_privacy_statement_info_type_voice_improvement_pragram);
        HwTextView infoKindText2 = findViewById(R.id.information_kind_text2);
        infoKindText2.setMaxWidth(infoKindWidth);
        infoKindText2.setText(R.string.voice_improvement_collected_info_type);
        HwTextView purposeText2 = findViewById(R.id.purpose_text2);
        purposeText2.setMaxWidth(purposeWidth);
        purposeText2.setText(R.string.voice_improvement_collected_purpose);
    }

    private void initActionBar() {
        mHwToolbar = findViewById(R.id.information_collected_tool_bar);
        setActionBar(mHwToolbar);
        // Kept as the toolbar's original background so topBlurDisabled can restore it after
        // topBlurEnabled swaps in a transparent one.
        Drawable background = mHwToolbar.getBackground();
        Drawable drawable = background.mutate();
        // Only a plain colour background can be copied to the status bar. Any other drawable is
        // logged and leaves the status bar colour as it was.
        if (drawable instanceof ColorDrawable) {
            int color = ((ColorDrawable) drawable).getColor();
            getWindow().setStatusBarColor(color);
        } else {
            HwLog.error("InformationCollectedActivity", "mHwToolbar.getBackground == null");
        }
        // Returns the toolbar set above as the action bar; it is null-checked because the
        // framework may return null.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.personal_data_collected_list);
        }
        HnBlurBasePattern hnBlurBasePattern = findViewById(R.id.hn_blur_pattern);
        hnBlurBasePattern.setBottomOriginalBackground(new ColorDrawable(getResources().getColor(R.color.magic_color_bg_cardview)));
        // Ties the scroll view to the blur pattern; the callback set next reacts as its top blur
        // turns on and off by swapping the toolbar background.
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
        // The up arrow acts like back, and the default handling still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setCutout(int leftInset, int rightInset) {
        // Cutout insets adjust both the toolbar and the scroll view, while safe-inset changes
        // below adjust only the scroll view.
        ScreenUtils.setViewsCutout(leftInset, rightInset, mHwToolbar, mScrollView);
    }

    @Override
    public void displaySafeInsets(int leftInset, int rightInset) {
        ScreenUtils.setViewsCutout(leftInset, rightInset, mScrollView);
    }
}
