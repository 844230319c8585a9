package com.hihonor.soundrecorder.ui.adapter;

import java.io.Serializable;

/**
 * One optional service on the extension description page: its title, its summary, whether it is
 * switched on, and whether its switch can be used. It travels between the privacy welcome page and
 * the extension description page as an extra, so it is Serializable.
 */
public class RecorderExpandedItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean mStatus;

    /**
     * Available unless set otherwise: only the voice improvement item depends on another switch.
     */
    private boolean mIsAvailable = true;

    private String mItemTitle;

    private String mItemContent;

    /**
     * 0 speech to text, 1 voice improvement, 2 AI meeting minutes; -1 when not set.
     */
    private int mType = -1;

    public boolean getStatus() {
        return mStatus;
    }

    public void setStatus(boolean status) {
        mStatus = status;
    }

    public boolean isAvailable() {
        return mIsAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        mIsAvailable = isAvailable;
    }

    public String getItemTitle() {
        return mItemTitle;
    }

    public void setItemTitle(String itemTitle) {
        mItemTitle = itemTitle;
    }

    public String getItemContent() {
        return mItemContent;
    }

    public void setItemContent(String itemContent) {
        mItemContent = itemContent;
    }

    /**
     * The type set by setType, or the given list position when none was set.
     */
    public int getType(int position) {
        return mType >= 0 ? mType : position;
    }

    public void setType(int type) {
        mType = type;
    }
}
