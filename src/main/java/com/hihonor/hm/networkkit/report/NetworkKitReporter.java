/*
 * A process-wide statistics reporter tagged "NetworkKit", built on StatReporter. It also turns the
 * strategy info merged by ReportManager into one count statistic per entry.
 */
package com.hihonor.hm.networkkit.report;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.hm.common.report.StatReporter;
import com.hihonor.hm.common.report.db.entity.StatInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 打点上报
 *
 */
public class NetworkKitReporter extends StatReporter {
    private static volatile NetworkKitReporter sInstance;

    public NetworkKitReporter(@NonNull Context context) {
        super(context);
    }

    /**
     * Double-checked locking on a volatile field; only the context from the first call is used,
     * and later contexts are ignored.
     */
    public static NetworkKitReporter getInstance(@NonNull Context context) {
        if (sInstance == null) {
            synchronized (NetworkKitReporter.class) {
                if (sInstance == null) {
                    sInstance = new NetworkKitReporter(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * Each map entry becomes one count under the "Version" dimension, with the value written as
     * key_value; for example, key "logger" and value 2 give "logger_2".
     */
    public List<StatInfo> getVersionDimension(@NonNull String eventCode) {
        Map<String, Object> map = ReportManager.getInstance().getStrategyReportInfoMap();
        List<StatInfo> list = new ArrayList<>();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                list.add(StatInfo.newCount("NetworkKit", eventCode, "Version", entry.getKey() + "_" + entry.getValue()));
            }
        }

        return list;
    }

    @NonNull
    @Override
    protected String getServiceTag() {
        return "NetworkKit";
    }
}
