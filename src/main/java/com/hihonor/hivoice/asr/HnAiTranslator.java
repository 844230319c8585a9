/*
 * Turns the callback-based TextTranslation API into blocking calls. translateTexts builds a
 * request plus a Bundle of timeouts and a business tag, then hands the request to a
 * TranslationListener that shares an AtomicReference and a one-count CountDownLatch with the
 * caller. The caller then waits up to 5 seconds for the listener to store a TranslationInfo and
 * count down. A service error is stored as a ServerException and rethrown on the calling thread,
 * while timeouts and interrupts both surface as TimeoutException. translate is the single-text
 * form and joins the translated pieces. If callbacks arrive on the calling thread, the wait can
 * only end by timeout.
 */
package com.hihonor.hivoice.asr;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.intelligent.bean.ErrorInfo;
import com.hihonor.intelligent.bean.ExecuteResult;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.interfaces.TextTranslation;
import com.hihonor.intelligent.translate.request.TextTranslateRequest;
import com.hihonor.intelligent.translate.result.DetectResult;
import com.hihonor.intelligent.translate.result.SupportLanguageResult;
import com.hihonor.intelligent.translate.result.TextTranslateResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 文本翻译接口
 */
public class HnAiTranslator {
    public final TextTranslation textTranslation;

    /**
     * 构造函数
     *
     * @param textTranslation 文本翻译
     */
    public HnAiTranslator(@NonNull TextTranslation textTranslation) {
        this.textTranslation = textTranslation;
    }

    /**
     * 文本翻译
     *
     * @param srcText 待翻译文本
     * @param srcLang 源语言
     * @param dstLang 目标语言
     * @return 译文
     * @throws TimeoutException 等待翻译结果超时
     * @throws ServerException 翻译服务返回错误
     */
    public String translate(String srcText, String srcLang, String dstLang) throws TimeoutException, ServerException {
        // Example: if translateTexts returns ["Hello", null, "world"], this yields "Helloworld".
        // An empty or null list yields "", which includes the early returns for null languages.
        return Optional.ofNullable(translateTexts(Collections.singletonList(srcText), srcLang, dstLang))
                .map(Collection::stream)
                .orElse(Stream.empty())
                .filter(Objects::nonNull)
                .collect(Collectors.joining(""));
    }

    /**
     * 批量文本翻译
     *
     * @param srcTextList 待翻译文本列表
     * @param srcLang 源语言
     * @param dstLang 目标语言
     * @return 译文列表
     * @throws TimeoutException 等待翻译结果超时
     * @throws ServerException 翻译服务返回错误
     */
    public List<String> translateTexts(List<String> srcTextList, String srcLang, String dstLang)
            throws TimeoutException, ServerException {
        // Invalid input returns an empty list without calling the service, so an empty result does
        // not by itself mean a translation was attempted.
        if (Stream.of(srcLang, dstLang).anyMatch(Objects::isNull)) {
            LogUtils.logError("Translator", "null params");
            return new ArrayList<>();
        }
        if (CollectionUtils.isNullOrEmpty(srcTextList)) {
            LogUtils.logError("Translator", "srcTextList is null params");
            return new ArrayList<>();
        }
        TextTranslateRequest request = new TextTranslateRequest();
        request.setTexts(srcTextList);
        request.setSrcLanguage(srcLang);
        request.setDstLanguage(dstLang);
        Bundle bundle = new Bundle();
        // Values are strings in milliseconds: 3000 ms for DNS and 5000 ms for connect. The latch
        // wait below is also 5 s, so a slow connect can outlast it.
        bundle.putString("dns_timeout", "3000");
        bundle.putString("connect_timeout", "5000");
        // Count of one: the first countDown from the listener releases the wait.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<TranslationInfo> reference = new AtomicReference<>();
        bundle.putString("businessTag", HnAIAgent.getInstance().getBusinessTag(ContextUtils.appContext));
        textTranslation.translate(request, bundle, new TranslationListener(this, reference, latch));
        try {
            // await returns false once 5 seconds pass without a countDown.
            if (!latch.await(5, TimeUnit.SECONDS)) {
                Log.e("Translator", "getSupportLanguage wait timeout.");
                throw new TimeoutException("get lan list timeout.");
            }
            TranslationInfo info = reference.get();
            // An empty list is returned if the latch was released without a TranslationInfo being
            // stored.
            if (info == null) {
                return new ArrayList<>();
            }
            if (info.error != null) {
                throw info.error;
            }
            return info.getDstTexts();
        } catch (InterruptedException e) {
            Log.e("Translator", "getSupportLanguage interrupted.");
            Thread.currentThread().interrupt();
            throw new TimeoutException("translate interrupted.");
        }
    }

