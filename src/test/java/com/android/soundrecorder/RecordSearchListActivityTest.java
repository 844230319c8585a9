/*
 * Tests the screens RecordSearchListActivity shows according to its "list_type" extra, and the
 * search they offer. The first test follows intents the activity itself starts: from search to the
 * trash, and from the trash to a search marked as coming from there, building each next activity
 * from the captured intent. The other tests type queries into the search view and poll the looper
 * until the filtered rows appear, including matches by pinyin that a background pass computes.
 */
package com.android.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.soundrecorder.ui.RecentlyDeletedFragment;
import com.android.soundrecorder.ui.SearchRecordFragment;
import com.hihonor.soundrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The list screens that open from a list: "recently deleted", and search, which searches the
 * trash when it is opened from there.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordSearchListActivityTest {
    @Test
    public void recentlyDeletedOpensAndItsSearchSearchesTheTrash() {
        TestStorage.use();
        RecordSearchListActivity list = Robolectric.buildActivity(RecordSearchListActivity.class,
                new Intent().putExtra("list_type", "search_list")).setup().get();
        list.onRecentlyViewClicked();
        // The intent is captured rather than launched; the next activity is built from it so the
        // test follows what the app sends.
        Intent trashIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(RecordSearchListActivity.class.getName(), trashIntent.getComponent().getClassName());
        RecordSearchListActivity trash = Robolectric.buildActivity(RecordSearchListActivity.class, trashIntent)
                .setup().get();
        assertTrue(trash.getSupportFragmentManager().findFragmentById(R.id.contentFrame)
                instanceof RecentlyDeletedFragment);

        trash.onSearchViewClicked();
        Intent searchIntent = shadowOf(trash).getNextStartedActivity();
        assertEquals("search_list", searchIntent.getStringExtra("list_type"));
        // Search started from the trash carries is_from_trash, which marks it as a search of the
        // trash.
        assertTrue(searchIntent.getBooleanExtra("is_from_trash", false));
        RecordSearchListActivity search = Robolectric.buildActivity(RecordSearchListActivity.class, searchIntent)
                .setup().get();
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.contentFrame)
                instanceof SearchRecordFragment);
    }

    @Test
    public void searchShowsTheRecordingsWhoseNameMatches() throws Exception {
        TestStorage.use();
        TestStorage.saveRecording("Meeting.m4a");
        TestStorage.saveRecording("Lecture.m4a");
        RecordSearchListActivity search = Robolectric.buildActivity(RecordSearchListActivity.class,
                new Intent().putExtra("list_type", "search_list")).setup().get();
        ListView list = search.findViewById(android.R.id.list);
        // Waits up to 50 polls of 20 ms for both recordings; this count also includes any header
        // views.
        for (int i = 0; i < 50 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ((SearchView) search.findViewById(R.id.search_view)).setQuery("Meet", false);
        // Runs the filtering posted by the query change before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    /**
     * A Chinese name is found by its pinyin, whole or by first letters, once the background pass
     * has spelled the names out.
     */
    @Test
    public void searchFindsAChineseNameByItsPinyin() throws Exception {
        TestStorage.use();
        TestStorage.saveRecording("\u4f1a\u8bae.m4a");
        TestStorage.saveRecording("Lecture.m4a");
        RecordSearchListActivity search = Robolectric.buildActivity(RecordSearchListActivity.class,
                new Intent().putExtra("list_type", "search_list")).setup().get();
        ListView list = search.findViewById(android.R.id.list);
        SearchView searchView = search.findViewById(R.id.search_view);

        for (String query : new String[] {"huiyi", "hy"}) {
            searchView.setQuery(query, false);
            // The pinyin is computed in the background, so each query is polled up to 100 times,
            // about 2 s, until one row remains.
            for (int i = 0; i < 100 && shownRows(list) != 1; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The query is the failure message, telling whether the full spelling or the initials
            // failed.
            assertEquals(query, 1, shownRows(list));
            // The shown name is the saved file name without its extension.
            assertEquals(query, "\u4f1a\u8bae", shownNames(list).get(0));
        }
    }

    /**
     * The names on the rows the list draws.
     */
    private static List<String> shownNames(ListView list) {
        // Without a measure and layout pass the list has no child views to read names from.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.file_name);
            // Rows without a file_name view, such as headers, are skipped.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static int shownRows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
