/*
 * Estimates, in milliseconds, how long converting audio to text and exporting text as speech will
 * take, using fixed rates. estimateTotalTime adds three parts: an upload estimate from the audio
 * file's size in whole megabytes, the tiered recognition estimate from estimateRecognizerTime, and
 * a constant receive time. estimateSpeechTime is independent and grows linearly with text length.
 */
package com.hihonor.hivoice.utils;

import android.text.TextUtils;

import com.hihonor.hivoice.log.LogUtils;

import java.io.File;

public class TimeUtils {

  /**
   * Each FAT_ bound is the inclusive upper limit, in seconds of audio, of one duration tier; the
   * paired rate is seconds of recognition per second of audio, and longer tiers use lower rates.
   */
  private static final long FAT_ON_SMALL_SEGMENTATION = 15L;
  private static final double TIME_RATE_ON_SMALL_SEGMENTATION = 0.15;
  private static final long FAT_ON_MIDDLE_SEGMENTATION = 30L;
  private static final double TIME_RATE_ON_MIDDLE_SEGMENTATION = 0.13;
  private static final long FAT_ON_LARGE_SEGMENTATION = 60L;
  private static final double TIME_RATE_ON_LARGE_SEGMENTATION = 0.12;
  private static final long FAT_ON_EXTRA_LARGE_SEGMENTATION = 300L;
  private static final double TIME_RATE_ON_EXTRA_LARGE_SEGMENTATION = 0.05;
  private static final long FAT_ON_LONG_SEGMENTATION = 600L;
  private static final double TIME_RATE_ON_LONG_SEGMENTATION = 0.03;
  private static final double TIME_RATE_ON_SUPER_LONG_SEGMENTATION = 0.025;
  /**
   * Seconds of upload per whole megabyte of file.
   */
  private static final double UPLOAD_RATE = 1.28;
  /**
   * Fixed milliseconds added to every total estimate, even when the upload estimate is zero.
   */
  private static final long RECEIVING_VOICE_TIME = 2000;

  /**
   * 获取音频语音转换预估时间 estimateTotalTime
   * 根据音频与时长计算转换为文字的预估时间
   *
   * @param duration 音频时长
   * @param filePath 音频文件路径
   * @return 转换预估时间
   */
  public static long estimateTotalTime(long duration, String filePath) {
    long second = duration / 1000;
    long uploadingTime = 0;
    if (TextUtils.isEmpty(filePath)) {
      LogUtils.logWarn("TimeUtils", "getEstimateUploadingTime empty");
    } else {
      File file = new File(filePath);
      if (!FileUtils.isNonEmptyFile(file)) {
        LogUtils.logWarn("TimeUtils", "getEstimateUploadingTime file not valid");
      } else {
        long fileSizeByte = FileUtils.getFileLength(file);
        if (fileSizeByte <= 0) {
          LogUtils.logWarn("TimeUtils", "getEstimateUploadingTime file length is 0");
        } else {
          // Integer division drops partial megabytes, so files under 1 MB upload in 0 s. A
          // 3,670,016-byte file gives 3 MB, then 3 * 1.28 = 3.84, cast down to 3 s.
          long fileSize = fileSizeByte / 1024 / 1024;
          uploadingTime = (long) (fileSize * UPLOAD_RATE);
          LogUtils.logInfo("TimeUtils", "getEstimateUploadingTime:" + uploadingTime);
          // Converted to milliseconds only after truncation to whole seconds, so the 3 s example
          // becomes 3000 ms.
          uploadingTime *= 1000;
        }
      }
    }
    long recognizerTime = estimateRecognizerTime(duration);
    LogUtils.logInfo(
        "TimeUtils", "getEstimateRecognizerTime:" + uploadingTime + ',' + recognizerTime);
    // A missing, empty or unreadable file leaves uploadingTime at 0, so the result is then
    // recognition time plus 2000 ms.
    return uploadingTime + recognizerTime + RECEIVING_VOICE_TIME;
  }

  /**
   * 获取音频语音转换预估时间 estimateRecognizerTime
   * 根据音频时长计算转换为文字的预估时间
   *
   * @param duration 音频时长
   * @return 转换预估时间
   */
  public static long estimateRecognizerTime(long duration) {
    // Whole seconds only: 20,500 ms becomes 20 s, which falls in the second tier, and ceil(20 *
    // 0.13 = 2.6) gives 3, returned as 3000 ms. Durations under 1000 ms yield 0.
    long second = duration / 1000;
    int speechTime = 0;
    if (second <= FAT_ON_SMALL_SEGMENTATION) {
      speechTime = (int) Math.ceil(second * TIME_RATE_ON_SMALL_SEGMENTATION);
    } else if (second <= FAT_ON_MIDDLE_SEGMENTATION) {
      speechTime = (int) Math.ceil(second * TIME_RATE_ON_MIDDLE_SEGMENTATION);
    } else if (second <= FAT_ON_LARGE_SEGMENTATION) {
      speechTime = (int) Math.ceil(second * TIME_RATE_ON_LARGE_SEGMENTATION);
    } else if (second <= FAT_ON_EXTRA_LARGE_SEGMENTATION) {
      speechTime = (int) Math.ceil(second * TIME_RATE_ON_EXTRA_LARGE_SEGMENTATION);
    } else if (second <= FAT_ON_LONG_SEGMENTATION) {
      speechTime = (int) Math.ceil(second * TIME_RATE_ON_LONG_SEGMENTATION);
    } else {
      speechTime = (int) Math.ceil(second * TIME_RATE_ON_SUPER_LONG_SEGMENTATION);
    }
    // The long literal keeps the multiplication in long arithmetic.
    return speechTime * 1000L;
  }

  /**
   * 根据文本字数计算语音导出时间
   *
   * @param text 将要导出的音频的文字文本
   * @return 根据文本计算出的需要的时长，单位ms
   */
  public static long estimateSpeechTime(String text) {
    if (TextUtils.isEmpty(text)) {
      return 1000;
    }
    // 1000 ms base plus 0.7 ms per character, computed in float. For example, 10,000 characters
    // give 10000 / 5000 * 3500 + 1000 = 8000 ms.
    return (long) ((long) text.length() * 1.0f / 5000 * 3500 + 1000);
  }
}
