/*
 * Speech recognition result that adds to ExecuteResult an utterance id, a user id, the recognized
 * text, a result type, a lid value, an offset and a duration, a segmentation flag and a list of
 * per-word timings. Every top-level field has both a getter and a setter. The nested WordOffset
 * entries expose getters for offset and duration only. Where no @SerializedName is given, Gson
 * maps JSON keys by field name.
 */
package com.hihonor.intelligent.asr.result;

import com.google.gson.annotations.SerializedName;
import com.hihonor.intelligent.bean.ExecuteResult;

import java.util.List;

public class SpeechRecognizerResult extends ExecuteResult {
    private String uttId;
    /**
     * The annotation repeats the field name, so renaming the Java field would still keep the JSON
     * key wordOffset.
     */
    @SerializedName("wordOffset")
    private List<WordOffset> wordOffset;
    private String userId;
    /**
     * The field is named isNeedSegment while its setter is setNeedSegment; field-based mapping
     * uses the field name, so the key stays isNeedSegment.
     */
    private boolean isNeedSegment;
    private long offset;
    private long duration;
    private String resultType;
    private String text;
    private String lid;

    public String getUttId() {
        return uttId;
    }

    public void setUttId(String uttId) {
        this.uttId = uttId;
    }

    public List<WordOffset> getWordOffset() {
        return wordOffset;
    }

    public void setWordOffset(List<WordOffset> wordOffset) {
        this.wordOffset = wordOffset;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isNeedSegment() {
        return isNeedSegment;
    }

    public void setNeedSegment(boolean needSegment) {
        isNeedSegment = needSegment;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getOffset() {
        return offset;
    }

    public long getDuration() {
        return duration;
    }

    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }

    public String getLid() {
        return lid;
    }

    /**
     * Holds the timing of one word; the boxed Integer fields stay null when a value is absent
     * instead of defaulting to 0.
     */
    public static class WordOffset {
        @SerializedName("offset")
        private Integer offset;
        @SerializedName("duration")
        private Integer duration;
        @SerializedName("word")
        private String word;

        public Integer getOffset() {
            return offset;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public Integer getDuration() {
            return duration;
        }

        /**
         * Any unset field prints as null, e.g. WordOffset{ word='hi', offset=null, duration=null}.
         */
        @Override
        public String toString() {
            return "WordOffset{" +
                " word='" + word + '\'' +
                ", offset=" + offset +
                ", duration=" + duration +
                '}';
        }
    }
}
