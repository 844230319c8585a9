/*
 * Exercises the AI summary path under Robolectric in two halves. The first posts minutes tasks to
 * the agent singleton and feeds an error straight into a call-summary listener. The second puts
 * the summary bottom sheet into a real activity window and checks page switching, the slide-in
 * offset and toolbar drags. Final results from posted tasks land in the finished list, and
 * runUntilFinished pumps the main looper until enough have arrived. The sheet tests share
 * showSheet, which places the sheet at a chosen vertical offset, and drag, which replays a gesture
 * through the decor view, so drag coordinates are window coordinates.
 */
package com.hihonor.hivoice;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.soundrecorder.visual.PlaybackAiJobsTest;
import com.hihonor.hivoice.aigc.engine.AIGCAgent;
import com.hihonor.hivoice.aigc.engine.CallMinutesTask;
import com.hihonor.hivoice.aigc.engine.CallSummaryRequestHandler;
import com.hihonor.hivoice.aigc.engine.Listener;
import com.hihonor.hivoice.aigc.engine.MinutesTask;
import com.hihonor.hivoice.aigc.engine.Result;
import com.hihonor.hivoice.aigc.engine.Status;
import com.hihonor.hivoice.aigc.engine.Task;
import com.hihonor.hivoice.aigc.view.AiSummaryContentView;
import com.hihonor.hivoice.aigc.view.AiSummaryLayout;
import com.hihonor.hivoice.aigc.view.AiSummaryStyleListView;
import com.hihonor.intelligent.bean.ErrorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SummaryTest {
    /**
     * One multi-sentence text, used as the transcript of every posted minutes task and of the
     * call-summary task; no test checks its content.
     */
    private static final String TRANSCRIPT = "We meet on Monday. The budget is approved. "
        + "Monday is the deadline for the budget. Lunch is at noon.";

    /**
     * Written from task callbacks and polled by runUntilFinished on the test thread; a
     * copy-on-write list lets the loop read its size without locking.
     */
    private final List<Result> finished = new CopyOnWriteArrayList<>();

    /**
     * Only onFinish records anything, so intermediate onResult deliveries are dropped and finished
     * holds at most one entry per completed task.
     */
    private final Listener listener = new Listener() {
        @Override
        public void onResult(Result result) {
        }

        @Override
        public void onFinish(Result result) {
            finished.add(result);
        }
    };

    /**
     * The returned Result is the agent's immediate answer to the post, whose status says whether
     * the task was taken; the final outcome arrives later through the listener.
     */
    private static Result post(String noteUuid, Listener listener) {
        // As the summary screen builds it: the note id, the template twice, the transcript, the task id.
        return AIGCAgent.getInstance(RuntimeEnvironment.getApplication())
            .postTask(new MinutesTask(noteUuid, "regular", "regular", TRANSCRIPT, 1), listener);
    }

    /**
     * Each round advances the main looper's clock by 100 ms and then sleeps 20 ms of real time, so
     * work posted to the looper and work on other threads can both progress.
     */
    private void runUntilFinished(int count) throws InterruptedException {
        // Gives up silently after 200 rounds, about 20 s of looper time and 4 s of real sleep, so
        // a shortfall shows only through the caller's own assertions.
        for (int i = 0; i < 200 && finished.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void aThirdSummaryWhileTwoArePendingIsBusy() throws Exception {
        // No looper runs between the three posts, so both accepted tasks are still pending when
        // the third one arrives.
        assertEquals(Status.SUCCESS, post("uuid2", listener).getStatus());
        assertEquals(Status.SUCCESS, post("uuid3", listener).getStatus());
        // The third post is expected to be refused with BUSY at once rather than queued.
        assertEquals(Status.BUSY, post("uuid4", listener).getStatus());
        // Waits for the two accepted tasks to finish before the test returns.
        runUntilFinished(2);
    }

    @Test
    public void theConversationErrorOnACallSummaryWithNoConversationFailsIt() {
        // Records the event the handler reports; onRequestAccept stays empty because the error is
        // injected without any request being sent.
        AIGCAgent.RequestCallback callback = new AIGCAgent.RequestCallback() {
            @Override
            public void onEvent(Task task, Result result) {
                finished.add(result);
            }

            @Override
            public void onRequestAccept(Task task, String requestId) {
            }
        };
        CallSummaryRequestHandler handler = new CallSummaryRequestHandler(RuntimeEnvironment.getApplication());
        // MyListener is an inner class of the handler, so it is built through a handler instance,
        // with a null third argument.
        handler.new MyListener(callback, new CallMinutesTask(TRANSCRIPT, "regular"), null)
            .onError(new ErrorInfo(0, "400", "102119101011", "conversation expired"));
        assertEquals(1, finished.size());
        assertEquals(Status.FAILED, finished.get(0).getStatus());
    }

    /**
     * The summary sheet fills a frame that sits the given distance below the window's top, in a
     * shown window.
     */
    private static AiSummaryLayout showSheet(Activity activity, AiSummaryLayout sheet, int frameTop) {
        // The sheet fills the inner frame, and the top margin goes on that frame inside the root,
        // so sheet and window coordinates differ by frameTop.
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(sheet, MATCH_PARENT, MATCH_PARENT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        params.topMargin = frameTop;
        FrameLayout root = new FrameLayout(activity);
        root.addView(frame, params);
        activity.setContentView(root);
        // Idling lets the pending layout pass run, so getHeight and touch hit-testing give real
        // values in the tests that follow.
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    /**
     * A finger goes down at the left edge of the window at fromY, moves to toY and lifts.
     */
    private static void drag(Activity activity, float fromY, float toY) {
        // All three events share one down time; the move and up events are stamped 50 and 100 ms
        // later so the gesture has a duration.
        long t = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, fromY, 0));
        // With equal start and end points no move is sent, which turns the gesture into a plain
        // tap.
        if (toY != fromY) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5, toY, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, toY, 0));
        // One second of looper time lets any settle animation finish before the caller checks
        // state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void sheetInflatedWithAStyleShowsItsSummaryPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Unlike the other sheet tests, the sheet is built through the three-argument constructor,
        // with no attribute set and a zero style.
        AiSummaryLayout sheet = showSheet(activity, new AiSummaryLayout(activity, null, 0), 0);
        sheet.showPage("call-summary-normal");
        // The assertion checks for null because find may return no view of that type.
        AiSummaryContentView content = PlaybackAiJobsTest.find(sheet, AiSummaryContentView.class);
        assertTrue(content != null && content.getVisibility() == View.VISIBLE);
    }

    @Test
    public void styleListSlidesInFromOneSheetHeightBelow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AiSummaryLayout sheet = showSheet(activity, new AiSummaryLayout(activity), 0);
        sheet.showChooseStylePage();
        // Checked right after the call with no looper idle, so the sheet is still at its start
        // position, shifted down by exactly its own height.
        assertEquals(sheet.getHeight(), sheet.getTranslationY(), 0);
    }

    @Test
    public void swipeDownOnTheToolbarHidesTheStyleListBelowAnAppBar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The 100 px offset acts as an app bar above the sheet, so a touch at window y 105 is 5 px
        // inside the sheet.
        AiSummaryLayout sheet = showSheet(activity, new AiSummaryLayout(activity), 100);
        sheet.showChooseStylePage();
        // Lets the slide-in run to its end so the drag starts on a sheet at rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The finger starts on the sheet's drop-down handle, 5 px below the sheet's top.
        drag(activity, 105, 305);
        // A 200 px downward swipe starting on the handle is expected to hide the style list's
        // prompt.
        assertFalse(PlaybackAiJobsTest.find(sheet, AiSummaryStyleListView.class).isSumPromptVisible());
    }

    @Test
    public void tapOnTheToolbarAfterSwipesLeavesTheSummaryAtItsHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AiSummaryLayout sheet = showSheet(activity, new AiSummaryLayout(activity), 0);
        sheet.showPage("call-summary-normal");
        // The indicator's drawable resource shows which height state the sheet is in.
        ImageView indicator = sheet.findViewById(R.id.wisdom_bottomsheet_indicate);
        // Up to the tallest height, back down to the default one, then a plain tap on the handle.
        drag(activity, 10, -290);
        // From window y 10 to -290 is a 300 px pull upward; at the tallest height the handle shows
        // the down arrow.
        assertEquals(R.drawable.ic_bottomsheet_toolbar_down, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        // A 300 px pull back down returns the sheet to its default height.
        drag(activity, 10, 310);
        drag(activity, 10, 10);
        // The tap at y 10 must leave the sheet where it is, so the handle shows the flat drawable
        // again.
        assertEquals(R.drawable.ic_bottomsheet_toolbar_flat, shadowOf(indicator.getDrawable()).getCreatedFromResId());
    }
}
