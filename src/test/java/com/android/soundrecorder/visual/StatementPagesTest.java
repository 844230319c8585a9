package com.android.soundrecorder.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.android.soundrecorder.RecordListActivity;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.ui.InformationCollectedActivity;
import com.hihonor.soundrecorder.ui.SettingActivity;
import com.hihonor.soundrecorder.util.CopyRightHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The user agreement and the privacy statement: each page loads from the app's assets and is
 * shown; the privacy statement's links and its "stop" button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPageWebView.class)
public class StatementPagesTest {
    /**
     * A phone past its setup wizard; during setup the pages show differently (see the last test).
     */
    @Before
    public void setUp() {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "device_provisioned", 1);
    }

    private static WebView shownPage(android.app.Activity page) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebView web = page.findViewById(R.id.statement_webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        return web;
    }

    @Test
    public void theUserAgreementLoads() {
        RecorderStatementActivity page = Robolectric.buildActivity(RecorderStatementActivity.class).setup().get();

        WebView web = shownPage(page);

        assertEquals("file:///android_asset/html/en/UserStatement.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void thePrivacyStatementLoadsAndOpensTheCollectedDataList() {
        RecorderPrivacyActivity page = Robolectric.buildActivity(RecorderPrivacyActivity.class).setup().get();

        WebView web = shownPage(page);
        assertEquals("file:///android_asset/html/en/PrivacyStatement.htm", shadowOf(web).getLastLoadedUrl());

        ((ShadowPageWebView) Shadow.extract(web)).run("openCollectedList()");
        assertEquals(InformationCollectedActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Once the user has agreed, the statement offers to stop the additional services: that turns
     * them off and starts the list afresh.
     */
    @Test
    public void stoppingTheAdditionalServicesTurnsThemOff() {
        CopyRightHelper consent = CopyRightHelper.getInstance();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        consent.createAgreementCopyright(settings, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        consent.setVoice2TextAgreed(true);
        assertTrue(consent.isAiMeetingMinuteAgreed());
        RecorderPrivacyActivity page = Robolectric.buildActivity(RecorderPrivacyActivity.class).setup().get();
        View stop = page.findViewById(R.id.unregister_service);
        assertTrue(stop.isShown());

        stop.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(consent.isVoice2TextAgreed());
        assertFalse(consent.isAiMeetingMinuteAgreed());
        Intent list = shadowOf(page).getNextStartedActivity();
        assertEquals(RecordListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void beforeAgreeingThereIsNothingToStop() {
        CopyRightHelper.getInstance().setAgreed(false);
        RecorderPrivacyActivity page = Robolectric.buildActivity(RecorderPrivacyActivity.class).setup().get();

        assertFalse(page.findViewById(R.id.unregister_service).isShown());
    }

    /**
     * In the setup wizard the statement shows at once, without the app's links out of it.
     */
    @Test
    public void duringSetupThePrivacyStatementShowsWithoutLinksOut() {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "device_provisioned", 0);
        RecorderPrivacyActivity page = Robolectric.buildActivity(RecorderPrivacyActivity.class).setup().get();

        WebView web = shownPage(page);
        ShadowPageWebView browser = Shadow.extract(web);
        assertEquals("\"none\"", browser.run("document.getElementById('collected').style.display"));
        browser.run("openCollectedList()");
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
