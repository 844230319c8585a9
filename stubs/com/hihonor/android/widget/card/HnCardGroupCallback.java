/*
 * Stand-in for the ROM's card-list grouping callback (replaces
 * com.hihonor.android.widget.card.HnCardGroupCallback): the card group of a list position.
 */
package com.hihonor.android.widget.card;

public interface HnCardGroupCallback {
    int getCardGroupId(int position);
}
