package com.hihonor.uikit.hnswipelayout.widget;

import android.widget.ImageView;

/**
 * Part of the HnSwipeLayout stand-in (the UI kit is served by no registry): one image item of the
 * bottom view, and whether it is the delete item.
 */
public class BottomViewItem {
    private final ImageView mView;

    private final boolean mDeleteItem;

    public BottomViewItem(ImageView view, boolean deleteItem) {
        mView = view;
        mDeleteItem = deleteItem;
    }

    public ImageView getView() {
        return mView;
    }

    public boolean isDeleteItem() {
        return mDeleteItem;
    }

    /**
     * The item's drawable where it is the kit's DeleteDrawable, else null.
     */
    public DeleteDrawable getDeleteDrawable() {
        return mView.getDrawable() instanceof DeleteDrawable ? (DeleteDrawable) mView.getDrawable() : null;
    }
}
