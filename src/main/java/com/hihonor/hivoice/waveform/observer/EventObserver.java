package com.hihonor.hivoice.waveform.observer;

/**
 * 事件订阅者接口
 */
public interface EventObserver {
    /**
     * 生成订阅者感兴趣的事件
     * @return 事件类型数组
     */
    String[] getObserverEventType();

    /**
     * - 当注册的事件发生的时候调用，由{@link EventObservable}分发。
     * - 不能在这里面做太耗时的工作，否则会引起别的模块的回调阻塞
     * @param eventType 事件类型
     * @param data 携带数据
     */
    void onChange(String eventType, Object data);
}
