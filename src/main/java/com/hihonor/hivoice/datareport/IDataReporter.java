package com.hihonor.hivoice.datareport;

import com.google.gson.JsonObject;

/**
 * 上报接口
 */
public interface IDataReporter {
    /**
     * 上报操作
     *
     * @param reportId reportID
     * @param data extraValue
     * @return 上报操作是否处理，托底时返回true，其它情况根据业务情况
     */
    boolean report(String reportId, JsonObject data);
}
