package com.hihonor.soundrecorder.common;

/**
 * The type Media attributes.
 */
public class MediaAttributes {
    /**
     * These fields have no setters and are written only in Builder.build, so a built instance does
     * not change.
     */
    private int mOutputFormat;
    private int mAudioEncoder;
    private int mAudioChannels;
    private int mSamplingRate;
    private int mBitRate;

    /**
     * Gets output format.
     *
     * @return the output format
     */
    public int getOutputFormat() {
        return mOutputFormat;
    }

    /**
     * Gets audio encoder.
     *
     * @return the audio encoder
     */
    public int getAudioEncoder() {
        return mAudioEncoder;
    }

    /**
     * Gets audio channels.
     *
     * @return the audio channels
     */
    public int getAudioChannels() {
        return mAudioChannels;
    }

    /**
     * Gets sampling rate.
     *
     * @return the sampling rate
     */
    public int getSamplingRate() {
        return mSamplingRate;
    }

    /**
     * Gets bit rate.
     *
     * @return the bit rate
     */
    public int getBitRate() {
        return mBitRate;
    }

    /**
     * The type Builder.
     */
    public static class Builder{

        /**
         * Any field left unset stays 0. build copies the values as they are, without validation.
         */
        private int mOutputFormat;
        private int mAudioEncoder;
        private int mAudioChannels;
        private int mSamplingRate;
        private int mBitRate;

        public Builder() {
        }

        /**
         * Sets output format.
         *
         * @param outputFormat the output format
         * @return this builder
         */
        public Builder setOutputFormat(int outputFormat) {
            this.mOutputFormat = outputFormat;
            return this;
        }

        /**
         * Sets audio encoder.
         *
         * @param audioEncoder the audio encoder
         * @return this builder
         */
        public Builder setAudioEncoder(int audioEncoder) {
            this.mAudioEncoder = audioEncoder;
            return this;
        }

        /**
         * Sets audio channels.
         *
         * @param audioChannels the audio channels
         * @return this builder
         */
        public Builder setAudioChannels(int audioChannels) {
            this.mAudioChannels = audioChannels;
            return this;
        }

        /**
         * Sets sampling rate.
         *
         * @param samplingRate the sampling rate
         * @return this builder
         */
        public Builder setSamplingRate(int samplingRate) {
            this.mSamplingRate = samplingRate;
            return this;
        }

        /**
         * Sets bit rate.
         *
         * @param bitRate the bit rate
         * @return this builder
         */
        public Builder setBitRate(int bitRate) {
            this.mBitRate = bitRate;
            return this;
        }

        /**
         * Build media attributes.
         *
         * @return the media attributes
         */
        public MediaAttributes build(){
            // Each call returns a new object, so one builder can produce several instances. Later
            // setter calls do not affect instances already built.
            MediaAttributes mediaAttributes = new MediaAttributes();
            mediaAttributes.mOutputFormat = this.mOutputFormat;
            mediaAttributes.mAudioEncoder = this.mAudioEncoder;
            mediaAttributes.mAudioChannels = this.mAudioChannels;
            mediaAttributes.mSamplingRate = this.mSamplingRate;
            mediaAttributes.mBitRate = this.mBitRate;
            return mediaAttributes;
        }

    }
}
