package com.hihonor.intelligent.logger;

/**
 * 日志代理师
 */
public class LoggerFactoryImpl {
    private static LoggerFactory loggerFactory;

    /**
     * 初始化参数
     *
     * @param factory 日志
     */
    public static void setLoggerFactory(LoggerFactory factory) {
        loggerFactory = factory;
    }

    /**
     * 获取logger
     *
     * @param clazz 类
     * @return Logger
     */
    public static Logger getLogger(Class clazz) {
        // A logger obtained before setLoggerFactory stays an EmptyLogger, including static LOG
        // fields initialised at class load.
        if (loggerFactory == null) {
            return new EmptyLogger();
        }
        return loggerFactory.getLogger(clazz.getSimpleName());
    }
}
