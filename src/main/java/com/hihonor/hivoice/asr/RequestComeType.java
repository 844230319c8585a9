package com.hihonor.hivoice.asr;

/**
 * 请求来源
 *
 */
public enum RequestComeType {
    /**
     * 云侧
     */
    COME_TYPE_CLOUD,

    /**
     * 端侧
     */
    COME_TYPE_END_SIDE,

    /**
     * 端云自动
     */
    COME_TYPE_END_CLOUD_AUTO

}
