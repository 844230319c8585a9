package com.hihonor.hivoice.audio.edit.tag;

/**
 * 用于View获取需要显示的tag保存使用的值类
 *
 */
public class AdjacentTags {
}
