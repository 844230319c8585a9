/*
 * Mutable holder of three counts for an ASR page: bubbles, ASR text and summary text. Each field
 * starts at zero, and each setter stores any int as given, negatives included, with no validation.
 */
package com.hihonor.hivoice.manager.entity;

public class AsrPageInfo {
    /**
     * asr bubble count
     */
    private int asrBubbleCount;

    /**
     * asr text count
     */
    private int asrTextCount;

    /**
     * summary text count
     */
    private int summaryTextCount;

    public int getAsrBubbleCount() {
        return asrBubbleCount;
    }

    public int getAsrTextCount() {
        return asrTextCount;
    }

    public int getSummaryTextCount() {
        return summaryTextCount;
    }

    public void setAsrBubbleCount(int asrBubbleCount) {
        this.asrBubbleCount = asrBubbleCount;
    }

    public void setAsrTextCount(int asrTextCount) {
        this.asrTextCount = asrTextCount;
    }

    public void setSummaryTextCount(int summaryTextCount) {
        this.summaryTextCount = summaryTextCount;
    }
}
