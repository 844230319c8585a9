package com.hihonor.uikit.hwrecyclerview.card.adapter;

import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the UI kit's card adapter (com.hihonor.uikit.hwrecyclerview.card.adapter.HnAbsCardAdapter),
 * which no registry serves. Neighbouring rows of one group form one card: the first row of a group
 * gets the rounded top corners, the last one the rounded bottom corners. Where
 * isNeedSetInterfaceColor is true the card is filled with the theme's floating background colour.
 */
public abstract class HnAbsCardAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final float CORNER_RADIUS_DP = 16f;

    /**
     * The card group of the row at groupPosition.
     */
    protected abstract int getGroupId(int groupPosition);

    public boolean isNeedSetInterfaceColor() {
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        if (!isNeedSetInterfaceColor()) {
            return;
        }
        int group = getGroupId(position);
        boolean first = position == 0 || getGroupId(position - 1) != group;
        boolean last = position == getItemCount() - 1 || getGroupId(position + 1) != group;
        float radius = CORNER_RADIUS_DP * holder.itemView.getResources().getDisplayMetrics().density;
        float top = first ? radius : 0f;
        float bottom = last ? radius : 0f;
        GradientDrawable card = new GradientDrawable();
        card.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        TypedArray colors = holder.itemView.getContext().obtainStyledAttributes(
                new int[]{android.R.attr.colorBackgroundFloating});
        card.setColor(colors.getColor(0, 0xFFFFFFFF));
        colors.recycle();
        holder.itemView.setBackground(card);
    }
}
