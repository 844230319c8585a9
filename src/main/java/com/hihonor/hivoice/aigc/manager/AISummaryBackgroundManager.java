package com.hihonor.hivoice.aigc.manager;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.hihonor.hivoice.aigc.engine.AIGCAgent;
import com.hihonor.hivoice.aigc.engine.ErrorType;
import com.hihonor.hivoice.aigc.engine.Listener;
import com.hihonor.hivoice.aigc.engine.Result;
import com.hihonor.hivoice.aigc.engine.Status;
import com.hihonor.hivoice.aigc.engine.Task;
import com.hihonor.hivoice.aigc.entity.AiBlockData;
import com.hihonor.hivoice.aigc.entity.TaskResult;
import com.hihonor.hivoice.aigc.listener.SummaryTaskListener;
import com.hihonor.hivoice.aigc.listener.SummaryTodoListener;
import com.hihonor.hivoice.aigc.storage.IDataSource;
import com.hihonor.hivoice.aigc.utils.AIgcUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.StringUtils;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

public class AISummaryBackgroundManager {

    private static final String TAG = "AISummaryBackgroundManager";

    /**
     * Keyed by note UUID; a key is present from registration in postTask until the combined
     * listener's onFinish or a failed post removes it.
     */
    private Map<String, Listener> taskListenerMap = new ConcurrentHashMap<>();

    public static AISummaryBackgroundManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Presence of a key is the only signal, so this is true between postTask registering the
     * listener and its removal.
     */
    public boolean isTaskRunning(String taskKey) {
        return taskListenerMap.containsKey(taskKey);
    }

    /**
     * Same as the full overload, with no flow listener.
     */
    public void postTask(Task task, IDataSource dataSource, SummaryTaskListener taskListener) {
        postTask(task, dataSource, taskListener, null);
    }

    /**
     * 尝试绑定任务
     *
     * @param taskKey 任务唯一key
     * @param callback 包含onResult和onFinish回调
     * @return 是否成功（false为没有此任务，不存在）
     */
    public boolean tryAttachTask(String taskKey, SummaryCallback callback, SummaryCallback todoCallback) {
        // A missing key gives null, and null fails instanceof, so unknown or finished tasks return
        // false. On success the summary callback is told at once through onAttach with the text
        // buffered so far.
        Listener userListener = taskListenerMap.get(taskKey);
        LogUtils.info(TAG, "tryAccessTask listener:" + userListener);
        if (userListener instanceof CombineListener) {
            ((CombineListener) userListener).setUserCallback(callback, todoCallback);
            return true;
        } else {
            return false;
        }
    }

