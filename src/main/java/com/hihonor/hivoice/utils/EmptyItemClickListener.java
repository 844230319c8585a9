/*
 * A listener for popup item clicks that does nothing, so clicks on the items are ignored.
 */
package com.hihonor.hivoice.utils;

import android.view.View;

public class EmptyItemClickListener implements PopupWindowUtils.ItemClickListener {
    @Override
    public void onClick(View view, Object itemData) {
    }
}
