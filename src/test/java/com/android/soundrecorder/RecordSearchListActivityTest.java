package com.android.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.soundrecorder.ui.RecentlyDeletedFragment;
import com.android.soundrecorder.ui.SearchRecordFragment;
import com.hihonor.soundrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The list screens that open from a list: "recently deleted", and search, which searches the
 * trash when it is opened from there.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordSearchListActivityTest {
    @Test
    public void recentlyDeletedOpensAndItsSearchSearchesTheTrash() {
        RecordSearchListActivity list = Robolectric.buildActivity(RecordSearchListActivity.class,
                new Intent().putExtra("list_type", "search_list")).setup().get();
        list.onRecentlyViewClicked();
        Intent trashIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(RecordSearchListActivity.class.getName(), trashIntent.getComponent().getClassName());
        RecordSearchListActivity trash = Robolectric.buildActivity(RecordSearchListActivity.class, trashIntent)
                .setup().get();
        assertTrue(trash.getSupportFragmentManager().findFragmentById(R.id.contentFrame)
                instanceof RecentlyDeletedFragment);

        trash.onSearchViewClicked();
        Intent searchIntent = shadowOf(trash).getNextStartedActivity();
        assertEquals("search_list", searchIntent.getStringExtra("list_type"));
        assertTrue(searchIntent.getBooleanExtra("is_from_trash", false));
        RecordSearchListActivity search = Robolectric.buildActivity(RecordSearchListActivity.class, searchIntent)
                .setup().get();
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.contentFrame)
                instanceof SearchRecordFragment);
    }
}
