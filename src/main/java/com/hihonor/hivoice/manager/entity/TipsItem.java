/*
 * One tip paragraph for display: an id, its text, whether the text is clickable, and a colour type
 * string. Constructors that leave out the flag or the colour default clickable to false and the
 * colour type to primary.
 */
package com.hihonor.hivoice.manager.entity;

public class TipsItem {
    /**
     * 段落
     */
    private int id;

    /**
     * 段落文本内容
     */
    private String text;

    /**
     * 文本是否可点击
     */
    private boolean clickable;

    /**
     * 文本颜色
     */
    private String colorType;

    /**
     * The tip is not clickable and uses the primary colour unless the setters change them.
     */
    public TipsItem(int id, String text) {
        this.id = id;
        this.text = text;
        this.clickable = false;
        this.colorType = "primary";
    }

    public String getColorType() {
        return colorType;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setColorType(String colorType) {
        this.colorType = colorType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TipsItem(int id, String text, boolean clickable, String colorType) {
        this.id = id;
        this.text = text;
        this.clickable = clickable;
        this.colorType = colorType;
    }

    /**
     * The id is not set here, so it stays 0; only the text and the colour type are chosen.
     */
    public TipsItem(String text, String colorType) {
        this.clickable = false;
        this.text = text;
        this.colorType = colorType;
    }

    /**
     * Text-only form: the id stays 0, the tip is not clickable, and the colour type is primary.
     */
    public TipsItem(String text) {
        this.clickable = false;
        this.colorType = "primary";
        this.text = text;
    }
}
