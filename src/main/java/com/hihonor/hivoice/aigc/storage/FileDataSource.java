/*
 * Stores each AI summary data type as its own JSON file in one directory, mapping a fixed set of
 * type keys to file names; any other type is ignored, reading null and writing nothing. Reads,
 * writes, like-status updates and deletes all throw when called on the main thread. A like-status
 * update reads the file, adds a likeStatus property and writes it back through saveData, which
 * deletes and rewrites the whole file.
 */
package com.hihonor.hivoice.aigc.storage;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.JsonObject;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.FileUtils;

import java.io.File;

public class FileDataSource implements IDataSource {
    /**
     * Public and not final; every call resolves its file against the current value.
     */
    public File directory;

    public FileDataSource(File directory) {
        this.directory = directory;
    }

    @Nullable
    @WorkerThread
    @Override
    public String getData(String dataType) {
        LogUtils.info("FileDataSource", "getLastSaveData " + dataType);
        // Checked before the type lookup, so even an unknown type throws on the main thread.
        assertWorkThread();
        File target = getFileForType(dataType);
        if (target == null) {
            return null;
        }
        // A missing file returns null, the same as an unknown type, so callers cannot tell the two
        // apart.
        if (!target.exists()) {
            Log.w("FileDataSource", "getLastSaveData target file note exist");
            return null;
        }
        return CommonUtils.readStrFromFile(FileUtils.getFileCanonicalPath(target));
    }

    @WorkerThread
    @Override
    public void saveData(String dataType, String data) {
        LogUtils.info("FileDataSource", "saveData " + dataType);
        assertWorkThread();
        // Null or empty data is ignored, so the existing file is left as it was.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        File target = getFileForType(dataType);
        if (target == null) {
            return;
        }
        // Deleting first makes saveData a full overwrite rather than an append.
        if (target.exists()) {
            LogUtils.warn("FileDataSource", "saveData target file exist, delete it," + target.getName());
            target.delete();
        }
        CommonUtils.saveStrToFile(data, FileUtils.getFileCanonicalPath(target));
    }

    @Nullable
    public final File getFileForType(String dataType) {
        // A fixed key-to-file table, e.g. "note-summary-interview" resolves to
        // call_ai_summary_interview.json in the directory; equals on the literal also makes a null
        // type fall through to null.
        File target;
        if ("call-summary-normal".equals(dataType)) {
            target = new File(directory, "call_ai_summary_result.json");
        } else if ("type_ai_summary_block".equals(dataType)) {
            target = new File(directory, "call_ai_summary_block.json");
        } else if ("note-summary-regular-report".equals(dataType)) {
            target = new File(directory, "call_ai_summary_regular.json");
        } else if ("note-summary-brainstorming".equals(dataType)) {
            target = new File(directory, "call_ai_summary_brainstorming.json");
        } else if ("note-summary-interview".equals(dataType)) {
            target = new File(directory, "call_ai_summary_interview.json");
        } else if ("note-summary-training-improvement".equals(dataType)) {
            target = new File(directory, "call_ai_summary_training_improvement.json");
        } else if ("note-summary-presentation-meeting".equals(dataType)) {
            target = new File(directory, "call_ai_summary_presentation_meeting.json");
        } else if ("type_ai_summary_todo_block".equals(dataType)) {
            target = new File(directory, "call_ai_summary_todo_block.json");
        } else {
            return null;
        }
        return target;
    }

    @WorkerThread
    @Override
    public void updateLikeStatus(String dataType, String likeStatus) {
        assertWorkThread();
        File target = getFileForType(dataType);
        if (target == null) {
            return;
        }
        // Read without an existence check; if the content does not parse to a JSON object nothing
        // is written.
        String data = CommonUtils.readStrFromFile(FileUtils.getFileCanonicalPath(target));
        JsonObject jsonObject = JsonUtils.parseJsonObject(data);
        if (jsonObject == null) {
            return;
        }
        // Adds or replaces only likeStatus, keeping every other property of the saved JSON.
        jsonObject.addProperty("likeStatus", likeStatus);
        saveData(dataType, JsonUtils.toJsonString(jsonObject));
    }

    @WorkerThread
    @Override
    public void deleteData(String dataType) {
        LogUtils.info("FileDataSource", "deleteData " + dataType);
        assertWorkThread();
        File target = getFileForType(dataType);
        if (target == null) {
            return;
        }
        if (target.exists()) {
            target.delete();
        }
    }

    /**
     * Throws an unchecked exception, so a main-thread caller fails unless it catches it;
     * CompletableFuture.runAsync callers run on the common pool and pass.
     */
    public final void assertWorkThread() {
        if (MainHandler.isMainThread()) {
            throw new RuntimeException("should call in work thread");
        }
    }
}
