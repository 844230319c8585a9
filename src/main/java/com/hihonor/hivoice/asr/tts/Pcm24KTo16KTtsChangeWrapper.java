/*
 * Wraps another OnTtsChangeListener and passes each non-null audio chunk through
 * PcmReSampler.resamplePcm before forwarding it with the same finished flag. If resampling throws,
 * the original bytes are forwarded instead. A null chunk, such as the final call after completion,
 * goes through unchanged.
 */
package com.hihonor.hivoice.asr.tts;

import com.hihonor.hivoice.asr.OnTtsChangeListener;
import com.hihonor.hivoice.audio.edit.editor.PcmReSampler;
import com.hihonor.hivoice.log.LogUtils;

public class Pcm24KTo16KTtsChangeWrapper implements OnTtsChangeListener {
    private static final String TAG = "Pcm24KTo16KTtsChangeWrapper";

    private OnTtsChangeListener listener;

    public Pcm24KTo16KTtsChangeWrapper(OnTtsChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTtsResult(byte[] data, boolean finished) {
        if (data!= null){
            try {
                byte[] resampled =  PcmReSampler.resamplePcm(data);
                listener.onTtsResult(resampled, finished);
            }catch (Exception e){
                LogUtils.logWarn(TAG,"onTtsResult error," + e.getMessage());
                listener.onTtsResult(data, finished);
            }
        }else {
            listener.onTtsResult(data, finished);
        }
    }
}
