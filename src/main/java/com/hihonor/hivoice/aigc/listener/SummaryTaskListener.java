/*
 * Callback contract for a summary task: the finishing TaskResult, and the end of data saving.
 */
package com.hihonor.hivoice.aigc.listener;

import androidx.annotation.Keep;

import com.hihonor.hivoice.aigc.entity.TaskResult;

@Keep
public interface SummaryTaskListener {
    /**
     * 结束
     *
     * @param taskResult - TaskResult
     */
    void onFinish(TaskResult taskResult);

    /**
     * 保存数据结束
     */
    void onSaveDataEnd();
}
