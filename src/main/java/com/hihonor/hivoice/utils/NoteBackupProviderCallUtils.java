/*
 * Talks to a notepad backup content provider. writeNoteContent streams a JSON string as UTF-8 into
 * a file the provider opens for writing at a given URI. notifyRestoreComplete calls the provider's
 * "restore_complete" method through callNoteBackupProvider, passing a notes_transfer_done flag of
 * true. Each call opens and releases its own file descriptor or provider client. Every failure is
 * logged and reported as false or null rather than thrown.
 */
package com.hihonor.hivoice.utils;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.hivoice.log.LogUtils;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class NoteBackupProviderCallUtils {

    public static final Uri restoreContentUri = Uri.parse("content://com.hihonor.provider.NotePad.backup/restore_icloud_note_content");
    public static final Uri restoreResultUri = Uri.parse("content://com.hihonor.provider.NotePad.backup/restore_icloud_note_result");

    static {
        Uri.parse("content://com.hihonor.provider.NotePad.backup/restore_icloud_note_folder");
    }

    /**
     * Returns true only after all bytes have been written and flushed. A null context returns
     * false. A null jsonContent throws inside the inner try and is reported as false.
     */
    public static boolean writeNoteContent(Context context, String jsonContent, Uri contentUri) {
        if (context == null) {
            LogUtils.logWarn("NoteBackupProviderCallUtils", "Context is null.");
            return false;
        }

        try (ParcelFileDescriptor pfd = context.getContentResolver().openFile(contentUri, "w", null)) {
            if (pfd == null) {
                LogUtils.logWarn("NoteBackupProviderCallUtils", "Received null ParcelFileDescriptor from ContentProvider.");
                return false;
            }

            // The inner stream closes before the outer descriptor. Its catch returns false so
            // write errors log differently from open errors, which reach the outer catch.
            try (FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor())) {
                fos.write(jsonContent.getBytes(StandardCharsets.UTF_8));
                fos.flush();
            } catch (Exception e) {
                LogUtils.logError("NoteBackupProviderCallUtils", "Error writing to Notepad: " + e.getMessage());
                return false;
            }
            return true;
        } catch (Exception e) {
            LogUtils.logError("NoteBackupProviderCallUtils", "File not found: " + e.getMessage());
        }
        return false;
    }

    /**
     * Targets restoreContentUri and ignores the returned Bundle, so the caller learns nothing
     * about the provider's outcome.
     */
    public static void notifyRestoreComplete(Context context) {
        if (context == null) {
            LogUtils.logError("NoteBackupProviderCallUtils", "Context or JSON URL is null.");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("notes_transfer_done", true);
        callNoteBackupProvider(context, restoreContentUri, "restore_complete", null, bundle);
    }

    @Nullable
    public static Bundle callNoteBackupProvider(Context context, Uri uri, String method, String arg, Bundle extras) {
        if (uri == null) {
            LogUtils.logError("NoteBackupProviderCallUtils", "callNoteBackupProvider uri is null");
            return null;
        }
        if (TextUtils.isEmpty(method)) {
            LogUtils.logError("NoteBackupProviderCallUtils", "callNoteBackupProvider method is null");
            return null;
        }
        if (context == null) {
            LogUtils.logError("NoteBackupProviderCallUtils", "callNoteBackupProvider context is null");
            return null;
        }

        ContentProviderClient client = null;
        LogUtils.logInfo("NoteBackupProviderCallUtils", "callNoteBackupProvider uri:" + uri + " method：" + method);

        try {
            client = context
                .getContentResolver()
                .acquireContentProviderClient(uri);
            if (client != null) {
                // The finally block releases the client even when this return hands back the
                // provider's result.
                return client.call(method, arg, extras);
            } else {
                LogUtils.logError("NoteBackupProviderCallUtils", "callContentResolver contentProvider is null");
                return null;
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logError("NoteBackupProviderCallUtils", "catch IllegalArgumentException when callContentResolver");
        } catch (RemoteException e) {
            LogUtils.logError("NoteBackupProviderCallUtils", "catch RemoteException when callContentResolver");
        } catch (Exception e) {
            LogUtils.logError("NoteBackupProviderCallUtils", "catch Exception when callContentResolver" +
                e.getMessage());
        } finally {
            if (client != null) {
                client.release();
            }
        }
        return null;
    }
}
