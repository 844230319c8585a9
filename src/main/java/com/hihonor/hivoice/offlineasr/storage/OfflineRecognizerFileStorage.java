/*
 * Persists offline recognition requests as one JSON array in a single file inside the agent's
 * cache save directory. Each change is a full read-modify-write: removeRequest and saveRequest
 * load the list through loadRequestList, edit it in memory and hand it back to saveRequestList,
 * which rewrites the file. The methods that read or write the file are synchronized on the
 * instance, so two such calls on the same object cannot interleave. loadRequestList and
 * saveRequestList throw on the main thread, so every caller must be on a worker thread.
 */
package com.hihonor.hivoice.offlineasr.storage;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.reflect.TypeToken;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.NoteHiVoiceAgent;
import com.hihonor.hivoice.offlineasr.entity.SaveRequestInfo;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OfflineRecognizerFileStorage implements IOfflineRecognizerStorage {
    private static final String TAG = "OfflineRecognizerFileStorage";
    private static final String VOICE_OFFLINE_RECORD_FILE = "voice_offline_recognize_request.json";

    /**
     * remove from cache
     *
     * @param voiceId String
     */
    @WorkerThread
    @Override
    public synchronized void removeRequest(String voiceId) {
        // An empty id returns before the file is read or rewritten.
        if (TextUtils.isEmpty(voiceId)) {
            LogUtils.logWarn(TAG, "removeRequest requestId is null");
            return;
        }
        List<SaveRequestInfo> list = loadRequestList();
        // loadRequestList gives null for an invalid directory or a missing file; in those cases,
        // and for an empty list, the file is left untouched.
        if (CollectionUtils.isNullOrEmpty(list)) {
            LogUtils.logWarn(TAG, "removeRequest noting to remove");
            return;
        }
        // Every entry with this voiceId is removed, not just the first; null entries are skipped
        // and stay in the list.
        Iterator<SaveRequestInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            SaveRequestInfo next = iterator.next();
            if (next == null) {
                continue;
            }
            if (voiceId.equals(next.voiceId)) {
                iterator.remove();
            }
        }
        // The list is written back even if nothing matched, and if it is now empty saveRequestList
        // deletes the file instead of writing an empty array.
        saveRequestList(list);
    }

    /**
     * Gets the target file object for corresponding data set
     *
     * @return the request file, or null if the save directory is invalid
     */
    @Nullable
    public File getRequestFile() {
        // The directory is looked up on every call; a missing path or a path that is not a
        // directory yields null, which both load and save treat as no storage.
        File saveDir = NoteHiVoiceAgent.getInstance().getCacheSaveDir();
        if (saveDir == null || !saveDir.isDirectory()) {
            LogUtils.logWarn(TAG, "saveDir is invalid");
            return null;
        }
        return new File(saveDir, VOICE_OFFLINE_RECORD_FILE);
    }

    /**
     * Save request info to cache
     *
     * @param requestInfo SaveRequestInfo
     */
    @WorkerThread
    @Override
    public synchronized void saveRequest(SaveRequestInfo requestInfo) {
        // requestInfo must not be null; a request without a voice id could never be replaced or
        // removed by id, so it is not stored.
        if (TextUtils.isEmpty(requestInfo.voiceId)) {
            return;
        }
        //1. get all data
        List<SaveRequestInfo> list = loadRequestList();
        // A missing file gives null here, so the first saved request starts a new list.
        if (CollectionUtils.isNullOrEmpty(list)) {
            list = new ArrayList<>();
        }

        //2. replace  if exist
        Iterator<SaveRequestInfo> iterator = list.iterator();
        // Older entries with the same voiceId are removed and the new one appended, so after this
        // the id appears once, as the last entry, and an update moves it to the end.
        while (iterator.hasNext()) {
            SaveRequestInfo current = iterator.next();
            if (current == null) {
                continue;
            }
            if (requestInfo.voiceId.equals(current.voiceId)) {
                iterator.remove();
            }
        }
        list.add(requestInfo);
        saveRequestList(list);
    }

    /**
     * Reads the whole file as text and parses it as an ArrayList of SaveRequestInfo; the anonymous
     * TypeToken keeps the element type for the generic parse. Returns null for an invalid
     * directory or a missing file.
     */
    @Nullable
    @WorkerThread
    @Override
    public synchronized List<SaveRequestInfo> loadRequestList() {
        // Fails fast instead of doing file I/O on the main thread.
        if (MainHandler.isMainThread()) {
            throw new RuntimeException("should call in work thread");
        }
        File targetFile = getRequestFile();
        if (targetFile == null) {
            return null;
        }
        if (!targetFile.exists()) {
            LogUtils.logWarn(TAG, "getMarkInfo target file note exist");
            return null;
        }
        //read from file by json utils
        String content = CommonUtils.readStrFromFile(FileUtils.getFileCanonicalPath(targetFile));
        return JsonUtils.fromJsonWithType(content, new TypeToken<ArrayList<SaveRequestInfo>>() {
        }.getType());
    }

    @WorkerThread
    @Override
    public synchronized void saveRequestList(List<SaveRequestInfo> list) {
        if (MainHandler.isMainThread()) {
            throw new RuntimeException("should call in work thread");
        }
        File targetFile = getRequestFile();
        if (targetFile == null) {
            LogUtils.logWarn(TAG, "saveRequestList targetFile is null");
            return;
        }
        // Deleting first means a null or empty list leaves no file behind, and a later load then
        // returns null rather than an empty list.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        if (CollectionUtils.isNullOrEmpty(list)) {
            LogUtils.logInfo(TAG, "saveRequestList requestList is empty, delete file");
            return;
        }
        // The whole list is serialized and written in one go, replacing any previous contents.
        String jsonString = JsonUtils.toJsonString(list);
        CommonUtils.saveStrToFile(jsonString, FileUtils.getFileCanonicalPath(targetFile));
        LogUtils.logInfo(TAG, "saveRequestList");
    }
}
