package com.hihonor.hivoice.waveform.observer;

/**
 * 事件订阅者的行为基本接口。
 */
public interface IEventObservable {
    /**
     * 通知订阅者
     * @param eventType 事件类型
     * @param data 通知携带的数据
     */
    void notifyObserver(String eventType, Object data);

    /**
     * 通知订阅者
     * @param eventType 事件类型
     */
    void notifyObserver(String eventType);

    /**
     * registerObserver
     * @param eventObserver 订阅自己
     */
    void registerObserver(EventObserver eventObserver);

    /**
     * removeObserver
     * @param eventObserver 取消自己的订阅
     */
    void removeObserver(EventObserver eventObserver);
}
