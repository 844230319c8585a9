package com.hihonor.uikit.hnlistpopupwindow.widget;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the UI kit's popup menu entry (com.hihonor.uikit.hnlistpopupwindow.widget.ItemData),
 * which the tree's HnListPopAdapter reads but does not hold: an id, an icon and a title.
 */
public class ItemData {
    public int mId;

    public Drawable mImage;

    public String mTitle;

    public ItemData(int id, Drawable image, String title) {
        mId = id;
        mImage = image;
        mTitle = title;
    }
}
