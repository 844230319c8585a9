package com.hihonor.hivoice.manager.callback;

/**
 * 公用处理结果回调方法
 *
 */
public interface ResultCallback<R> {
    /**
     * 成功状态码
     */
    int SUCCESS = 0;

    /**
     * 失败状态码
     */
    int ERROR = -1;

    /**
     * 处理结果回调方法
     *
     * @param code   状态码
     * @param result 结果数据
     */
    void onResult(int code, R result);
}
