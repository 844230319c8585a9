package com.android.soundrecorder.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.android.soundrecorder.TestStorage;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.util.FileUtils;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.datasource.db.AppDataBase;
import com.hihonor.soundrecorder.datasource.db.entity.EntityRecord;
import com.hihonor.soundrecorder.datasource.db.repository.RecordRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Rename and delete of a recording, as the list and the playback screen do them.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordEditCommonTest {
    private Application mApp;
    private File mSounds;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        TestStorage.use();
        mSounds = new File(Environment.getExternalStorageDirectory(), "Sounds");
        assertTrue(mSounds.isDirectory() || mSounds.mkdirs());
    }

    private FileInfo saveRecording(String name) throws IOException {
        File file = new File(mSounds, name);
        Files.write(file.toPath(), new byte[16]);
        FileInfo info = new FileInfo();
        info.setFilePath(file.getAbsolutePath());
        info.setFileName(name);
        info.setFileSize("16");
        RecordRepository.getInstance().saveRecord(info);
        return info;
    }

    /**
     * Where moveSoundsFileToTrash put the file; the FileInfo keeps its original path.
     */
    private static String trashPath(FileInfo movedInfo) {
        return FileUtils.buildTrashDirPath(movedInfo.getDataFrom(), movedInfo.getDeletedTime()) + "/" + movedInfo.getFileName();
    }

    private static EntityRecord row(String path) {
        return AppDataBase.getInstance().recordDao().queryFileInfo(path);
    }

    @Test
    public void renameMovesTheFileAndItsRow() throws IOException {
        FileInfo info = saveRecording("Memo.m4a");
        String oldPath = info.getFilePath();

        assertTrue(RecordEditCommon.renameRecord(mApp, info, "Talk"));

        File renamed = new File(mSounds, "Talk.m4a");
        assertTrue(renamed.exists());
        assertFalse(new File(oldPath).exists());
        assertEquals(renamed.getAbsolutePath(), info.getFilePath());
        assertEquals("Talk.m4a", info.getFileName());
        assertNotNull(row(renamed.getAbsolutePath()));
        assertNull(row(oldPath));
    }

    @Test
    public void renameRefusesABadOrTakenNameAndKeepsTheFile() throws IOException {
        FileInfo info = saveRecording("Memo.m4a");
        saveRecording("Taken.m4a");
        String path = info.getFilePath();

        assertFalse(RecordEditCommon.renameRecord(mApp, info, "a/b"));
        assertEquals(mApp.getString(R.string.msg_invalid_symbols), ShadowToast.getTextOfLatestToast());
        assertFalse(RecordEditCommon.renameRecord(mApp, info, "Taken"));
        assertEquals(mApp.getString(R.string.msg_name_in_use), ShadowToast.getTextOfLatestToast());
        assertFalse(RecordEditCommon.renameRecord(mApp, info, ""));
        assertEquals(mApp.getString(R.string.msg_input_nothing), ShadowToast.getTextOfLatestToast());

        assertEquals(path, info.getFilePath());
        assertTrue(new File(path).exists());
    }

    @Test
    public void deleteFromTheTrashRemovesFileAndRow() throws IOException {
        FileInfo info = saveRecording("Old.m4a");
        FileUtils.moveSoundsFileToTrash(info);
        File inTrash = new File(trashPath(info));
        assertTrue(inTrash.exists());

        RecordEditCommon.deleteRecord(mApp, RecordRepository.getInstance().getRecIdFileInfo(inTrash.getPath()), true);

        assertFalse(inTrash.exists());
        assertNull(row(inTrash.getAbsolutePath()));
    }

    @Test
    public void deleteMovesTheRecordingToTheTrashWithItsRow() throws IOException {
        FileInfo info = saveRecording("Note.m4a");
        String original = info.getFilePath();

        FileUtils.moveSoundsFileToTrash(info);

        assertFalse(new File(original).exists());
        assertTrue(new File(trashPath(info)).exists());
        EntityRecord record = row(trashPath(info));
        assertNotNull(record);
        assertEquals(original, record.dataFrom);
        assertNull(row(original));
    }

    @Test
    public void restoreBringsTheRecordingBackFromTheTrash() throws IOException {
        FileInfo info = saveRecording("Back.m4a");
        String original = info.getFilePath();
        FileUtils.moveSoundsFileToTrash(info);

        FileUtils.restoreTrashFileToSounds(RecordRepository.getInstance().getRecIdFileInfo(trashPath(info)));

        assertTrue(new File(original).exists());
        EntityRecord record = row(original);
        assertNotNull(record);
        assertNull(record.dataFrom);
    }
}
