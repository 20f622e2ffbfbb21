/*
 * Keeps the sharp area's centre and size as fractions of the overlay view, so they hold across
 * view sizes. handleTouchEvent changes them from gestures and invalidates FocusView. FocusView's
 * onDraw picks the linear or circular blurred bitmap by blurType, fits it into the view and erases
 * a soft-edged hole at the area. Callers hand over the bitmaps with setBitmaps and then call
 * initBlurUtil, which adds the view to the layout on its first call and resets or keeps the area.
 * setBlurType only redraws, and touches are refused until the view exists and has a size.
 */
package com.evnonex.photoeditorformen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The focus tool's overlay: the blurred copy laid over the photo (fitted to the view like the
 * photo), with a sharp area cut out where the photo shows through. Blur types: 0 none, 1 linear
 * (a horizontal band), 2 circular. One finger moves the area, two fingers resize it.
 */
public class BlurUtil {

    private final Fragment fragment;
    private final RelativeLayout layout;
    private FocusView focusView;
    /**
     * This class only reads these bitmaps and skips drawing when the chosen one is null or
     * recycled.
     */
    private Bitmap circularBitmap, linearBitmap;
    private boolean keepArea;
    private int blurType;
    /** Centre as fractions of the view's width and height; size as a fraction of its width. */
    private float centerX = 0.5f, centerY = 0.5f, size = 0.25f;
    /**
     * The previous single-finger position and the previous two-finger distance, in view pixels,
     * used for the change between events.
     */
    private float lastX, lastY, lastSpan;

    public BlurUtil(Fragment fragment, RelativeLayout layout) {
        this.fragment = fragment;
        this.layout = layout;
    }

    /**
     * keepArea keeps the sharp area where it is; otherwise initBlurUtil puts it back in the middle.
     */
    public void setBitmaps(boolean keepArea, Bitmap circularBitmap, Bitmap linearBitmap) {
        this.keepArea = keepArea;
        this.circularBitmap = circularBitmap;
        this.linearBitmap = linearBitmap;
    }

    public void initBlurUtil() {
        // The view is created and added only on the first call; later calls reuse it.
        if (focusView == null) {
            focusView = new FocusView(fragment.getActivity());
            layout.addView(focusView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        if (!keepArea) {
            centerX = 0.5f;
            centerY = 0.5f;
            size = 0.25f;
        }
        focusView.invalidate();
    }

    public void setBlurType(int blurType) {
        this.blurType = blurType;
        if (focusView != null) {
            focusView.invalidate();
        }
    }

    public boolean handleTouchEvent(MotionEvent event) {
        // Returning false lets the caller handle the touch; the divisions by width and height
        // below need both to be non-zero.
        if (focusView == null || focusView.getWidth() == 0 || focusView.getHeight() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger sets the starting distance, so the first pinch move compares
                // against it.
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, one that stays becomes the drag reference so the area does
                // not jump; if index 0 lifts, index 1 is used.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    if (lastSpan > 0) {
                        // Size scales by the ratio of finger distances and is clamped to 0.05..1
                        // of the width: 0.25 with the span growing from 200 to 300 px gives 0.375.
                        size = Math.min(1f, Math.max(0.05f, size * span / lastSpan));
                    }
                    lastSpan = span;
                } else {
                    // A drag moves the centre by the finger's movement as a fraction of the view,
                    // clamped to 0..1: a 108 px move in a 1080 px wide view shifts centerX by 0.1.
                    centerX = Math.min(1f, Math.max(0f, centerX + (event.getX() - lastX) / focusView.getWidth()));
                    centerY = Math.min(1f, Math.max(0f, centerY + (event.getY() - lastY) / focusView.getHeight()));
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
        }
        focusView.invalidate();
        return true;
    }

    private static float span(MotionEvent event) {
        // The straight-line distance between the first two pointers.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private class FocusView extends View {

        /**
         * Bitmap filtering smooths the blurred copy when the matrix scales it.
         */
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Matrix matrix = new Matrix();

        FocusView(Context context) {
            super(context);
            // DST_OUT removes the destination in proportion to the hole paint's alpha, so opaque
            // black leaves the photo beneath fully sharp and transparent leaves the blur.
            holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Every type other than 1 reads the circular bitmap; type 0 returns before drawing, so
            // the view shows nothing.
            Bitmap bitmap = blurType == 1 ? linearBitmap : circularBitmap;
            if (blurType == 0 || bitmap == null || bitmap.isRecycled()) {
                return;
            }
            int w = getWidth();
            int h = getHeight();
            // CENTER keeps the bitmap's aspect ratio and centres it, leaving empty bars where the
            // proportions differ.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            // An offscreen layer makes DST_OUT erase only the blur drawn into it, not whatever
            // lies under this view.
            int save = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
            // The radius is a fraction of the width, so the defaults give r = 0.25 * 1080 = 270
            // px. It is the circle's radius or the band's half-height.
            float cx = centerX * w, cy = centerY * h, r = size * w;
            if (blurType == 2) {
                // Stops 0, 0.6 and 1: fully sharp out to 60 % of the radius, then fading to the
                // blur at the edge.
                holePaint.setShader(new RadialGradient(cx, cy, r, new int[]{Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                        new float[]{0f, 0.6f, 1f}, Shader.TileMode.CLAMP));
                canvas.drawCircle(cx, cy, r, holePaint);
            } else {
                // Any non-zero type other than 2 gets a full-width band that is sharp across its
                // middle 40 % (stops 0.3 to 0.7) and fades above and below.
                holePaint.setShader(new LinearGradient(0, cy - r, 0, cy + r,
                        new int[]{Color.TRANSPARENT, Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                        new float[]{0f, 0.3f, 0.7f, 1f}, Shader.TileMode.CLAMP));
                canvas.drawRect(0, cy - r, w, cy + r, holePaint);
            }
            // Restoring the layer composites the blur, with its hole, onto the view.
            canvas.restoreToCount(save);
        }
    }
}
