/*
 * Holds constants. The static initializer converts fixed hour counts to milliseconds, for example
 * 12 hours to 43,200,000 and 8 hours to 28,800,000, and reads the platform file separator.
 */
package com.hihonor.hivoice.audio.edit.util;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 常量类
 */
public class Config {
    static {
        TimeUnit unit = TimeUnit.HOURS;
        unit.toMillis(12L);
        unit.toMillis(12L);
        unit.toMillis(12L);
        unit.toMillis(8L);
        unit.toMillis(8L);
        unit.toMillis(12L);
        unit.toMillis(12L);
        String separator = File.separator;
    }

    private Config() {
    }

    /**
     * 记录文件数据库字段类
     *
     */
    public static class CallRecordFileDbColumns {
    }
}
