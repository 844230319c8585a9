package com.hihonor.hivoice.audio.edit.util;

import android.icu.text.DecimalFormat;
import android.icu.text.NumberFormat;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 文件类
 *
 */

public class FileUtils {
    private FileUtils() {
    }

    /**
     * 判断文件是否存在并且是文件
     *
     * @param file 文件
     * @return true:存在且是文件
     * false:为null、不存在或不是文件
     */
    public static boolean isRegularFile(File file) {
        if (file == null) {
            return false;
        }
        return file.exists() && file.isFile();
    }

    /**
     * 解析pre_(i)格式名字中的编号
     *
     * @param pre 名字前缀
     * @param name 名字
     * @return 编号，解析失败时为0
     */
    public static int parseIndexSuffix(String pre, String name) {
        // Skips the prefix plus one separator character; e.g. pre "rec" and name "rec_12" give
        // "12". A name shorter than pre plus one throws StringIndexOutOfBoundsException.
        String sub = name.substring(pre.length() + 1);
        int ret;
        try {
            ret = Integer.parseInt(sub);
        } catch (NumberFormatException e) {
            Log.e("ParseUtils", "parseInt: failed");
            ret = 0;
        }
        return ret;
    }

    /**
     * 生成一个概率上不重复的名字
     *
     * @param list    文件名的数组
     * @param pattern 文件名前缀
     * @return 字符串名字
     */
    public static String generateUniqueName(List<String> list, String pattern) {
        if (list == null || pattern == null) {
            return "";
        }
        // Only names exactly of the form pattern_digits count. The result is one above the largest
        // index, or 1 when none match; digits beyond int range parse as 0.
        int maxIndex = list.parallelStream().filter(
                p -> p.matches("^" + Pattern.quote(pattern) + "_\\d+$"))
                .mapToInt(p -> parseIndexSuffix(pattern, p)).max().orElse(0) + 1;

        // "###" prints the index without grouping or padding, e.g. 12 as "12".
        NumberFormat format = new DecimalFormat("###");
        long index = maxIndex;
        String newName = pattern + "_" + format.format(index);

        // 避免无限生成取名文件
        while (maxIndex <= 5000 && list.contains(newName)) {
            newName = pattern + "_" + format.format(++index);
            maxIndex++;
        }
        return newName;
    }

    /**
     * 确认文件后缀名为该录音支持播放的后缀名
     *
     * @param file 文件路径
     * @return true：后缀正确，false:没有这个后缀
     */
    public static boolean isAudioFile(String file) {
        // Case-sensitive, so ".WAV" or ".M4A" is rejected.
        return file != null && (file.endsWith(".wav") || file.endsWith(".m4a"));
    }
}
