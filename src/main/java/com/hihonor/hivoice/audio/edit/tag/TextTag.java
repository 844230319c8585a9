/*
 * Text part of a tag, created with the text type constant.
 */
package com.hihonor.hivoice.audio.edit.tag;

/**
 * 文字类
 */
public class TextTag extends RecorderTag {
    public TextTag(){
        super(RecorderTag.TEXT_TYPE);
    }
}
