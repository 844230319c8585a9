/*
 * Finds time expressions and phone numbers in a text and hands them, wrapped in a JsLink, to a
 * callback on the main thread. extractLinksAsync moves the work onto a shared thread pool.
 * extractLinks first rejects any text with a run of 1000 or more digits. It then asks
 * TMRManagerProxy for time spans and phone spans, removes duplicates and, on China builds, keeps
 * only phones that pass isMobileNumber. Phones are looked up only when the time lookup returned a
 * non-empty array. The callback runs even for empty or rejected input, and then it receives a
 * JsLink whose setters were never called.
 */
package com.hihonor.hivoice.utils;

import android.text.TextUtils;

import com.hihonor.android.tmr.util.TMRManagerProxy;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.ThreadPoolManager;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.entity.JsLink;
import com.hihonor.hivoice.thread.MainHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * AutoLinkUtils
 *
 */
public class AutoLinkUtils {
    private static final String TAG = "AutoLinkUtils";
    /**
     * Used as a set: each key counts as a digit when measuring consecutive digit runs.
     */
    public static final HashMap<Character, Boolean> chineseNumeralChars = new HashMap<>(11);
    /**
     * Used as a set of separators that continue a digit run instead of resetting it, as in dates
     * and clock times.
     */
    public static final HashMap<Character, Boolean> timeSymbolChars = new HashMap<>(11);

    static {
        chineseNumeralChars.put('零', true);
        chineseNumeralChars.put('一', true);
        chineseNumeralChars.put('二', true);
        chineseNumeralChars.put('三', true);
        chineseNumeralChars.put('四', true);
        chineseNumeralChars.put('五', true);
        chineseNumeralChars.put('六', true);
        chineseNumeralChars.put('七', true);
        chineseNumeralChars.put('八', true);
        chineseNumeralChars.put('九', true);
        chineseNumeralChars.put('十', true);

        timeSymbolChars.put(':', true);
        timeSymbolChars.put('.', true);
        timeSymbolChars.put('/', true);
        timeSymbolChars.put('-', true);
        timeSymbolChars.put('：', true);
        timeSymbolChars.put('年', true);
        timeSymbolChars.put('月', true);
        timeSymbolChars.put('日', true);
        timeSymbolChars.put('时', true);
        timeSymbolChars.put('分', true);
        timeSymbolChars.put('秒', true);
    }

