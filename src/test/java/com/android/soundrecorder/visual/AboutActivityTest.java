package com.android.soundrecorder.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.android.soundrecorder.TextLinks;
import com.android.soundrecorder.util.PreferenceUtil;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.util.CopyRightHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

/**
 * The about screen: the version, the pages it links to, and "stop using the service".
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void showsTheVersionAndTheAgreementLinks() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // The version row shows this fixed text.
        assertEquals("Version", ((TextView) about.findViewById(R.id.txt_version_name)).getText().toString());
        TextView policies = about.findViewById(R.id.app_privacy_policy);
        assertTrue(policies.getText().toString().contains(about.getString(R.string.app_user_contract_title)));
        // The filing number is for the China release only.
        assertEquals(PreferenceUtil.IS_CHINA_RELEASE_VERSION ? View.VISIBLE : View.GONE,
                about.findViewById(R.id.ll_icp_record_number).getVisibility());
    }

    @Test
    public void theLinksOpenTheAgreementThePrivacyStatementAndTheCopyright() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView policies = about.findViewById(R.id.app_privacy_policy);

        // Each tap must start exactly one activity, which is read off straight away so the next
        // check sees only its own.
        TextLinks.tap(policies, about.getString(R.string.app_user_contract_title));
        assertEquals(RecorderStatementActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        TextLinks.tap(policies, about.getString(R.string.app_privacy_statement_title));
        assertEquals(RecorderPrivacyActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        TextLinks.tap(about.findViewById(R.id.device_permitted_policy), about.getString(R.string.device_permitted_agreement));
        Intent copyright = shadowOf(about).getNextStartedActivity();
        assertEquals("android.settings.HONOR_COPYRIGHT", copyright.getAction());
        assertEquals("com.android.settings", copyright.getPackage());
    }

    /**
     * Stopping withdraws the consents, so the next start asks again, and closes the app.
     */
    @Test
    public void stoppingTheServiceWithdrawsConsentAndClosesTheApp() {
        CopyRightHelper consent = CopyRightHelper.getInstance();
        // The flags are set through the singleton, which lives for the whole run, so the about
        // screen starts with consent already given.
        consent.setIsPrivacyWelcomed(true);
        consent.setAgreed(true);
        consent.isAllowedVoiceImprovement(); // the first read sets the program's default
        consent.setAllowedVoiceImprovement(true);
        assertTrue(consent.isAllowedVoiceImprovement());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        about.findViewById(R.id.unregister_service).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() runs the work already posted. The extra 200 ms also runs work posted with a short
        // delay before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertFalse(consent.isCopyRightAgreement());
        assertFalse(consent.isAgreed());
        assertFalse(consent.isAllowedVoiceImprovement());
        assertTrue(about.isFinishing());
        // ShadowProcess only records the kill of this process's id, so the test run goes on.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void cancellingTheStopKeepsConsent() {
        CopyRightHelper consent = CopyRightHelper.getInstance();
        consent.setIsPrivacyWelcomed(true);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        about.findViewById(R.id.unregister_service).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Advances the looper the same way as the stop test, so any delayed work has had its
        // chance before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // Cancelling must leave the agreement set and the activity running.
        assertTrue(consent.isCopyRightAgreement());
        assertFalse(about.isFinishing());
    }
}
