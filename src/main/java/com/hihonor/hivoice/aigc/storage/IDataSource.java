package com.hihonor.hivoice.aigc.storage;

import androidx.annotation.WorkerThread;

/**
 * 数据存储和读取
 * 默认为工作线程执行，会阻塞工作线程
 *
 */
public interface IDataSource {
    /**
     * 获取保存数据
     */
    @WorkerThread
    String getData(String dataType);

    /**
     * 保存数据，已存在时重写
     */
    @WorkerThread
    void saveData(String dataType, String data);

    /**
     * 更新点赞状态
     */
    @WorkerThread
    void updateLikeStatus(String dataType, String likeStatus);

    /**
     * 删除数据
     */
    @WorkerThread
    void deleteData(String dataType);
}
