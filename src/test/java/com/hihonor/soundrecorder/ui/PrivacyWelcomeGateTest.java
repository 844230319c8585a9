package com.hihonor.soundrecorder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.android.soundrecorder.SoundRecorderInner;
import com.android.soundrecorder.TextLinks;
import com.android.soundrecorder.ui.RecordListChinaReleaseTest;
import com.android.soundrecorder.util.PreferenceUtil;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.util.CopyRightHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * On the China release, the recorder opens only after the first-run consent: it gives way to the
 * welcome page, whose Agree opens the recorder that asked, which then no longer asks; the choices
 * made on the way are kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RecordListChinaReleaseTest.ChinaReleaseApp.class,
    // The China release's sandbox (see RecordListChinaReleaseTest).
    instrumentedPackages = "com.android.soundrecorder.ui.china")
public class PrivacyWelcomeGateTest {
    @Test
    public void theRecorderWaitsForTheFirstRunConsent() {
        assertTrue(PreferenceUtil.IS_CHINA_RELEASE_VERSION);
        // A fresh install: the app keeps its settings object for the whole run.
        CopyRightHelper.getInstance().setIsPrivacyWelcomed(false);

        SoundRecorderInner recorder = Robolectric.buildActivity(SoundRecorderInner.class).create().get();
        Intent welcome = shadowOf(recorder).getNextStartedActivity();
        assertEquals(PrivacyWelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(recorder.isFinishing());

        PrivacyWelcomeActivity page = Robolectric.buildActivity(PrivacyWelcomeActivity.class, welcome).setup().get();
        page.findViewById(R.id.agree_button).performClick();
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(SoundRecorderInner.class.getName(), back.getComponent().getClassName());

        SoundRecorderInner again = Robolectric.buildActivity(SoundRecorderInner.class, back).create().get();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    /**
     * Before agreeing, the user turns speech to text off on the extended services page; Agree
     * keeps that choice.
     */
    @Test
    public void choicesOnTheExtendedServicesPageAreKeptOnAgree() {
        CopyRightHelper.getInstance().setIsPrivacyWelcomed(false);
        CopyRightHelper.getInstance().setVoice2TextAgreed(true); // on by default on the China release
        PrivacyWelcomeActivity welcome = Robolectric.buildActivity(PrivacyWelcomeActivity.class).setup().get();

        TextLinks.tap(welcome.findViewById(R.id.user_declaration_text_view),
                welcome.getString(R.string.app_extension_description));
        Intent pick = shadowOf(welcome).getNextStartedActivityForResult().intent;
        RecorderExtensionDescriptionActivity page =
                Robolectric.buildActivity(RecorderExtensionDescriptionActivity.class, pick).setup().get();
        RecyclerView list = page.findViewById(R.id.recorder_expanded_recyclerview);
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content_layout).performClick();
        page.finish();
        shadowOf(welcome).receiveResult(pick, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        welcome.findViewById(R.id.agree_button).performClick();

        assertTrue(CopyRightHelper.getInstance().isCopyRightAgreement());
        assertFalse(CopyRightHelper.getInstance().isVoice2TextAgreed());
    }
}