    public boolean tryDetachTask(String taskKey) {
        // Nulls both user callbacks, but results keep being buffered and saved, so a later
        // tryAttachTask still sees the full text.
        Listener userListener = taskListenerMap.get(taskKey);
        LogUtils.info(TAG, "tryDetachTask listener:" + userListener);
        if (userListener instanceof CombineListener) {
            ((CombineListener) userListener).setUserCallback(null, null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 提交任务
     *
     * @param task 任务
     * @param dataFlowListener 任务流程监听
     */
    public void postTask(Task task, IDataSource dataSource, SummaryTaskListener taskListener,
                         Listener dataFlowListener) {
        if (task == null) {
            LogUtils.error(TAG, "task is error");
            return;
        }
        LogUtils.info(TAG, "postTask");
        CombineListener listener = new CombineListener(task, dataSource);
        listener.setTaskListener(taskListener);
        listener.setFlowListener(dataFlowListener);
        // Registered before posting so callbacks fired during postTask find the entry; a second
        // task with the same note UUID replaces the earlier listener here.
        taskListenerMap.put(task.getNoteUuid(), listener);
        Result result = AIGCAgent.getInstance(ContextUtils.appContext).postTask(task, listener);
        // A null result counts as failure as well as any non-SUCCESS status; removing the key
        // makes isTaskRunning false again.
        if (result == null || result.getStatus() != Status.SUCCESS) {
            LogUtils.error(TAG, "postTask error!");
            taskListenerMap.remove(task.getNoteUuid());
        }
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates INSTANCE exactly once.
     */
    public static class SingletonHolder {
        private static final AISummaryBackgroundManager INSTANCE =
                new AISummaryBackgroundManager();

        private SingletonHolder() {
        }
    }

    /**
     * 监听类
     * 收到结果后会回调
     */
    public interface SummaryCallback extends Listener {
        /**
         * 绑定到正在执行的任务
         */
        void onAttach(Task task, String lastResult);
    }

    /**
     * 合并监听类
     * 将摘要和待办的监听合并，并补充存储
     */
    public class CombineListener extends SummaryTodoListener {
        private static final String TAG = "CombineListener";

        /**
         * Collects the data of every overall onResult, separate from the per-block buffers, and
         * becomes the markdown saved in onFinish.
         */
        private StringBuilder mResultData = new StringBuilder();
        private final Task task;
        private IDataSource dataSource;

        private SummaryListener aiSummaryListener;
        private SummaryListener aiTodoListener;
        private Listener flowListener;
        private SummaryTaskListener taskListener;

        public CombineListener(@NonNull Task task, IDataSource dataSource) {
            this.task = task;
            this.dataSource = dataSource;
            // With FileDataSource these two data types map to call_ai_summary_block.json and
            // call_ai_summary_todo_block.json.
            aiSummaryListener = new SummaryListener(task, "type_ai_summary_block", dataSource);
            aiTodoListener = new SummaryListener(task, "type_ai_summary_todo_block", dataSource);
        }

        private void setUserCallback(SummaryCallback userCallback, SummaryCallback todoCallback) {
            aiSummaryListener.setUserCallback(userCallback);
            aiSummaryListener.setFinishCallback(() -> {
                LogUtils.info(TAG, "aiSummaryListener finish, isTodoMatched:" + isTodoMatched);
                // 摘要结束后，匹配到待办时才绑定待办回调
                if (isTodoMatched) {
                    aiTodoListener.setUserCallback(todoCallback);
                }
            });
        }

        @Override
        public void onSummaryFinished(Result result) {
            aiSummaryListener.onFinish(result);
        }

        @Override
        public void onSummaryResult(Result result) {
            aiSummaryListener.onResult(result);
        }

        @Override
        public void onTodoFinished(Result result) {
            aiTodoListener.onFinish(result);
        }

        @Override
        public void onTodoResult(Result result) {
            LogUtils.info(TAG, "onTodoResult:" + result.getData());
            aiTodoListener.onResult(result);
        }

        @Override
        public void onFinish(Result result) {
            LogUtils.info(TAG, "onFinish," + StringUtils.toLogString(mResultData));
            // Order matters: the map entry is removed before notifying anyone, and remove(key,
            // this) leaves a newer listener with the same note UUID in place.
            super.onFinish(result);
            taskListenerMap.remove(task.getNoteUuid(), this);
            // The flow listener is told even when the result is null; the task listener and saving
            // are skipped in that case.
            if (flowListener != null) {
                flowListener.onFinish(result);
            }
            if (result == null) {
                LogUtils.warn(TAG, "onFinish, result is null");
                return;
            }
            if (taskListener != null) {
                // Any FAILED status maps to code -1; every other status, including non-success
                // ones, maps to 0.
                TaskResult taskResult = new TaskResult(result.getStatus() == Status.FAILED ? -1 : 0);
                taskListener.onFinish(taskResult);
            }
            if (result.getStatus() == Status.FAILED) {
                LogUtils.error(TAG, "onFinish failed, " + result.getErrorCode() + result.getErrorMessage());
                return;
            }
            // 保存数据
            if (dataSource != null) {
                LogUtils.info(TAG, "onFinish, saveData");
                // Runs on the common fork-join pool, so a FileDataSource does not throw its
                // main-thread check. The data type passed is the template id; with FileDataSource
                // only an id equal to one of its known keys produces a file. onSaveDataEnd is
                // called once saveData returns, whether or not anything was written.
                CompletableFuture.runAsync(() -> {
                    JsonObject summaryJson = new JsonObject();
                    summaryJson.addProperty("templateId", task.getTemplateId());
                    summaryJson.addProperty("status", "success");
                    summaryJson.addProperty("markdown", mResultData.toString());
                    dataSource.saveData(task.getTemplateId(), JsonUtils.toJsonString(summaryJson));
                    if (taskListener != null) {
                        taskListener.onSaveDataEnd();
                    }
                });
            }
        }

        @Override
        public void onResult(Result result) {
            // A null result is not appended but is still passed to the flow listener.
            super.onResult(result);
            if (result != null) {
                mResultData.append(result.getData());
            }
            if (flowListener != null) {
                flowListener.onResult(result);
            }
        }

        public void setFlowListener(Listener flowListener) {
            this.flowListener = flowListener;
        }

        public void setTaskListener(SummaryTaskListener taskListener) {
            this.taskListener = taskListener;
        }
    }

    /**
     * 监听类
     * 收到结果后会回调
     */
    public class SummaryListener implements Listener {
        private static final String TAG = "SummaryListener";
        /**
         * 请求结果数据
         */
        private StringBuilder mResultData = new StringBuilder();

        /**
         * Volatile, so a callback swapped by attach or detach is seen by the thread delivering
         * results.
         */
        private volatile SummaryCallback userCallback;
        private Runnable finishCallback;
        private Task task;
        private String dataType;
        private IDataSource dataSource;
        /**
         * Set at the start of onFinish so a finish callback registered afterwards runs
         * immediately.
         */
        private boolean isFinished = false;

        /**
         * 单个场景的摘要回调
         * 设置对外的监听，同时补充数据存储和错误上报
         *
         * @param task 关联的任务
         * @param dataType 回调数据类型，用于保存数据
         */
        public SummaryListener(@NonNull Task task, String dataType, IDataSource dataSource) {
            this.task = task;
            this.dataType = dataType;
            this.dataSource = dataSource;
        }

        /**
         * Only FAILED results are recorded; the engine error type is converted with 4 as the
         * second argument and stored as the card state for the template id.
         */
        private void saveErrorType(Result result) {
            if (result == null || result.getStatus() != Status.FAILED) {
                LogUtils.warn(TAG, "saveErrorType invalid");
                return;
            }
            ErrorType llmErrorType = result.getErrorType(); //模型异常码
            LogUtils.warn(TAG, "postErrorRemind llmErrorType = " + llmErrorType);
            int intErrorType = AIgcUtils.getErrorCode(llmErrorType, 4);
            AIgcUtils.saveCardState(task.getTemplateId(), intErrorType, dataSource);
        }

        @Override
        public void onResult(Result result) {
            // Null results are dropped entirely: not forwarded and not buffered.
            if (result == null) {
                LogUtils.warn(TAG, "onResult, result is null");
                return;
            }
            LogUtils.info(TAG, "onResult," + StringUtils.toLogString(result.getData()));
            // Forwarded before buffering, so text given by onAttach and later onResult calls
            // together cover each chunk.
            if (userCallback != null) {
                userCallback.onResult(result);
            }
            mResultData.append(result.getData());
        }

        @Override
        public void onFinish(Result result) {
            LogUtils.info(TAG, "onFinish," + StringUtils.toLogString(mResultData));
            isFinished = true;
            if (finishCallback != null) {
                finishCallback.run();
            }
            if (result == null) {
                LogUtils.warn(TAG, "onFinish, result is null");
                return;
            }
            if (userCallback != null) {
                userCallback.onFinish(result);
            }
            // A failed block saves its error state instead of its text, and the user callback has
            // already seen the failure.
            if (result.getStatus() == Status.FAILED) {
                LogUtils.error(TAG, "onFinish failed, " + result.getErrorCode() + result.getErrorMessage());
                saveErrorType(result);
                return;
            }
            // 保存数据
            if (dataSource == null || TextUtils.isEmpty(dataType)) {
                return;
            }
            LogUtils.info(TAG, "onFinish, saveData");
            // Written off the calling thread; the saved JSON holds the template id and the whole
            // buffered text as markdown.
            CompletableFuture.runAsync(() -> {
                LogUtils.info(TAG, "onFinish, saveData run in thread");
                AiBlockData data = new AiBlockData(task.getTemplateId());
                data.setMarkDown(mResultData.toString());
                dataSource.saveData(dataType, JsonUtils.toJsonString(data));
            });
        }

        /**
         * Called after onFinish it runs at once on the caller's thread; otherwise it is stored and
         * run by onFinish.
         */
        public void setFinishCallback(@NonNull Runnable finishCallback) {
            if (isFinished) {
                finishCallback.run();
            } else {
                this.finishCallback = finishCallback;
            }
        }

        /**
         * 设置对外回调监听，主要用于摘要正在执行时重新绑定到当前任务
         */
        public void setUserCallback(SummaryCallback callback) {
            userCallback = callback;
            if (callback != null) {
                // lastResult is everything buffered so far, e.g. after chunks "A" and "B" it is
                // "AB", and later chunks arrive through onResult. Passing null detaches with no
                // notification.
                callback.onAttach(task, mResultData.toString());
            }
        }
    }
}
