/*
 * Base for the text and picture parts of a tag, where content holds the text or the picture path.
 */
package com.hihonor.hivoice.audio.edit.tag;

/**
 * 基本信息类
 */
public class RecorderTag {
    public static final int TEXT_TYPE = 1;

    public static final int PICTURE_TYPE = 2;

    public String content = null;

    public RecorderTag(int type){
    }
}
