/*
 * Stand-in for the AI SDK's text translation interface (outside code, missing from the tree). The
 * tree's translate.impl.TextTranslationImpl implements it; the Bundle forms hand the caller's
 * options on as the string map that implementation reads.
 */
package com.hihonor.intelligent.interfaces;

import android.os.Bundle;

import com.hihonor.intelligent.translate.request.DetectRequest;
import com.hihonor.intelligent.translate.request.TextTranslateRequest;
import com.hihonor.intelligent.translate.result.DetectResult;
import com.hihonor.intelligent.translate.result.TextTranslateResult;

import java.util.HashMap;
import java.util.Map;

public interface TextTranslation {
    void translate(TextTranslateRequest request, Map<String, String> extendedParameters,
        EventListener<TextTranslateResult> listener);

    void detect(DetectRequest request, EventListener<DetectResult> listener);

    default void translate(TextTranslateRequest request, Bundle options, EventListener<TextTranslateResult> listener) {
        Map<String, String> map = new HashMap<>();
        if (options != null) {
            for (String key : options.keySet()) {
                map.put(key, String.valueOf(options.get(key)));
            }
        }
        translate(request, map, listener);
    }

    default void detect(DetectRequest request, Bundle options, EventListener<DetectResult> listener) {
        detect(request, listener);
    }
}
