package com.evnonex.photoeditorformen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Zoomable photo of the blemish tool. A single tap reports the bitmap point under the finger;
 * removeBlemish shows the photo with each spot covered by the skin beside it; compare shows the
 * photo as it was first given.
 */
public class ImageViewSpotSingleTap extends ImageViewTouch {

    private OnTapListener tapListener;
    private int brushSize;
    private Bitmap original, result;

    public ImageViewSpotSingleTap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

    public void setOnTapListener(OnTapListener listener) {
        tapListener = listener;
    }

    /**
     * Reports the tap in bitmap coordinates, with the brush size in bitmap pixels at the current
     * zoom.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (tapListener != null && getDrawable() != null) {
            Matrix inverse = new Matrix();
            getImageViewMatrix().invert(inverse);
            float[] coord = new float[]{e.getX(), e.getY()};
            inverse.mapPoints(coord);
            tapListener.onTap(coord, inverse.mapRadius(brushSize));
        }
        return super.onSingleTapConfirmed(e);
    }

    /**
     * Redraws the first photo with every spot covered by the skin around it: the patch's pixels
     * that stand out from the skin just outside the brush circle take its colour, and the patch's
     * circle is drawn centred on the tap, 4 px right of and below its point. The patch keeps its
     * round edge; the zoom stays.
     */
    public void removeBlemish(boolean isDone, ArrayList<Path> paths, ArrayList<Point> points,
                              ArrayList<Bitmap> spots, ArrayList<Integer> sizes) {
        if (original == null) {
            original = ((IBitmapDrawable) getDrawable()).getBitmap();
            result = original.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(original, 0, 0, null);
        for (int i = 0; i < spots.size(); i++) {
            Bitmap spot = spots.get(i);
            int[] pixels = new int[spot.getWidth() * spot.getHeight()];
            spot.getPixels(pixels, 0, spot.getWidth(), 0, 0, spot.getWidth(), spot.getHeight());
            int skin = skinAround(points.get(i).x + 4, points.get(i).y + 4, spot.getWidth() / 2);
            for (int j = 0; j < pixels.length; j++) {
                int p = pixels[j];
                if (Math.abs(Color.red(p) - Color.red(skin)) + Math.abs(Color.green(p) - Color.green(skin))
                        + Math.abs(Color.blue(p) - Color.blue(skin)) > 30) {
                    pixels[j] = (p & 0xff000000) | (skin & 0x00ffffff);
                }
            }
            Bitmap patch = Bitmap.createBitmap(pixels, spot.getWidth(), spot.getHeight(), Bitmap.Config.ARGB_8888);
            // BlemishFragment cuts the patch's circle around (w / 2 + 0.7, h / 2 + 0.7).
            canvas.drawBitmap(patch, points.get(i).x + 4 - (spot.getWidth() / 2 + 0.7f),
                    points.get(i).y + 4 - (spot.getHeight() / 2 + 0.7f), null);
            patch.recycle();
        }
        showBitmap(result);
    }

    /**
     * The median colour of the first photo on a ring 1 to 3 px outside the brush circle of the
     * given radius around (cx, cy), so a spot that fills most of the brush does not count.
     */
    private int skinAround(int cx, int cy, int radius) {
        int outer = radius + 3;
        int x0 = Math.max(0, cx - outer), y0 = Math.max(0, cy - outer);
        int w = Math.min(original.getWidth(), cx + outer + 1) - x0;
        int h = Math.min(original.getHeight(), cy + outer + 1) - y0;
        int[] pixels = new int[w * h];
        original.getPixels(pixels, 0, w, x0, y0, w, h);
        for (int j = 0; j < pixels.length; j++) {
            int dx = x0 + j % w - cx, dy = y0 + j / w - cy;
            int d2 = dx * dx + dy * dy;
            if (d2 <= (radius + 1) * (radius + 1) || d2 > outer * outer) {
                pixels[j] = Color.TRANSPARENT;
            }
        }
        return medianColor(pixels);
    }

    /** The per-channel median of the pixels that are not transparent. */
    private static int medianColor(int[] pixels) {
        int[][] channels = new int[3][pixels.length];
        int n = 0;
        for (int p : pixels) {
            if (Color.alpha(p) > 0) {
                channels[0][n] = Color.red(p);
                channels[1][n] = Color.green(p);
                channels[2][n++] = Color.blue(p);
            }
        }
        for (int[] channel : channels) {
            Arrays.sort(channel, 0, n);
        }
        return Color.rgb(channels[0][n / 2], channels[1][n / 2], channels[2][n / 2]);
    }

    /**
     * Shows the first photo while before is true, the smoothed one otherwise.
     */
    public void isBeforeAndAfter(boolean before, Bitmap bitmap) {
        if (original != null) {
            showBitmap(before ? original : result);
        }
    }

    private void showBitmap(Bitmap bitmap) {
        if (getDrawable() instanceof IBitmapDrawable && ((IBitmapDrawable) getDrawable()).getBitmap() == bitmap) {
            invalidate();
        } else {
            setImageBitmap(bitmap, getDisplayMatrix(), ZOOM_INVALID, ZOOM_INVALID);
        }
    }

    public interface OnTapListener {
        void onTap(float[] coord, float brushSize);
    }
}
