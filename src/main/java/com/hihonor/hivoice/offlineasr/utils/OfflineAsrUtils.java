/*
 * Sends usage reports for offline recognition without blocking the caller: each public method
 * wraps its work in CompletableFuture.runAsync and drops the returned future. Both build the same
 * NoteReporterUtils call, with translation coded as 2 and recognition as 1, the pull-result API as
 * 2 and otherwise 1, and the source type as 1 for a file or 2 for a request.
 */
package com.hihonor.hivoice.offlineasr.utils;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.hivoice.asr.utils.NoteReporterUtils;
import com.hihonor.hivoice.offlineasr.entity.RecognizeRequest;
import com.hihonor.hivoice.utils.FileUtils;
import com.hihonor.hivoice.utils.MediaUtils;

import java.io.File;
import java.util.concurrent.CompletableFuture;

/**
 * OfflineAsrUtils - 工具
 *
 */
public class OfflineAsrUtils {
    public static void reportFileUsage(Context context, File file, String langType, String translateLangType, boolean isPullResultApi) {
        // runAsync with no executor uses the common ForkJoinPool, and any exception stays inside
        // the discarded future, so it never reaches the caller.
        CompletableFuture.runAsync(() -> {
            skvReport(context, file, langType, translateLangType, isPullResultApi);
        });
    }

    public static void reportRequestUsage(Context context, RecognizeRequest request, boolean isPullResultApi) {
        CompletableFuture.runAsync(() -> {
            // The null check runs inside the task, so a null request simply ends the task.
            if (request == null) {
                return;
            }
            // Here translation is detected from the request type string, whereas skvReport infers
            // it from a non-empty target language.
            boolean needTranslate = "offline_asr_translate".equals(request.getRequestType());
            String filePath = request.getFilePath();
            // Language "zh" with translate language "en" is reported as "zh=>en". The long file
            // length is narrowed to int before reporting.
            NoteReporterUtils.reportOfflineRecognizeStatus(context, needTranslate ? 2 : 1,
                    2,
                    needTranslate ? request.getLanguage() + "=>" + request.getTranslateLanguage() : request.getLanguage(), isPullResultApi ? 2 : 1,
                    (int) FileUtils.getFileLength(filePath), MediaUtils.getMediaDuration(new File(filePath)),
                    FileUtils.getFileExtension(new File(filePath)));
        });
    }


    private static void skvReport(Context context, File file, String langType, String translateLangType,
            boolean isPullResultApi) {
        // A null or empty target language both count as recognition only and yield code 1.
        boolean needTranslate = !TextUtils.isEmpty(translateLangType);
        NoteReporterUtils.reportOfflineRecognizeStatus(context, needTranslate ? 2 : 1,
                1, needTranslate ? langType + "=>" + translateLangType : langType,
                isPullResultApi ? 2 : 1, (int) FileUtils.getFileLength(file),  MediaUtils.getMediaDuration(file),
                FileUtils.getFileExtension(file));
    }

}
