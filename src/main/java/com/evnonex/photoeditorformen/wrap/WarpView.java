package com.evnonex.photoeditorformen.wrap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the photo on a mesh that the finger drags: mode 0 reshapes with a wide brush, 2 refines
 * with a narrow one, 3 restores the mesh under the finger. The view takes the photo's shape, so its
 * drawing is the result.
 */
public class WarpView extends View {

    private static final int MESH = 40;
    private final float[] orig = new float[(MESH + 1) * (MESH + 1) * 2];
    private final float[] verts = new float[orig.length];
    private Bitmap bitmap;
    private int mode;
    private boolean compare;
    private float lastX, lastY;

    public WarpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setWarpBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        int i = 0;
        for (int y = 0; y <= MESH; y++) {
            for (int x = 0; x <= MESH; x++) {
                orig[i] = verts[i] = x * bitmap.getWidth() / (float) MESH;
                orig[i + 1] = verts[i + 1] = y * bitmap.getHeight() / (float) MESH;
                i += 2;
            }
        }
        requestLayout();
    }

    /**
     * While show is true the photo is drawn without the warp.
     */
    public void compareWarp(boolean show) {
        compare = show;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        if (bitmap != null) {
            float scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
            w = Math.round(bitmap.getWidth() * scale);
            h = Math.round(bitmap.getHeight() * scale);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The tool recycles its photo once the result is captured.
        if (bitmap == null || bitmap.isRecycled()) return;
        canvas.save();
        canvas.scale(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        if (compare) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        } else {
            canvas.drawBitmapMesh(bitmap, MESH, MESH, verts, 0, null, 0, null);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0) return false;
        float x = event.getX() * bitmap.getWidth() / getWidth();
        float y = event.getY() * bitmap.getHeight() / getHeight();
        if (mode == 3 || event.getAction() != MotionEvent.ACTION_DOWN) {
            warp(x, y);
            invalidate();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Moves the vertices near the last touch along the finger's step, or in restore mode those
     * near the finger back to their place, the more the nearer they are.
     */
    private void warp(float x, float y) {
        float radius = (mode == 2 ? 0.08f : 0.2f) * Math.max(bitmap.getWidth(), bitmap.getHeight());
        float cx = mode == 3 ? x : lastX, cy = mode == 3 ? y : lastY;
        for (int i = 0; i < verts.length; i += 2) {
            float d = (float) Math.hypot(verts[i] - cx, verts[i + 1] - cy);
            if (d >= radius) continue;
            float f = (1 - d / radius) * (1 - d / radius);
            if (mode == 3) {
                verts[i] += (orig[i] - verts[i]) * f;
                verts[i + 1] += (orig[i + 1] - verts[i + 1]) * f;
            } else {
                verts[i] += (x - lastX) * f;
                verts[i + 1] += (y - lastY) * f;
            }
        }
    }
}
