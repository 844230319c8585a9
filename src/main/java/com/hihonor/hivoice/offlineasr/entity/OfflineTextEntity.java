/*
 * Recognized text segment with its user id, start offset, duration and a list of per-word timings.
 */
package com.hihonor.hivoice.offlineasr.entity;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class OfflineTextEntity {
    public String userId;
    public String text;
    public long offset;
    public long duration;
    public List<WordOffsetItem> wordOffset;

    public static class WordOffsetItem {
        public String word;
        public long offset;
        public long duration;

        /**
         * Stores the second argument in offset and the third in duration, so callers pass the
         * word, then the offset, then the duration, by position.
         */
        public WordOffsetItem(String word, long byteIndex, long offset) {
            this.word = word;
            this.offset = byteIndex;
            this.duration = offset;
        }
    }

    public List<WordOffsetItem> getWordOffset() {
        return this.wordOffset;
    }

    public void setWordOffset(List<WordOffsetItem> wordOffset) {
        this.wordOffset = wordOffset;
    }
}
