package com.android.soundrecorder.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.hihonor.soundrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The about screen: the version, and the user agreement and privacy statement it links to.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void showsTheVersionAndTheAgreementLinks() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals("Version", ((TextView) about.findViewById(R.id.txt_version_name)).getText().toString());
        TextView policies = about.findViewById(R.id.app_privacy_policy);
        assertTrue(policies.getText().toString().contains(about.getString(R.string.app_user_contract_title)));
    }
}
