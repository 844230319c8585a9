/*
 * Builds and launches share actions for recordings and their speech-to-text transcripts. Audio
 * goes out through a chooser over an ACTION_SEND intent tagged with a category taken from the
 * file's directory. Transcript text is either built on a worker thread and shared inline by
 * shareText, or written to a cache .txt file by ExportToTextFileRunnable, which reports progress
 * and the file's content URI to a Handler supplied by the caller. ShareDialogListAdapter renders
 * the three-row share menu and greys out the text row when the caller flags the text as too long.
 */
package com.android.soundrecorder.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.hihonor.hivoice.waveform.data.RateCalculator;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.SoundRecorderReporter;
import com.hihonor.hivoice.waveform.utils.TimeUtils;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.datasource.db.repository.RecordRepository;
import com.hihonor.soundrecorder.datasource.file.AsrFileUtils;
import com.hihonor.soundrecorder.thread.EventAsyncTask;
import com.hihonor.soundrecorder.thread.ThreadManager;
import com.hihonor.soundrecorder.util.ActivityUtils;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.io.File;
import java.util.Optional;
import java.util.function.Supplier;

public class ShareCommon {
    private static final String TAG = "ShareCommon";

    /**
     * Maps a recording path to a .txt path with the same base name in the app's external cache
     * "text" folder. For example, "/x/Rec 01.amr" becomes "<cache>/text/Rec 01.txt".
     */
    public static String createSharingPath(@NonNull String url) {
        return createSharingFilePath(new File(url).getName());
    }

