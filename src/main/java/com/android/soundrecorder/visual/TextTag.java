package com.android.soundrecorder.visual;

import android.content.Context;
import android.text.Editable;

import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;

/**
 * A tag of type 1 whose content is taken from an edit view.
 */
public class TextTag extends RecorderTag {

    private HwEditText mEditView = null;

    TextTag(final Context context) {
        super(context, 1);
    }

    /**
     * set edit view for tag.
     * @param editView : the edit view inner text card.
     */
    public void setEditView(HwEditText editView) {
        this.mEditView = editView;
    }

    /**
     * deal with the content of text tag.
     * @param isEditMode : current is edit mode or not.
     */
    public void doActualWork(boolean isEditMode) {
        String content = "";
        if (mEditView != null) {
            Editable editable = mEditView.getText();
            content = editable.toString();
        }
        // Content becomes null when the text is empty or holds only tabs, carriage returns or line
        // feeds. Otherwise the original text is kept unchanged, spaces included.
        if (!"".equals(VisualRecorderUtils.replaceBlankEnterChars(content))) {
            setContent(content);
        } else {
            setContent(null);
        }
    }
}
