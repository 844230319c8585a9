/*
 * Saves one audio file that a paired watch sent as a Wearable data asset into the phone's
 * recording directory, then reports the outcome back over the data layer. run checks the arguments
 * and the free space, creates the target file, and asks the DataClient for the asset's descriptor.
 * The success callback copies the stream into the file and checks its length. The failure path
 * removes an empty file. Outcomes are reported through sendReply, which publishes a data item
 * keyed by the file name and carrying one of the result codes.
 */
package com.android.soundrecorder.connection;

import android.os.Environment;
import android.os.StatFs;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.HwLog;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LoadRecordFileThread implements Runnable {

    private static final String TAG = "LoadRecordFileThread";

    /**
     * Target directory prefix that file names are appended to directly. The listener service
     * builds the same prefix for its existence checks, so the name it picks is the one saved here.
     */
    private static final String RECORD_PATH =
            Environment.getExternalStorageDirectory() + Config.RECORD_DIR_PATH;

    // Free space that must remain after the file is stored (100 MB).
    private static final long LOW_STORAGE_THRESHOLD_BYTES = 104857600L;

    private static final int WRITE_FILE_BUFFER_SIZE = 8192;

    /**
     * Status codes written under result_code in the reply item: 0 success, 1 generic failure, 2
     * not enough free space, 3 target file could not be created, 4 copy failed or length mismatch.
     */
    private static final int RESULT_SUCCESS = 0;

    private static final int RESULT_FAILED = 1;

    private static final int RESULT_LOW_STORAGE = 2;

    private static final int RESULT_FILE_CREATE_FAILED = 3;

    private static final int RESULT_FILE_WRITE_FAILED = 4;

    /**
     * Set once by the constructor. mFilePath is never used for saving and is only echoed back in
     * the reply, while mFileName both names the saved file and forms the reply path.
     */
    private Asset mProfileAsset;
    private String mFilePath;
    private long mFileSize;
    private String mFileName;

    public LoadRecordFileThread(Asset asset, long fileSize,
                                String filePath, String fileName) {
        mProfileAsset = asset;
        mFileSize = fileSize;
        mFilePath = filePath;
        mFileName = fileName;
    }

    /**
     * The fetch completes later in Task callbacks, so run returns before the file is written.
     */
    @Override
    public void run() {
        HwLog.info(TAG, "run " + Thread.currentThread().getName());
        loadRecordFromAsset(mProfileAsset, mFileSize, mFileName);
    }

    /**
     * Extracts an asset from a data item and saves it to a file.
     * write file and send the result back
     */
    private void loadRecordFromAsset(final Asset asset, long fileSize,
                                     final String fileName) {
        HwLog.debug(TAG, "loadRecordFromAsset() Thread name: " + Thread.currentThread().getName());
        // A null asset or name cannot be saved, so the failure is reported at once without
        // touching storage.
        if (asset == null || fileName == null) {
            HwLog.error(TAG, "loadRecordFromAsset() asset or fileName is null !");
            sendReply(RESULT_FAILED);
            return;
        }
        HwLog.debug(TAG, "loadRecordFromAsset() Wearable.DataApi.getFdForAsset end");
        long availableSize = getAvailableExternalMemorySize();
        HwLog.debug(TAG, "loadRecordFromAsset() fileSize = " + fileSize);
        HwLog.debug(TAG,
            "loadRecordFromAsset() getAvailableExternalMemorySize availableSize = "
                + availableSize);
        // The file plus 100 MB must fit: a 5,000,000-byte file needs at least 109,857,600
        // available bytes, otherwise RESULT_LOW_STORAGE is sent and nothing is created.
        if (availableSize < (fileSize + LOW_STORAGE_THRESHOLD_BYTES)) {
            HwLog.error(TAG, "loadRecordFromAsset() phone have not enough storage");
            sendReply(RESULT_LOW_STORAGE);
            return;
        }
        // An existing file of that name is reused here, and writeFile later truncates it.
        final File saveDataFile = createFile(RECORD_PATH
            + fileName);
        if (saveDataFile == null) {
            HwLog.error(TAG, "loadRecordFromAsset() create file is failed!");
            sendReply(RESULT_FILE_CREATE_FAILED);
            return;
        }
        try {
            // getFdForAsset is asynchronous. Exceptions thrown while getting the client or
            // registering listeners are caught below and handled like a fetch failure, so a reply
            // is still sent.
            Task<DataClient.GetFdForAssetResponse> getFdForAssetResponseTask =
                Wearable.getDataClient(AppUtils.getApp()).getFdForAsset(asset);
            getFdForAssetResponseTask.addOnSuccessListener(await -> onSuccess(fileSize, saveDataFile, await))
                .addOnFailureListener(failure -> onFetchFailed(saveDataFile));
        } catch (IllegalStateException illegal) {
            HwLog.error(TAG, "loadRecordFromAsset: illegal");
            onFetchFailed(saveDataFile);
        } catch (Exception e) {
            HwLog.error(TAG, "loadRecordFromAsset: error");
            onFetchFailed(saveDataFile);
        }
    }

    private void onFetchFailed(File saveDataFile) {
        // Only an empty file is removed, so a partly written file stays on disk. A failed delete
        // is just logged before the failure reply.
        if (saveDataFile.length() == 0 && !saveDataFile.delete()) {
            HwLog.error(TAG, "onFetchFailed: delete file failed");
        }
        sendReply(RESULT_FAILED);
    }

    private void onSuccess(long fileSize, File saveDataFile,
                           DataClient.GetFdForAssetResponse await) {
        // Null arguments return without sending any reply.
        if (saveDataFile == null || await == null) {
            HwLog.error(TAG, "onSuccess: illegal parameter");
            return;
        }
        // try-with-resources closes the asset stream on every exit. The checks run in order, so
        // the length is compared only after a successful copy: for example, 4,096,000 bytes
        // written against an announced 4,100,000 gives RESULT_FILE_WRITE_FAILED.
        try (InputStream assetInputStream = await.getInputStream()) {
            int result = RESULT_SUCCESS;
            if (assetInputStream == null) {
                HwLog.error(TAG, "onSuccess: assetInputStream = null");
                result = RESULT_FAILED;
            } else if (!writeFile(saveDataFile, assetInputStream)) {
                HwLog.error(TAG, "onSuccess: write file is failed!");
                result = RESULT_FILE_WRITE_FAILED;
            } else if (saveDataFile.length() != fileSize) {
                HwLog.error(TAG,
                    "onSuccess: FileSize unequal; file.length"
                        + saveDataFile.length()
                        + " mFileSize" + fileSize);
                result = RESULT_FILE_WRITE_FAILED;
            }
            sendReply(result);
        } catch (IllegalArgumentException illegal) {
            HwLog.error(TAG, "onSuccess: illegal");
        } catch (Exception e) {
            HwLog.error(TAG, "onSuccess: error");
        }
    }


    /**
     * Creates missing parent directories first, then the file. Returns the File when it already
     * exists or was just created, and null when mkdirs or createNewFile fails or throws.
     */
    private File createFile(String filePath) {
        File file = new File(filePath);
        File fileDir = file.getParentFile();
        if (fileDir != null && !fileDir.exists()) {
            boolean createDirResult = fileDir.mkdirs();
            HwLog.debug(TAG, "createFile() createDirResult = " + createDirResult);
            if (!createDirResult) {
                return null;
            }
        }
        if (!file.exists()) {
            boolean createFileResult = false;
            try {
                createFileResult = file.createNewFile();
                HwLog.debug(TAG, "createFile() createFileResult = " + createFileResult);
            } catch (IOException e) {
                HwLog.error(TAG, "createFile() create new file fail!");
                return null;
            }
            if (!createFileResult) {
                return null;
            }
        }
        return file;
    }

    /**
     * Free bytes are available blocks times block size, for example 1,000 blocks of 4,096 bytes
     * give 4,096,000. The long getters keep large volumes from overflowing an int.
     */
    private long getAvailableExternalMemorySize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    private boolean writeFile(File saveDataFile, InputStream assetInputStream) {
        if (saveDataFile == null || assetInputStream == null) {
            HwLog.error(TAG, " writeFile() outputStream or assetInputStream is null !");
            return false;
        }
        // Copies in 8,192-byte chunks until read returns -1. A FileOutputStream opened without
        // append replaces earlier content. Any IO error returns false and leaves whatever was
        // written so far.
        byte[] buffer = new byte[WRITE_FILE_BUFFER_SIZE];
        int bytesReadBuff;
        try (OutputStream outputStream = new FileOutputStream(saveDataFile)) {
            while ((bytesReadBuff = assetInputStream.read(buffer, 0,
                    buffer.length))
                    != -1) {
                outputStream.write(buffer, 0, bytesReadBuff);
            }
        } catch (FileNotFoundException e) {
            HwLog.error(TAG, " writeFile() FileNotFoundException. ");
            return false;
        } catch (IOException e) {
            HwLog.error(TAG, " writeFile() IOException. ");
            return false;
        } finally {
            HwLog.debug(TAG, " writeFile() write finish");
        }
        return true;
    }

    /**
     * send result back to the sender.
     * @param result send result
     */
    private void sendReply(int result) {
        HwLog.debug(TAG, "sendReply() start");
        try {
            PutDataMapRequest dataMapRequest = PutDataMapRequest
                .create("/send_record_file_reply/" + mFileName);
            dataMapRequest.getDataMap().putInt("result_code", result);
            dataMapRequest.getDataMap().putString("record_file_path", mFilePath);
            dataMapRequest.getDataMap().putLong("record_send_time",
                    System.currentTimeMillis());
            PutDataRequest putDataRequest = dataMapRequest.asPutDataRequest();
            Task<DataItem> dataItemTask = Wearable.getDataClient(AppUtils.getApp())
                .putDataItem(putDataRequest);
            // Both listeners only log; the result of the put changes nothing here.
            dataItemTask.addOnCompleteListener
            (tasks -> HwLog.debug(TAG, "sendReply() end sendResult = " + tasks.isSuccessful()))
            .addOnSuccessListener
            (dataItem -> HwLog.debug(TAG, "sendReply() Data item set: " + putDataRequest.getUri()));
        } catch (IllegalStateException illegalState) {
            HwLog.error(TAG, "sendReply: illegal state");
        } catch (Exception e) {
            HwLog.error(TAG, "sendReply: error");
        }
    }

}
