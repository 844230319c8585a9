/*
 * Gates the app behind a privacy welcome screen. When the helper says a welcome is needed,
 * checkShowPrivacyWelcome replaces the calling activity with this one and passes along the
 * caller's class name. After Agree, the stored extension-service choices are written, the helper
 * is told, and the caller (or RecordListActivity when no name came in) starts in a fresh task.
 * Cancel or back clears the welcomed flag and closes the activities sharing this affinity. The
 * screen also finishes itself whenever speech support is reported unavailable.
 */
package com.hihonor.soundrecorder.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.SoundRecorderSecurity;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.ScreenUtils;
import com.android.soundrecorder.visual.RecorderPrivacyActivity;
import com.android.soundrecorder.visual.RecorderStatementActivity;
import com.hihonor.android.content.IntentExEx;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.ui.adapter.RecorderExpandedItem;
import com.hihonor.soundrecorder.util.ActivityUtils;
import com.hihonor.soundrecorder.util.CopyRightHelper;
import com.hihonor.soundrecorder.util.HnPatternUtil;
import com.hihonor.soundrecorder.util.IntentUtils;
import com.hihonor.soundrecorder.viewmodel.RecognizeViewModel;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrivacyWelcomeActivity extends FragmentActivity implements ScreenUtils.CutoutLayoutListener {
    private static final String TAG = "PrivacyWelcomeActivity";
    /**
     * Extension-service choices, replaced by the list returned from
     * RecorderExtensionDescriptionActivity and read on Agree. It can become null if a result
     * carries no list, which the readers check for.
     */
    private List<RecorderExpandedItem> mExpansionData = new ArrayList();
    /**
     * Class name of the activity that launched this screen, taken from the intent extra; it is
     * empty when no extra was given.
     */
    private String mClassName;
    private View mPrivacyWelcomeLayout;
    /**
     * Built on first use and reused afterwards; onDestroy dismisses it if it is showing.
     */
    private AlertDialog mPermissionDialog;
    private LocalBroadcastManager mLocalBroadcastManager = null;
    private RecognizeViewModel mViewModel;
    /**
     * On the local state-change action, re-checks speech support, which needs both speech-to-text
     * availability and the China area. Without support the screen finishes.
     */
    private final BroadcastReceiver mLocalChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            HwLog.error(TAG, "action received, action:" + action);
            if ("com.android.soundrecorder.local.statechange".equals(action)) {
                handleLocaleChange(PreferenceUtil.isSpeech2TextAvailable() && PreferenceUtil.isChinaArea());
            }
        }
    };

    /**
     * Shared link styling for the spans whose click runs code in this activity rather than opening
     * a fixed activity class.
     */
    private abstract class InstructionClickableSpan extends ClickableSpan {
        private InstructionClickableSpan() {
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(PrivacyWelcomeActivity.this.getColor(R.color.text_color_link));
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    }

    /**
     * Does nothing when the helper reports no welcome is needed. Otherwise it passes the caller's
     * local class name so the welcome can return there afterwards, then finishes the caller so it
     * does not stay underneath.
     */
    public static void checkShowPrivacyWelcome(Activity activity) {
        if (!CopyRightHelper.getInstance().needPrivacyWelcome()) {
            return;
        }
        Intent intent = new Intent(activity, PrivacyWelcomeActivity.class);
        HwLog.info(TAG, "checkShowPrivacyWelcome, activity = " + activity.getLocalClassName());
        intent.putExtra("key_activity_name", activity.getLocalClassName());
        ActivityUtils.startActivity(activity, intent);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwLog.info(TAG, "onCreate");
        setContentView(R.layout.activity_privacy_welcome);
        ScreenUtils.setCutoutLayoutMode(this.getWindow(), this);
        initResource();
        HnPatternUtil.INSTANCE.matchActivityTopAndBottom(this);

        mViewModel = ViewModelProviders.of(this).get(RecognizeViewModel.class);
        // The speech-support LiveData feeds the same handler as the broadcast, so a false value
        // closes this screen.
        mViewModel.getSupportSpeechData().observe(this, this::handleLocaleChange);

        // Keeps this screen off the lock screen. When started from SoundRecorderSecurity, it also
        // asks the keyguard to dismiss so the user unlocks first.
        setShowWhenLocked(false);
        // mClassName is assigned by initResource above and falls back to an empty string, so this
        // equals call depends on that order.
        if (mClassName.equals(SoundRecorderSecurity.class.getName())) {
            KeyguardManager keyguardManager = AppUtils.getSystemService(KeyguardManager.class);
            if (keyguardManager != null) {
                keyguardManager.requestDismissKeyguard(this, null);
            }
        }
    }

    private void initResource() {
        // orElse keeps the field non-null when the extra is missing.
        mClassName = IntentUtils.getExtraString(getIntent(), "key_activity_name").orElse("");
        HwLog.info(TAG, "started from " + mClassName);
        mPrivacyWelcomeLayout = findViewById(R.id.privacy_welcome_layout);
        String extensionDescription = getString(R.string.app_extension_description);
        String userInternetPermission = getString(R.string.user_internet_permision);

        String userContractTitle = getString(R.string.app_user_contract_title);
        String privacyStatementTitle = getString(R.string.app_privacy_statement_title);
        String permissionNoticeTitle = getString(R.string.permission_notice_title);

        // Joins two formatted declarations. The titles and permission text placed inside them are
        // the same strings the span helpers below search for, so they define both the visible text
        // and the link targets.
        String userDeclaration = new StringBuilder(getString(R.string.china_permisions_declaration, userInternetPermission))
            .append(getString(R.string.china_recorder_service_declaration, extensionDescription, userContractTitle,
            permissionNoticeTitle, privacyStatementTitle)).toString();

        SpannableString spannableString = new SpannableString(userDeclaration);

        // Bolds the internet permission text inside the declaration.
        CopyRightHelper.getInstance().setBoldSpan(this, new String[] {userInternetPermission}, spannableString);
        // user contract and privacy statement links
        CopyRightHelper.getInstance().setClickableSpan(this, spannableString,
            new String[] {userContractTitle, privacyStatementTitle},
            new Class[] {RecorderStatementActivity.class, RecorderPrivacyActivity.class});
        // These two links run code in this activity instead of opening an activity class: one
        // opens the extension description, the other the permission notice dialog.
        CopyRightHelper.getInstance().setClickableSpan(this, spannableString, extensionDescription,
            new InstructionClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    toExtensionDescription();
                }
            });
        CopyRightHelper.getInstance().setClickableSpan(this, spannableString, permissionNoticeTitle,
            new InstructionClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    showPermissionNoticeDialog();
                }
            });

        HwTextView userAgreementTextView = findViewById(R.id.user_declaration_text_view);
        // Without LinkMovementMethod the spans would not receive taps.
        userAgreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        userAgreementTextView.setText(spannableString);

        HwButton cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(v -> {
            exit();
        });
        HwButton agreeButton = findViewById(R.id.agree_button);
        agreeButton.setOnClickListener(v -> {
            onAgreeBtnClick();
        });
    }

    /**
     * Sends the current choices, when present, so the description screen starts from them. Its
     * answer returns through onActivityResult under the same request code.
     */
    private void toExtensionDescription() {
        Intent intent = new Intent(this, RecorderExtensionDescriptionActivity.class);
        if (mExpansionData != null) {
            intent.putExtra(RecorderExtensionDescriptionActivity.KEY_EXTENSION_SERVICE, (Serializable) mExpansionData);
        }
        IntentExEx.addHwFlags(intent, 16);
        intent.putExtra("com.android.browser.application_id", getPackageName());
        ActivityUtils.startActivityForResult(this, intent,
            RecorderExtensionDescriptionActivity.REQUEST_CODE_EXTENSION_SERVICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent, as when the screen closes without setting one, keeps the previous
        // choices.
        if (requestCode == RecorderExtensionDescriptionActivity.REQUEST_CODE_EXTENSION_SERVICE && data != null) {
            mExpansionData = (List<RecorderExpandedItem>) data.getSerializableExtra(
                RecorderExtensionDescriptionActivity.KEY_EXTENSION_SERVICE);
        }
    }

    private void showPermissionNoticeDialog() {
        // Built only once; each later call reuses the same dialog, whose acknowledge button
        // dismisses it.
        if (mPermissionDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View instructionView = LayoutInflater.from(this).inflate(R.layout.layout_permission_instruction, null);
            HwTextView textInstruction = instructionView.findViewById(R.id.permission_title);
            textInstruction.setText(getString(R.string.permission_notice_title_app, getString(R.string.app_name_recorder)));
            builder.setPositiveButton(R.string.permission_notice_acknowledge, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPermissionDialog.dismiss();
                }
            });
            builder.setView(instructionView);
            mPermissionDialog = builder.create();
            mPermissionDialog.setCanceledOnTouchOutside(false);
        }
        // A dialog cannot be shown on the window of a finishing or destroyed activity, so such
        // calls stop here after the dialog has been built.
        if (this.isFinishing() || this.isDestroyed()) {
            HwLog.info(TAG, "the page isFinishing or isDestroyed");
            return;
        }
        // Skips show when the dialog is already up, for example after two quick taps on the link.
        if (!mPermissionDialog.isShowing()) {
            mPermissionDialog.show();
        }
    }

    private void onAgreeBtnClick() {
        // The voice-to-text and voice-improvement items, where present, give their choices. An
        // empty list leaves both stored settings unchanged.
        for (int i = 0; mExpansionData != null && i < mExpansionData.size(); i++) {
            RecorderExpandedItem item = mExpansionData.get(i);
            if (item.getType(i) == 0) {
                CopyRightHelper.getInstance().setVoice2TextAgreed(item.getStatus());
            } else if (item.getType(i) == 1) {
                CopyRightHelper.getInstance().setAllowedVoiceImprovement(item.getStatus());
            }
        }
        // Choices are stored first, then the helper records the agreement, then the target
        // activity starts and this screen finishes.
        CopyRightHelper.getInstance().onWelcomeAgreeBtnClick();
        jump2OtherActivity();
        finish();
    }

    private void exit() {
        // Marks the welcome as not accepted, then finishes this activity and the activities below
        // it in the task that share its affinity.
        CopyRightHelper.getInstance().setIsPrivacyWelcomed(false);
        this.finishAffinity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is treated like Cancel, and the default key handling still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void jump2OtherActivity() {
        Intent intent = new Intent();
        // A stored name is resolved within this app's package; with no name, the record list opens
        // instead.
        if (!TextUtils.isEmpty(mClassName)) {
            intent.setClassName(AppUtils.getPackageName(), mClassName);
        } else {
            intent.setClass(this, RecordListActivity.class);
        }
        // NEW_TASK with CLEAR_TASK empties the task before the target starts, so nothing from the
        // welcome flow remains to go back to.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityUtils.startActivity(this, intent);
    }

    /**
     * Finishes this screen through the helper when speech is unsupported; a true value does
     * nothing.
     */
    private void handleLocaleChange(boolean isSupportSpeech) {
        HwLog.info(TAG, "isSupportSpeech:" + isSupportSpeech);
        if (!isSupportSpeech) {
            ActivityUtils.finishActivity(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a showing dialog here keeps its window from outliving the activity. A dialog
        // that is not showing stays referenced.
        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
    }

    @Override
    public void setCutout(int leftInset, int rightInset) {
        // Both inset callbacks pad the same root layout.
        ScreenUtils.setViewsCutout(leftInset, rightInset, mPrivacyWelcomeLayout);
    }

    @Override
    public void displaySafeInsets(int leftInset, int rightInset) {
        ScreenUtils.setViewsCutout(leftInset, rightInset, mPrivacyWelcomeLayout);
    }
}