    /**
     * Filled by TranslationListener with either error or results, never both.
     */
    public static class TranslationInfo {
        public ServerException error;
        public List<TextTranslateResult.Result> results;

        /**
         * A null results list gives an empty list and null entries are skipped. getDst values are
         * not filtered, so the returned list may contain nulls, which translate drops.
         */
        public List<String> getDstTexts() {
            return Optional.ofNullable(results)
                    .map(Collection::stream)
                    .orElse(Stream.empty())
                    .filter(Objects::nonNull)
                    .map(TextTranslateResult.Result::getDst)
                    .collect(Collectors.toList());
        }
    }

    /**
     * 异常信息
     */
    public static class ServerException extends Exception {
        private final int code;

        /**
         * Holds the service's reason as the message and its error code.
         */
        public ServerException(String msg, int errCode) {
            super(msg);
            this.code = errCode;
        }
    }

    public static class SupportLanguageListener implements EventListener {
        public void onSupportLanguageResult(SupportLanguageResult callResult) {
            Optional.ofNullable(callResult)
                    .map(SupportLanguageResult::getLanguages)
                    .map((list) -> {
                        return Boolean.valueOf(list.contains(null));
                    })
                    .orElse(Boolean.FALSE)
                    .booleanValue();
            throw null;
        }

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

    /**
     * Shares reference and latch with the translateTexts call that created it, so each instance
     * serves exactly one request.
     */
    public static class TranslationListener implements EventListener {
        public final HnAiTranslator translator;
        public final AtomicReference<HnAiTranslator.TranslationInfo> reference;
        public final CountDownLatch latch;

        public TranslationListener(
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
            // compareAndSet keeps only the first outcome; a later callback cannot replace it, and
            // a second countDown on a zero latch has no effect.
            reference.compareAndSet(null, info);
            latch.countDown();
        }

        public void onEvent(ExecuteResult result) {
            TextTranslateResult textTranslateResult = (TextTranslateResult) result;
            // A null result neither stores anything nor counts down, so the waiting caller runs on
            // to the 5-second timeout.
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
            // This variant touches neither the reference nor the latch, so an error delivered only
            // this way leaves translateTexts waiting until timeout.
            EventListener.super.onError(info);
        }
    }

    public static class LanguageDetectListener implements EventListener {
        /**
         * Not initialized here; it must be assigned before an event arrives, since onEvent appends
         * to it directly.
         */
        public StringBuilder builder;

        /**
         * Errors are only logged, so builder stays unchanged and a caller reading it sees no
         * detected language.
         */
        public void onError(int errCode, String reason) {
            LogUtils.logError("Translator", "detectResult onError msg:" + reason + " code:" + errCode);
        }

        public void onEvent(ExecuteResult result) {
            DetectResult callResult = (DetectResult) result;
            // Each event appends its language with no separator, so two events with "en" and "fr"
            // leave "enfr".
            this.builder.append(callResult.getLanguage());
            LogUtils.logInfo("Translator", "detectResult:" + callResult.getLanguage());
        }

        @Override
        public void onError(ErrorInfo info) {
            EventListener.super.onError(info);
        }
    }
}
