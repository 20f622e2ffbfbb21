/*
 * Stand-in for isseiaoki's simplecropview CropImageView (not served from a registry here): shows the
 * bitmap with a crop frame of the chosen mode or ratio, moved by touch; getCroppedBitmap returns
 * that region of the bitmap. Only the members this app calls.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum CropMode {
        FIT_IMAGE, SQUARE, RATIO_4_3, RATIO_3_4, RATIO_16_9, RATIO_9_16
    }

    private static final int[][] MODE_RATIOS = {{0, 0}, {1, 1}, {4, 3}, {3, 4}, {16, 9}, {9, 16}};

    private Bitmap bitmap;
    /** The frame in bitmap pixels. */
    private final Rect frame = new Rect();
    private final Paint framePaint = new Paint();
    private float ratioX, ratioY, lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        setFrame();
    }

    /** FIT_IMAGE takes the bitmap's own ratio. */
    public void setCropMode(CropMode mode) {
        setCustomRatio(MODE_RATIOS[mode.ordinal()][0], MODE_RATIOS[mode.ordinal()][1]);
    }

    public void setCustomRatio(int x, int y) {
        ratioX = x;
        ratioY = y;
        setFrame();
    }

    /** The largest frame of the ratio, centred in the bitmap. */
    private void setFrame() {
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            w = Math.min(w, Math.round(h * ratioX / ratioY));
            h = Math.min(h, Math.round(w * ratioY / ratioX));
        }
        frame.set(0, 0, w, h);
        frame.offset((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2);
        invalidate();
    }

    public Bitmap getCroppedBitmap() {
        return Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            RectF shown = new RectF(frame);
            getImageMatrix().mapRect(shown);
            shown.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(shown, framePaint);
        }
    }

    /** A drag moves the frame by the same distance in the bitmap, keeping it inside. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float scale = getImageMatrix().mapRadius(1f);
            int dx = Math.round((event.getX() - lastX) / scale), dy = Math.round((event.getY() - lastY) / scale);
            frame.offset(Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right)),
                    Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom)));
            // What rounding left over is kept for the next move.
            lastX += dx * scale;
            lastY += dy * scale;
            invalidate();
        } else {
            lastX = event.getX();
            lastY = event.getY();
        }
        return true;
    }
}
