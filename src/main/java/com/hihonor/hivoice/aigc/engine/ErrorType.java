/*
 * Broad failure categories set on a failed Result; parseErrorInfo derives them from SDK errors.
 */
package com.hihonor.hivoice.aigc.engine;

/**
 * 错误类别
 *
 */
public enum ErrorType {
    NET_ERROR,
    SERVICE_ERROR,
    LAW_ERROR,
    OVER_ERROR,
    UNKNOWN,
}
