/*
 * Sends each report to an optional custom reporter first and falls back to DefaultDataReporter
 * when none is set or it declines. Both reporter fields are public and replaceable.
 */
package com.hihonor.hivoice.datareport;

import com.google.gson.JsonObject;
import com.hihonor.hivoice.log.LogUtils;

/**
 * 用于包装自定义的上报实现与默认上报实现的管理
 */
public class DataReporterWrapper implements IDataReporter {
    public IDataReporter customReporter;
    public IDataReporter defaultReporter = new DefaultDataReporter();

    @Override
    public boolean report(String reportId, JsonObject data) {
        IDataReporter reporter = customReporter;
        if (reporter != null) {
            boolean handled = reporter.report(reportId, data);
            if (handled) {
                LogUtils.logInfo("DataReporterWrapper", "onReport use handled, return");
                return true;
            }

        }

        // A custom reporter that returns false does not stop the default from reporting the same
        // event.
        return defaultReporter.report(reportId, data);
    }

    public boolean reportEvent(String reportId, JsonObject data) {
        return report(reportId, data);
    }
}
