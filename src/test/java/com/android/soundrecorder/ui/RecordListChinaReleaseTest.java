package com.android.soundrecorder.ui;

import static com.android.soundrecorder.ui.RecordListFragmentTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.SoundRecordApplication;
import com.android.soundrecorder.TestStorage;
import com.android.soundrecorder.common.ShareCommon;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.util.PreferenceUtil;
import com.hihonor.hivoice.manager.storage.StorageHelper;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.datasource.db.repository.RecordRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;

/**
 * The list screen of the China release, where speech to text is on by default: sharing a
 * transcribed recording offers audio, text or a document, settings are in the menu, and an empty
 * call recordings tab links to the phone's call recorder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RecordListChinaReleaseTest.ChinaReleaseApp.class,
    // A sandbox of its own: the release region is read once, when the app's classes load.
    instrumentedPackages = "com.android.soundrecorder.ui.china")
public class RecordListChinaReleaseTest {
    /**
     * The device is of the China release.
     */
    public static class ChinaReleaseApp extends SoundRecordApplication {
        @Override
        public void onCreate() {
            ShadowSystemProperties.override("ro.product.locale.region", "CN");
            super.onCreate();
        }
    }

    private RecordListActivity mList;

    @Before
    public void setUp() {
        assertTrue(PreferenceUtil.IS_CHINA_RELEASE_VERSION);
        // The app keeps its settings object for the whole run: the list opens on its first tab.
        PreferenceUtil.getInstance().setPageTabIndex(0);
        TestStorage.use();
    }

    private void open() throws InterruptedException {
        mList = Robolectric.buildActivity(RecordListActivity.class, new Intent()).setup().get();
        settle();
    }

    private Menu menu() {
        return ((android.widget.Toolbar) mList.findViewById(R.id.hw_expanded_appbar_toolbar)).getMenu();
    }

    @Test
    public void transcribedRecordingIsSharedAsTextOrAsADocument() throws Exception {
        FileInfo info = TestStorage.saveRecording("Memo.m4a");
        info.setSpeechFlag(2);
        RecordRepository.getInstance().saveRecord(info);
        String voiceId = Base64.getEncoder().encodeToString(info.getFilePath().getBytes());
        CompletableFuture.runAsync(() -> StorageHelper.saveAsrMap(voiceId, "{\"version\":\"2.0\",\"list\":[{"
                + "\"content\":\"The budget is approved.\",\"second\":0,\"duration\":1000,\"sentenceIndex\":0,"
                + "\"speaker\":\"Speaker 1\"}]}")).get();
        open();

        Intent send = shareFirstRecordingAs(1);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("The budget is approved."));

        send = shareFirstRecordingAs(2);
        File document = new File(ShareCommon.createSharingPath(info.getFilePath()));
        assertEquals(document.getName(), send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getLastPathSegment());
        assertTrue(new String(Files.readAllBytes(document.toPath()), StandardCharsets.UTF_8)
                .contains("The budget is approved."));
    }

    /**
     * Long-presses the first row, taps share and picks an option of the dialog (0 audio, 1 text,
     * 2 document); gives what the chooser sends.
     */
    private Intent shareFirstRecordingAs(int option) throws InterruptedException {
        ListView list = mList.findViewById(android.R.id.list);
        int position = list.getHeaderViewsCount();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        settle();
        assertTrue(menu().performIdentifierAction(R.id.share, 0));
        settle();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, options.getListView().getCount());
        shadowOf(options).clickOnItem(option);
        settle();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        mList.onBackPressed();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void settingsOpenFromTheMenu() throws Exception {
        open();
        assertTrue(menu().findItem(R.id.setting_title_view).isVisible());
        assertTrue(menu().performIdentifierAction(R.id.setting_title_view, 0));
        assertEquals("com.hihonor.soundrecorder.ui.SettingActivity",
                shadowOf(mList).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The maker's call recorder is on the phone.
     */
    private static void installCallRecorder() {
        PackageInfo recorder = new PackageInfo();
        recorder.packageName = "com.hihonor.phone.recorder";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(recorder);
    }

    @Test
    public void emptyCallTabLinksToTheCallRecorderSettings() throws Exception {
        installCallRecorder();
        open();
        mList.findViewById(R.id.rd_audio_call_record).performClick();
        settle();

        TextView tip = mList.findViewById(R.id.no_record_text);
        Spanned text = (Spanned) tip.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(tip);
        assertEquals("com.android.phone.recorder.autorecord.AutoRecordCall",
                shadowOf(mList).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opened on the call folder, the call recordings list tells the phone's call recorder (the
     * maker's, where it is installed) that the user is back at the call recordings.
     */
    @Test
    public void callRecordingsListTellsTheCallRecorder() throws Exception {
        installCallRecorder();
        mList = Robolectric.buildActivity(RecordListActivity.class, new Intent().putExtra("isCallfolder", true))
                .setup().get();
        settle();

        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> "com.android.soundrecorder.RecordListActivity.returnCallRecord"
                        .equals(intent.getAction())).findFirst().orElseThrow(AssertionError::new);
        assertEquals("com.hihonor.phone.recorder", told.getPackage());
    }
}
