/*
 * Stand-in for the ROM's card-list grouping callback (replaces
 * com.hihonor.android.widget.card.HnCardGroupCallback): the card group of a list position and
 * the start and end insets of its divider.
 */
package com.hihonor.android.widget.card;

public interface HnCardGroupCallback {
    int getCardGroupId(int position);

    int getDividerPaddingStart(int position);

    int getDividerPaddingEnd(int position);
}
