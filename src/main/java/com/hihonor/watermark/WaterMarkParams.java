package com.hihonor.watermark;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Plain holder with no validation; WaterMarkView reads every value exactly as given.
 */
public class WaterMarkParams {
    // 水印第一行
    private String firstRowText;

    // 水印第二行
    private String secondLineText;

    // 透明度
    private int alphaValue;

    // typeface
    private Typeface typeface;

    // 字体尺寸
    private int textSize;

    // 字体颜色
    private int mTextColor;

    // 倾斜角度
    private int inclination;

    // 横向间隔
    private int lateralSpan;

    // 竖向间隔
    private int verticalSpan;

    // 每行个数
    private int columnNum;

    // 文本对其格式
    private Paint.Align textAlign;

    /**
     * initial params
     *
     * @param firstRowText      第一行文本
     * @param secondLineText    第二行文本
     * @param alphaValue        透明度
     * @param typeface          typeface
     * @param textSize          字体尺寸
     * @param mTextColor        字体颜色
     * @param inclination       倾斜角度
     * @param lateralSpan       横向间隔
     * @param verticalSpan      竖向间隔
     * @param columnNum         每行个数
     * @param textAlign         文本对其格式
     */
    public WaterMarkParams(String firstRowText, String secondLineText, int alphaValue,
                           Typeface typeface, int textSize, int mTextColor, int inclination, int lateralSpan,
                           int verticalSpan, int columnNum, Paint.Align textAlign) {

        this.firstRowText = firstRowText;
        // Both texts must be non-null, because the view compares their lengths.
        this.secondLineText = secondLineText;
        // Passed to Paint.setAlpha (0 to 255) after the color is set, so it replaces the color's
        // own alpha.
        this.alphaValue = alphaValue;
        this.typeface = typeface;
        this.textSize = textSize;
        this.mTextColor = mTextColor;
        // In degrees. The view takes the sine, cosine and tangent of it and of 90 minus it.
        this.inclination = inclination;
        // The view uses lateralSpan as the gap between rows and verticalSpan as the gap between
        // columns.
        this.lateralSpan = lateralSpan;
        this.verticalSpan = verticalSpan;
        // Number of marks per row; 0 draws nothing.
        this.columnNum = columnNum;
        this.textAlign = textAlign;
    }

    public String getFirstRowText() {
        return firstRowText;
    }

    public String getSecondLineText() {
        return secondLineText;
    }

    public int getAlphaValue() {
        return alphaValue;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getmTextColor() {
        return mTextColor;
    }

    public int getInclination() {
        return inclination;
    }

    public int getLateralSpan() {
        return lateralSpan;
    }

    public int getVerticalSpan() {
        return verticalSpan;
    }

    public int getColumnNum() {
        return columnNum;
    }

    public Paint.Align getTextAlign() {
        return textAlign;
    }
}
