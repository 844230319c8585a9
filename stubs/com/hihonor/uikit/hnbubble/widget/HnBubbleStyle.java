package com.hihonor.uikit.hnbubble.widget;

/**
 * Stand-in for the UI kit's bubble style (com.hihonor.uikit.hnbubble.widget.HnBubbleStyle), which no
 * registry serves.
 */
public class HnBubbleStyle {
    /**
     * Side of the bubble that points at its anchor: TOP puts the bubble below the anchor, BOTTOM
     * above it.
     */
    public enum ArrowDirection {
        TOP,
        BOTTOM
    }
}
