/*
 * Builds a share material once per test, installs a package under the notes app's name through
 * Robolectric's package manager, and checks what startExport does. installNotepad takes the
 * ApplicationInfo flags, so a test can choose whether the package counts as a system app. With
 * flags 0 the test expects no activity start and the toast for a missing notes app.
 */
package com.hihonor.hivoice.export;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.export.entity.SharedMaterials;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Export of a recording's transcript and audio to the notes app: an app of that name that is no
 * system app gets nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportHelperTest {
    private Activity activity;

    private SharedMaterials materials;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Text and voice contents go into a voice-card material, which is then wrapped as the
        // shared material passed to startExport.
        materials = ExportHelper.createShareMaterial(ExportHelper.createVoiceCardMaterial(Arrays.asList(
            ExportHelper.createTextContent("hello notes"),
            ExportHelper.createVoiceContent(Uri.parse("content://recordings/1"), "audio/mp4a-latm"))));
    }

    private void installNotepad(int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = ExportConstant.NOTEPAD_PACKAGE_NAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Flags of 0 leave FLAG_SYSTEM unset, and enabled is true, so the outcome depends only on
        // the missing system flag.
        info.applicationInfo.flags = flags;
        info.applicationInfo.enabled = true;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void notesAppThatIsNoSystemAppGetsNothing() {
        installNotepad(0);

        ExportHelper.startExport(activity, materials);
        // Idling the main looper runs any posted work before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        // The toast is the one for a notes app that is not installed, so a non-system copy is
        // treated as absent.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.hvc_notepad_uninstall)));
    }
}
