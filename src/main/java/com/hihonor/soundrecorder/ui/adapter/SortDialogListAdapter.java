/*
 * Supplies option labels to a dialog list, drawing each as a title next to a radio button. Only
 * the row at checkedItem is checked. That position is fixed at construction and nothing here
 * changes it.
 */
package com.hihonor.soundrecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;

import com.android.soundrecorder.util.HwLog;
import com.hihonor.soundrecorder.R;
import com.hihonor.uikit.phone.hwradiobutton.widget.HwRadioButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.List;
import java.util.Optional;

/**
 * SortDialogListAdapter
 */
public class SortDialogListAdapter extends BaseAdapter {
    private static final String TAG = "SortDialogListAdapter";
    private List<String> mStrings;
    private int mCheckedItem;
    private LayoutInflater mInflater;

    public SortDialogListAdapter(@NonNull final List<String> strings, int checkedItem, @NonNull final Context context) {
        mStrings = strings;
        mCheckedItem = checkedItem;
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return mStrings.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return Optional.empty() instead of null. getView's String check
        // then leaves the title unset.
        if (position >= 0 && position < mStrings.size()) {
            return mStrings.get(position);
        } else {
            HwLog.warn(TAG, "getItem() is null at position: " + position);
            return Optional.empty();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused.
        View view = mInflater.inflate(R.layout.layout_sort_dialog, null);
        HwTextView title = view.findViewById(R.id.title);
        Object item = getItem(position);
        if (item instanceof String) {
            title.setText((String) item);
        }

        HwRadioButton radio = view.findViewById(R.id.radio);
        // For example, with checkedItem 1, only the second row's radio is checked.
        radio.setChecked(position == mCheckedItem);

        return view;
    }
}
