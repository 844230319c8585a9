package com.hihonor.hivoice.asr;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.intelligent.bean.ErrorInfo;
import com.hihonor.intelligent.bean.ExecuteResult;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.translate.result.DetectResult;

/**
 * Appends each detected language to builder, which must be set before any event arrives or onEvent
 * throws NullPointerException.
 */
public class HnAiTranslator$3 implements EventListener {
  public StringBuilder builder;

  /**
   * Errors are only logged and leave builder unchanged.
   */
  public void onError(int errCode, String reason) {
    LogUtils.logError("Translator", "detectResult onError msg:" + reason + " code:" + errCode);
  }

  public void onEvent(ExecuteResult result) {
    DetectResult callResult = (DetectResult) result;
    this.builder.append(callResult.getLanguage());
    LogUtils.logInfo("Translator", "detectResult:" + callResult.getLanguage());
  }

  @Override
  public void onError(ErrorInfo info) {
    EventListener.super.onError(info);
  }
}
