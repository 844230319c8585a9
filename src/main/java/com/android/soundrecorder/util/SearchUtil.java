/*
 * Matches a search string against a FileInfo in three tiers: the display name, then the lowercased
 * first-letter string, then pinyin syllables joined from a first-letter position. A hit stores
 * inclusive start and end indices on the FileInfo and returns true.
 */
package com.android.soundrecorder.util;

import android.text.TextUtils;

import com.android.soundrecorder.file.FileInfo;

import java.util.Locale;

public class SearchUtil {
    public static boolean isContainName(String content, FileInfo fileInfo) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        if (fileInfo == null) {
            return false;
        }
        String showName = fileInfo.getShowName();
        if (!TextUtils.isEmpty(showName)) {
            int start = showName.indexOf(content);
            if (start >= 0) {
                fileInfo.setStart(start);
                // End is inclusive: content "ab" found at 3 gives start 3, end 4.
                fileInfo.setEnd((content.length() + start) - 1);
                return true;
            }
        }
        if (fileInfo.getFirstLetter() == null) {
            return false;
        }
        String[] pinyinArray = fileInfo.getPinyinArray();
        String showNameOfLetter = fileInfo.getFirstLetter().toLowerCase(Locale.ENGLISH);
        // Apostrophes are stripped only for the letter and pinyin tiers.
        String searchKey = content.replace("'", "");
        if (TextUtils.isEmpty(searchKey)) {
            return false;
        }
        int index = showNameOfLetter.indexOf(searchKey);
        if (index >= 0) {
            fileInfo.setStart(index);
            fileInfo.setEnd((searchKey.length() + index) - 1);
            return true;
        }
        // Try joined pinyin syllables starting at each occurrence of the key's first letter
        String charAt = searchKey.substring(0, 1);
        // index is negative here, which indexOf treats as 0. Example: pinyin ["lu","yin"], letters
        // "ly", key "luyin": from 0, "lu" is too short, "luyin" matches, giving start 0, end 1.
        int letterIndex = showNameOfLetter.indexOf(charAt, index);
        while (letterIndex >= 0) {
            StringBuilder builder = new StringBuilder(100);
            for (int i = letterIndex; i < pinyinArray.length; i++) {
                builder.append(pinyinArray[i]);
                if (builder.length() >= searchKey.length() && builder.toString().startsWith(searchKey)) {
                    fileInfo.setStart(letterIndex);
                    fileInfo.setEnd(i);
                    return true;
                }
            }
            letterIndex = showNameOfLetter.indexOf(charAt, letterIndex + 1);
        }
        return false;
    }
}
