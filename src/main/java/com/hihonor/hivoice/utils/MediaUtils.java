/*
 * Reads audio properties from media files using the platform's MediaExtractor and
 * MediaMetadataRetriever, and turns failures into zero or null results instead of exceptions.
 * parseAudioInfo(String) hands off to parseAudioInfo(File). That method takes the channel count
 * from the first audio track the extractor finds, and the duration, bit depth and sample rate from
 * retriever metadata. It then packs these, with a type taken from the file extension, into an
 * AudioInfo. The duration helpers feed the exceed checks. Each method creates and releases its own
 * extractor or retriever, so calls share no state.
 */
package com.hihonor.hivoice.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.hihonor.hivoice.audio.entity.AudioInfo;
import com.hihonor.hivoice.audio.entity.AudioType;
import com.hihonor.hivoice.log.LogUtils;

import java.io.File;
import java.io.IOException;

public class MediaUtils {
    private static final String TAG = "MediaUtils";

    @Nullable
    public static MediaFormat getAudioFormat(String filePath) {
        // Scans tracks in order and returns the format of the first one whose MIME type starts
        // with "audio/". It returns null when no track matches or when opening or reading the file
        // throws.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(filePath);
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    Log.d(TAG, "Found audio track: " + format.toString());
                    Log.e(TAG, format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)+","+format.getInteger(MediaFormat.KEY_SAMPLE_RATE)+","+mime+","+format.getLong(MediaFormat.KEY_DURATION));
                    return format;
                }
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Error getting audio format from file: " + filePath, e);
            return null;
        } finally {
            // Releasing in finally frees the extractor on every path, including the early return
            // from inside the loop.
            extractor.release();
        }
    }

    @Nullable
    public static int getAudioChannelCount(String filePath) {
        // Uses the same first-audio-track scan as getAudioFormat but keeps only the channel count.
        // The result is 0 both when no audio track exists and when the extractor throws, so
        // callers cannot tell those cases apart.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(filePath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    return format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG,"Error getting audio format from file: " + filePath+","+e.getMessage());
        } finally {
            extractor.release();
        }
        return 0;
    }

    /**
     * Returns the duration in milliseconds from metadata. It returns 0 for a null or missing file,
     * and for any failure, including an absent duration key, because Integer.parseInt(null) throws
     * and that exception is caught.
     */
    public static int getMediaDuration(File file) {
        int duration = 0;
        if (file == null || !file.exists()) {
            return duration;
        }
        // The retriever is closed on leaving the block, whether parsing succeeded or threw.
        try (MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever()) {
            mediaMetadataRetriever.setDataSource(FileUtils.getFileCanonicalPath(file));
            duration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            Log.e(TAG, "getMediaDuration error");
        }
        return duration;
    }

    /**
     * Gives the same result as getMediaDuration and also logs the bits-per-sample and sample-rate
     * metadata.
     */
    public static int getMediaInfo(File file) {
        int duration = 0;
        if (file == null || !file.exists()) {
            return duration;
        }
        try (MediaMetadataRetriever media = new MediaMetadataRetriever()) {
            media.setDataSource(FileUtils.getFileCanonicalPath(file));
            String durationStr = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Log.e(TAG, "bitPerSample:"+media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITS_PER_SAMPLE)+","+
                    media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE));
            duration = Integer.parseInt(durationStr);
        } catch (Exception e) {
            Log.e(TAG, "getMediaDuration error");
        }
        return duration;
    }

    /**
     * The media file's duration is exceed trimDurationMills
     *
     * @param file              the target file
     * @param trimDurationMills the max duration in mills
     * @return true : file duration is exceed trimDurationMills false : file duration not exceed
     *     trimDurationMills
     */
    public static boolean isMediaDurationExceed(File file, long trimDurationMills) {
        // The >= comparison makes a duration equal to the limit count as exceeding. For example, a
        // 60000 ms file with a limit of 60000 gives true. An unreadable file reads as 0, so it
        // exceeds only a limit of 0 or less.
        return getMediaDuration(file) >= trimDurationMills;
    }

    /**
     * The media file's length is exceed trimLength
     *
     * @param file the target file
     * @param trimLength the max length
     * @return true : file length is exceed trimLength false : file length not exceed trimLength
     */
    public static boolean isMediaFileLengthExceed(File file, long trimLength) {
        // Uses the same >= rule, applied to the byte length that FileUtils reports.
        return FileUtils.getFileLength(file) >= trimLength;
    }

    @Nullable
    public static AudioInfo parseAudioInfo(String src) {
        // A null or empty path returns null before any File is built.
        if (TextUtils.isEmpty(src)) {
            LogUtils.logWarn(TAG, "parseAudioInfo failed!");
            return null;
        }

        return parseAudioInfo(new File(src));
    }

    /**
     * The type comes only from the file extension, passed to AudioType.fromString; the file
     * contents are never inspected.
     */
    private static @Nullable AudioType parseAudioType(String path) {
        if (path == null) {
            return null;
        }
        return AudioType.fromString(FileUtils.getFileExtension(new File(path)));
    }

    /**
     * release() declares IOException here, so it is caught and logged. That way a release failure
     * inside a finally block cannot replace the caller's result or exception.
     */
    private static void safeReleaseRetriever(@Nullable MediaMetadataRetriever retriever) {
        if (retriever == null) return;
        try {
            retriever.release();
        } catch (IOException e) {
            LogUtils.logWarn(TAG, "retriever release error: " + e.getMessage());
        }
    }

    @Nullable
    public static AudioInfo parseAudioInfo(File file) {
        // The file must pass FileUtils.isNonEmptyFile before any media object touches it.
        if (!FileUtils.isNonEmptyFile(file)) {
            LogUtils.logWarn(TAG, "parseAudioInfo audio file not valid!");
            return null;
        }
        MediaMetadataRetriever retriever = null;
        try {
            // The channel count comes from a separate extractor pass over the same canonical path.
            // If that pass finds no audio track, 0 flows into AudioInfo rather than aborting.
            int channelCount = MediaUtils.getAudioChannelCount(FileUtils.getFileCanonicalPath(file));
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(FileUtils.getFileCanonicalPath(file));
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // NumberUtils.parseInt maps null or non-numeric metadata to 0, so a missing duration
            // or sample rate becomes a 0 field instead of an exception.
            int duration = NumberUtils.parseInt(durationStr);
            String bitPerSampleStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITS_PER_SAMPLE);
            int bitPerSample = 0;
            // The emptiness check skips parsing when the bits-per-sample key is absent, leaving
            // bitPerSample at 0.
            if (!TextUtils.isEmpty(bitPerSampleStr)) {
                bitPerSample = NumberUtils.parseInt(bitPerSampleStr);
            }
            String sampleRateStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE);
            int sampleRate = NumberUtils.parseInt(sampleRateStr);
            AudioType audioType = parseAudioType(FileUtils.getFileCanonicalPath(file));
            LogUtils.logInfo(TAG,"parseAudioInfo bitPerSampleStr:"+bitPerSampleStr+
                    ",sampleRateStr:"+sampleRateStr+","+"durationStr:"+durationStr+", bitPerSample:"+bitPerSample+
                    ",sampleRate:"+sampleRate+",duration:"+duration+",audioType:"+audioType);
            // The constructor takes the sample rate, channel count, type and duration in that
            // order; bits per sample is set separately afterwards.
            AudioInfo audioInfo = new AudioInfo(sampleRate, channelCount, audioType, duration);
            audioInfo.setBitsPerSample(bitPerSample);
            return audioInfo;
        } catch (Exception e) {
            LogUtils.logError(TAG,"parseAudioInfo error:"+e.getMessage());
        } finally {
            // retriever is still null if the failure came before its construction, and
            // safeReleaseRetriever accepts that.
            safeReleaseRetriever(retriever);
        }
        // Reached only after an exception was caught and logged.
        return null;
    }
}
