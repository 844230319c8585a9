/*
 * Shared mutable holder, reached through Factory.INSTANCE, for an ASR start time, end time,
 * duration and root path.
 */
package com.hihonor.hivoice.asr.utils;

public class SaveAsrTimeUtils{
    public long startTime;
    public long endTime;
    public long duration = 0;
    public String rootPath;
    public static class Factory {
        public static final SaveAsrTimeUtils INSTANCE = new SaveAsrTimeUtils();

        private Factory() {}
    }
}
