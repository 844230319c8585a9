package com.hihonor.hivoice.utils;

/**
 * 快速点击
 *
 */
public class FastClickUtil {
}
