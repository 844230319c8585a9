package com.hihonor.hivoice.audio.edit.tag;

/**
 * 在内存中储存加载过的图片的管理类
 */
public class ImageMemoryCacheManager {
}
