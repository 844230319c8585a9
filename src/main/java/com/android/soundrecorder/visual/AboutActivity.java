/*
 * Builds the about screen: the version label and number, clickable links for device permissions,
 * the user agreement, the privacy statement and a record number, and a button that withdraws
 * consent and ends the app. onCreate fills the views and attaches spans through the two
 * setClickableSpan helpers; all four spans share setLinkText for their look. onCreate also
 * registers a local broadcast receiver that closes the screen when a state-change action arrives.
 * onDestroy dismisses the consent dialog and unregisters that receiver, so it relies on
 * registerReceiver having set the manager during onCreate. Cutout callbacks from ScreenUtils pad
 * the toolbar and the description view.
 */
package com.android.soundrecorder.visual;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.ScreenUtils;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.util.ActivityUtils;
import com.hihonor.soundrecorder.util.CopyRightHelper;
import com.hihonor.soundrecorder.util.HnPatternUtil;
import com.hihonor.soundrecorder.util.UiUtils;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Locale;

/**
 * AboutActivity
 */
public class AboutActivity extends Activity implements ScreenUtils.CutoutLayoutListener {
    private static final String TAG = "AboutActivity";
    /**
     * Held as a field so that displaySafeInsets can apply side margins to it after onCreate; it
     * can be null if the layout lacks the view.
     */
    private View mAppDescription;
    private HwToolbar mHwToolbar;
    private HwColumnSystem mHwColumnSystem;
    private LocalBroadcastManager mLocalBroadcastManager = null;
    /**
     * Finishes this activity when the local state-change action is broadcast; any other action, or
     * a null intent, is ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            HwLog.debug(TAG, "onReceive. action = " + action);
            if ("com.android.soundrecorder.local.statechange".equals(action)) {
                finish();
            }
        }
    };

    /**
     * Created on first use by showLogoutDialog and reused afterwards, so repeated taps show the
     * same dialog instead of stacking new ones.
     */
    private AlertDialog mDisagreeDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.applyOrientation(this);
        // The layout must be set before any findViewById call below, or every lookup would return
        // null.
        setContentView(R.layout.activity_about);
        ScreenUtils.setCutoutLayoutMode(this.getWindow(), this);
        ScreenUtils.setNavigationBarColor(this);
        HnPatternUtil.INSTANCE.matchActivityTopAndBottom(this);

        initActionBar();

        mAppDescription = findViewById(R.id.app_description);
        // Formats the version string with an empty argument and removes every space, so only the
        // label text around the placeholder remains.
        String textVersion = getResources().getString(R.string.app_version, "").replaceAll(" ", "");
        // Drops the last character of that label; the number itself is shown in a separate view
        // with a leading space.
        textVersion = textVersion.substring(0, textVersion.length() - 1);
        ((HwTextView) findViewById(R.id.txt_version_name)).setText(textVersion);
        ((HwTextView) findViewById(R.id.txt_version_num)).setText(" " + AppUtils.getVersionName());
        /* set device permitted policy content */
        HwTextView devicePermittedPolicy = findViewById(R.id.device_permitted_policy);
        String stringDevicePermittedPolicy = getResources().getString(R.string.device_permitted_agreement);
        // The text is set before the span is attached because setClickableSpan reads the widget's
        // current text and searches it for the target.
        devicePermittedPolicy.setText(stringDevicePermittedPolicy);
        setClickableSpan(devicePermittedPolicy, stringDevicePermittedPolicy, mClickableDevicePermittedSpan);
        /* set service and privacy policy content */
        HwTextView appPrivacyPolicy = findViewById(R.id.app_privacy_policy);
        String stringAppUserContract = getResources().getString(R.string.app_user_contract_title);
        String stringAppPrivacyStatement = getResources().getString(R.string.app_privacy_statement_title);
        String textPrivacyPolicy = getResources().getString(R.string.about_service_privacy);
        // Inserts the two titles into the format string; setClickableSpan then finds each title
        // inside the result to make it clickable.
        textPrivacyPolicy = String.format(Locale.ROOT, textPrivacyPolicy, stringAppUserContract, stringAppPrivacyStatement);
        appPrivacyPolicy.setText(textPrivacyPolicy);
        setClickableSpan(appPrivacyPolicy, stringAppUserContract, stringAppPrivacyStatement
                , mClickableStatementSpan, mClickablePrivacySpan);
        // Created here and refreshed in onConfigurationChanged so that the column layout follows
        // size changes.
        mHwColumnSystem = new HwColumnSystem(this);

        /* unregister recorder */
        HwButton unregisterService = findViewById(R.id.unregister_service);
        unregisterService.setTextColor(getColor(com.hihonor.hivoice.R.color.color_error));
        // The button only opens the confirmation dialog; consent is reset only if the user
        // confirms.
        unregisterService.setOnClickListener(view -> showLogoutDialog());

