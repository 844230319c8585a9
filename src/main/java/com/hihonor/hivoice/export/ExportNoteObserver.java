/*
 * Reacts to a change on the URI it is registered for by calling the notepad backup provider's
 * "note_context_restore_result" method. It then passes the reported success flag and note uuid to
 * the callback. A missing result bundle is reported as failure with an empty uuid. Notifications,
 * and so callback calls, run on the thread of the Handler given to the constructor.
 */
package com.hihonor.hivoice.export;

import android.content.Context;
import android.database.ContentObserver;
import android.os.BaseBundle;
import android.os.Handler;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.NoteBackupProviderCallUtils;

/**
 * iCloudNote导出监听器
 */
public class ExportNoteObserver extends ContentObserver {
    private final String TAG = "ExportNoteObserver";

    private static final String BUNDLE_KEY_IS_SUCCESS = "isSuccess";

    private static final String BUNDLE_KEY_NOTE_UUID = "noteUUid";

    private ExportResultCallBack callBack;

    private Context context;


    public ExportNoteObserver(Handler handler, Context context, ExportResultCallBack callBack) {
        super(handler);
        this.context = context;
        this.callBack = callBack;
    }

    /**
     * If the bundle lacks a key, getString gives null and getBoolean gives false, so the callback
     * can receive a success flag of false with a null uuid.
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        LogUtils.logInfo(TAG, "onChange");
        BaseBundle bundle = NoteBackupProviderCallUtils.callNoteBackupProvider(context, NoteBackupProviderCallUtils.restoreResultUri, "note_context_restore_result", null, null);
        if (bundle != null) {
            String uuid = bundle.getString(BUNDLE_KEY_NOTE_UUID);
            boolean isSuccess = bundle.getBoolean(BUNDLE_KEY_IS_SUCCESS);
            if (callBack != null) {
                LogUtils.logInfo(TAG, "onExportResult isSuccess:" + isSuccess + " noteUuid:" + uuid);
                callBack.onExportResult(isSuccess, uuid);
            }
        } else {
            if (callBack != null) {
                callBack.onExportResult(false, "");
            }
        }
    }

    /**
     * Invoked from onChange, once per change notification, on the observer's Handler thread.
     */
    public interface ExportResultCallBack{
        void onExportResult(boolean isSuccess, String noteUUid);
    }
}
