package com.hihonor.soundrecorder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.soundrecorder.SoundRecorderInner;
import com.android.soundrecorder.TextLinks;
import com.android.soundrecorder.ui.RecordListChinaReleaseTest;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.visual.RecorderPrivacyActivity;
import com.android.soundrecorder.visual.RecorderStatementActivity;
import com.android.soundrecorder.visual.AboutActivity;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.ui.adapter.RecorderExpandedItem;
import com.hihonor.soundrecorder.util.CopyRightHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The settings hub and the pages it opens, the optional-service switches, and the first-run
 * consent page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndConsentTest {
    /**
     * Clicks one settings row and returns the class name of the activity it started.
     * getNextStartedActivity removes that intent from the shadow's queue, so back-to-back calls
     * each see only their own row's start. If a row starts nothing, the null intent fails the test
     * with a NullPointerException.
     */
    private static String openedFrom(SettingActivity settings, int row) {
        settings.findViewById(row).performClick();
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsRowsOpenTheirPages() {
        // setup() runs create, start and resume, so the rows exist and can take clicks.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // The calls run in order on one activity, and each reads only the activity started by its
        // own click.
        assertEquals(AdditionalServicesActivity.class.getName(), openedFrom(settings, R.id.setting_additional_service));
        assertEquals(InformationCollectedActivity.class.getName(), openedFrom(settings, R.id.setting_information_collected));
        assertEquals(InformationSharedActivity.class.getName(), openedFrom(settings, R.id.setting_information_shared));
        assertEquals(AboutActivity.class.getName(), openedFrom(settings, R.id.setting_about));
    }

    @Test
    public void voiceImprovementFollowsSpeechToText() {
        // Speech to text is agreed before the page is built, so the voice improvement switch can
        // be turned on here.
        CopyRightHelper.getInstance().setVoice2TextAgreed(true);
        AdditionalServicesActivity services = Robolectric.buildActivity(AdditionalServicesActivity.class).setup().get();
        CompoundButton voiceImprovement = services.findViewById(R.id.voice_improvement_program_switch);

        // Checking the switch fires its listener, which is expected to store the choice at once.
        voiceImprovement.setChecked(true);
        assertTrue(CopyRightHelper.getInstance().isAllowedVoiceImprovement());

        ((CompoundButton) services.findViewById(R.id.speech_to_text_switch)).setChecked(false);
        // Turning speech to text off clears its own consent and must also disable the dependent
        // voice improvement switch.
        assertFalse(CopyRightHelper.getInstance().isVoice2TextAgreed());
        assertFalse(voiceImprovement.isEnabled());
    }

    /**
     * On the China release, where AI meeting minutes are on by default, the page opens with the
     * stored choices and asks nothing.
     */
    @Test
    @Config(application = RecordListChinaReleaseTest.ChinaReleaseApp.class,
        // The China release's sandbox (see RecordListChinaReleaseTest).
        instrumentedPackages = "com.android.soundrecorder.ui.china")
    public void storedConsentOpensTheServicesPageWithoutAsking() {
        // Guards the Config: if the China application were not loaded, the rest of the test would
        // check the wrong release.
        assertTrue(PreferenceUtil.IS_CHINA_RELEASE_VERSION);
        // The welcome is already recorded, so the page has no reason to ask.
        CopyRightHelper.getInstance().setIsPrivacyWelcomed(true);

        AdditionalServicesActivity services = Robolectric.buildActivity(AdditionalServicesActivity.class).setup().get();

        assertTrue(((CompoundButton) services.findViewById(R.id.ai_meeting_minutes_switch)).isChecked());
        // No dialog was shown while building the page.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void agreeingToTheEnhancedServicesStoresEachConsent() {
        // Starts from no agreement, so the dialog is the one that sets it.
        CopyRightHelper.getInstance().setAgreed(false);
        SettingActivity any = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Collects the value the dialog passes to its callback. If the callback never runs,
        // answer.get() stays null and unboxing it in assertTrue throws.
        AtomicReference<Boolean> answer = new AtomicReference<>();

        CopyRightHelper.getInstance().createAgreementCopyright(any, answer::set);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, so the stored consents and the LiveData value
        // are set before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(answer.get());
        assertTrue(CopyRightHelper.getInstance().isAgreed());
        assertTrue(CopyRightHelper.getInstance().isAiMeetingMinuteAgreed());
        // The dialog's request to show itself is withdrawn once the user agrees.
        assertFalse(CopyRightHelper.getInstance().isShowCopyrightLiveData().getValue());
    }

    /**
     * After agreeing, the enhanced services page links to the agreement and the statement, and
     * stopping the services there turns them off and leaves the page.
     */
    @Test
    public void enhancedServicesLinkToTheStatementsAndStop() {
        // Any activity serves as the dialog's host. Agreeing here sets the consents that the
        // services page needs.
        SettingActivity any = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CopyRightHelper.getInstance().createAgreementCopyright(any, answer -> { });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Marks the welcome as seen, so the services page opens straight away.
        CopyRightHelper.getInstance().setIsPrivacyWelcomed(true);
        AdditionalServicesActivity services = Robolectric.buildActivity(AdditionalServicesActivity.class).setup().get();
        // isShown is true only if the view and all its ancestors are visible, so the description
        // is really on screen.
        assertTrue(services.findViewById(R.id.app_description).isShown());
        TextView policies = services.findViewById(R.id.app_privacy_policy);

        // Taps the link whose text is the user contract title in the privacy policy line. It
        // should open the statement page.
        TextLinks.tap(policies, services.getString(R.string.enhanced_service_user_contract_title));
        assertEquals(RecorderStatementActivity.class.getName(),
                shadowOf(services).getNextStartedActivity().getComponent().getClassName());
        TextLinks.tap(policies, services.getString(R.string.enhanced_service_privacy_statement_title));
        assertEquals(RecorderPrivacyActivity.class.getName(),
                shadowOf(services).getNextStartedActivity().getComponent().getClassName());

        // Stopping the services asks for confirmation first. The positive button confirms, and
        // idling runs what it posted.
        services.findViewById(R.id.unregister_service).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(CopyRightHelper.getInstance().isAiMeetingMinuteAgreed());
        assertFalse(CopyRightHelper.getInstance().isVoice2TextAgreed());
        assertFalse(CopyRightHelper.getInstance().isCopyRightAgreement());
        // Leaving the page shows as finishing once the consents are withdrawn.
        assertTrue(services.isFinishing());
    }

    /**
     * The personal data collected page lists speech to text and the voice improvement program,
     * and links to the privacy statement.
     */
    @Test
    public void collectedDataPageListsTheDataAndLinksToTheStatement() {
        InformationCollectedActivity page = Robolectric.buildActivity(InformationCollectedActivity.class).setup().get();

        // Row 1 names the data kind for speech to text, and row 2 names the purpose for voice
        // improvement.
        assertEquals(page.getString(R.string.voice_to_text_collected_info_type),
                ((TextView) page.findViewById(R.id.information_kind_text1)).getText().toString());
        assertEquals(page.getString(R.string.voice_improvement_collected_purpose),
                ((TextView) page.findViewById(R.id.purpose_text2)).getText().toString());
        TextLinks.tap(page.findViewById(R.id.personal_data_collected_textView),
                page.getString(R.string.app_privacy_statement_title));
        assertEquals(RecorderPrivacyActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Switching speech to text off on the extension page also takes the voice improvement program
     * off; the welcome page gets the choices back.
     */
    @Test
    public void extensionChoicesGoBackToTheWelcomePage() {
        // Two choices, both switched on, as the welcome page would pass them. The test expects a
        // click on the first to turn both off.
        ArrayList<RecorderExpandedItem> items = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            RecorderExpandedItem item = new RecorderExpandedItem();
            item.setStatus(true);
            items.add(item);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecorderExtensionDescriptionActivity.class)
                .putExtra(RecorderExtensionDescriptionActivity.KEY_EXTENSION_SERVICE, items);
        RecorderExtensionDescriptionActivity page =
                Robolectric.buildActivity(RecorderExtensionDescriptionActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.recorder_expanded_recyclerview);
        // A RecyclerView binds rows only during layout; without these two calls
        // findViewHolderForAdapterPosition returns null. The raw values 1000 and 2000 are read as
        // MeasureSpecs with mode UNSPECIFIED, and layout then gives the list a 1000 by 2000 px
        // frame.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content_layout).performClick();
        // The test expects the choices to be in the result intent once the page finishes.
        page.finish();

        // The extra comes back as a Serializable, so the cast to a list is unchecked.
        List<RecorderExpandedItem> back = (List<RecorderExpandedItem>) shadowOf(page).getResultIntent()
                .getSerializableExtra(RecorderExtensionDescriptionActivity.KEY_EXTENSION_SERVICE);
        assertFalse(back.get(0).getStatus());
        assertFalse(back.get(1).getStatus());
        // The second choice cannot be turned back on while the first is off.
        assertFalse(back.get(1).isAvailable());
    }

    @Test
    public void agreeingToTheWelcomeOpensTheRecorderThatAsked() {
        // The extra names the activity that the welcome page starts after the user agrees.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyWelcomeActivity.class)
                .putExtra("key_activity_name", SoundRecorderInner.class.getName());
        PrivacyWelcomeActivity welcome = Robolectric.buildActivity(PrivacyWelcomeActivity.class, intent).setup().get();

        welcome.findViewById(R.id.agree_button).performClick();

        assertTrue(CopyRightHelper.getInstance().isCopyRightAgreement());
        assertEquals(SoundRecorderInner.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // The welcome page closes itself after starting the recorder.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void cancellingTheWelcomeWithdrawsConsentAndClosesTheApp() {
        // A stored welcome that cancelling must undo.
        CopyRightHelper.getInstance().setIsPrivacyWelcomed(true);
        PrivacyWelcomeActivity welcome = Robolectric.buildActivity(PrivacyWelcomeActivity.class).setup().get();

        welcome.findViewById(R.id.cancel_button).performClick();

        assertFalse(CopyRightHelper.getInstance().isCopyRightAgreement());
        assertTrue(welcome.isFinishing());
    }
}
