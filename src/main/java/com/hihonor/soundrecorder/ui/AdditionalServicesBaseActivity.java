package com.hihonor.soundrecorder.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.CloudParaUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.visual.RecorderPrivacyActivity;
import com.android.soundrecorder.visual.RecorderStatementActivity;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.widget.ScrollView;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.util.ActivityUtils;
import com.hihonor.soundrecorder.util.CopyRightHelper;
import com.hihonor.soundrecorder.util.HnPatternUtil;
import com.hihonor.soundrecorder.viewmodel.RecognizeViewModel;
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurBasePattern;
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurCallBack;
import com.hihonor.uikit.hnblurbasepattern.widget.HnPatternHelper;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwcardview.widget.HnListCardLayout;
import com.hihonor.uikit.phone.hwswitch.widget.HwSwitch;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Locale;

/**
 * Activity of Additional Services
 */
public class AdditionalServicesBaseActivity extends FragmentActivity implements ScreenUtils.CutoutLayoutListener {

    private static final String TAG = "AccountActivity";
    /**
     * Protected card rows for the voice-improvement and meeting-minutes switches; initResource
     * looks them up and may hide the meeting-minutes row or restyle the voice-improvement row.
     */
    protected HnListCardLayout mVoiceImprovementLayout;
    protected HnListCardLayout mAiMeetingMinutesLayout;

    private HwToolbar mHwToolbar;
    private HwTextView mHwTextView;
    private ScrollView mScrollView;
    private HwSwitch mSpeechToTextSwitch;
    private HwSwitch mVoiceProgramSwitch;
    private HwSwitch mAiMeetingMinutesSwitch;

    protected AlertDialog mSpeech2TextCopyrightDialog;
    protected AlertDialog mAiMeetingMinutetCopyrightDialog;
    protected AlertDialog mAgreementCopyrightDialog;
    protected AlertDialog mDisagreeDialog;
    private HwColumnSystem mHwColumnSystem;

    /**
     * Supplies the speech-support LiveData that handleLocaleChange observes; the page closes when
     * support is lost.
     */
    private RecognizeViewModel mViewModel;
    
    // 应用描述视图
    private View mAppDescription;

