/*
 * Pairs an ASR uuid with its Gson result object and the time that result was received. Fields are
 * set one at a time through setters, and the JsonObject reference is stored as given, so later
 * changes to that object show here.
 */
package com.hihonor.hivoice.manager.entity;

import com.google.gson.JsonObject;

public class AsrRetTimeObject {
    /**
     * asr的uuid
     */
    private String asrUuid;

    /**
     * asr的json对象
     */
    private JsonObject resultObject;

    /**
     * 接收asr结果的时间
     */
    private long resultTime;

    public String getAsrUuid() {
        return asrUuid;
    }

    public JsonObject getResultObject() {
        return resultObject;
    }

    public long getResultTime() {
        return resultTime;
    }

    public void setAsrUuid(String asrUuid) {
        this.asrUuid = asrUuid;
    }

    public void setResultObject(JsonObject resultObject) {
        this.resultObject = resultObject;
    }

    public void setResultTime(long resultTime) {
        this.resultTime = resultTime;
    }
}
