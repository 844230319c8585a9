/*
 * Single-method callback that passes the chosen SpeakerInfo to its implementer.
 */
package com.hihonor.hivoice.asr;

import com.hihonor.hivoice.asr.entity.SpeakerInfo;

/**
 * 选择说话人回调接口
 *
 */
public interface OnSpeakerSelectListener {

    void onSpeakSelect(SpeakerInfo speaker);
}