    /**
     * Strips only the last extension, and dotIndex > 0 leaves a name that starts with a dot, such
     * as ".hidden", whole. The folder is created on demand and the mkdirs result is only logged,
     * so the path is returned even when creation fails.
     */
    private static String createSharingFilePath(String textName) {
        String fileName = textName;
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex > 0) {
            fileName = fileName.substring(0, dotIndex);
        }
        File textDir = new File(AppUtils.getApp().getExternalCacheDir(), "text");
        if (!textDir.exists()) {
            HwLog.info(TAG, "createSharingFilePath: " + textDir.mkdirs());
        }
        return textDir.getAbsolutePath() + File.separator + fileName + ".txt";
    }

    /**
     * A fixed three-row list: row 0 shares the audio, row 1 shares text and row 2 exports a
     * document. Rows carry no data, so getItem and getItemId return placeholders and the caller
     * must act on the clicked position.
     */
    public static class ShareDialogListAdapter extends BaseAdapter {
        private final Fragment mFragment;
        private boolean mIsExceed;

        public ShareDialogListAdapter(Fragment fragment, boolean exceed) {
            mFragment = fragment;
            mIsExceed = exceed;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int i) {
            return Optional.empty();
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh view is inflated on every call and the recycled view is ignored, so no child
            // made visible for one row carries over to another row.
            View inflatedView = mFragment.getLayoutInflater().inflate(R.layout.item_share_list, null);

            switch (i) {
                case 0:
                    HwTextView shareVoice = inflatedView.findViewById(R.id.item_share_voice);
                    if (shareVoice != null) {
                        shareVoice.setVisibility(View.VISIBLE);
                        shareVoice.setText(AppUtils.getResources().getString(R.string.share_recordings));
                    }
                    break;
                case 1:
                    if (mIsExceed) {
                        // Oversize text: disabled two-line item with a hint about the limit
                        inflatedView.findViewById(R.id.item_share_text_two_lines).setVisibility(View.VISIBLE);
                        // This branch dereferences item_text and sub_item_text without null
                        // checks, so both views must exist in item_share_list.
                        HwTextView item = inflatedView.findViewById(R.id.item_text);
                        item.setText(AppUtils.getResources().getString(R.string.share_as_text));
                        item.setAlpha(0.38F);
                        HwTextView subItem = inflatedView.findViewById(R.id.sub_item_text);
                        subItem.setAlpha(0.38F);
                        subItem.setText(AppUtils.getResources().getString(R.string.characters_exceed_the_upper_limit));
                        inflatedView.setOnClickListener(null);
                    } else {
                        HwTextView itemShareText = inflatedView.findViewById(R.id.item_share_text);
                        itemShareText.setVisibility(View.VISIBLE);
                        itemShareText.setText(AppUtils.getResources().getString(R.string.share_as_text));
                    }
                    break;
                case 2:
                    HwTextView exportDoc = inflatedView.findViewById(R.id.item_export_doc);
                    if (exportDoc != null) {
                        exportDoc.setVisibility(View.VISIBLE);
                        exportDoc.setText(AppUtils.getResources().getString(R.string.export_as_document));
                    }
                    break;
                default:
                    HwLog.warn(TAG, "getView: unknown type");
                    break;
            }

            return inflatedView;
        }

    }

    /**
     * Reports the event, reads the transcript off the main thread, and opens a plain-text share
     * chooser with the result in onPostExecute. An empty path returns before anything is reported.
     * A recording with no matching record or an empty transcript still opens the chooser, with the
     * checked form of an empty string as its text.
     */
    public static void shareText(String filePath, int eventId) {
        if (TextUtils.isEmpty(filePath)) {
            HwLog.error(TAG, "shareText filePath is null");
            return;
        }
        HwLog.info(TAG, "shareText start");
        SoundRecorderReporter.reportEvent(AppUtils.getApp(), eventId, "");
        ThreadManager.getInstance().enqueue(new EventAsyncTask<Void, Void, String>(new Void[0]) {
            @Override
            protected String doInBackground(Void[] params) {
                String cursorSpeechText = getCursorSpeechText(AppUtils.getApp(), filePath);
                return RecorderUtils.checkStringLength(cursorSpeechText);
            }

            @Override
            protected void onPostExecute(String content) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, content);
                Intent chooserIntent = Intent.createChooser(intent, "Select app to share");
                ActivityUtils.startActivity(AppUtils.getApp(), chooserIntent);
                HwLog.info(TAG, "shareText end");
            }
        });
    }

    /**
     * Puts the recording's creation date-time and the share title on a first line above the
     * transcript, giving "<date> <title>", a line break, then the transcript. It returns "" when
     * no record matches the path or the transcript is empty, so the header never appears without
     * text.
     */
    @NonNull
    private static String getCursorSpeechText(@NonNull Context context, String filePath) {
        String share = context.getResources().getString(R.string.share_title);

        FileInfo recIdFileInfo = RecordRepository.getInstance().getRecIdFileInfo(filePath);
        if (recIdFileInfo == null) {
            return "";
        }
        StringBuilder cursorSpeechText = new StringBuilder(TimeUtils
                .getChinaDateTime(context, recIdFileInfo.getCreateTime()))
                .append(" ").append(share).append(System.lineSeparator());
        String speechText = AsrFileUtils.readAsrFileByPath(recIdFileInfo);
        if (!TextUtils.isEmpty(speechText)) {
            return cursorSpeechText.append(speechText).toString();
        }
        return "";
    }

    /**
     * Returns true only when the recording has more than 150 speech entries with text. A null
     * recording counts as within the limit.
     */
    public static boolean checkSpeechTextLines(FileInfo recorder) {
        if (recorder != null) {
            int speechWithTextCount = AsrFileUtils.querySpeechWithTextCount(recorder);
            return speechWithTextCount > 150;
        } else {
            return false;
        }
    }

    /**
     * Runs on a worker thread. It reads the transcript of the supplied recording, sends progress
     * messages with what = 5 and the percent in arg1, then sends a what = 6 message carrying the
     * content URI of the target file, and finally writes the dated transcript to that file. The
     * suppliers are read only when run() executes, not at construction.
     */
    public static class ExportToTextFileRunnable implements Runnable {
        final Supplier<FileInfo> mFileInfoGetter;
        final Supplier<Handler> mHandlerGetter;
        final Supplier<String> mVoiceTextFilePathGetter;

        public ExportToTextFileRunnable(@NonNull Supplier<FileInfo> fileInfoGetter,
                                        @NonNull Supplier<Handler> handlerGetter,
                                        @NonNull Supplier<String> voiceTextFilePathGetter) {
            mFileInfoGetter = fileInfoGetter;
            mHandlerGetter = handlerGetter;
            mVoiceTextFilePathGetter = voiceTextFilePathGetter;
        }

        @Override
        public void run() {
            FileInfo recorder = mFileInfoGetter.get();
            if (recorder == null) {
                HwLog.error(TAG, "run: fileInfo is null");
                return;
            }
            // While the transcript is read, each callback with a count above 50 sends a progress
            // message. Smaller counts are read with no progress updates.
            String speechText = AsrFileUtils.readAsrFileByPath(recorder, (count, progress) -> {
                if (count == 0) {
                    HwLog.info(TAG, "ExportToTextFileRunnable count is 0");
                    return;
                }
                if (count > 0) {
                    // The target time per item is 1000 ms divided by count; for example, count 200
                    // gives 5 ms. Integer division makes it 0 for counts above 1000, which turns
                    // pacing off. A new calculator and start time are made in each callback, so
                    // only that callback's own send is timed.
                    long averageTime = 1000 / count;
                    RateCalculator rateCalculator = new RateCalculator();
                    long start = System.currentTimeMillis();
                    if (count > 50) {
                        sendUpdateProgressMessage(rateCalculator, count, averageTime, progress, start);
                    }
                }
            });
            // A null recording or an empty transcript ends the run without a what = 6 message or a
            // written file.
            if (TextUtils.isEmpty(speechText)) {
                return;
            }
            String share = AppUtils.getResources().getString(R.string.share_title);
            StringBuilder shareText = new StringBuilder(TimeUtils
                    .getChinaDateTime(AppUtils.getApp(), recorder.getCreateTime()))
                    .append(" ").append(share).append(System.lineSeparator()).append(speechText);
            Message msg = Message.obtain();
            msg.what = 6;
            // The path supplier is read again for the write two lines below, so it must return the
            // same path both times.
            msg.obj = getUri(mVoiceTextFilePathGetter.get(), AppUtils.getApp());
            mHandlerGetter.get().sendMessage(msg);
            RecordBackupUtils.writeToVoiceTextFile(mVoiceTextFilePathGetter.get(), shareText.toString());
        }

        /**
         * Sends progress as a percentage and, when sending took less than the per-item target,
         * sleeps for the rest to pace the updates. Because count is a float the division is not
         * truncated. For example, 96 of 100 gives 0.96, which is at least 0.95, so arg1 is 100,
         * while 40 of 100 gives 40. The maxCount guard avoids dividing by zero.
         */
        private void sendUpdateProgressMessage(@NonNull RateCalculator rateCalculator, int maxCount,
                                               long averageTime, float count, long start) {
            float rate;
            if (maxCount == 0) {
                return;
            }
            Message msg = Message.obtain();
            msg.what = 5;
            if (count / maxCount >= 0.95f) {
                rate = 1;
            } else {
                rate = count / maxCount;
            }
            msg.arg1 = (int) (rate * 100);
            mHandlerGetter.get().sendMessage(msg);
            // The elapsed time feeds the calculator. With averageTime 5 and a rounded-up average
            // of 2, the thread sleeps 3 ms.
            rateCalculator.update(System.currentTimeMillis() - start);
            long calculateCeil = rateCalculator.getAverageCeil();
            if (averageTime > calculateCeil) {
                try {
                    Thread.sleep(averageTime - calculateCeil);
                } catch (InterruptedException e) {
                    HwLog.error(TAG, "InterruptedException");
                }
            }
        }

        /**
         * The authority must match a FileProvider declared in the manifest, and the file must lie
         * under one of its configured roots, otherwise getUriForFile throws
         * IllegalArgumentException.
         */
        private Uri getUri(String textFilePath, Context context) {
            return FileProvider.getUriForFile(context, "com.android.soundrecorder.files", new File(textFilePath));
        }
    }

    /**
     * A null context or URI does nothing. Otherwise the extras record the sending package and the
     * category from shareAudioRule.
     */
    public static void shareAudio(Context context, Uri contentUri, String localPath) {
        if (context == null || contentUri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/amr");
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        intent.putExtra("fromPackage", context.getPackageName());
        intent.putExtra("fromCategory", shareAudioRule(localPath));
        ActivityUtils.startActivity(context,
                Intent.createChooser(intent, context.getResources().getString(R.string.share)));
    }

    /**
     * Classifies a path by its sounds directory. A path under the call-record folder gives
     * "thirdCallRecord" when the file cache marks it as recorded by another app and "callRecord"
     * otherwise. Any other path gives "soundRecorder", and an empty path gives "".
     */
    public static String shareAudioRule(String recordFilePath) {
        if (TextUtils.isEmpty(recordFilePath)) {
            return "";
        }

        String parent = FileUtils.getFilePathSoundsDir(recordFilePath);
        if (parent.contains(Config.CALL_RECORD_DIR)) {
            if (FileListCache.getInstance().isThirdAppRecordByPath(recordFilePath)) {
                return "thirdCallRecord";
            }
            return "callRecord";
        } else {
            return "soundRecorder";
        }
    }

    /**
     * Grants read permission on the URI to one fixed package before building the chooser. A null
     * context skips the share entirely.
     */
    public static void shareTextFile(Context context, Uri contentUri) {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            context.grantUriPermission("com.hihonor.hnoffice", contentUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            ActivityUtils.startActivity(context, Intent.createChooser(intent, context.getText(R.string.share)));
        }
    }
}
