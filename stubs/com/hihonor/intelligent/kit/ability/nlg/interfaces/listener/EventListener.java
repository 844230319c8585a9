/*
 * Stand-in for the AI SDK's text-generation listener (outside code, missing from the tree).
 */
package com.hihonor.intelligent.kit.ability.nlg.interfaces.listener;

import com.hihonor.intelligent.bean.ErrorInfo;

public interface EventListener<T> {
    void onEvent(T result);

    void onError(int code, String message);

    default void onError(ErrorInfo info) {
        onError(info == null ? -1 : info.getErrorType(), info == null ? null : info.getErrorMessage());
    }
}
