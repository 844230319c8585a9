package com.hihonor.hivoice.asr;

import android.util.Log;

import com.hihonor.intelligent.bean.ErrorInfo;
import com.hihonor.intelligent.bean.ExecuteResult;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.translate.result.SupportLanguageResult;

import java.util.Locale;
import java.util.Optional;

/**
 * Listener for the supported-language query.
 */
public class HnAiTranslator$1 implements EventListener {
  public void onSupportLanguageResult(SupportLanguageResult callResult) {
    ((Boolean)
            Optional.ofNullable(callResult)
                .map(SupportLanguageResult::getLanguages)
                .map((list) -> {
                  return Boolean.valueOf(list.contains(null));
                })
                .orElse(Boolean.FALSE))
        .booleanValue();
    throw null;
  }

  /**
   * Formats with Locale.ROOT so the logged code and message do not depend on the device locale.
   */
  public void onError(int errCode, String reason) {
    Log.i(
        "Translator",
        String.format(Locale.ROOT, "get lans error: code: %d ,msg: %s", errCode, reason));
    new HnAiTranslator.ServerException(reason, errCode);
    throw null;
  }

  public void onEvent(ExecuteResult result) {
    onSupportLanguageResult((SupportLanguageResult) result);
    throw null;
  }

  @Override
  public void onError(ErrorInfo info) {
    EventListener.super.onError(info);
  }
}
