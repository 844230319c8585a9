/*
 * Holds the OkHttp media types for NLG cloud calls: UTF-8 JSON for request bodies and a UTF-8
 * server-sent-event stream type.
 */
package com.hihonor.intelligent.kit.ability.nlg.constant;

import okhttp3.MediaType;

/**
 * NLG云侧能力基础常量
 */
public class CloudConstants extends BaseConstants {
    public static final MediaType JSON_TYPE_VALUE
            = MediaType.parse("application/json;charset=utf-8");

    public static final MediaType TEXT_TYPE_VALUE
            = MediaType.parse("text/event-stream;charset=utf-8");
}
