/*
 * Packs a list of content URIs into a ClipData for a drag. Fewer than 50 URIs become one clip item
 * each. With 50 or more, the URIs are written as url elements into an XML file in the app's
 * private files directory. That file is then exposed through a FileProvider URI, and read
 * permission on it is granted to one fixed package. Null or empty input gives an empty plain-text
 * clip, and the file path returns null when the file cannot be shared.
 */
package com.hihonor.soundrecorder.drag;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Xml;

import androidx.core.content.FileProvider;

import com.android.soundrecorder.util.HwLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class ClipDataHelper {

    public static ClipData getClipData(Context context, List<Uri> shareUris) {
        if (shareUris == null || shareUris.isEmpty()) {
            return ClipData.newPlainText("text", "");
        }
        ClipData clipData;
        // The threshold is strict: 49 URIs stay as 49 clip items, while 50 switch to the XML file
        // path.
        if (shareUris.size() < 50) {
            clipData = getClipDataForLessMax(context, shareUris);
        } else {
            clipData = getClipDataForExceedMax(context, shareUris);
        }
        return clipData;
    }

    private static ClipData getClipDataForLessMax(Context context, List<Uri> shareUris) {
        if (shareUris == null || shareUris.isEmpty()) {
            return ClipData.newPlainText("text", "");
        }
        // remove(0) takes the first URI out of the caller's own list to seed the clip, so the loop
        // below adds each remaining URI exactly once. The caller's list is one element shorter
        // afterwards.
        ClipData clipData = ClipData.newUri(context.getContentResolver(), "urinumlessthanmax", shareUris.remove(0));
        for (Uri shareUri : shareUris) {
            clipData.addItem(new ClipData.Item(shareUri));
        }
        return clipData;
    }

    private static ClipData getClipDataForExceedMax(Context context, List<Uri> shareUris) {
        FileOutputStream fileOutputStream = null;
        OutputStream outputStream = null;
        File file = null;
        try {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            // The file name is the same on every call, so each large share overwrites the previous
            // list. FileOutputStream also truncates any old content.
            file = getUriXmlFile(context);
            if (!file.exists()) {
                boolean isSuccess = file.createNewFile();
                if (!isSuccess) {
                    return ClipData.newPlainText("text", "");
                }
            }
            fileOutputStream = new FileOutputStream(file);
            outputStream = new BufferedOutputStream(fileOutputStream);
            xmlSerializer.setOutput(outputStream, "UTF-8");
            xmlSerializer.startDocument("UTF-8", true);
            // Each URI is written, in list order, as the text of its own url element.
            for (Uri uri : shareUris) {
                xmlSerializer.startTag(null, "url");
                xmlSerializer.text(uri.toString());
                xmlSerializer.endTag(null, "url");
            }
            xmlSerializer.endDocument();
        } catch (FileNotFoundException e) {
            HwLog.error("com.hihonor.soundrecorder.ClipDataHelper", "IOException");
        } catch (IOException e) {
            HwLog.error("com.hihonor.soundrecorder.ClipDataHelper", "getClipDataForExceedMax IoException Exception");
        } catch (IllegalArgumentException e) {
            HwLog.error("com.hihonor.soundrecorder.ClipDataHelper", "getClipDataForExceedMax IllegalArgument");
        } catch (IllegalStateException e) {
            HwLog.error("com.hihonor.soundrecorder.ClipDataHelper", "getClipDataForExceedMax IllegalState");
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException ex) {
                HwLog.error("com.hihonor.soundrecorder.ClipDataHelper", "close outputstream error");
            }
        }
        return buildClipData(context, file);
    }

    private static ClipData buildClipData(Context context, File file) {
        // A null return here reaches the caller of getClipData unchanged.
        if (context == null || file == null || !file.exists()) {
            return null;
        }
        try {
            // The authority must match a FileProvider whose paths cover the files directory;
            // otherwise getUriForFile throws IllegalArgumentException, which is caught below.
            Uri uriNew = FileProvider.getUriForFile(context, "com.android.soundrecorder.files", file);
            context.grantUriPermission("com.hihonor.pcassistant", uriNew, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ClipData clipData = ClipData.newUri(context.getContentResolver(), "urinummorethanmax", uriNew);
            clipData.addItem(new ClipData.Item(uriNew));
            return clipData;
        } catch (IllegalArgumentException | SecurityException e) {
            HwLog.error("com.hihonor.soundrecorder.ClipDataHelper", "get file uri error!");
        } catch (Exception e) {
            HwLog.error("com.hihonor.soundrecorder.ClipDataHelper", "unknown exception");
        }
        return null;
    }

    private static File getUriXmlFile(Context context) {
        String uriXmlFileSavePath = context.getFilesDir().getPath() + "/";
        HwLog.info("com.hihonor.soundrecorder.ClipDataHelper", "getUriXmlFile uriXmlFileSavePath: " + uriXmlFileSavePath);
        return new File(uriXmlFileSavePath, "shareURIList.xml");
    }
}
