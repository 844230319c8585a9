/*
 * Exposes one static DataReporterWrapper that callers share and can reassign.
 */
package com.hihonor.hivoice.datareport;

public class DataReportUtils {
    // 数据上报通过DataReporterWrapper处理
    public static DataReporterWrapper reporterWrapper = new DataReporterWrapper();
}
