package com.hihonor.hivoice.utils;

/**
 * 设备工具
 *
 */
public final class DeviceUtil {
}
