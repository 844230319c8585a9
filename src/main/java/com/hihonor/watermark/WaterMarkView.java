/*
 * Draws a two-line text watermark as a grid of slanted copies over the whole view. onDraw does
 * nothing until setWaterMarkParams supplies parameters, then addMultiLinesWatermark builds the
 * paint, measures the longer text, and derives each copy's slanted width and height, the
 * horizontal start that centres the columns, and the number of rows that fit. cycleWatermark then
 * draws each copy along a straight path rising from lower left to upper right, with the second
 * line one font height below the first.
 */
package com.hihonor.watermark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class WaterMarkView extends View {
    private WaterMarkParams waterMarkParams;

    public WaterMarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWaterMarkParams(WaterMarkParams waterMarkParams) {
        this.waterMarkParams = waterMarkParams;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setWaterMarkParams has been called with a non-null value.
        if (waterMarkParams == null) {
            return;
        }
        addMultiLinesWatermark(canvas, waterMarkParams);
    }

    /**
     * 添加多行水印文字
     *
     * @param canvas 画布
     * @param params 水印参数
     */
    public void addMultiLinesWatermark(Canvas canvas, @NonNull WaterMarkParams params) {
        TextPaint textPaint = createPiant(params);

        List <String> textList = new ArrayList<>();
        textList.add(params.getFirstRowText());
        textList.add(params.getSecondLineText());
        // Both texts must be non-null. The longer one by character count sets the width; on a tie
        // the second line is used.
        String maxStr = textList.get(0).length() > textList.get(1).length() ? textList.get(0) : textList.get(1);

        // 计算文字高度
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Example: top -40, bottom 10, leading 0 and descent 9 give ceil(10 + 40 + 0 - 9) = 41.
        int fontHeight = (int) Math.ceil(fontMetrics.bottom - fontMetrics.top + fontMetrics.leading
                - fontMetrics.descent);

        int canvasWidth = getMeasuredWidth();
        int canvasHeight = getMeasuredHeight();
        int fontWidth = (int) textPaint.measureText(maxStr);

        // 最长文本按倾斜角旋转后的竖向和横向投影
        double angleTheta = Math.toRadians(params.getInclination());
        // Example: inclination 30 and fontWidth 200 give rotatedHeight floor(0.5 × 200) = 100 and
        // rotatedWidth floor(0.866 × 200) = 173.
        float rotatedHeight = (float) Math.floor(Math.sin(angleTheta) * fontWidth);
        float rotatedWidth = (float) Math.floor(Math.cos(angleTheta) * fontWidth);

        // 计算单个水印所占宽度
        angleTheta = Math.toRadians(90 - params.getInclination());
        // With the complementary angle 60° and fontHeight 41: itemWidth floor(82 / 0.5) = 164,
        // offset floor(1.732 × 82) = 142, and offsetHeight floor(0.866 × (200 − 142)) = 50, so
        // each copy takes 214 pixels across.
        float itemWidth = (float) Math.floor(fontHeight * 2 / Math.cos(angleTheta));
        double offset = (float) Math.floor(Math.tan(angleTheta) * (fontHeight * 2));
        float offsetHeight = (float) Math.floor(Math.sin(angleTheta) * (fontWidth - offset));
        itemWidth +=  offsetHeight;

        // 水印整体水平居中时的起始横坐标
        float startX = (float) Math.floor((canvasWidth - (float) Math.floor(params.getColumnNum() * itemWidth
                + (params.getColumnNum() - 1) * params.getVerticalSpan())) / 2.0f);

        // 计算行数
        int nowLineNum = (int) Math.floor(canvasHeight / (params.getLateralSpan() + rotatedHeight));
        // A further row is added when the floored remainder exceeds rotatedHeight. Example: height
        // 1920, lateralSpan 100 and rotatedHeight 100 give 9 full rows and remainder 120, and 120
        // > 100 makes 10 rows.
        if (Math.floor(canvasHeight % (params.getLateralSpan() + rotatedHeight)) + params.getLateralSpan()
                > params.getLateralSpan() + rotatedHeight) {
            nowLineNum = nowLineNum + 1;
        }
        cycleWatermark(params, itemWidth, startX, rotatedHeight, rotatedWidth, nowLineNum, fontHeight, textList,
                canvas, textPaint);
    }

    private static TextPaint createPiant(WaterMarkParams params) {
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(params.getTextSize());
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        textPaint.setAntiAlias(true);
        textPaint.setColor(params.getmTextColor());
        textPaint.setAlpha(params.getAlphaValue());
        textPaint.setStrokeWidth(1.0f);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(params.getTextAlign());
        textPaint.setLetterSpacing(0.1f);
        textPaint.setTypeface(params.getTypeface());
        return textPaint;
    }

    private static void cycleWatermark(WaterMarkParams params, float itemWidth, float offsetX, float lineHeight,
                                       float lineWidth, int nowLineNum, int fontHeight,
                                       List <String> textList, Canvas canvas, TextPaint textPaint) {
        // 第一个水印的纵坐标额外偏移5
        float startY = lineHeight + 5.0f;
        float endY = 5.0f;
        // Only the very first copy uses the 5-pixel offset; the values recomputed after it follow
        // the plain row formula.
        for (int k = 0; k < nowLineNum; k++) {
            float startX = offsetX;
            float endX = lineWidth + offsetX;
            for (int j = 0 ; j < params.getColumnNum(); j++) {
                Path path = new Path();
                path.moveTo(startX, startY);
                path.lineTo(endX, endY);
                float y = fontHeight;
                for (int i = 0, textLen = textList.size(); i < textLen; i++) {
                    canvas.drawTextOnPath(textList.get(i), path, 0, y, textPaint);
                    y += fontHeight;
                }
                // After each column, x moves right by itemWidth plus verticalSpan, and the y
                // values are reset to the current row's values, so all columns in a row share
                // them.
                startX = (itemWidth + params.getVerticalSpan()) * (j + 1) + offsetX;
                startY = (k + 1) * lineHeight + params.getLateralSpan() * k;
                endX = (j + 1) * (itemWidth + params.getVerticalSpan()) + lineWidth + offsetX;
                endY = k * (lineHeight + params.getLateralSpan());
            }
            // Sets the next row's path, which starts and ends lineHeight plus lateralSpan lower
            // than the current row's.
            startY = (k + 2) * lineHeight + params.getLateralSpan() * (k + 1);
            endY = (k + 1) * (lineHeight + params.getLateralSpan());
        }
    }
}
