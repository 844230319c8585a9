/*
 * Optional tag-editing hooks; every method has an empty default, and isEditing reports false
 * unless overridden.
 */
package com.hihonor.hivoice.waveform;

import android.view.View;

public interface TagCallback {

    default  void updateTag() {}

    default void  setStartHandleTime(long timeStamp) {}

    default void  setEndHandleTime(long timeStamp) {}

    default boolean  isEditing() {
        return false;
    }
    default void showNewTagPopupMenu(View view, int lineIndex) {}


}
