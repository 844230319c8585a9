/*
 * A lazily created singleton registry of IReportInfo providers, whose maps are merged on demand
 * into one map for NetworkKitReporter's version dimensions.
 */
package com.hihonor.hm.networkkit.report;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 日志上报类
 *
 */
@Deprecated
public class ReportManager {
    private static volatile ReportManager reportManager;

    public ReportManager() {
    }

    public static ReportManager getInstance() {
        if (reportManager == null) {
            synchronized (ReportManager.class) {
                if (reportManager == null) {
                    reportManager = new ReportManager();
                }
            }
        }

        return reportManager;
    }

    /**
     * Copy-on-write, so a provider can be added while getStrategyReportInfoMap is iterating,
     * without an exception.
     */
    public CopyOnWriteArrayList<IReportInfo> iReportInfoList = new CopyOnWriteArrayList<>();

    public void addReportInfoProvider(@NonNull IReportInfo provider) {
        iReportInfoList.add(provider);
    }

    public Map<String, Object> getStrategyReportInfoMap() {
        Map<String, Object> infoMap = new HashMap<>();
        // Providers are merged in registration order, so a later provider's key overwrites an
        // earlier one with the same name.
        for (IReportInfo provider : iReportInfoList) {
            infoMap.putAll(provider.getReportInfo());
        }
        return infoMap;
    }
}
