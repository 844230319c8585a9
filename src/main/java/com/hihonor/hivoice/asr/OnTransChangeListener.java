/*
 * Receives three events: a translation item chosen with a non-null status, translation closed, and
 * popup dismissed.
 */
package com.hihonor.hivoice.asr;

import androidx.annotation.NonNull;

import com.hihonor.hivoice.asr.entity.TransStatus;

/**
 * 切换翻译语言回调接口
 *
 */
public interface OnTransChangeListener {

    void clickSwitchTransItem(@NonNull TransStatus status);

    void closeTrans(TransStatus status);

    void dismissPopWindow();
}
