package com.android.soundrecorder.speech.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.android.soundrecorder.common.ViewHolder;
import com.android.soundrecorder.speech.model.bean.LrcRow;
import com.android.soundrecorder.util.HwLog;
import com.hihonor.soundrecorder.model.local.LrcRowCursor;

import java.util.Optional;

/**
 * bind LrcRowCursor to list item
 */
public class LrcCursorAdapter extends CursorAdapter {

    private static final String TAG = "LrcCursorAdapter";

    private int mLayoutId;

    private Drawable mBackground;

    /**
     * Constructor
     *
     * @param context Context
     * @param cursor Cursor
     * @param layoutId Id of item layout
     * @param background background of list item
     */
    public LrcCursorAdapter(Context context, LrcRowCursor cursor, int layoutId, Drawable background) {
        super(context, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mLayoutId = layoutId;
        mBackground = background;
    }

    /**
     * Set background of item
     *
     * @param background Drawable
     */
    public void setBackground(Drawable background) {
        // This affects only items bound after the call, so callers must notify the adapter to
        // redraw the visible rows.
        mBackground = background;
    }

    /**
     * Creates and inflates view
     *
     * @param context Context
     * @param cursor Cursor
     * @param viewGroup ViewGroup
     * @return View instance
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // bindView reads the ViewHolder back from the view's tag. A view returned here without a
        // ViewHolder tag is logged and left unbound.
        return ViewHolder.getViewHolder(context, null, mLayoutId).getConvertView();
    }

    /**
     * Bind a cursor to a view, which will display the data pointed to by the cursor.
     *
     * @param view View
     * @param context Context
     * @param cursor Cursor
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (view == null || cursor == null) {
            return;
        }
        // A missing tag or a tag of another type becomes null here.
        ViewHolder viewHolder = Optional.ofNullable(view.getTag())
                .filter(tag -> tag instanceof ViewHolder)
                .map(tag -> (ViewHolder) tag)
                .orElse(null);
        if (viewHolder == null) {
            HwLog.error(TAG, "viewHolder");
            return;
        }
        // Only LrcRowCursor can supply an LrcRow. Any other cursor leaves the view as it was.
        if (!(cursor instanceof LrcRowCursor)) {
            return;
        }
        LrcRow lrcRow = ((LrcRowCursor) cursor).getLrcRow();
        // Rows without text are skipped before anything is set, so a reused view keeps the content
        // it last showed.
        if (lrcRow == null || TextUtils.isEmpty(lrcRow.getContent())) {
            HwLog.error(TAG, "lrcRow is null or lrcRow.mContent is empty");
            return;
        }
        // The layout and the text view are each optional. A missing one is skipped without
        // affecting the other.
        Optional.ofNullable(viewHolder.getLinearLayout())
                .ifPresent(layout -> layout.setBackground(mBackground));
        Optional.ofNullable(viewHolder.getLrcTextView())
                .ifPresent(textView ->
                        textView.setInfo(lrcRow));
    }
}
