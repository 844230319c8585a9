/*
 * Singleton sampler that delegates to the shared MediaPlayerSampleCache: each sample call passes
 * the inherited period to the cache and returns its growing store, duration comes from the cache
 * clock, and stopping releases the cache after the superclass stop.
 */
package com.hihonor.soundrecorder.sample.realtime;

import com.hihonor.soundrecorder.sample.AudioSampler;

public class MediaPlayerSampler extends AudioSampler {
    public static final MediaPlayerSampler INSTANCE = new MediaPlayerSampler();

    private static final MediaPlayerSampleCache CACHE = MediaPlayerSampleCache.getInstance();

    private MediaPlayerSampler() {

    }

    @Override
    protected AtomicArrayDataSource doSample() {
        MediaPlayerSampleCache cache = CACHE;
        cache.setSamplingPeriodUs(samplePeriodUs);
        return cache.getSamples();
    }

    @Override
    public long getDuration() {
        return CACHE.getDuration();
    }

    @Override
    protected void doStop() {
        super.doStop();
        CACHE.release();
    }
}
