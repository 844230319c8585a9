package com.hihonor.hivoice.asr.entity;

/**
 * Where the page's button sits, parsed from the location JSON the page passes
 * ({"top":..,"left":..,"width":..,"height":..}, in dp); pop-up windows are anchored there.
 */
public class PopLocation {
    private float top;

    private float left;

    private float width;

    private float height;

    public float getTop() {
        return top;
    }

    public float getLeft() {
        return left;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
