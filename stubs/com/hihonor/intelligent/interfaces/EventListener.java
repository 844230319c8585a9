/*
 * Stand-in for the AI SDK's result listener (outside code, missing from the tree).
 */
package com.hihonor.intelligent.interfaces;

import com.hihonor.intelligent.bean.ErrorInfo;
import com.hihonor.intelligent.bean.ExecuteResult;

public interface EventListener<T extends ExecuteResult> {
    void onEvent(T result);

    void onError(int code, String message);

    /**
     * An error with its HTTP and business details; by default it is reported as its type and message.
     */
    default void onError(ErrorInfo info) {
        onError(info == null ? -1 : info.getErrorType(), info == null ? null : info.getErrorMessage());
    }
}
