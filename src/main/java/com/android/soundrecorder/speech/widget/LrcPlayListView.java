/*
 * Keeps the lyric row that matches playback in view and scrolls within long rows line by line.
 * Each new row index reaching scrollToPosition is centred, and the current line in SpeechManager
 * is reset to 0. If scrolling has started, a one-second loop in MainHandler then follows the
 * current line. MainHandler and scrollToPosition share mLastPosition and mLastLine to skip repeat
 * scrolls. SpeechManager events drive the list, and every scroll republishes the playing position
 * so item text colours refresh.
 */
package com.android.soundrecorder.speech.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.android.soundrecorder.PlayController;
import com.hihonor.hivoice.waveform.model.SpeechManager;
import com.android.soundrecorder.util.HwLog;

import java.lang.ref.WeakReference;

/**
 * An lyric list view that displays the lyrics of an audio file
 */
public class LrcPlayListView extends LrcBaseListView implements AbsListView.OnScrollListener {

    private static final String TAG = "LrcPlayListView";
    private static final int MSG_UPDATE_POSITION = 1;

    private Handler mMainHandler;

    /**
     * Holds the view weakly, so a queued message does not keep a detached view alive.
     */
    private static class MainHandler extends Handler {

        private WeakReference<LrcPlayListView> mReference;

        MainHandler(LrcPlayListView listView) {
            mReference = new WeakReference<>(listView);
        }

        /**
         * Subclasses must implement this to receive messages.
         *
         * @param msg message
         */
        @Override
        public void handleMessage(Message msg) {
            LrcPlayListView listView = mReference.get();
            if (listView == null) {
                return;
            }
            // The loop ends when scrolling is disabled or not started, and scrollToPosition posts
            // it again for the next row.
            if (!SpeechManager.getInstance().getScrollEnable()) {
                return;
            }
            if (msg.what == MSG_UPDATE_POSITION) {
                int fromTop = SpeechManager.getInstance().getCurLrcRowLine();
                // Scrolls only when the current line inside the row changed, keeping mLastPosition
                // as the row.
                if (listView.mLastLine != fromTop) {
                    listView.mLastLine = fromTop;
                    listView.smoothScrollToPositionFromTop(listView.mLastPosition,
                            listView.getFromTop(fromTop));
                }
                if (!SpeechManager.getInstance().getScrollStart()) {
                    return;
                }
                sendEmptyMessageDelayed(MSG_UPDATE_POSITION, 1000);
            }
        }
    }

    private int mLastPosition = -1;
    private int mLastLine = -1;


    /**
     * The base constructor calls init(), so the override below runs before this class's field
     * initializers.
     */
    public LrcPlayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * mMainHandler has no field initializer, so its value set here during the base constructor
     * survives.
     */
    @Override
    protected void init() {
        setOnScrollListener(this);
        mMainHandler = new MainHandler(this);
        super.init();
    }


    @Override
    public void onChange(String eventType, Object eventData) {
        if ("scroll_to_top".equals(eventType)) {
            reset();
        } else if ("play_on_clear".equals(eventType)) {
            clear();
        } else if ("scroll_to_middle".equals(eventType)) {
            mLastLine = -1; // Force to update position.
            mMainHandler.sendEmptyMessage(MSG_UPDATE_POSITION);
        } else if ("sync_time".equals(eventType)) {
            // The scroll only follows a Long time while scrolling is enabled, but the colour
            // update below is sent in every case.
            SpeechManager speechManager = SpeechManager.getInstance();
            if (speechManager.getScrollEnable() && eventData instanceof Long) {
                setCurrentPosition((Long) eventData);
            }
            /*
            Updates the list view subscription data for the current playback status.
            eventData is no longer used in this step.
            Use PlayController to obtain the current playing position
            */
            speechManager.notifyObserver("update_play_text_color",
                    PlayController.getInstance().getPlayingPosition());
        } else if ("event_reload".equals(eventType)) {
            restartLoad(super.mFilePath);
        } else {
            HwLog.debug(TAG, "onChange: do nothing");
        }
    }

    @Override
    public String[] getObserverEventType() {
        return new String[]{
                "scroll_to_top",
                "play_on_clear",
                "scroll_to_middle",
                "sync_time",
                "event_reload"
        };
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mMainHandler.removeMessages(MSG_UPDATE_POSITION);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //Do nothing.
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        SpeechManager.getInstance().notifyObserver("update_play_text_color",
                PlayController.getInstance().getPlayingPosition());
    }

    /**
     * Called by setCurrentPosition only when the row index changes, so the first branch handles a
     * new row.
     */
    @Override
    public void scrollToPosition(int position) {
        if (position != mLastPosition) {
            // Drops any pending update so only one delayed loop runs for the new row.
            mMainHandler.removeMessages(MSG_UPDATE_POSITION);
            smoothScrollToPositionFromTop(position, (getHeight() - mLrcTextSize) / 2);
            SpeechManager.getInstance().setCurLrcRowLine(0);
            mLastPosition = position;
            if (SpeechManager.getInstance().getScrollStart()) {
                mMainHandler.sendEmptyMessageDelayed(MSG_UPDATE_POSITION, 1000);
            }
        } else {
            smoothScrollToPositionFromTop(position,
                    getFromTop(SpeechManager.getInstance().getCurLrcRowLine()));
        }
    }

    /**
     * Set background of item
     *
     * @param background Drawable
     */
    @Override
    public void setBackground(Drawable background) {
        if (mAdapter != null) {
            mAdapter.setBackground(background);
            mAdapter.notifyDataSetChanged();
        }
    }

    private int getFromTop(int line) {
        return (getHeight() - mLrcTextSize) / 2 - line * mScrollOneLine - mScrollOffset;
    }
}
