/*
 * Stand-in for the ROM's input-method helper (replaces
 * com.hihonor.android.view.inputmethod.InputMethodManagerEx): the stock InputMethodManager.
 */
package com.hihonor.android.view.inputmethod;

import android.view.inputmethod.InputMethodManager;

public class InputMethodManagerEx {
    public static int getInputMethodWindowVisibleHeight(InputMethodManager manager) {
        return manager.getInputMethodWindowVisibleHeight();
    }

    public static void toggleSoftInput(InputMethodManager manager, int showFlags, int hideFlags) {
        manager.toggleSoftInput(showFlags, hideFlags);
    }
}
