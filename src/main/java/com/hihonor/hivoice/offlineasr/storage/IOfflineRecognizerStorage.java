/*
 * Declares how saved offline recognition requests are stored: add or replace one, remove one by
 * voice id, and load or overwrite the whole list.
 */
package com.hihonor.hivoice.offlineasr.storage;

import androidx.annotation.WorkerThread;

import com.hihonor.hivoice.offlineasr.entity.SaveRequestInfo;

import java.util.List;

public interface IOfflineRecognizerStorage {
    @WorkerThread
    void removeRequest(String voiceId);
    void saveRequest(SaveRequestInfo saveRequestInfo);

    List<SaveRequestInfo> loadRequestList();

    void saveRequestList(List<SaveRequestInfo> list);
}
