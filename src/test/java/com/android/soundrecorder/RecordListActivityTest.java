package com.android.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;

import androidx.lifecycle.ViewModelProvider;

import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.viewmodel.RecordListViewModelEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the list screen does with the extras of its callers, and with back.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordListActivityTest {
    @Test
    public void callFolderOpensTheCallsTab() {
        RecordListActivity activity = Robolectric.buildActivity(RecordListActivity.class,
                new Intent().putExtra("isCallfolder", true)).setup().get();
        assertTrue(((RadioButton) activity.findViewById(R.id.rd_audio_call_record)).isChecked());
        assertEquals(2, new ViewModelProvider(activity).get(RecordListViewModelEx.class).getCurrentTabIndex());
    }

    @Test
    public void backFromPlaybackAloneReturnsToTheList() {
        RecordListActivity activity = Robolectric.buildActivity(RecordListActivity.class).setup().get();
        RecordListViewModelEx viewModel = new ViewModelProvider(activity).get(RecordListViewModelEx.class);
        viewModel.setUiMode(4);
        activity.onBackPressed();
        assertEquals(Integer.valueOf(2), viewModel.getUiMode());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
