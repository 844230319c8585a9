package com.hihonor.soundrecorder.model.bean;

/**
 * Immutable: duration is fixed when build runs.
 */
public class RecordTimeBean {
    private final long duration;

    private RecordTimeBean(Builder builder) {
        this.duration = builder.duration;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * RecordTimeBean builder static inner class.
     */
    public static final class Builder {
        /**
         * Stays 0 if withDuration is never called.
         */
        private long duration;
        /**
         * Private, so instances come only from newBuilder().
         */
        private Builder() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Accepts any long, negatives included; the last call wins.
         */
        public Builder withDuration(long val) {
            duration = val;
            return this;
        }

        /**
         * Returns a {@code RecordTimeBean} built from the parameters previously set.
         * @return a {@code RecordTimeBean} built with parameters of this {@code RecordTimeBean.Builder}
         */
        public RecordTimeBean build() {
            // Copies the current value, so the builder can be reused without changing beans
            // already built.
            return new RecordTimeBean(this);
        }
    }
}
