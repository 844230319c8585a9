package com.hihonor.hivoice.asr;

import android.util.Log;

import com.hihonor.intelligent.bean.ErrorInfo;
import com.hihonor.intelligent.bean.ExecuteResult;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.translate.result.TextTranslateResult;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Translation callback for translateTexts: it stores one TranslationInfo in the shared reference,
 * then releases the waiting caller.
 */
public class HnAiTranslator$2 implements EventListener {
  public final HnAiTranslator translator;
  public final AtomicReference<HnAiTranslator.TranslationInfo> reference;
  public final CountDownLatch latch;

  public HnAiTranslator$2(
      HnAiTranslator translator,
      AtomicReference<HnAiTranslator.TranslationInfo> reference,
      CountDownLatch latch) {
    this.translator = translator;
    this.reference = reference;
    this.latch = latch;
  }

  public void onError(int errCode, String reason) {
    Log.i(
        "Translator", String.format(Locale.ROOT, "trans error: code: %d ,msg: %s", errCode, reason));
    HnAiTranslator.TranslationInfo info = new HnAiTranslator.TranslationInfo();
    info.error = new HnAiTranslator.ServerException(reason, errCode);
    // compareAndSet keeps only the first outcome. Storing before countDown means the caller sees
    // the info once await returns.
    reference.compareAndSet(null, info);
    latch.countDown();
  }

  public void onEvent(ExecuteResult result) {
    TextTranslateResult textTranslateResult = (TextTranslateResult) result;
    // A null result neither stores info nor counts down, so the caller waits until its 5-second
    // timeout.
    if (textTranslateResult == null) {
      Log.e("Translator", "trans result null.");
    } else {
      HnAiTranslator.TranslationInfo info = new HnAiTranslator.TranslationInfo();
      info.results = textTranslateResult.getResult();
      reference.compareAndSet(null, info);
      latch.countDown();
    }
  }

  @Override
  public void onError(ErrorInfo info) {
    EventListener.super.onError(info);
  }
}
