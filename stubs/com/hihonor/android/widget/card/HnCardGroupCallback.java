/*
 * Stand-in for the ROM's card-list grouping callback (replaces
 * com.hihonor.android.widget.card.HnCardGroupCallback): the card group of a list position.
 */
package com.hihonor.android.widget.card;

public interface HnCardGroupCallback {
    int getCardGroupId(int position);

    /** Start padding of the divider below a position; the stock list draws it full width. */
    default int getDividerPaddingStart(int position) {
        return 0;
    }

    default int getDividerPaddingEnd(int position) {
        return 0;
    }
}
