/*
 * Wraps another IDataSource and forwards the four interface calls to it unchanged. It adds helpers
 * for fixed data types: three deletes that run asynchronously on the common pool, and
 * getSummaryData, which reads the summary block synchronously.
 */
package com.hihonor.hivoice.aigc.storage;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.util.concurrent.CompletableFuture;

/**
 * 摘要数据存储
 */
public class SummaryDataStorage implements IDataSource {

    public IDataSource dataSource;

    public SummaryDataStorage(@NonNull IDataSource dataSource) {
        new EmptyDataStorage();
        this.dataSource = dataSource;
    }

    /**
     * The future is not returned, so callers cannot wait for the delete or see its errors.
     */
    public void deleteSummaryBlockAsync() {
        CompletableFuture.runAsync(() -> dataSource.deleteData("type_ai_summary_block"));
    }

    public void deleteNormalSummaryAsync() {
        CompletableFuture.runAsync(() -> dataSource.deleteData("call-summary-normal"));
    }

    public void deleteTodoBlockAsync() {
        CompletableFuture.runAsync(() -> dataSource.deleteData("type_ai_summary_todo_block"));
    }

    @WorkerThread
    public String getSummaryData() {
        return dataSource.getData("type_ai_summary_block");
    }

    @Override
    public String getData(String dataType) {
        return dataSource.getData(dataType);
    }

    @Override
    public void saveData(String dataType, String data) {
        dataSource.saveData(dataType, data);
    }

    @Override
    public void updateLikeStatus(String dataType, String likeStatus) {
        dataSource.updateLikeStatus(dataType, likeStatus);
    }

    @Override
    public void deleteData(String dataType) {
        dataSource.deleteData(dataType);
    }
}
