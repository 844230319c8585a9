package com.android.soundrecorder.speech.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.hivoice.waveform.observer.EventObserver;
import com.android.soundrecorder.speech.adapter.LrcCursorAdapter;
import com.hihonor.hivoice.waveform.model.SpeechManager;
import com.android.soundrecorder.speech.model.bean.LrcRow;
import com.hihonor.hivoice.waveform.model.LrcTime;
import com.android.soundrecorder.file.NormalRecorderDatabaseHelper;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.visual.SQLiteCursorLoader;
import com.hihonor.android.widget.ListView;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.model.local.LrcRowCursor;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * This is lyric list view
 */
public abstract class LrcBaseListView extends ListView
        implements AdapterView.OnItemClickListener, EventObserver,
        Loader.OnLoadCompleteListener<Cursor> {

    private static final String TAG = "LrcBaseListView";

    /**
     * height of one text line, used for scrolling inside a lrc row
     */
    protected int mScrollOneLine = 0;

    protected String mFilePath;

    /**
     * One instance is kept so that unregisterBroadcast removes exactly the receiver that
     * registerBroadcast added.
     */
    private final BroadcastReceiver mBroadcastReceiver = new LrcBroadcastReceiver(this);
    protected LrcCursorAdapter mAdapter;

    /**
     * -1 matches no row, so the first valid lookup always refreshes and scrolls.
     */
    private int mLastLrcPosition = -1;

    protected LrcListener mLrcListener;
    protected LrcLoader mLrcLoader;

    protected int mLrcTextSize;
    protected int mScrollOffset;

    public LrcBaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * This runs from the constructor, before any subclass field initializers, and may be
     * overridden.
     */
    protected void init() {
        // Lrc size in Speech text, read from a system theme attribute on Q and above
        if (AppUtils.isAtLeastQ()) {
            mLrcTextSize = (int) AppUtils.getDimenByAttributeId(getContext(),
                    33620200, getResources().getDimensionPixelSize(R.dimen.lrc_list_view_item_text_size));
        } else {
            mLrcTextSize = getResources().getDimensionPixelSize(
                    R.dimen.lrc_list_view_item_text_size);
        }
        mScrollOffset = getResources().getDimensionPixelSize(
                R.dimen.lrc_list_view_scroll_offset);
        // The list starts with no cursor and no background. Rows appear only once a load completes
        // and bindLrcRowCursor supplies a cursor.
        mAdapter = new LrcCursorAdapter(getContext(), null, R.layout.lrc_list_item, null);
        setAdapter(mAdapter);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setOnItemClickListener(this);
        mLrcLoader = new LrcLoader(getContext());
    }

    /**
     * Called when this view is attached to a window
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerBroadcast();
        SpeechManager.getInstance().registerObserver(this);
        if (mLrcLoader == null) {
            mLrcLoader = new LrcLoader(getContext());
        }
        // Loading is forced only if restartLoad already started this loader. A fresh loader waits
        // for restartLoad to give it a path.
        mLrcLoader.registerListener(0, this);
        if (mLrcLoader.isStarted()) {
            mLrcLoader.forceLoad();
        }
    }

    /**
     * Called when this view is detached from a window
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterBroadcast();
        SpeechManager.getInstance().removeObserver(this);
        // Unregistering and stopping before closing the cursor keeps a late result from being
        // delivered to a detached view.
        if (mLrcLoader != null) {
            mLrcLoader.unregisterListener(this);
            mLrcLoader.stopLoading();
            // The stopped loader is not reused. The next attach or restartLoad creates a new one.
            mLrcLoader = null;
        }
        closeCursor();
    }

    private void closeCursor() {
        //close the Cursor and set mAdapter's cursor 'null'
        if (mAdapter != null) {
            // swapCursor hands back the old cursor without closing it, so it is closed here. The
            // isClosed check avoids a second close.
            Cursor cursor = mAdapter.swapCursor(null);
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Set current position of lrc row
     * This is a core method
     *
     * @param position millisecond position
     */
    public void setCurrentPosition(long position) {
        //Get the LrcRow according to the current playing time
        SpeechManager speechManager = SpeechManager.getInstance();
        List<LrcTime> mLrcTimes = speechManager.getLrcTimes();
        if (mLrcTimes == null || mLrcTimes.isEmpty()) {
            return;
        }
        // -1 means no row was found for this time, so the current highlight and scroll stay as
        // they are.
        int index = speechManager.findPositionByTime(mLrcTimes, 0, mLrcTimes.size() - 1, position);
        if (index == -1) {
            return;
        }
        // Repeated ticks within the same row do no work. Only a row change refreshes and scrolls.
        if (mLastLrcPosition != index) {
            mLastLrcPosition = index;
            notifyDataChange();
            scrollToPosition(index);
        }
    }

    /**
     * refresh data of LrcCursorAdapter
     */
    public void notifyDataChange() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Scroll to position
     * @param position of the LrcRow in lrc.
     */
    public void scrollToPosition(int position) {
        // Before the first layout there are no children, so the scroll is skipped.
        if (getChildCount() > 0) {
            smoothScrollToPositionFromTop(position, 0);
        }
    }

    /**
     * Remove Lrc Row Data
     */
    public void clear() {
        closeCursor();
        // With the times cleared, setCurrentPosition returns early until the next load saves new
        // ones.
        SpeechManager.getInstance().clearLrcTimes();
    }

    /**
     * restart load Cursor of Lrc row
     */
    public void restartLoad(String filePath) {
        HwLog.info(TAG, "restartLoad (filePath == null) = " + (filePath == null));
        // The path is kept even when null, because the edit broadcast and reload events reuse it.
        // A null path makes those reloads no-ops.
        mFilePath = filePath;
        if (filePath == null) {
            return;
        }
        if (mLrcLoader == null) {
            mLrcLoader = new LrcLoader(getContext());
        }
        mLrcLoader.setFilePath(filePath);
        // A started loader is re-queried. A new or stopped one has to be started first.
        if (mLrcLoader.isStarted()) {
            mLrcLoader.forceLoad();
        } else {
            mLrcLoader.startLoading();
        }
    }

    /**
     * Get info of lrc row
     * @param position of current LrcRow in list
     * @return instance of current LrcRow
     */
    @Nullable
    public LrcRow getLrcRowByPosition(int position) {
        if (mAdapter == null) {
            return null;
        }
        // Header rows shift list positions, so with one header a position equal to the adapter
        // count is still a row.
        if (getHeaderViewsCount() > 0 && position > mAdapter.getCount()) {
            return null;
        }
        if (getHeaderViewsCount() < 1 && position > mAdapter.getCount() - 1) {
            return null;
        }
        //if this method can get a good object, we will pass its content.
        // otherwise, we return null instead.
        Object object = getItemAtPosition(position);
        // The adapter's item is its cursor moved to that row, so getLrcRow reads that row. Header
        // items fail this check and give null.
        if (object instanceof LrcRowCursor) {
            return ((LrcRowCursor) object).getLrcRow();
        }
        return null;
    }

    /**
     * Called on item click listener.
     * @param parent the AdapterView where the click happened.
     * @param view the view within the AdapterView that was clicked (this
     * will be a view provided by the adapter).
     * @param position the position of the view in the adapter.
     * @param id the row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, @NonNull View view, int position, long id) {
        HwLog.info(TAG, "onItemClick");
        LrcTextView textView = view.findViewById(R.id.lrc_row_text);
        LrcRow lrcRow = getLrcRowByPosition(position);
        if (mLrcListener != null && lrcRow != null) {
            // The text view's current edit text and selection range are copied into the row before
            // it goes to the listener.
            lrcRow.setDialogEditText(textView.getDialogEditText());
            lrcRow.setStartIndex(textView.getStart());
            lrcRow.setEndIndex(textView.getEnd());
            // This counts only the laid-out children, not every row in the adapter.
            int itemCount = getChildItemCount();
            boolean hasHeader = getHeaderViewsCount() > 0;
            mLrcListener.onLrcTextEdit(lrcRow, position, itemCount, hasHeader);
        }
    }

    protected void reset() {
        notifyDataChange();
        setSelection(0);
    }

    /**
     * This listener will be notified after lrc rows is loaded.
     * @param loader SQLiteCursorLoader
     * @param cursor Cursor of LrcRow
     */
    @Override
    public void onLoadComplete(@NonNull Loader<Cursor> loader, Cursor cursor) {
        HwLog.info(TAG, "onLoadComplete cursor=" + (cursor == null ? null : cursor.getCount()));
        // Cursors of any other type are ignored, and so is a null cursor.
        if (cursor == null || cursor.getCount() < 0 || !(cursor instanceof LrcRowCursor)) {
            return;
        }
        // saveLrcTimes leaves the cursor at its end. The adapter moves it to each row it binds, so
        // binding is unaffected.
        saveLrcTimes((LrcRowCursor) cursor);
        bindLrcRowCursor((LrcRowCursor) cursor);
    }

    /**
     * Save Lrc Row Data and change UI
     * @param cursor Cursor of LrcRow
     */
    void saveLrcTimes(LrcRowCursor cursor) {
        // Times from the previous load are dropped first. Rows without a time are skipped, so list
        // indices match row indices only when every row has one.
        SpeechManager.getInstance().clearLrcTimes();
        mLastLrcPosition = -1;
        while (cursor.moveToNext()) {
            LrcTime lrcTime = cursor.getLrcTime();
            if (lrcTime != null) {
                SpeechManager.getInstance().addLrcTimes(lrcTime);
            }
        }

    }

    /**
     * Bind lrc row Cursor to list view
     * LrcCursorAdapter can use cursor to generate lrc list items
     * @param cursor Cursor of LrcRow
     */
    void bindLrcRowCursor(LrcRowCursor cursor) {
        HwLog.info(TAG, "bindLrcRowCursor");
        if (mAdapter != null) {
            // changeCursor closes the cursor it replaces.
            mAdapter.changeCursor(cursor);
            mAdapter.notifyDataSetChanged();
        }
        if (mLrcListener == null) {
            return;
        }
        if (isValidValue(cursor)) {
            mLrcListener.changeLrcListViewVisibility();
        }
        if (getCount() > 0) {
            mLrcListener.initListScroll();
        }
    }

    /**
     * Returns true only when visibility and data disagree: hidden with rows, or visible with none.
     */
    private boolean isValidValue(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        int count = cursor.getCount();
        boolean isListViewVisible = getVisibility() == VISIBLE;
        //If the list is invisible but there is data, it will be made visible
        if (!isListViewVisible && count > 0) {
            return true;
        }
        //If the list is visible but doesn't have data, then make it invisible
        return isListViewVisible && count <= 0;
    }

    /**
     * Register a local broadcast receiver for lrc edited events
     */
    void registerBroadcast() {
        // The receiver checks this same action string, so the two must match.
        IntentFilter intentFilter = new IntentFilter("com.android.soundrecorder.ACTION_LRC_EDITED");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Unregister the local broadcast receiver for lrc edited events
     */
    void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
    }

    public int getChildItemCount() {
        int headerViewsCount = getHeaderViewsCount();
        return getChildCount() - headerViewsCount;
    }

    @Override
    public String[] getObserverEventType() {
        // The base list observes no events. Subclasses return the events they handle.
        return new String[0];
    }

    @Override
    public void onChange(String eventType, Object eventData) {

    }


    /***
     * Callback Listener for this ListView
     */
    public interface LrcListener {

        /**
         * Called when this view's visibility is changed
         */
        void changeLrcListViewVisibility();

        void onLrcTextEdit(LrcRow lrcRow, int lrcRowIndex, int count, boolean isHasHeaderView);

        /**
         * Initialize the scroll state of ListView
         */
        void initListScroll();
    }

    /**
     * Lrc Loader of SQLite Cursor
     */
    static private class LrcLoader extends SQLiteCursorLoader {

        private String mFilePath;

        LrcLoader(Context context) {
            super(context);
        }

        public void setFilePath(String filePath) {
            mFilePath = filePath;
        }

        @Override
        protected Cursor loadCursor() {
            String filePath = mFilePath;
            // A null or empty path yields a null cursor, which onLoadComplete ignores.
            if (!TextUtils.isEmpty(filePath)) {
                return NormalRecorderDatabaseHelper.getInstance().querySpeechsWithText(filePath);
            }
            return null;
        }
    }

    /**
     * Static, and holding the view weakly, so the registration does not keep a detached view
     * alive.
     */
    private static class LrcBroadcastReceiver extends BroadcastReceiver {

        private final WeakReference<LrcBaseListView> mReference;

        LrcBroadcastReceiver(LrcBaseListView listView) {
            mReference = new WeakReference<>(listView);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LrcBaseListView listView = mReference.get();
            if (listView != null && intent != null) {
                String action = intent.getAction();
                if ("com.android.soundrecorder.ACTION_LRC_EDITED".equals(action)) {
                    // The last path is reused. If it is null, restartLoad returns without loading.
                    listView.restartLoad(listView.mFilePath);
                }
            }
        }
    }
}
