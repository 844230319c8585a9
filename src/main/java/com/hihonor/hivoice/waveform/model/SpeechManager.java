/*
 * Single shared instance that holds waveform and lyric playback state and, through its
 * EventObservable base, broadcasts the event names declared here to registered observers. It keeps
 * a deduplicated list of waveform tag times and an ordered list of LrcTime ranges, and the methods
 * that touch these two lists synchronize on the instance. Plain fields hold the play state,
 * highlight time, scroll flags and current row. findPositionByTime maps a playback time to a row
 * index with a recursive binary search over a range list.
 */
package com.hihonor.hivoice.waveform.model;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.waveform.observer.EventObservable;
import com.hihonor.hivoice.waveform.utils.ListCompat;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SpeechManager extends EventObservable {
    public static final int INIT_CAPACITY = 16;
    /**
     * These names are passed to notifyObserver, and observers receive an event by returning its
     * name from getObserverEventType.
     */
    public static final String EVENT_PLAY_ON_START = "play_on_start";
    public static final String EVENT_PLAY_ON_PAUSE = "play_on_pause";
    public static final String EVENT_PLAY_ON_RESET = "play_on_reset";
    public static final String EVENT_PLAY_ON_STOP = "play_on_stop";
    public static final String EVENT_PLAY_ON_CLEAR = "play_on_clear";
    public static final String EVENT_RECORD_ON_START = "record_on_start";
    public static final String EVENT_RECORD_ON_PAUSE = "record_on_pause";
    public static final String EVENT_RECORD_ON_RESET = "record_on_reset";
    public static final String EVENT_RECORD_ON_STOP = "record_on_stop";
    public static final String EVENT_UPDATE_PLAY_TEXT_COLOR = "update_play_text_color";
    public static final String EVENT_SYNC_TIME = "sync_time";
    public static final String EVENT_SCROLL_TO_MIDDLE = "scroll_to_middle";
    public static final String EVENT_SCROLL_TO_TOP = "scroll_to_top";
    public static final String EVENT_RELOAD = "event_reload";
    public static final String EVENT_REFRESH_INVALIDATE = "refresh_invalidate";
    private static final String TAG = "SpeechManager";
    private static final SpeechManager INSTANCE = new SpeechManager();
    private static final int INVALID = -1;
    /**
     * addWaveTag keeps these times unique; because this is a LinkedList, contains and remove scan
     * it element by element.
     */
    private List<Long> mWaveformTags = new LinkedList<>();
    private List<LrcTime> mLrcTimes = new ArrayList<>(INIT_CAPACITY);
    private int mState;
    private long mCurrentHighlightStartTime;
    private boolean mIsScrollEnable = true;
    private boolean mIsScrollStart = false;
    private int mCurLrcRowLine;

    private SpeechManager() {
    }

    public static SpeechManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addWaveTag(long time) {
        if (!mWaveformTags.contains(time)) {
            mWaveformTags.add(time);
        }
    }

    public synchronized void removeWaveTag(long time) {
        // The long argument boxes to Long, so this removes the matching value, not the element at
        // that index; a time that is not in the list leaves it unchanged.
        mWaveformTags.remove(time);
    }

    public synchronized void clearWaveTags() {
        mWaveformTags.clear();
    }

    public synchronized void addLrcTimes(LrcTime time) {
        mLrcTimes.add(time);
    }

    public synchronized void clearLrcTimes() {
        mLrcTimes.clear();
    }

    /**
     * Returns the live internal list rather than a copy, so callers see later additions and
     * clears.
     */
    public synchronized List<LrcTime> getLrcTimes() {
        return mLrcTimes;
    }

    /**
     * Expects the list to be ordered by time with no overlaps, and left and right to form an
     * inclusive index window, normally 0 and size-1. Returns the index of the range that contains
     * time. A time in a gap between two ranges resolves to the earlier range; a time before the
     * first range or after the last returns INVALID (-1).
     */
    public int findPositionByTime(List<LrcTime> list, int left, int right, long time) {
        int ans = INVALID;
        // right falls to -1 when the time lies before the first range, because the search keeps
        // moving left. left reaches size when the time lies past the last range.
        if (list == null || list.isEmpty() || left >= list.size() || right <= INVALID) {
            return INVALID;
        }
        // The window is now empty: left points at the first range after the gap and right at the
        // last range before it. Example: for ranges [0,100] and [200,300] with time 150, index 0
        // is AFTER, index 1 is BEFORE, so the search ends at left=1 and right=0 and returns 0.
        if (left > right) {
            // 找到该区间的前一项
            if (list.get(left).getRangeState(time) == LrcTime.STATE_BEFORE) {
                return right;
            } else {
                return left;
            }
        }
        int mid = (right - left) / 2 + left;
        LrcTime lrcTime = ListCompat.get(list, mid).orElse(null);
        if (lrcTime == null) {
            LogUtils.logError(TAG, "lrcTime is null.");
            return INVALID;
        }
        switch (lrcTime.getRangeState(time)) {
            case LrcTime.STATE_IN_RANGE:
                ans = mid;
                break;
            case LrcTime.STATE_BEFORE:
                ans = findPositionByTime(list, left, mid - 1, time);
                break;
            case LrcTime.STATE_AFTER:
                ans = findPositionByTime(list, mid + 1, right, time);
                break;
            default:
                break;
        }
        return ans;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public long getCurrentHighlightStartTime() {
        return mCurrentHighlightStartTime;
    }

    public void setCurrentHighlightStartTime(long currentHighlightStartTime) {
        this.mCurrentHighlightStartTime = currentHighlightStartTime;
    }

    public boolean getScrollEnable() {
        return mIsScrollEnable;
    }

    public void setScrollEnable(boolean isScrollEnable) {
        this.mIsScrollEnable = isScrollEnable;
    }

    public boolean getScrollStart() {
        return mIsScrollStart;
    }

    public void setScrollStart(boolean isScrollStart) {
        mIsScrollStart = isScrollStart;
    }

    public int getCurLrcRowLine() {
        return mCurLrcRowLine;
    }

    public void setCurLrcRowLine(int curLrcRowLine) {
        mCurLrcRowLine = curLrcRowLine;
    }
}
