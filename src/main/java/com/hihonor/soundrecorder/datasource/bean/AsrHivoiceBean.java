/*
 * Holds a list of recognized text entries, each with content, timing values, flags and a sentence
 * index. It also answers whether the list is empty or carries any text.
 */
package com.hihonor.soundrecorder.datasource.bean;

import android.text.TextUtils;

import java.util.List;

public class AsrHivoiceBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    /**
     * Unlike isEmpty, this ignores null entries and entries with null or empty content. For
     * example, a list of one null and one entry with "" is not empty but has no content.
     */
    public boolean hasContent() {
        return list != null && !list.isEmpty() && list.stream()
            .anyMatch(bean -> bean != null && !TextUtils.isEmpty(bean.getContent()));
    }

    public static class ListBean {

        private String content;
        private long second;
        private long secSecond;
        private boolean isFinal;
        private boolean self;
        private int sentenceIndex;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setIsFinal(boolean isFinal) {
            this.isFinal = isFinal;
        }

        public void setSecSecond(long secSecond) {
            this.secSecond = secSecond;
        }

        public long getSecond() {
            return second;
        }

        public void setSecond(long second) {
            this.second = second;
        }

        public void setSelf(boolean self) {
            this.self = self;
        }

        /**
         * The int field is widened to long on return.
         */
        public long getSentenceIndex() {
            return sentenceIndex;
        }

        public void setSentenceIndex(int sentenceIndex) {
            this.sentenceIndex = sentenceIndex;
        }
    }
}
