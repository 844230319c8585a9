package com.android.soundrecorder.visual;

import android.content.Context;

import com.android.soundrecorder.util.AppUtils;

import java.lang.ref.WeakReference;

/**
 * Base for tags that hold optional text content. The context is held weakly, so a tag does not
 * keep it alive.
 */
public class RecorderTag {

    private float mDensity;
    WeakReference<Context> mContextWrapper;
    /**
     * Null means the tag has no content.
     */
    String mContent = null;
    private int mType;

    RecorderTag(final Context context, final int type) {
        this.mType = type;
        this.mContextWrapper = new WeakReference<>(context);
        mDensity = AppUtils.getResources().getDisplayMetrics().density;
    }

    /**
     * get content of the tag.
     * @return content.
     */
    public String getContent() {
        return mContent;
    }

    /**
     * set content for tag.
     * @param content : content of text tag.
     */
    public void setContent(String content) {
        mContent = content;
    }
}
