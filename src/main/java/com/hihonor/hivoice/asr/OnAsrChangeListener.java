/*
 * Receives three events: an ASR item chosen with a non-null status, ASR closed, and popup
 * dismissed.
 */
package com.hihonor.hivoice.asr;

import androidx.annotation.NonNull;

import com.hihonor.hivoice.asr.entity.AsrStatus;

/**
 * 语音识别切换回调接口
 *
 */
public interface OnAsrChangeListener {

    void clickAsrItem(@NonNull AsrStatus status);

    void closeAsr(AsrStatus status);

    void dismissPopWindow();

}
