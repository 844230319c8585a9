/*
 * Shows toasts through one shared instance that holds the current Toast and cancels it before the
 * next one appears. A resource toast is shown immediately the first time. Later ones are shown 100
 * ms after the cancel, by a runnable posted to a main-looper Handler. A text toast is skipped if
 * it repeats the last text within one second, using the static lastText and lastShowTime. Its font
 * is shrunk until the text fits in two lines of a 238 dp wide layout. Both methods read and
 * replace the same toast field.
 */
package com.hihonor.hivoice.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.log.LogUtils;

import java.lang.ref.WeakReference;

public class ToastUtil {

    /**
     * Created lazily under the class lock in getInstance.
     */
    public static ToastUtil instance;

    /**
     * Time of the last text toast actually shown; skipped repeats do not update it.
     */
    public static long lastShowTime;

    public static CharSequence lastText;

    /**
     * Most recent toast; cancelled and replaced on each show.
     */
    public Toast toast;

    /**
     * Created on first need and reused for every delayed show.
     */
    public ToastRunnable toastRunnable;

    public static long currentTime;

    public static int toastTextSize;

    /**
     * Bound to the main looper, so the delayed show runs on the UI thread whatever thread calls
     * showResourceToast.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    /**
     * 获取ToastUtil单例对象.
     *
     * @return ToastUtil实例
     */
    public static ToastUtil getInstance() {
        // Locking on the class makes concurrent first calls share one instance.
        synchronized (ToastUtil.class) {
            if (instance == null) {
                instance = new ToastUtil();
            }
            return instance;
        }
    }

    /**
     * 显示字符串资源对应的toast.
     *
     * @param context  context
     * @param recresId 字符串资源id
     */
    public void showResourceToast(final Context context, @StringRes int recresId) {
        if (context == null) {
            LogUtils.logInfo("ToastUtil", "showToast: context == null");
            return;
        }
        if (toast == null) {
            LogUtils.logInfo("ToastUtil", "showToast: mToast == null");
            toast = Toast.makeText(context, recresId, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            LogUtils.logInfo("ToastUtil", "showToast: mToast.cancel()");
            // The old toast is cancelled and a new one built, but it is shown 100 ms later by the
            // runnable.
            toast.cancel();
            toast = Toast.makeText(context, recresId, Toast.LENGTH_SHORT);
            if (toastRunnable == null) {
                toastRunnable = new ToastRunnable(this);
            }
            // The runnable reads the toast field when it runs, so it shows whichever toast is
            // current at that moment, not necessarily this one.
            handler.postDelayed(toastRunnable, 100);
        }
    }

    /**
     * 显示文本toast，1秒内相同文本不重复显示，文本超过两行时缩小字号.
     *
     * @param context            context
     * @param sentence           sentence
     * @param toastTextMaxLength toast显示时长
     */
    public void showTextToast(final Context context, CharSequence sentence, int toastTextMaxLength) {
        boolean needShow = true;
        currentTime = System.currentTimeMillis();
        // sentence must be non-null because equals is called on it. The same text sent 999 ms
        // after the last shown one is dropped; the window counts from the last shown toast, not
        // the last request.
        if (sentence.equals(lastText) && currentTime - lastShowTime < 1000) {
            needShow = false;
            LogUtils.logInfo("ToastUtil", "checkShow: false");
        } else {
            lastShowTime = currentTime;
            lastText = sentence;
            LogUtils.logInfo("ToastUtil", "checkShow: true");
        }
        if (!needShow) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        // scaledDensity is truncated to int, so 2.75 becomes 2 and the starting size is 14 * 2 =
        // 28 px.
        int scaledDensity = (int) context.getResources().getDisplayMetrics().scaledDensity;
        int sentenceSize = 14 * scaledDensity;
        toastTextSize = sentenceSize;
        int toastTextWidth = CommonUtils.dip2px(context, 238);
        TextPaint paint = new TextPaint();
        paint.setTextSize(toastTextSize);
        int spanSize = toastTextSize;
        StaticLayout layout =
                StaticLayout.Builder.obtain(sentence, 0, sentence.length(), paint, toastTextWidth)
                        .build();
        int line = layout.getLineCount();
        // Shrinks one pixel at a time until the text fits in two lines or the size reaches 10 *
        // scaledDensity. With scaledDensity 3 it starts at 42 px and never goes below 30 px.
        while (line > 2 && spanSize > scaledDensity * 10) {
            spanSize--;
            paint.setTextSize(spanSize);
            layout =
                    StaticLayout.Builder.obtain(sentence, 0, sentence.length(), paint,
                                    toastTextWidth).build();
            line = layout.getLineCount();
        }
        final SpannableString textSps = new SpannableString(sentence);
        // false means the size is in pixels, matching the paint size used to measure the lines.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(spanSize, false);
        textSps.setSpan(sizeSpan, 0, textSps.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // toastTextMaxLength is passed as the Toast duration argument.
        toast = Toast.makeText(context, textSps, toastTextMaxLength);
        toast.show();
    }

    /**
     * Holds the ToastUtil weakly; run does nothing if it has been cleared.
     */
    public static class ToastRunnable implements Runnable {
        public final WeakReference<ToastUtil> toastUtilRef;

        public ToastRunnable(ToastUtil toastUtil) {
            toastUtilRef = new WeakReference<>(toastUtil);
        }

        @Override
        public void run() {
            LogUtils.logInfo("ToastUtil", "ToastRunnable: run()");
            ToastUtil toastUtil = toastUtilRef != null ? toastUtilRef.get() : null;
            if (toastUtil == null) {
                return;
            }
            if (toastUtil.toast != null) {
                LogUtils.logInfo("ToastUtil", "ToastRunnable: run(): toastUtil.mToast.show()");
                toastUtil.toast.show();
            }
        }
    }
}
