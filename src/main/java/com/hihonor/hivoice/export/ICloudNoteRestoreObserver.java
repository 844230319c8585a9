/*
 * Watches the notepad backup provider's result URI. On each change it calls the provider method
 * "note_folder_restore_result" and stores the returned note_uuid. The uuid lives in a static
 * field, so every instance shares it. ExportHelper.saveMemoNotes registers this observer, reads
 * the uuid before writing each note, and resets it to empty through setNoteUuid when a transaction
 * ends.
 */
package com.hihonor.hivoice.export;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.hivoice.log.LogUtils;

/**
 * iCloudNote恢复监听器
 */
public class ICloudNoteRestoreObserver extends ContentObserver {
    private final String TAG = "ICloudNoteRestoreObserver";

    private Context context;

    public static final String ICLOUD_RESTORE_NOTE_RESULT_URL = "content://com.hihonor.provider.NotePad.backup/restore_icloud_note_result";

    /**
     * Static, so a value set through one instance is seen by all. onChange and setNoteUuid write
     * it; getNoteUuid reads it.
     */
    private static String noteUuid = "";

    private static final String NOTE_UUID = "note_uuid";

    private static final String ICLOUD_RESTORE_FODLER_METHOD = "note_folder_restore_result";


    public ICloudNoteRestoreObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    /**
     * 获取恢复结果
     *
     * @param uri 访问地址
     * @param method 恢复结果方法
     * @return 执行结果
     */
    @Nullable
    private Bundle getNoteRestoreResult(Uri uri, String method) {
        // Acquires a fresh provider client on each call and always releases it. Any exception from
        // the call is logged and leaves the result null, so callers see failure only as a null
        // bundle.
        if (uri == null) {
            LogUtils.logError(TAG, "callContentResolver uri is null");
            return null;
        }
        if (method == null) {
            LogUtils.logError(TAG, "callContentResolver method is null");
            return null;
        }
        ContentProviderClient contentProviderClient = null;
        Bundle bundle = null;
        try {
            // acquireContentProviderClient returns null when no provider matches the URI's
            // authority, which is why that case returns early.
            contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);
            if (contentProviderClient != null) {
                bundle = contentProviderClient.call(method, null, null);
            } else {
                LogUtils.logError(TAG, "callContentResolver contentProvider is null");
                return null;
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logError(TAG, "catch IllegalArgumentException when callContentResolver");
        } catch (RemoteException e) {
            LogUtils.logError(TAG, "catch RemoteException when callContentResolver");
        } catch (Exception e) {
            LogUtils.logError(TAG, "catch Exception when callContentResolver");
        } finally {
            // Without this release, the provider connection would stay held after every
            // notification.
            if (contentProviderClient != null) {
                contentProviderClient.release();
            }
        }
        return bundle;
    }


    /**
     * 根据方法结果进行处理，并修改静态noteUuid
     *
     * @param method 结果方法
     * @param bundle 结果数据
     */
    private void processAndSyncResult(String method, Bundle bundle) {
        // A null bundle, which is how every query failure shows up, leaves the previously stored
        // uuid unchanged.
        if (TextUtils.isEmpty(method) || bundle == null) {
            LogUtils.logError(TAG, "method or bundle is empty");
            return;
        }
        switch (method) {
            case ICLOUD_RESTORE_FODLER_METHOD:
                // If the bundle lacks note_uuid, getString returns null and the stored uuid
                // becomes null, which ExportHelper then copies onto the next note.
                noteUuid = bundle.getString(NOTE_UUID);
                LogUtils.logInfo(TAG, noteUuid);
                break;
            default:
                LogUtils.logError(TAG, "unknown method");
        }
    }

    public String getNoteUuid() {
        return noteUuid;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        LogUtils.logInfo(TAG, "onChange");
        // The onChange(boolean) overload receives no URI, so every notification triggers the same
        // folder-result query against the fixed result URL.
        processAndSyncResult(ICLOUD_RESTORE_FODLER_METHOD, getNoteRestoreResult(Uri.parse(ICLOUD_RESTORE_NOTE_RESULT_URL),ICLOUD_RESTORE_FODLER_METHOD));
    }

    /**
     * Writes the shared static field, so resetting through any instance clears the uuid for all of
     * them.
     */
    public void setNoteUuid(String uuid) {
        noteUuid = uuid;
    }
}
