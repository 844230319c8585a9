/*
 * Draws a delete icon from three stacked drawables, background, head and body, all given this
 * drawable's bounds. setProgress maps 0 to 0.5 onto a head phase and 0.5 to 1 onto a body phase.
 * draw rotates head and body by angles mixed from both phases, each around a pivot in viewport
 * units that onBoundsChange scales to the bounds. inflate reads layers, angles, viewport and
 * pivots from XML attributes, keeping the field defaults for any that are absent.
 */
package com.hihonor.uikit.hnswipelayout.widget;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.LayoutDirection;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeleteDrawable extends Drawable {
    private static final String TAG = "DeleteDrawable";

    /**
     * Pivots are in viewport units (40 by 40 by default), not pixels, and inflate may replace
     * them.
     */
    private final PointF headRotatePoint = new PointF(29.5f, 13.5f);

    private final PointF bodyRotatePoint = new PointF(27.6f, 15.2f);

    private Drawable backgroundDrawable;

    private Drawable headDrawable;

    private Drawable bodyDrawable;

    /**
     * Angle contributed by the head phase; head2Degree, body1Degree and body2Degree work the same
     * way, as combined in draw.
     */
    private int head1Degree = 30;

    private int head2Degree = 0;

    private int body1Degree = 0;

    private int body2Degree = 0;

    private int viewportWidth = 40;

    private int viewportHeight = 40;

    private boolean autoMirrored = false;

    /**
     * Last accepted value; setProgress compares new values against it.
     */
    private float progress = 0f;

    private float headFraction = 0f;

    private float bodyFraction = 0f;

    /**
     * Pixels per viewport unit on each axis. They stay at 1 until bounds arrive.
     */
    private float scaleX = 1f;

    private float scaleY = 1f;

    private boolean pending = false;

    /**
     * With a theme, attributes are resolved through it; without one, plain resource values are
     * read.
     */
    protected static TypedArray obtainAttributes(@NonNull Resources res, @Nullable Resources.Theme theme,
        @NonNull AttributeSet set, @NonNull int[] attrs) {
        if (theme == null) {
            return res.obtainAttributes(set, attrs);
        }
        return theme.obtainStyledAttributes(set, attrs, 0, 0);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        drawBackground(canvas);
        // Each angle adds a head-phase part and a body-phase part. Example with the defaults:
        // progress 0.25 gives headFraction 0.5 and a head angle of 30 * 0.5 = 15. From 0.5 on the
        // head holds 30 and the body stays at 0.
        drawPart(canvas, headDrawable,
            head1Degree * headFraction + head2Degree * bodyFraction, headRotatePoint);
        drawPart(canvas, bodyDrawable,
            body1Degree * headFraction + body2Degree * bodyFraction, bodyRotatePoint);
    }

    @Override
    public int getIntrinsicHeight() {
        return backgroundDrawable != null ? backgroundDrawable.getIntrinsicHeight()
            : super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return backgroundDrawable != null ? backgroundDrawable.getIntrinsicWidth()
            : super.getIntrinsicWidth();
    }

    @Override
    public void inflate(@NonNull Resources resources, @NonNull XmlPullParser xmlPullParser,
        @NonNull AttributeSet attributeSet, @Nullable Resources.Theme theme)
        throws IOException, XmlPullParserException {
        TypedArray array = obtainAttributes(resources, theme, attributeSet,
            R.styleable.DeleteDrawable);
        autoMirrored = array.getBoolean(R.styleable.DeleteDrawable_autoMirrored, autoMirrored);
        // A resource id of 0 means the attribute is absent, so that layer stays null and is
        // skipped when drawing.
        int background = array.getResourceId(R.styleable.DeleteDrawable_background, 0);
        if (background != 0) {
            backgroundDrawable = loadDrawable(background, resources, theme);
        }
        int head = array.getResourceId(R.styleable.DeleteDrawable_head, 0);
        if (head != 0) {
            headDrawable = loadDrawable(head, resources, theme);
        }
        int body = array.getResourceId(R.styleable.DeleteDrawable_body, 0);
        if (body != 0) {
            bodyDrawable = loadDrawable(body, resources, theme);
        }
        head1Degree = array.getInteger(R.styleable.DeleteDrawable_head1Degree, head1Degree);
        head2Degree = array.getInteger(R.styleable.DeleteDrawable_head2Degree, head2Degree);
        body1Degree = array.getInteger(R.styleable.DeleteDrawable_body1Degree, body1Degree);
        body2Degree = array.getInteger(R.styleable.DeleteDrawable_body2Degree, body2Degree);
        viewportWidth = array.getInteger(R.styleable.DeleteDrawable_viewportWidth, viewportWidth);
        viewportHeight = array
            .getInteger(R.styleable.DeleteDrawable_viewportHeight, viewportHeight);
        float headRotatePointX = array
            .getFloat(R.styleable.DeleteDrawable_headRotatePointX, headRotatePoint.x);
        float headRotatePointY = array
            .getFloat(R.styleable.DeleteDrawable_headRotatePointY, headRotatePoint.y);
        headRotatePoint.set(headRotatePointX, headRotatePointY);
        float bodyRotatePointX = array
            .getFloat(R.styleable.DeleteDrawable_bodyRotatePointX, bodyRotatePoint.x);
        float bodyRotatePointY = array
            .getFloat(R.styleable.DeleteDrawable_bodyRotatePointY, bodyRotatePoint.y);
        bodyRotatePoint.set(bodyRotatePointX, bodyRotatePointY);
        Log.d(TAG,
            "inflate autoMirrored:" + autoMirrored + " mHead1Degree:" + head1Degree
                + " mHead2Degree:" + head2Degree + " mBody1Degree:" + body1Degree + " mBody2Degree:"
                + body2Degree + " mViewportWidth:" + viewportWidth + " mViewportHeight:"
                + viewportHeight + "headRotatePoint:" + headRotatePoint + " bodyRotatePoint:"
                + bodyRotatePoint);
        // Called last, so the base Drawable attributes are read after this class's own.
        super.inflate(resources, xmlPullParser, attributeSet, theme);
    }

    @Override
    public boolean isAutoMirrored() {
        return autoMirrored;
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        Log.d(TAG, "on bounds change: " + bounds);
        // All three layers must exist. Otherwise nothing is resized and scaleX and scaleY keep
        // their previous values.
        if (backgroundDrawable == null || headDrawable == null || bodyDrawable == null) {
            Log.e(TAG, "on bounds change failed drawable is null, bounds:" + bounds);
            return;
        }
        backgroundDrawable.setBounds(bounds);
        headDrawable.setBounds(bounds);
        bodyDrawable.setBounds(bounds);
        if (viewportWidth > 0) {
            // Example: 80-pixel bounds over a 40-unit viewport give a scale of 2. The default head
            // pivot then sits 59, 27 from the bounds' top left.
            scaleX = bounds.width() / (float) viewportWidth;
        } else {
            Log.e(TAG, "mViewportWidth value is invalid, value is " + viewportWidth);
        }
        if (viewportHeight > 0) {
            scaleY = bounds.height() / (float) viewportHeight;
        } else {
            Log.e(TAG, "mViewportHeight value is invalid, value is " + viewportHeight);
        }
        super.onBoundsChange(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha reaches the layers only when all three are present; otherwise the call does
        // nothing.
        if (backgroundDrawable == null || headDrawable == null || bodyDrawable == null) {
            Log.e(TAG, "set alpha failed drawable is null");
            return;
        }
        backgroundDrawable.setAlpha(alpha);
        headDrawable.setAlpha(alpha);
        bodyDrawable.setAlpha(alpha);
    }

    @Override
    public void setAutoMirrored(boolean autoMirrored) {
        Log.d(TAG, "set autoMirrored:" + autoMirrored);
        if (this.autoMirrored != autoMirrored) {
            this.autoMirrored = autoMirrored;
            invalidateSelf();
        }
        super.setAutoMirrored(autoMirrored);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        Log.d(TAG, "set ColorFilter:" + colorFilter);
        if (backgroundDrawable == null || headDrawable == null || bodyDrawable == null) {
            Log.e(TAG, "set ColorFilter failed drawable is null");
            return;
        }
        backgroundDrawable.setColorFilter(colorFilter);
        headDrawable.setColorFilter(colorFilter);
        bodyDrawable.setColorFilter(colorFilter);
    }

    public void setProgress(float progress) {
        Log.d(TAG, "setProgress: " + progress);
        // Changes smaller than 1e-6 are ignored. The negated comparison also rejects NaN, since
        // NaN fails every comparison.
        if (!(Math.abs(this.progress - progress) >= 0.000001f)) {
            return;
        }
        // Example: 0.75 gives headFraction 1 and bodyFraction 0.5. Values below 0, or at 1 and
        // above, clamp both fractions.
        if (progress < 0) {
            headFraction = 0;
            bodyFraction = 0;
        } else if (progress < 0.5f) {
            headFraction = 2 * progress;
            bodyFraction = 0;
        } else if (progress < 1) {
            bodyFraction = 2 * (progress - 0.5f);
            headFraction = 1;
        } else {
            bodyFraction = 1;
            headFraction = 1;
        }
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever the layers contain.
        return PixelFormat.TRANSLUCENT;
    }

    private Drawable loadDrawable(@DrawableRes int id, @NonNull Resources res,
        @Nullable Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }

    private void drawBackground(Canvas canvas) {
        if (backgroundDrawable == null) {
            Log.e(TAG, "drawBackground failed background drawable is null");
            return;
        }
        backgroundDrawable.draw(canvas);
    }

    private void drawPart(Canvas canvas, Drawable drawable, float degree, PointF pivot) {
        if (drawable == null) {
            Log.e(TAG, "draw head or body failed drawable is null");
            return;
        }
        // save and restore keep one part's flip and rotation from carrying into the next part.
        canvas.save();
        // In RTL with auto-mirroring, each part is flipped around the bounds' centre before
        // rotating, so its pivot is mirrored too. The background is drawn without this flip.
        if (isMirrored()) {
            canvas.scale(-1, 1, getBounds().exactCenterX(), getBounds().exactCenterY());
        }
        canvas.rotate(degree, getBounds().left + pivot.x * scaleX,
            getBounds().top + pivot.y * scaleY);
        drawable.draw(canvas);
        canvas.restore();
    }

    private boolean isMirrored() {
        return isAutoMirrored() && getLayoutDirection() == LayoutDirection.RTL;
    }
}
