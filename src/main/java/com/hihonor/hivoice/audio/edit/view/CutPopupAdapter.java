/*
 * Adapter for the cut popup rows. It copies a list of labels and inflates one title row per
 * position, writing the label into that row's text view.
 */
package com.hihonor.hivoice.audio.edit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hihonor.hivoice.R;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

public class CutPopupAdapter extends BaseAdapter {
    public final Context context;
    public ArrayList<String> items = new ArrayList<>();

    /**
     * Copies data so later changes to the caller's list do not reach the popup. Null data leaves
     * no rows.
     */
    public CutPopupAdapter(Context context, List<String> data) {
        this.context = context;
        this.items.clear();
        if (data != null) {
            this.items.addAll(data);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Inflates a fresh row on every call and ignores convertView. A row without the title view, or
     * a position outside the list, is returned with no text set.
     */
    @Override
    @SuppressLint("MissingInflatedId")
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.cut_popup_item, parent, false);
        HwTextView textView = view.findViewById(R.id.text_view_title);
        if (textView == null){
            return view;
        }
        int count = items.size();
        if (position >= 0 && position < count) {
            textView.setText(items.get(position));
        }
        return view;
    }
}
