/*
 * Card adapter for an alphabet-indexed list that wraps each item layout inside a shared container
 * carrying a section header text. onCreateViewHolder inflates both layouts, nests the item in the
 * container when it is an AlphaIndexerRecyclerItemView, and attaches an inner holder from
 * onCreateHnViewHolder. Binding goes to the card adapter base, and the section indexer methods
 * report no sections.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnAbsCardAdapter;

import java.util.List;

public class HwAlphaIndexerRecyclerMainAdapter<VH extends RecyclerView.ViewHolder> extends HnAbsCardAdapter
        implements HwAlphaSectionIndexer, AlphaIndexScroller.OnIndexedListener {
    private List<Object> items;
    private int itemLayoutId;

    public int getItemLayoutId() {
        return itemLayoutId;
    }

    private int textViewResId;

    public int getTextViewResId() {
        return textViewResId;
    }

    /**
     * Every position reports group 0, so all rows fall in one group.
     */
    @Override
    protected int getGroupId(int position) {
        return 0;
    }

    @Override
    public boolean isCardEffectEnable() {
        return false;
    }

    /**
     * No sections: a null section array, -1 for both lookups and a null indexer, which
     * PinnedHeaderRecyclerView reads while drawing.
     */
    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return -1;
    }

    @Override
    public HwRecyclerSectionIndexer getIndexer() {
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hwrecyclerview_alpha_list_item_container_and_header, parent, false);
        // getItemLayoutId and getTextViewResId must name an existing layout and a view inside it;
        // the text view found here becomes the holder's index text.
        View innerV = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
        TextView textView = innerV.findViewById(getTextViewResId());
        if (v instanceof AlphaIndexerRecyclerItemView) {
            AlphaIndexerRecyclerItemView itemView = (AlphaIndexerRecyclerItemView) v;
            itemView.getInnerViewContainer().addView(innerV);
            AlphaIndexerHolder<VH> holder =
                    new AlphaIndexerHolder<>(itemView, textView);
            holder.setVh(onCreateHnViewHolder(parent, viewType, innerV));
            return holder;
        } else {
            // When the container is some other view, the inflated item is not added to it and the
            // holder wraps only the container.
            AlphaIndexerHolder<VH> holder =
                    new AlphaIndexerHolder<>(v, textView);
            holder.setVh(onCreateHnViewHolder(parent, viewType, innerV));
            return holder;
        }
    }

    /**
     * Returns null unless a subclass overrides it, which leaves the holder's inner holder unset.
     */
    protected VH onCreateHnViewHolder(@NonNull ViewGroup parent, int viewType, View innerV) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast to VH is unchecked because of erasure, so it does not test the holder's type at
        // run time.
        super.onBindViewHolder((VH) holder, position);
    }

    public static class AlphaIndexerHolder<VH> extends RecyclerView.ViewHolder {
        TextView sectionTextView;
        TextView indexTextView;
        VH vh;

        AlphaIndexerHolder(View v, TextView textView) {
            super(v);
            indexTextView = textView;
            // Looked up in the container by id, so it is null when the container layout has no
            // such view.
            sectionTextView = v.findViewById(R.id.section_text);
        }

        public void setVh(VH vh) {
            this.vh = vh;
        }
    }
}
