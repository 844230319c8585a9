package com.android.soundrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.Environment;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.util.Config;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.hihonor.soundrecorder.datasource.db.repository.RecordRepository;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The phone's one storage volume, where RecorderUtils.initStorage finds it on a device: the
 * host lists no volumes, so tests that write recordings set it here; and recordings in it.
 */
public final class TestStorage {
    private TestStorage() {
    }

    /**
     * The volume, empty, which the app may read and write whole (all-files access). Config keeps
     * the recycle-bin folder it read on first use for the whole run, as on a device, where the
     * volume does not move; so every test gets that same volume back rather than a new one.
     */
    public static void use() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard0");
        File volume = new File(Config.TRASH_RECORD_DIR).getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(volume.toPath());
        empty(volume);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        String root = Environment.getExternalStorageDirectory().getPath();
        RemainingTimeCalculator.setInternalStorage(root);
        RemainingTimeCalculator.setExternalStorage(root);
        RemainingTimeCalculator.getInstance().switchStoragePath();
    }

    /**
     * Deletes what the volume holds; a worker of an earlier test may still be writing in it, so a
     * folder that fills again meanwhile is emptied again.
     */
    private static void empty(File volume) {
        for (int attempt = 1; ; attempt++) {
            try (Stream<Path> paths = Files.walk(volume.toPath())) {
                for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                    Files.deleteIfExists(path);
                }
                break;
            } catch (NoSuchFileException e) {
                break;
            } catch (IOException | UncheckedIOException e) {
                if (attempt == 5) {
                    throw new IllegalStateException("cannot empty " + volume, e);
                }
            }
        }
        if (!volume.mkdirs() && !volume.isDirectory()) {
            throw new IllegalStateException("no volume at " + volume);
        }
    }

    /**
     * A one-minute recording in the Sounds folder (or a folder in it, such as CallRecord), with its row, as a finished recording leaves it.
     */
    public static FileInfo saveRecording(String name) throws IOException {
        File file = new File(new File(Environment.getExternalStorageDirectory(), "Sounds"), name);
        if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
            throw new IOException("no folder for " + name);
        }
        Files.write(file.toPath(), new byte[16]);
        FileInfo info = new FileInfo();
        info.setFilePath(file.getAbsolutePath());
        info.setFileName(file.getName());
        info.setFileSize("16");
        info.setDuration(60000);
        RecordRepository.getInstance().saveRecord(info);
        return info;
    }
}
