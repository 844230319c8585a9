package com.hihonor.hivoice.asr;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.intelligent.interfaces.TextTranslation;
import com.hihonor.intelligent.translate.request.TextTranslateRequest;
import com.hihonor.intelligent.translate.result.TextTranslateResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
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
        // Joins all translated pieces with no separator and drops nulls. An empty or rejected
        // request gives "".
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
        // A null language or an empty text list returns an empty list without calling the service,
        // so callers cannot tell it apart from an empty translation.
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
        // Timeouts are passed as strings in milliseconds: 3000 ms for DNS and 5000 ms for connect.
        bundle.putString("dns_timeout", "3000");
        bundle.putString("connect_timeout", "5000");
        // The callback counts the latch down once, and the reference keeps only the first outcome.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<TranslationInfo> reference = new AtomicReference<>();
        bundle.putString("businessTag", HnAIAgent.getInstance().getBusinessTag(ContextUtils.appContext));
        textTranslation.translate(request, bundle, new HnAiTranslator$2(this, reference, latch));
        try {
            // Waits at most 5 seconds. Since DNS plus connect may take up to 3000 + 5000 ms, this
            // wait can expire first and throw TimeoutException.
            if (!latch.await(5, TimeUnit.SECONDS)) {
                Log.e("Translator", "getSupportLanguage wait timeout.");
                throw new TimeoutException("get lan list timeout.");
            }
            TranslationInfo info = reference.get();
            if (info == null) {
                return new ArrayList<>();
            }
            // A service error reported on the callback thread is rethrown here in the caller's
            // thread.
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
     * The callback fills either error or results.
     */
    public static class TranslationInfo {
        public ServerException error;
        public List<TextTranslateResult.Result> results;

        /**
         * Missing results give an empty list. Null entries are skipped, but a null getDst value
         * stays in the list.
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

        public ServerException(String msg, int errCode) {
            super(msg);
            this.code = errCode;
        }
    }
}