    /**
     * 提取时间、电话
     *
     * @param content  文本
     * @param callBack callBack
     */
    public static void extractLinks(String content, OnLinkCompleteCallBack callBack) {
        LogUtils.logInfo(TAG, "link start");

        JsLink links = new JsLink();

        if (!TextUtils.isEmpty(content)) {
            // 连续数字过长时不解析
            boolean tooLong = false;
            int digitLen = 0;
            int len = content.length();

            // Example: in "12:30" the colon keeps the run going, giving 4. In "12 30" the space
            // resets it, so the longest run is 2.
            for (int i = 0; i < len; ++i) {
                char c = content.charAt(i);
                if (c >= '0' && c <= '9'
                        || chineseNumeralChars.getOrDefault(c, false)) {
                    ++digitLen;

                    if (digitLen >= 1000) {
                        tooLong = true;
                        break;
                    }
                } else if (!timeSymbolChars.getOrDefault(c, false)) {
                    digitLen = 0;
                }
            }
            if (!tooLong) {
                // Every newline becomes " !!! " before matching. All offsets returned below index
                // into this replaced string, which is why substrings are cut from it and not from
                // the caller's text.
                content = Pattern.compile("\n").matcher(content).replaceAll(" !!! ");
                //解析内容
                int[] timeArr = null;
                if (!TextUtils.isEmpty(content)) {
                    if (content.length() >= 1) {
                        try {
                            // If the method is missing at runtime, timeArr stays null, and both
                            // the time and the phone steps are skipped.
                            timeArr = TMRManagerProxy.getTime(content);
                        } catch (NoSuchMethodError e) {
                            LogUtils.logError(TAG, "getTimePosition has an NoSuchMethodError.");
                        }
                    }
                }

                //时间
                if (timeArr != null && timeArr.length != 0) {
                    ArrayList<String> times = new ArrayList<>();
                    // Layout read here: element 0 is the match count, then three entries per
                    // match, of which index 3i+2 is the start and 3i+3 the inclusive end. Example:
                    // {1, x, 4, 8} gives substring(4, 9). Index 3i+1 is never read.
                    for (int i = 0; i < timeArr[0]; ++i) {
                        // A span outside the string falls back to adding the whole text as one
                        // entry.
                        if (timeArr[3 * i + 2] >= 0 && timeArr[3 * i + 3] + 1 <= content.length()) {
                            String timeStr = content
                                    .substring(timeArr[3 * i + 2], timeArr[3 * i + 3] + 1);
                            // The contains check drops repeats while keeping first-seen order.
                            if (!times.contains(timeStr)) {
                                times.add(timeStr);
                            }
                        } else {
                            if (!times.contains(content)) {
                                times.add(content);
                            }
                        }
                    }
                    links.setTimes(times);
                    //电话
                    ArrayList<String> phones = new ArrayList<>();
                    int[] phoneArr =
                            TMRManagerProxy.getMatchedPhoneNumber(content, Locale.getDefault().getCountry());
                    for (int i = 0; i < phoneArr[0]; ++i) {
                        int start = phoneArr[1 + i * 2];
                        int end = phoneArr[2 + i * 2];
                        String phoneNumber;
                        if (start >= 0 && end <= content.length()) {
                            phoneNumber = content.substring(start, end);
                        } else {
                            phoneNumber = content;
                        }
                        // On China builds a span is kept only if isMobileNumber accepts it.
                        // Elsewhere every span is kept, minus duplicates.
                        if (CommonUtils.getIsChinaVersion()) {
                            if (isMobileNumber(phoneNumber)) {
                                if (!phones.contains(phoneNumber)) {
                                    phones.add(phoneNumber);
                                }
                            }
                        } else {
                            if (!phones.contains(phoneNumber)) {
                                phones.add(phoneNumber);
                            }
                        }
                    }
                    links.setPhones(phones);
                    //电话完毕
                }
            }
        }

        // Posted even when nothing was found. A null callback makes the post a no-op.
        MainHandler.runOnMainThread(() -> {
            if (callBack != null) {
                callBack.onLinkComplete(links);
            }
        });
    }

    /**
     * 异步提取
     */
    public static void extractLinksAsync(String content, OnLinkCompleteCallBack callBack) {
        // Extraction runs on a pool thread, but the callback still arrives on the main thread
        // through extractLinks.
        ThreadPoolManager.INSTANCE.postRunnable(() -> extractLinks(content, callBack));
    }

    /**
     * Returns true if the whole string matches any of four patterns. These are a 400 number of 10
     * digits, a landline starting with 0, a 0086-prefixed number, or a mobile number with an
     * optional 0, +86, 86 or 0086 prefix. Examples: "4001234567" and "+8613812345678" pass.
     * "138-1234-5678" fails because no pattern allows separators.
     */
    private static boolean isMobileNumber(String mobileNumberString) {
        boolean isOk = false;
        //400电话
        String SMS_HCXT = "^400\\d{7}$";
        //带区号的固话
        String SMS_HC = "^(0[1-9]\\d{8})|(0[1-9]\\d{9})|(0[1-9]\\d{10})$";
        //0086开头的号码
        String SMS_YD1 = "^(0086)(([1-9]\\d{8})|([1-9]\\d{9})|([1-9]\\d{10}))$";
        //手机号码
        String SMS_YD2 =
                "^(0|\\+86|86|0086)?(13[0-9]|15[012356789]|17[1235678]|18[0-9]|14[579]|19[012356789])[0-9]{8}$";
        if (Pattern.matches(SMS_HCXT, mobileNumberString)) {
            isOk = true;
        }
        // Pattern.matches must consume the whole input, so the ^ and $ anchors here, though bound
        // to only the first and last alternatives, do not change the result.
        if (Pattern.matches(SMS_HC, mobileNumberString)) {
            isOk = true;
        }
        if (Pattern.matches(SMS_YD1, mobileNumberString)) {
            isOk = true;
        }
        if (Pattern.matches(SMS_YD2, mobileNumberString)) {
            isOk = true;
        }

        return isOk;
    }

    /**
     * link complete callback
     */
    public interface OnLinkCompleteCallBack {
        /**
         * Always invoked on the main thread.
         */
        void onLinkComplete(JsLink links);
    }
}
