/*
 * Singleton sampler that exposes the shared playback cache through the AudioSampler API: sampling
 * returns the cache's live array, duration comes from the cache and may backfill samples, and
 * stopping releases the cache.
 */
package com.hihonor.hivoice.waveform.sample.realtime;

import com.hihonor.hivoice.waveform.sample.AudioSampler;

public class MediaPlayerSampler extends AudioSampler {
    public static final MediaPlayerSampler INSTANCE = new MediaPlayerSampler();
    private static final MediaPlayerSampleCache CACHE = MediaPlayerSampleCache.getInstance();

    private MediaPlayerSampler() {
    }

    @Override
    public AtomicArrayDataSource doSample() {
        return CACHE.getSamples();
    }

    @Override
    public void doStop() {
        super.doStop();
        CACHE.release();
    }

    @Override
    public long getDuration() {
        return CACHE.getDuration();
    }
}