        /* configure ICP record number */
        LinearLayout icpLinearLayout = findViewById(R.id.ll_icp_record_number);
        // The record number row is shown only in the build where that flag is set and is otherwise
        // removed from the layout.
        icpLinearLayout.setVisibility(PreferenceUtil.IS_CHINA_RELEASE_VERSION ? View.VISIBLE : View.GONE);
        TextView textIcpNumber = findViewById(R.id.icp_record_number);
        HwTextView textRecordNumber = findViewById(R.id.record_number);
        textIcpNumber.setText(getResources().getString(R.string.filing_number));
        String stringRecordNumber = getResources().getString(R.string.record_number);
        textRecordNumber.setText(stringRecordNumber);
        setClickableSpan(textRecordNumber, stringRecordNumber, mClickableIcpSpan);
        if (mAppDescription != null) {
            // The description is shown only when isChinaVersion returns true; otherwise it is
            // removed from the layout.
            mAppDescription.setVisibility(PreferenceUtil.isChinaVersion() ? View.VISIBLE : View.GONE);
        }
        // Registering last means the receiver can only close the screen after all views are set
        // up; onDestroy depends on this call having run.
        registerReceiver();
    }

    private void initActionBar() {
        mHwToolbar = findViewById(R.id.toolbar);
        UiUtils.initActionBar(this, mHwToolbar, getString(R.string.about_title));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's home arrow behaves like the back key; the item is still passed to the
        // superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed before the activity goes away, so no dialog window stays
        // attached to a destroyed activity.
        dismissDialogs();
        // Uses the manager stored by registerReceiver during onCreate.
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }

    private void dismissDialogs() {
        if (mDisagreeDialog != null) {
            mDisagreeDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation and column widths are recomputed on each configuration change because the
        // activity is not recreated when this callback runs.
        ActivityUtils.applyOrientation(this);
        mHwColumnSystem.updateConfigation(this);
    }

    @Override
    public void setCutout(int leftLayoutMargin, int rightLayoutMargin) {
        // Cutout margins are applied to the toolbar only.
        ScreenUtils.setViewsCutout(leftLayoutMargin, rightLayoutMargin, mHwToolbar);
    }

    @Override
    public void displaySafeInsets(int leftLayoutMargin, int rightLayoutMargin) {
        // Safe-inset margins are applied to the description view only, separately from the toolbar
        // cutout.
        ScreenUtils.setViewsCutout(leftLayoutMargin, rightLayoutMargin, mAppDescription);
    }

    private void registerReceiver() {
        // Registration goes through the app-local broadcast manager, so only broadcasts sent
        // inside this process reach mReceiver.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.soundrecorder.local.statechange");
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
    }

    /**
     * Opens a settings screen in the settings package through an explicit package and action; the
     * click is handled only when the span sits in an HwTextView.
     */
    private final ClickableSpan mClickableDevicePermittedSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            if (widget instanceof HwTextView) {
                Intent intent = new Intent();
                intent.setPackage("com.android.settings");
                intent.setAction("android.settings.HONOR_COPYRIGHT");
                ActivityUtils.startActivity(AboutActivity.this, intent);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            setLinkText(ds);
        }
    };

    /**
     * Makes the last occurrence of the target text clickable.
     */
    private static void setClickableSpan(HwTextView widget, String targetStrFirst
            , ClickableSpan clickableSpan) {
        // Wraps the widget's current text, so callers must set the full text first. The last
        // occurrence is used: in "Read A and B" with target "B", start is 11 and end is 12. If the
        // target is missing, start is -1 and the check fails, so no span is added.
        SpannableString spannableString = new SpannableString(widget.getText());
        int startIndexFirst = spannableString.toString().lastIndexOf(targetStrFirst);
        int endIndexFirst = startIndexFirst + targetStrFirst.length();
        // Also rejects an empty target: lastIndexOf returns the text length, so start equals end
        // and no span is set.
        boolean avaliableIndexFirst = (startIndexFirst >= 0 && startIndexFirst < endIndexFirst
                && endIndexFirst <= widget.length());
        if (avaliableIndexFirst) {
            spannableString.setSpan(clickableSpan, startIndexFirst, endIndexFirst, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        widget.setText(spannableString);
        // LinkMovementMethod routes touches on the text to the ClickableSpan; without it the span
        // would draw but never receive clicks.
        widget.setMovementMethod(LinkMovementMethod.getInstance());
        widget.setFocusable(false);
        // Setting any click listener makes the view clickable; this one does nothing, so taps
        // outside the span have no effect.
        widget.setOnClickListener(v -> {
            //Not process
        });
        widget.setLongClickable(false);
    }

    private static void setClickableSpan(HwTextView widget, String targetStrFirst, String targetStrSecond
            , ClickableSpan clickableSpan1, ClickableSpan clickableSpan2) {
        // Works like the single-target version, but with two targets, each located by its last
        // occurrence and checked on its own. If one title is missing only the other becomes a
        // link. If the titles overlap, both spans are still set.
        SpannableString spannableString = new SpannableString(widget.getText());
        int startIndexFirst = spannableString.toString().lastIndexOf(targetStrFirst);
        int endIndexFirst = startIndexFirst + targetStrFirst.length();
        int startIndexSecond = spannableString.toString().lastIndexOf(targetStrSecond);
        int endIndexSecond = startIndexSecond + targetStrSecond.length();
        boolean avaliableIndexFirst = (startIndexFirst >= 0 && startIndexFirst < endIndexFirst
                && endIndexFirst <= widget.length());
        if (avaliableIndexFirst) {
            spannableString.setSpan(clickableSpan1, startIndexFirst, endIndexFirst, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        boolean avaliableIndexSecond = (startIndexSecond >= 0 && startIndexSecond < endIndexSecond
                && endIndexSecond <= widget.length());
        if (avaliableIndexSecond) {
            spannableString.setSpan(clickableSpan2, startIndexSecond
                    , endIndexSecond, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        widget.setText(spannableString);
        widget.setMovementMethod(LinkMovementMethod.getInstance());
        widget.setFocusable(false);
        widget.setOnClickListener(v -> {
            //Not process
        });
        widget.setLongClickable(false);
    }

    /**
     * Opens the statement screen inside this app.
     */
    private final ClickableSpan mClickableStatementSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View view) {
            if (view instanceof HwTextView) {
                final Intent startStatementIntent = new Intent(AboutActivity.this, RecorderStatementActivity.class);
                ActivityUtils.startActivity(AboutActivity.this, startStatementIntent);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            setLinkText(ds);
        }
    };

    /**
     * Opens the privacy screen inside this app.
     */
    private final ClickableSpan mClickablePrivacySpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View view) {
            if (view instanceof HwTextView) {
                final Intent startPrivacyIntent = new Intent(AboutActivity.this, RecorderPrivacyActivity.class);
                ActivityUtils.startActivity(AboutActivity.this, startPrivacyIntent);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            setLinkText(ds);
        }
    };
    /**
     * Opens a fixed web address with ACTION_VIEW through the plain startActivity, not through
     * ActivityUtils as the other spans do.
     */
    private final ClickableSpan mClickableIcpSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View view) {
            if (view instanceof HwTextView) {
                final Uri uri = Uri.parse("https://beian.miit.gov.cn/");
                final Intent softIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(softIntent);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            setLinkText(ds);
        }
    };

    /**
     * The positive button resets the consent flags, keeping two set to true and the others false.
     * After 200 ms on the main looper it finishes every activity in this task and kills the
     * process, so the reset happens before the app exits.
     */
    private void showLogoutDialog() {
        if (mDisagreeDialog == null) {
            mDisagreeDialog = new AlertDialog.Builder(this).setMessage(R.string.stop_app_service_msg)
                            .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                            .setPositiveButton(R.string.stop_tts_service_positive, (dialog, which) -> {
                                dialog.dismiss();
                                CopyRightHelper copyRightHelper = CopyRightHelper.getInstance();
                                copyRightHelper.setIsPrivacyWelcomed(false);
                                copyRightHelper.setAgreed(false);
                                copyRightHelper.setVoice2TextAgreed(true);
                                copyRightHelper.setAllowedAiMeetingMinutes(true);
                                copyRightHelper.setAllowedVoiceImprovement(false);
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    finishAffinity();
                                    Process.killProcess(Process.myPid());
                                }, 200); //延时200ms
                            }).create();
        }
        if (!mDisagreeDialog.isShowing()) {
            mDisagreeDialog.show();
        }
        // Button colors are set after show because the dialog's buttons are available once it has
        // been shown; they are reapplied on every call.
        mDisagreeDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(getColor(com.hihonor.hivoice.R.color.color_error));
        mDisagreeDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(getColor(R.color.color_dialog_alert_button_text));
    }

    /**
     * Shared by all four spans: blue text with no underline, fake bold and no shadow. The color is
     * taken from the application context, not from this activity.
     */
    private void setLinkText(@NonNull TextPaint ds) {
        ds.setColor(AppUtils.getApp().getColor(com.hihonor.hivoice.R.color.magic_functional_blue));
        ds.setUnderlineText(false);
        ds.setFakeBoldText(true);
        ds.clearShadowLayer();
    }
}
