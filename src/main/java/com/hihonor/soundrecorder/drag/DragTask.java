/*
 * Starts a global drag-and-drop of file URIs from a view. The constructor counts the URIs and
 * builds the ClipData once through ClipDataHelper. run then checks that clip and view exist and
 * starts the drag with URI read access. For files it draws a custom shadow: one card with a scaled
 * icon, or stacked cards plus a count badge when more than one file is dragged.
 */
package com.hihonor.soundrecorder.drag;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.view.View.DragShadowBuilder;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.hihonor.soundrecorder.R;

import java.util.List;

public class DragTask implements Runnable {
    private Context mContext;
    private View mView;
    private ClipData mClipData;
    private boolean mIsFile;
    private boolean mIsText;
    private int mFileNum;

    public DragTask(Context context, View view, List<Uri> uris) {
        this.mContext = context;
        this.mView = view;
        // With null uris, mFileNum stays 0, so run starts no file drag.
        if (uris != null) {
            mFileNum = uris.size();
            HwLog.info("DragTask", "mFileNum " + mFileNum);
        }
        // The count must be read before this call, because ClipDataHelper can remove the first
        // entry from uris; swapping the two steps would undercount by one for lists under 50. For
        // 50 or more URIs, the XML file is also written here, at construction time.
        this.mClipData = ClipDataHelper.getClipData(mContext, uris);
        this.mIsFile = true;
    }

    @Override
    public void run() {
        if (mClipData == null || mView == null) {
            HwLog.error("DragTask", "mClipData or mView is null");
            return;
        }
        // Without a file count, a drag starts only when mIsText is set. It then uses the plain
        // view-image shadow and also grants URI write access; otherwise run returns without
        // dragging.
        if (!mIsFile || mFileNum <= 0) {
            if (mIsText) {
                DragShadowBuilder shadowBuilder = new DragShadowBuilder(mView);
                mView.startDragAndDrop(mClipData, shadowBuilder, null, View.DRAG_FLAG_GLOBAL
                        | View.DRAG_FLAG_GLOBAL_URI_READ | View.DRAG_FLAG_GLOBAL_URI_WRITE);
            }
            return;
        }
        DragViewShadowBuilder shadowBuilder = new DragViewShadowBuilder(mFileNum, mView);
        mView.startDragAndDrop(mClipData, shadowBuilder, null, View.DRAG_FLAG_GLOBAL
                | View.DRAG_FLAG_GLOBAL_URI_READ);
    }

    /**
     * Draws the file shadow inside the fixed 500 by 500 area reported by onProvideShadowMetrics.
     */
    private class DragViewShadowBuilder extends DragShadowBuilder {
        private int mFileNumber = -1;
        private Bitmap mImage;
        private boolean isMultiSelectMode = false;

        DragViewShadowBuilder(int fileNumber, View view) {
            // One file gives a single card; two or more give stacked cards and a number badge.
            isMultiSelectMode = fileNumber > 1;
            HwLog.info("DragShadowBuilderImpl", "isMultiSelectMode " + isMultiSelectMode);
            mFileNumber = fileNumber;
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (view != null) {
                // The icon is decoded only when a view is given; otherwise mImage stays null and
                // onDrawShadow draws nothing.
                mImage = BitmapFactory.decodeResource(AppUtils.getResources(), R.drawable.icon_img, options);
            }
            // scale bitmap
            if (mImage != null) {
                Matrix matrix = new Matrix();
                // The icon is halved on each side, so a 200x200 icon becomes 100x100, with
                // filtering on while scaling.
                float scale = 0.5f;
                matrix.postScale(scale, scale);
                mImage = Bitmap.createBitmap(mImage, 0, 0, mImage.getWidth(), mImage.getHeight(), matrix, true);
            }
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            if (outShadowSize == null || outShadowTouchPoint == null) {
                return;
            }
            // The touch point is the shadow's centre, which is where onDrawShadow centres the
            // card, so the card sits under the finger.
            outShadowSize.set(500, 500);
            outShadowTouchPoint.set(250, 250);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            if (mImage == null) {
                HwLog.error("DragShadowBuilderImpl", "onDrawShadow() mImage is null!");
                return;
            }
            // The card is 18 px larger than the icon on every side. For a 100x100 icon it is
            // 136x136, spanning 182 to 318 on both axes, and the icon is drawn at (200,200).
            float shadowWidth = mImage.getWidth() + 36;
            float shadowHeight = mImage.getHeight() + 36;

            float x = 250;
            float y = 250;

            float shadowLeft = x - shadowWidth / 2;
            float shadowTop = y - shadowHeight / 2;
            float shadowRight = x + shadowWidth / 2;
            float shadowBottom = y + shadowHeight / 2;

            HwLog.info("DragShadowBuilderImpl", "onDrawShadow isMultiSelectMode: " + isMultiSelectMode);
            if (isMultiSelectMode) {
                drawShadowForMutiFiles(shadowLeft, shadowTop, shadowRight, shadowBottom, canvas);
            } else {
                drawShadowForSingleFile(shadowLeft, shadowTop, shadowRight, shadowBottom, canvas);
            }
        }

