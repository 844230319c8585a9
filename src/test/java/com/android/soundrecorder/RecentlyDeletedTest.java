/*
 * Sets up two recordings in the bin and drives the trash list screen through restore, permanent
 * delete and empty-bin, checking the files on disk after each. setUp saves both recordings, moves
 * them to the bin and only then opens the activity, so the list loads two rows. The helpers
 * measure and lay out the list before searching its rows, and pump the main looper while sleeping
 * so background loading can finish. Each test acts on a row or the toolbar, confirms any dialog,
 * waits for the row count to drop, then checks both the original and the binned paths.
 */
package com.android.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.util.FileUtils;
import com.hihonor.soundrecorder.R;
import com.hihonor.uikit.phone.hnswipelayout.widget.HnSwipeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * "Recently deleted": what it says of the 30 days, restoring a recording, deleting one for good,
 * and emptying the bin.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentlyDeletedTest {
    /**
     * Original paths, kept so a test can check that a restore brings the file back there and that
     * a permanent delete leaves no copy behind.
     */
    private File mMemo;
    private File mTalk;
    private File mMemoInBin;
    private File mTalkInBin;
    private RecordSearchListActivity mTrash;
    private ListView mList;

    @Before
    public void setUp() throws IOException {
        TestStorage.use();
        FileInfo memo = TestStorage.saveRecording("Memo.m4a");
        FileInfo talk = TestStorage.saveRecording("Talk.m4a");
        mMemo = new File(memo.getFilePath());
        mTalk = new File(talk.getFilePath());
        // Both recordings go to the bin before the activity is built; built earlier, the list
        // would load without them.
        FileUtils.moveSoundsFileToTrash(memo);
        FileUtils.moveSoundsFileToTrash(talk);
        mMemoInBin = inBin(memo);
        mTalkInBin = inBin(talk);
        assertTrue(mMemoInBin.exists() && mTalkInBin.exists());

        mTrash = Robolectric.buildActivity(RecordSearchListActivity.class,
                new Intent().putExtra("list_type", "trash_list")).setup().get();
        mList = mTrash.findViewById(android.R.id.list);
        // The list loads asynchronously, so the tests start only once both rows are shown.
        waitFor(() -> rows() == 2);
    }

    /**
     * Where moveSoundsFileToTrash put the file; the FileInfo keeps its original path.
     */
    private static File inBin(FileInfo moved) {
        // The bin folder is derived from the recording's source and deletion time, with the file
        // name kept unchanged inside it.
        return new File(FileUtils.buildTrashDirPath(moved.getDataFrom(), moved.getDeletedTime()), moved.getFileName());
    }

    private int rows() {
        // The adapter's count includes header and footer views, which are subtracted so only
        // recording rows are counted.
        return mList.getAdapter().getCount() - mList.getHeaderViewsCount() - mList.getFooterViewsCount();
    }

    private static void waitFor(BooleanSupplier done) {
        // Each round advances the looper clock by 20 ms and, if still not done, sleeps 20 ms of
        // real time for background threads, giving up to 200 rounds (roughly 8 s of real time)
        // before the final assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (!done.getAsBoolean()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // On interruption the flag is set again and the wait stops early.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The row on screen that shows the named recording.
     */
    private View row(String name) {
        // Without a measure and layout pass the list has no child views, so the search below would
        // find nothing.
        mList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 1080, 2000);
        for (int i = 0; i < mList.getChildCount(); i++) {
            View child = mList.getChildAt(i);
            TextView title = child.findViewById(R.id.file_name);
            // A prefix match finds the row whether or not the shown title keeps the extension;
            // "Memo" and "Talk" share no prefix, so only one row can match.
            if (title != null && title.getText().toString().startsWith(name)) {
                return child;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    private void longPress(String name) {
        View row = row(name);
        // The position includes the header views, since it comes from the list itself rather than
        // from the adapter's data.
        int position = mList.getPositionForView(row);
        mList.getOnItemLongClickListener().onItemLongClick(mList, row, position, mList.getItemIdAtPosition(position));
        // Runs the work posted by the long press, such as entering selection mode, before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Toolbar toolbar() {
        return mTrash.findViewById(R.id.toolbar);
    }

    @Test
    public void theBinSaysRecordingsStayThirtyDays() {
        TextView text = mTrash.findViewById(R.id.recently_deleted_text);
        // The text is checked against the formatted string and, separately, for the digits 30
        // themselves.
        assertEquals(mTrash.getString(R.string.expiration_time_clear_details, 30), text.getText().toString());
        assertTrue(text.getText().toString().contains("30"));
    }

    @Test
    public void restoringASelectedRecordingPutsItBack() {
        longPress("Memo");
        toolbar().getMenu().performIdentifierAction(R.id.restore, 0);
        waitFor(() -> rows() == 1);

        assertTrue(mMemo.exists());
        assertFalse(mMemoInBin.exists());
        // Only Memo was selected, so Talk must still be in the bin and not at its original path.
        assertFalse(mTalk.exists());
        assertTrue(mTalkInBin.exists());
    }

    @Test
    public void theSwipeRestoreButtonPutsTheRecordingBack() {
        View row = row("Talk");
        ((HnSwipeLayout) row.findViewById(R.id.record_swipe_layout)).open();
        // Advances the clock 50 ms so work posted by open() runs before the restore button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        row.findViewById(R.id.record_img_restore).performClick();
        waitFor(() -> rows() == 1);

        assertTrue(mTalk.exists());
        assertFalse(mTalkInBin.exists());
        assertTrue(mMemoInBin.exists());
    }

    @Test
    public void deletingASelectedRecordingForGoodRemovesItsFile() {
        longPress("Memo");
        toolbar().getMenu().performIdentifierAction(R.id.recently_fragment_delete, 0);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title);
        // The dialog's title must be the one used for a single permanent deletion.
        assertEquals(mTrash.getString(R.string.delete_dialog_one_permanently_title), title.getText().toString());
        confirm();
        waitFor(() -> rows() == 1);

        assertFalse(mMemoInBin.exists());
        // Neither the binned copy nor the original path may hold the file afterwards.
        assertFalse(mMemo.exists());
        assertTrue(mTalkInBin.exists());
    }

    @Test
    public void emptyingTheBinDeletesEveryRecordingInIt() {
        View clear = mTrash.findViewById(R.id.recently_clear);
        // The clear control is visible because the bin holds recordings.
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        confirm();
        waitFor(() -> rows() == 0);

        assertFalse(mMemoInBin.exists());
        assertFalse(mTalkInBin.exists());
        assertFalse(mMemo.exists());
        assertFalse(mTalk.exists());
    }
}
