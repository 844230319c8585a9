/*
 * Picture part of a tag, created with the picture type constant.
 */
package com.hihonor.hivoice.audio.edit.tag;

/**
 * 图片类
 *
 */
public class PictureTag extends RecorderTag {
    public PictureTag(){
        super(RecorderTag.PICTURE_TYPE);
    }
}
