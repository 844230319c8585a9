/*
 * Button ids sent through EditButtonView's click callback: 0 opens the cut popup and 1 opens the
 * mark list.
 */
package com.hihonor.hivoice.audio.edit.util;

public class ViewConstants {
    public static final int EDIT_BUTTON_ID = 0;
    public static final int MARK_BUTTON_ID = 1;
}
