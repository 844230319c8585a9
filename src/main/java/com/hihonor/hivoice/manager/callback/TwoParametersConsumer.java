package com.hihonor.hivoice.manager.callback;

/**
 * Same shape as BiConsumer, but without its andThen default method.
 */
@FunctionalInterface
public interface TwoParametersConsumer<T, K> {
    /**
     * 回调方法，接收两个参数并处理它们。
     *
     * @param t 第一个参数
     * @param k 第二个参数
     */
    void accept(T t, K k);
}