        private void drawShadowForMutiFiles(float shadowLeft, float shadowTop, float shadowRight,
                                            float shadowBottom, Canvas canvas) {
            Paint p = new Paint();
            float radius = 5;

            float dx1 = 5;
            float dy1 = 5;
            float dx2 = -dx1;
            float dy2 = -dy1;

            p.setColor(0xffdbdbdb);
            p.setAlpha(50);
            // The back card is offset 10 px down and right. It is drawn twice, with shadows offset
            // (5,5) and (-5,-5), so blur falls on all sides.
            p.setShadowLayer(25, dx1, dy1, 0x4d000000);
            RectF backCard = new RectF(shadowLeft + 10, shadowTop + 10, shadowRight + 10, shadowBottom + 10);
            canvas.drawRoundRect(backCard, radius, radius, p);
            p.setShadowLayer(25, dx2, dy2, 0x4d000000);
            canvas.drawRoundRect(backCard, radius, radius, p);

            p.setColor(0xffdbdbdb);
            p.setAlpha(100);
            p.setAntiAlias(true);
            p.setShadowLayer(3, 1, 1, 0x4d000000);
            // Cards are drawn back to front, growing more opaque, so each later card paints over
            // the earlier ones: middle at a 5 px offset, front at the exact bounds.
            RectF middleCard = new RectF(shadowLeft + 5, shadowTop + 5, shadowRight + 5, shadowBottom + 5);
            canvas.drawRoundRect(middleCard, radius, radius, p);

            p.setColor(0xffdbdbdb);
            p.setAlpha(200);
            RectF frontCard = new RectF(shadowLeft, shadowTop, shadowRight, shadowBottom);
            canvas.drawRoundRect(frontCard, radius, radius, p);

            Paint paint = new Paint();
            paint.setAlpha(220);
            paint.setAntiAlias(true);
            // The icon is drawn after the cards so it sits on top, and the badge is drawn after
            // that.
            canvas.drawBitmap(mImage, shadowLeft + 18, shadowTop + 18, paint);
            drawNumIcon(shadowTop, shadowRight, canvas);
        }

        private void drawShadowForSingleFile(float shadowLeft, float shadowTop, float shadowRight, float shadowBottom, Canvas canvas) {
            Paint p = new Paint();
            float radius = 5;

            float dx1 = 5;
            float dy1 = 5;
            float dx2 = -dx1;
            float dy2 = -dy1;

            p.setColor(0xffdbdbdb);
            p.setAlpha(220);
            p.setShadowLayer(25, dx1, dy1, 0x4d000000);
            RectF card = new RectF(shadowLeft, shadowTop, shadowRight, shadowBottom);
            canvas.drawRoundRect(card, radius, radius, p);
            p.setShadowLayer(25, dx2, dy2, 0x4d000000);
            canvas.drawRoundRect(card, radius, radius, p);

            Paint paint = new Paint();
            paint.setAlpha(220);
            paint.setAntiAlias(true);
            canvas.drawBitmap(mImage, shadowLeft + 18, shadowTop + 18, paint);
        }

        private void drawNumIcon(float shadowTop, float shadowRight, Canvas canvas) {
            Paint paint = new Paint();
            paint.setColor(0x256FFF);
            paint.setAlpha(255);

            float dx = 22;
            float centerX = shadowRight;
            float centerY = shadowTop;
            // The badge circle has radius 22 and is centred on the front card's top-right corner,
            // for example (318,182).
            canvas.drawCircle(centerX, centerY, dx, paint);

            paint.setColor(0xffffffff);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(28);

            Paint.FontMetrics fm = paint.getFontMetrics();
            centerX = (int) shadowRight;
            // fm.top is negative and fm.bottom positive, so this shifts the baseline until the
            // text's vertical middle lies on shadowTop. If top were -30 and bottom 8 with
            // shadowTop 182, then centerY = 182 + 15 - 4 = 193.
            centerY = (int) (shadowTop - fm.top / 2 - fm.bottom / 2);
            canvas.drawText(String.valueOf(mFileNumber), centerX, centerY, paint);
        }
    }
}
