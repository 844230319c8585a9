/*
 * Labels a string as zh_CN when more than 60 percent of its UTF-16 chars are CJK ideographs in the
 * matched range or the listed full-width punctuation and hyphen. For null or empty input, or any
 * lower share, it returns UNKNOWN.
 */
package com.hihonor.intelligent.translate.impl;

import com.hihonor.intelligent.logger.Logger;
import com.hihonor.intelligent.logger.LoggerFactoryImpl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalZhDetecter {

    private static final Logger LOG = LoggerFactoryImpl.getLogger(PictureTranslationImpl.class);

    private static String zhReg = "^[\\u4E00-\\u9FA5！，——……%。（）《》“”？：；【】\\-]$";

    public String detect(String detectStr) {
        String curLanguage = "UNKNOWN";
        if (detectStr == null || detectStr.length() == 0) {
            return curLanguage;
        }
        int count = 0;
        int zhCount = 0;
        char[] detectCharArr = detectStr.toCharArray();
        count = detectCharArr.length;

        for (int i = 0; i < count; i++) {
            CharSequence formatdetectCh = Character.toString(detectCharArr[i]);
            Matcher m = Pattern.compile(zhReg).matcher(formatdetectCh);

            if (m.find()) {
                zhCount += 1;
            }
        }

        float per = ((float) zhCount) / ((float) count);
        LOG.info("proportion is :" + per);
        // For example, 7 matching chars out of 10 gives 0.7 and zh_CN, while 6 of 10 gives 0.6,
        // which is not above the threshold.
        if (per > 0.6) {
            curLanguage = "zh_CN";
        }
        return curLanguage;
    }
}
