package com.android.soundrecorder.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.soundrecorder.RecordController;
import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.ToastUtils;
import com.android.soundrecorder.voicetext.util.VtUtil;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.datasource.db.AppDataBase;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

/**
 * Rename and delete of a recording, shared by the list, the playback screen and the recording
 * screen: the name dialog and its checks, and everything that follows a recording's file, its
 * side files, its data folder, its rows and its backups.
 */
public final class RecordEditCommon {
    private static final String TAG = "RecordEditCommon";

    private RecordEditCommon() {
    }

    /**
     * The rename dialog, without its view: callers set the R.layout.rename view themselves.
     */
    public static AlertDialog createRenameDialog(Context context, DialogInterface.OnClickListener negativeListener,
            DialogInterface.OnClickListener positiveListener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.rename)
                .setNegativeButton(android.R.string.cancel, negativeListener)
                .setPositiveButton(R.string.button_ok, positiveListener)
                .create();
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    /**
     * Sets, by reflection, the mShowing flag that AlertDialog inherits from Dialog.
     * Dialog.dismiss() does nothing while that flag is false, so false keeps the name dialog on
     * screen after a button press and true lets the next dismiss close it. The field is looked up
     * on the superclass, so this only works when the dialog's own class is AlertDialog. Failures
     * are only logged.
     */
    public static void changeDialogField(AlertDialog dialog, boolean changeTo) {
        if (dialog == null) {
            return;
        }
        if (dialog.getClass().getSuperclass() == null) {
            return;
        }
        Field field = null;
        try {
            field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.setBoolean(dialog, changeTo);
        } catch (final NoSuchFieldException | IllegalArgumentException
                | IllegalAccessException e) {
            HwLog.error(TAG, "changeDialogField: error");
        }
    }

    public static boolean checkName(Context context, FileInfo fileInfo, String newName) {
        return checkName(context, fileInfo.getFilePath(), fileInfo.getFileName(), newName);
    }

    /**
     * Checks run in order: empty, bad symbols, target already exists. Each failure toasts and
     * returns false.
     */
    public static boolean checkName(Context context, String filePath, String oldName, String newName) {
        if (TextUtils.isEmpty(newName) || TextUtils.isEmpty(oldName)) {
            ToastUtils.makeText(context, R.string.msg_input_nothing,
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (!FileUtils.isNameAvailable(newName)) {
            ToastUtils.makeText(context, R.string.msg_invalid_symbols,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        File file = new File(RecorderUtils.getRenameFileName(filePath, newName));
        if (file.exists()) {
            ToastUtils.makeText(context, R.string.msg_name_in_use,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Gives the recording the name newName, keeping its folder and extension. A name that fails
     * checkName, or a file that cannot be renamed, leaves everything as it was and returns false.
     * Otherwise the side files, the data folder, the rows, the backups and the media store follow
     * the file, and fileInfo is updated in place.
     */
    public static boolean renameRecord(Context context, FileInfo fileInfo, String newName) {
        if (fileInfo == null || !checkName(context, fileInfo, newName)) {
            return false;
        }
        String oldPath = fileInfo.getFilePath();
        File oldFile = new File(oldPath);
        File newFile = new File(RecorderUtils.getRenameFileName(oldPath, newName));
        if (!oldFile.renameTo(newFile)) {
            HwLog.error(TAG, "renameRecord: rename failed");
            return false;
        }
        String newPath = newFile.getAbsolutePath();
        renameRelativeFiles(FileUtils.getFileShowNameFromPath(oldPath), newName);
        File dataDir = new File(FileUtils.getFilePathHiVoiceDir(oldPath));
        if (dataDir.exists() && !dataDir.renameTo(new File(FileUtils.getFilePathHiVoiceDir(newPath)))) {
            HwLog.error(TAG, "renameRecord: rename data folder failed");
        }
        fileInfo.setFilePath(newPath);
        fileInfo.setFileName(newFile.getName());
        fileInfo.setAnglePath(VtUtil.getAngleFilePath(newName));
        fileInfo.setTransferVoice(VtUtil.getTextRecorderFilePath(newName));
        AppDataBase.getInstance().recordDao().updatePathInNormalTable(oldPath, newPath);
        AppDataBase.getInstance().tagDao().updatePathInTagTable(oldPath, newPath);
        AppDataBase.getInstance().speechDao().updatePathInSpeechTable(oldPath, newPath);
        RecordBackupUtils.renameBackupFiles(oldPath, newPath);
        RecorderUtils.updateFileForMediaProvider(context, oldFile, newFile);
        return true;
    }

    /**
     * Each companion rename is independent; a failure is logged and the others still run. The last
     * file is renamed only if it exists.
     */
    public static void renameRelativeFiles(String oldFileName, String newName) {
        File angleFile = new File(VtUtil.getAngleFilePath(oldFileName));
        File newAngleFile = new File(VtUtil.getAngleFilePath(newName));
        if (!angleFile.renameTo(newAngleFile)) {
            HwLog.error(TAG, "rename angle file failed");
        } else {
            RecordController.setIsRename(true, 2);
        }
        File textFile = new File(VtUtil.getTextRecorderFilePath(oldFileName));
        File newTextFile = new File(VtUtil.getTextRecorderFilePath(newName));
        if (!textFile.renameTo(newTextFile)) {
            HwLog.error(TAG, "rename text file failed");
        } else {
            RecordController.setIsRename(true, 1);
        }
        File angleRtFile = new File(VtUtil.getAngleRtFilepath(oldFileName));
        File newAngleRtFile = new File(VtUtil.getAngleRtFilepath(newName));
        if (!angleRtFile.renameTo(newAngleRtFile)) {
            HwLog.error(TAG, "rename angle debug file failed");
        } else {
            RecordController.setIsRename(true, 3);
        }
        File roleCalFile = new File(VtUtil.getRoleCalOutFilePath(oldFileName));
        File newRoleCalFile = new File(VtUtil.getRoleCalOutFilePath(newName));
        if (roleCalFile.exists() && !roleCalFile.renameTo(newRoleCalFile)) {
            HwLog.error(TAG, "rename cal file failed");
        }
    }

    /**
     * Deletes a recording for good: with isFromTrash its file in the trash, and in any case its
     * data folder, its rows, its backups, its speech files and its entry in the public trash.
     */
    public static void deleteRecord(Context context, FileInfo fileInfo, boolean isFromTrash) {
        if (fileInfo == null || fileInfo.getFilePath() == null) {
            return;
        }
        RecorderUtils.deleteSelectedRecording(context, fileInfo, isFromTrash);
        deleteRelativeData(fileInfo);
        String originalPath = TextUtils.isEmpty(fileInfo.getDataFrom()) ? fileInfo.getFilePath() : fileInfo.getDataFrom();
        RecordBackupUtils.deleteBackupFiles(originalPath);
        RecorderUtils.deleteSpeechFiles(originalPath);
        FileUtils.deleteFromPublicTrashDb(Collections.singletonList(fileInfo.getFilePath()));
    }

    /**
     * Removes the record, tag and speech rows stored under the recording's path, so that a new
     * recording saved there starts with none.
     */
    public static void deleteRelativeData(FileInfo fileInfo) {
        String path = fileInfo.getFilePath();
        AppDataBase.getInstance().recordDao().deleteRecordByPath(path);
        AppDataBase.getInstance().tagDao().deleteTags(path);
        AppDataBase.getInstance().speechDao().deleteSpeechesByFilePath(path);
    }
}