    /**
     * broadcast for local state change
     */
    private LocalBroadcastManager mLocalBroadcastManager = null;
    /**
     * Finishes this page when a local state-change broadcast arrives; registerReceiver sets it up
     * in onCreate and onDestroy removes it.
     */
    private final BroadcastReceiver mLocalChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // Logged at error level, so every received action shows up even when lower log levels
            // are filtered out.
            HwLog.error(TAG, "action received, action:" + action);
            if ("com.android.soundrecorder.local.statechange".equals(action)) {
                ActivityUtils.finishActivity(AdditionalServicesBaseActivity.this);
            }
        }
    };
    /**
     * One listener shared by all three switches, dispatched by view id. The voice-improvement
     * switch writes straight through with no dialog, while the other two go through their click
     * handlers.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.ai_meeting_minutes_switch) {
                clickAiMeetingMinutetSwitch(isChecked);
            } else if (id == R.id.speech_to_text_switch) {
                clickSpeechToTextSwitch(isChecked);
            } else if (id == R.id.voice_improvement_program_switch) {
                CopyRightHelper.getInstance().setAllowedVoiceImprovement(isChecked);
            }

        }
    };

    /**
     * Turning speech-to-text on or off always resets the voice-improvement switch to off, and that
     * switch can only be used while speech-to-text is on.
     */
    private void clickSpeechToTextSwitch(boolean isChecked) {
        // Calling setChecked fires mSwitchListener, so this also stores voice improvement as not
        // allowed whenever the switch was on.
        mVoiceProgramSwitch.setChecked(false);
        mVoiceProgramSwitch.setEnabled(isChecked);
        CopyRightHelper copyRightHelper = CopyRightHelper.getInstance();
        if (copyRightHelper == null) {
            return;
        }
        // Turning the switch off revokes speech-to-text and voice improvement at once, with no
        // dialog.
        if (!isChecked){
            copyRightHelper.setVoice2TextAgreed(false);
            copyRightHelper.setAllowedVoiceImprovement(false);
            return;
        }
        if (!copyRightHelper.isCopyRightAgreement()) {
            mAgreementCopyrightDialog = copyRightHelper.createAgreementCopyright(this, item -> {
                if (item != null && !item) {
                    mSpeechToTextSwitch.setChecked(false);
                    return;
                } else if (item != null) {
                    copyRightHelper.setIsPrivacyWelcomed(true);
                    copyRightHelper.setVoice2TextAgreed(true);
                    copyRightHelper.setAllowedAiMeetingMinutes(true);
                    // The listener is detached while the other switch is checked from code, so
                    // that clickAiMeetingMinutetSwitch does not run and open a second agreement
                    // dialog.
                    mAiMeetingMinutesSwitch.setOnCheckedChangeListener(null);
                    mAiMeetingMinutesSwitch.setChecked(true);
                    mAiMeetingMinutesSwitch.setOnCheckedChangeListener(mSwitchListener);
                }
                // 确保在用户同意协议后显示应用描述
                if (mAppDescription != null) {
                    mAppDescription.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Once the agreement exists, builds outside China save consent directly, while the
            // China build asks again through the speech-to-text dialog and reverts the switch only
            // when the answer is false.
            if (!PreferenceUtil.isChinaVersion()) {
                copyRightHelper.setVoice2TextAgreed(isChecked);
                mSpeechToTextSwitch.setChecked(isChecked);
            } else {
                mSpeech2TextCopyrightDialog = copyRightHelper.createVoice2TextDialog(this, item -> {
                    if (item != null && !item) {
                        mSpeechToTextSwitch.setChecked(false);
                    }
                });
            }
        }
    }

    /**
     * Mirrors clickSpeechToTextSwitch for meeting minutes, except that turning it off revokes only
     * meeting-minutes consent and leaves speech-to-text and voice improvement alone.
     */
    private void clickAiMeetingMinutetSwitch(boolean isChecked) {
        CopyRightHelper copyRightHelper = CopyRightHelper.getInstance();
        if (copyRightHelper == null) {
            return;
        }
        if (!isChecked) {
            copyRightHelper.setAllowedAiMeetingMinutes(false);
            return;
        }
        if (!copyRightHelper.isCopyRightAgreement()) {
            // Accepting the agreement here also enables speech-to-text, so both switches end up
            // checked after a single consent.
            mAgreementCopyrightDialog = copyRightHelper.createAgreementCopyright(this, item -> {
                if (item != null && !item) {
                    mAiMeetingMinutesSwitch.setChecked(false);
                    return;
                } else if (item != null) {
                    copyRightHelper.setIsPrivacyWelcomed(true);
                    copyRightHelper.setVoice2TextAgreed(true);
                    copyRightHelper.setAllowedAiMeetingMinutes(true);
                    // Same listener detach-and-reattach as above, so checking speech-to-text from
                    // code does not reach clickSpeechToTextSwitch and its dialog flow.
                    mSpeechToTextSwitch.setOnCheckedChangeListener(null);
                    mSpeechToTextSwitch.setChecked(true);
                    mSpeechToTextSwitch.setOnCheckedChangeListener(mSwitchListener);
                }
                // 确保在用户同意协议后显示应用描述
                if (mAppDescription != null) {
                    mAppDescription.setVisibility(View.VISIBLE);
                }
            });
        } else {
            if (!PreferenceUtil.isChinaVersion()) {
                copyRightHelper.setAllowedAiMeetingMinutes(isChecked);
                mAiMeetingMinutesSwitch.setChecked(isChecked);
            } else {
                mAiMeetingMinutetCopyrightDialog = copyRightHelper.createAiMeetingMinuteDialog(
                        this, item -> {
                            if (item != null && !item) {
                                mAiMeetingMinutesSwitch.setChecked(false);
                            }
                        });
            }

        }
    }
    
    /**
     * Link span on the user-contract title that opens RecorderStatementActivity; it only acts when
     * the clicked widget is an HwTextView.
     */
    private ClickableSpan mClickableStatementSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            if (widget instanceof HwTextView) {
                Intent intent = new Intent(
                        AdditionalServicesBaseActivity.this,
                        RecorderStatementActivity.class);
                ActivityUtils.startActivity(AdditionalServicesBaseActivity.this, intent);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            setLinkText(ds);
        }
    };

    /**
     * Link span on the device permission text that sends an intent, with package and action set,
     * to the system settings app.
     */
    private ClickableSpan mClickableDevicePermittedSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            if (widget instanceof HwTextView) {
                Intent intent = new Intent();
                intent.setPackage("com.android.settings");
                intent.setAction("android.settings.HONOR_COPYRIGHT");
                ActivityUtils.startActivity(AdditionalServicesBaseActivity.this, intent);
            }
        }
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            setLinkText(ds);
        }
    };

    /**
     * Link span on the privacy-statement title that opens RecorderPrivacyActivity.
     */
    private ClickableSpan mClickablePrivacySpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            if (widget instanceof HwTextView) {
                Intent intent = new Intent(
                        AdditionalServicesBaseActivity.this,
                        RecorderPrivacyActivity.class);
                ActivityUtils.startActivity(AdditionalServicesBaseActivity.this, intent);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            setLinkText(ds);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwLog.info(TAG, "AdditionalServicesActivity onCreate");
        // Requested before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_additional_services);

        HnPatternUtil.INSTANCE.setViewFlags(this);

        ScreenUtils.setCutoutLayoutMode(getWindow(), this);
        ScreenUtils.setNavigationBarColor(this);

        // The order matters: initResource sets mScrollView, which initActionBar binds to the blur
        // pattern and setCutout later pads.
        initResource();
        initActionBar();
        initPermittedPolicyView();

        HnPatternUtil.INSTANCE.initBlurViewCallBack(findViewById(R.id.hn_blur_pattern), null,
            findViewById(R.id.hn_blur_bottom_container));

        mViewModel = ViewModelProviders.of(this).get(RecognizeViewModel.class);
        // The observer is bound to this activity's lifecycle, so handleLocaleChange only runs
        // while the page is started.
        mViewModel.getSupportSpeechData().observe(this, this::handleLocaleChange);
        registerReceiver();
    }

    /**
     * get resource
     */
    private void initResource() {
        mScrollView = findViewById(R.id.scroll_view);
        // The stored consent sets each switch's starting state before its listener is attached, so
        // this first setChecked call does not trigger any consent writes or dialogs.
        boolean isSpeechToTextAgreed = CopyRightHelper.getInstance().isVoice2TextAgreed();
        mSpeechToTextSwitch = findViewById(R.id.speech_to_text_switch);
        mSpeechToTextSwitch.setChecked(isSpeechToTextAgreed);
        mSpeechToTextSwitch.setOnCheckedChangeListener(mSwitchListener);

        mVoiceProgramSwitch = findViewById(R.id.voice_improvement_program_switch);
        // Voice improvement shows as on only when both speech-to-text and voice improvement are
        // stored as agreed. For example, speech-to-text false and voice improvement true still
        // gives unchecked and disabled.
        mVoiceProgramSwitch.setChecked(isSpeechToTextAgreed && CopyRightHelper.getInstance().isAllowedVoiceImprovement());
        mVoiceProgramSwitch.setOnCheckedChangeListener(mSwitchListener);
        mVoiceProgramSwitch.setEnabled(isSpeechToTextAgreed);
        mVoiceImprovementLayout = findViewById(R.id.voice_improvement_layout);
        mAiMeetingMinutesLayout = findViewById(R.id.ai_meeting_minutes_layout);
        // Without AI config support the meeting-minutes row is hidden and the voice-improvement
        // row gets the bottom-card background, so it closes the card group on its own.
        if (!CloudParaUtils.getInstance().isSupportAiConfig()) {
            mAiMeetingMinutesLayout.setVisibility(View.GONE);
            if (mVoiceImprovementLayout != null)
                mVoiceImprovementLayout.setBackground(
                        getResources().getDrawable(R.drawable.card_layout_bottom_background, getTheme()));
        }
        boolean isAiMeetingAgreed = CopyRightHelper.getInstance().isAiMeetingMinuteAgreed();
        mAiMeetingMinutesSwitch = findViewById(R.id.ai_meeting_minutes_switch);
        mAiMeetingMinutesSwitch.setChecked(isAiMeetingAgreed);
        mAiMeetingMinutesSwitch.setOnCheckedChangeListener(mSwitchListener);
    }

    /**
     * init tool bar
     */
    private void initActionBar() {
        mHwToolbar = findViewById(R.id.toolbar);
        setActionBar(mHwToolbar);
        // The original toolbar background is captured here so that the blur callback can restore
        // it when the top blur turns off.
        final Drawable background = mHwToolbar.getBackground();
        Drawable mutate = background.mutate();
        // The status bar takes its colour only from a plain ColorDrawable background; any other
        // drawable type is just logged.
        if (mutate instanceof ColorDrawable) {
            int color = ((ColorDrawable)mutate).getColor();
            getWindow().setStatusBarColor(color);
        } else {
            HwLog.error(TAG, "mHwToolbar.getBackground == null");
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title depends on the build: the China build uses the extension description
            // string, other builds the enhanced service string.
            actionBar.setTitle(PreferenceUtil.isChinaVersion() ?
                getResources().getString(R.string.extension_description) :
                getResources().getString(R.string.enhanced_service));
        }
        HnBlurBasePattern hnBlurBasePattern = findViewById(R.id.hn_blur_pattern);
        hnBlurBasePattern.setBottomOriginalBackground(new ColorDrawable(getResources().getColor(R.color.magic_color_bg_cardview)));
        HnPatternHelper.bindScrollView(mScrollView, hnBlurBasePattern);
        // Only the top blur is handled: the toolbar turns transparent while the content blurs
        // beneath it, then gets its captured background back. The bottom callbacks are left empty.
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

    /**
     * init permitted or privacy policy view part.
     */
    private void initPermittedPolicyView() {
        // The China build skips all of this, so mAppDescription and mHwColumnSystem stay null
        // there.
        if (PreferenceUtil.isChinaVersion()) {
            return;
        }
        
        // 获取应用描述视图
        mAppDescription = findViewById(R.id.app_description);
        // Pads the description's bottom by the navigation-bar inset so its last lines stay clear
        // of the navigation bar; the insets are returned unconsumed.
        mAppDescription.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public @NonNull WindowInsets onApplyWindowInsets(@NonNull View v, @NonNull WindowInsets insets) {
                Insets navigationBar = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                int bottom = navigationBar.bottom;
                if (mAppDescription != null) {
                    mAppDescription.setPadding(0, 0, 0, bottom);
                }
                return insets;
            }
        });
        
        HwTextView deviceView = findViewById(R.id.device_permitted_policy);
        String statement = getResources().getString(R.string.device_permitted_agreement);
        if (deviceView != null) {
            deviceView.setText(statement);
            setClickableSpan(deviceView, statement, mClickableDevicePermittedSpan);
        }
        HwTextView appView = findViewById(R.id.app_privacy_policy);
        String description = getResources().getString(R.string.enhanced_service_user_contract_title);
        String privacy = getResources().getString(R.string.enhanced_service_privacy_statement_title);
        // Inserts both titles into the about-service template, then turns each title into a link
        // by locating its text inside the formatted result.
        String statementPrivacy = String.format(Locale.ROOT,
                getResources().getString(R.string.about_service_privacy), description, privacy);
        if (appView != null) {
            appView.setText(statementPrivacy);
            setClickableSpan(appView, description, privacy,  mClickableStatementSpan, mClickablePrivacySpan);
        }
        mHwColumnSystem = new HwColumnSystem(this);
        HwButton logoutBtn = findViewById(R.id.unregister_service);
        if(logoutBtn != null) {
            logoutBtn.setTextColor(getColor(R.color.color_error));
            // The stop-service button uses the error colour and asks for confirmation through
            // showLogoutDialog rather than revoking straight away.
            logoutBtn.setOnClickListener(v -> showLogoutDialog());
        }

        mHwTextView = findViewById(R.id.extension_description_content_title);
        String textContent = PreferenceUtil.isChinaVersion() ? getResources().getString(R.string.enhanced_service)
                : getResources().getString(R.string.enhanced_service_content);
        // 设置 HwTextView 中的文本
        if (mHwTextView != null) {
            mHwTextView.setText(textContent);
            
            // 确保在用户同意协议后显示应用描述
            if (!PreferenceUtil.isChinaVersion() && mAppDescription != null) {
                CopyRightHelper copyRightHelper = CopyRightHelper.getInstance();
                mAppDescription.setVisibility(copyRightHelper.isCopyRightAgreement() ? View.VISIBLE : View.GONE);
            }
        }

    }

    /**
     * Wraps the view's current text in a SpannableString and links the last occurrence of each
     * target. For "See Terms and Privacy" (21 chars), "Privacy" starts at 14 and ends at 21, which
     * is at most 21, so the span is set. A target that is missing gives a start of -1, and an
     * empty target gives start equal to end, so neither gets a span.
     */
    private static void setClickableSpan(HwTextView appView, String targetStrFirst,
            String targetStrSecond,  ClickableSpan targetSpanFirst, ClickableSpan targetSpanSecond) {
        SpannableString clickableSpan = new SpannableString(appView.getText());
        int spanFirstStart = clickableSpan.toString().lastIndexOf(targetStrFirst);
        int spanFirstEnd = targetStrFirst.length() + spanFirstStart;
        int spanSecondStart = clickableSpan.toString().lastIndexOf(targetStrSecond);
        int spanSecondEnd = targetStrSecond.length() + spanSecondStart;
        if(spanFirstStart >= 0 && spanFirstStart < spanFirstEnd && spanFirstEnd <= appView.length()) {
            clickableSpan.setSpan(targetSpanFirst, spanFirstStart, spanFirstEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (spanSecondStart >= 0 && spanSecondStart < spanSecondEnd && spanSecondEnd <= appView.length()) {
            clickableSpan.setSpan(targetSpanSecond, spanSecondStart, spanSecondEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        appView.setText(clickableSpan);
        // LinkMovementMethod makes the ClickableSpans respond to taps; focus and long-press are
        // disabled so that tapping and long-pressing do not select the text or open its menu.
        appView.setMovementMethod(LinkMovementMethod.getInstance());
        appView.setFocusable(false);
        appView.setOnClickListener(v -> {});
        appView.setLongClickable(false);
    }

    /**
     * Single-target version of the method above, with the same lastIndexOf lookup and bounds
     * checks; used for the device permission text.
     */
    private static void setClickableSpan(HwTextView appView, String targetStrFirst, ClickableSpan targetSpanFirst) {
        SpannableString clickableSpan = new SpannableString(appView.getText());
        int spanFirstStart = clickableSpan.toString().lastIndexOf(targetStrFirst);
        int spanFirstEnd = targetStrFirst.length() + spanFirstStart;
        if (spanFirstStart >= 0 && spanFirstStart < spanFirstEnd && spanFirstEnd <= appView.length()) {
            clickableSpan.setSpan(targetSpanFirst, spanFirstStart, spanFirstEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        appView.setText(clickableSpan);
        appView.setMovementMethod(LinkMovementMethod.getInstance());
        appView.setFocusable(false);
        appView.setOnClickListener(v -> {});
        appView.setLongClickable(false);
    }
    /**
     * Shared link style for all three spans: functional blue, bold, with no underline and no
     * shadow.
     */
    private void setLinkText(@NonNull TextPaint ds) {
        ds.setColor(AppUtils.getApp().getColor(R.color.magic_functional_blue));
        ds.setUnderlineText(false);
        ds.setFakeBoldText(true);
        ds.clearShadowLayer();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivityUtils.applyOrientation(this);
        // the column system is only created for the non-China version
        if (mHwColumnSystem != null) {
            mHwColumnSystem.updateConfigation(this);
        }
    }
    /**
     * Builds the confirmation dialog once and reuses it. Confirming revokes the additional
     * service, clears the privacy-welcomed flag and leaves the page.
     */
    private void showLogoutDialog() {
        if (mDisagreeDialog == null){
            mDisagreeDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.enhanced_service_stop_tts_service_msg)
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(R.string.stop_tts_service_positive, (dialog, which) -> {
                        dialog.dismiss();
                        CopyRightHelper.getInstance().disagreeAdditionalService();
                        CopyRightHelper.getInstance().setIsPrivacyWelcomed(false);
                        onBackPressed();
                    }).create();
        }
        if (!mDisagreeDialog.isShowing()) {
            mDisagreeDialog.show();
        }
        // The button colours are set after show(), because AlertDialog creates its buttons only
        // when it is first shown, and getButton would return null before that.
        mDisagreeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getColor(R.color.color_error));
        mDisagreeDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(getColor(R.color.color_dialog_alert_button_text));
    }

    /**
     * register broadcast receiver
     */
    private void registerReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.soundrecorder.local.statechange");
        mLocalBroadcastManager.registerReceiver(mLocalChangedReceiver, intentFilter);
    }

    /**
     * unregister broadcast receiver and dismiss showing dialogs
     */
    @Override
    protected void onDestroy() {
        HwLog.info(TAG, "onDestroy");
        super.onDestroy();
        // The receiver is unregistered here to pair with registerReceiver in onCreate; without
        // that step the manager would keep calling a destroyed activity.
        mLocalBroadcastManager.unregisterReceiver(mLocalChangedReceiver);

        // Only dialogs that are still showing get dismissed and cleared; a dialog that was created
        // but closed keeps its reference.
        if (mSpeech2TextCopyrightDialog != null && mSpeech2TextCopyrightDialog.isShowing()) {
            mSpeech2TextCopyrightDialog.dismiss();
            mSpeech2TextCopyrightDialog = null;
        }

        if (mAiMeetingMinutetCopyrightDialog != null && mAiMeetingMinutetCopyrightDialog.isShowing()) {
            mAiMeetingMinutetCopyrightDialog.dismiss();
            mAiMeetingMinutetCopyrightDialog = null;
        }

        if (mAgreementCopyrightDialog != null && mAgreementCopyrightDialog.isShowing()) {
            mAgreementCopyrightDialog.dismiss();
            mAgreementCopyrightDialog = null;
        }

        if (mDisagreeDialog != null && mDisagreeDialog.isShowing()) {
            mDisagreeDialog.dismiss();
            mDisagreeDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * handle Option item selected event
     *
     * @param item the selected {@code MenuItem}
     * @return the result of the super implementation
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home (up) button behaves like the back key; the super result is still returned for
        // every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * set the cutout
     * @param left left side cutout size
     * @param right right side cutout size
     */
    @Override
    public void setCutout(int left, int right) {
        // Display cutouts pad both the toolbar and the scroll content, while safe insets below pad
        // only the scroll view.
        ScreenUtils.setViewsCutout(left, right, mHwToolbar, mScrollView);
    }

    /**
     * adjust the scroll view for the display safe insets
     *
     * @param left  left side safe inset size
     * @param right right side safe inset size
     */
    @Override
    public void displaySafeInsets(int left, int right) {
        ScreenUtils.setViewsCutout(left, right, mScrollView);
    }


    /**
     * 根据是否支持语音转文字，决策是否显示
     * @param isSupport 是否支持语音转文字
     */
    private void handleLocaleChange(boolean isSupport) {
        HwLog.info(TAG, "isSupportSpeech:" + isSupport);
        // The isFinishing check avoids calling finish a second time when the page is already
        // closing, for example after the local broadcast.
        if (!isSupport && !isFinishing()) {
            finish();
        }
    }
}
