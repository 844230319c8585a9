package com.hihonor.hivoice.aigc.engine;

/**
 * The state carried in Result.status. Every Result constructor takes one.
 */
public enum Status {
    /** success */
    SUCCESS,
    /** none */
    NONE,
    /** failed */
    FAILED,
    /** processing */
    PROCESSING,
    /** busy */
    BUSY,
    /** 加载动画 */
    LOADING
}
