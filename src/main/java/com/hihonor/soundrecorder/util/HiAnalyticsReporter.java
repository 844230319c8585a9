package com.hihonor.soundrecorder.util;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.hihonor.hianalytics.v2.HiAnalytics;
import com.hihonor.hianalytics.v2.HiAnalyticsConf;
import com.hihonor.soundrecorder.R;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class HiAnalyticsReporter {
    private static boolean sIsinit = false;

    /**
     * Incremented once per event and reset to zero by triggerReport; it is atomic because it is
     * touched both on the caller's thread and inside posted tasks.
     */
    private static AtomicInteger sEventCount = new AtomicInteger();

    private static void reportEvent(int eventType, String event,
                                    LinkedHashMap<String, String> value) {
        HiAnalytics.onEvent(eventType, event, value);
        sEventCount.incrementAndGet();
    }

    public static void reportAccountMenuClicked() {
        if (isShowCopyright()) {
            return;
        }
        AppExecutors.single().execute(() -> {
            if (isShowCopyright()) {
                return;
            }
            initHiAnalytics();
            HwLog.info("HiAnalyticsReporter", "report account menu item clicked");
            reportEvent(0, "recognize_service_menu", null);
        });
    }

    public static void triggerReport() {
        if (isShowCopyright()) {
            return;
        }
        if (sEventCount.getAndSet(0) > 0) {
            AppExecutors.single().execute(() -> {
                if (isShowCopyright()) {
                    return;
                }
                initHiAnalytics();
                HiAnalytics.onReport();
            });
        }
    }

    /**
     * Guarded by a plain flag rather than a lock; it is only called inside tasks posted to
     * AppExecutors.single().
     */
    private static void initHiAnalytics() {
        if (sIsinit) {
            return;
        }
        new HiAnalyticsConf.Builder(AppUtils.getApp())
                .setCollectURL(0,
                        GrsUtils.getInstance().getGrsUrl(AppUtils.getString(R.string.hianalytics_url)))
                .setEnableUUID(true).create();
        sIsinit = true;
    }

    private static boolean isShowCopyright() {
        Boolean isAgreed = CopyRightHelper.getInstance().isShowCopyrightLiveData().getValue();
        if (isAgreed == null) {
            HwLog.info("HiAnalyticsReporter", "isAgreed is null");
            return true;
        }
        return isAgreed;
    }
}
