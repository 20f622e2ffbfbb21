package com.evnonex.photoeditorformen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evnonex.photoeditorformen.util.GaussianBlur;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

import java.util.ArrayList;

/**
 * Zoomable photo of the blemish tool. A single tap reports the bitmap point under the finger;
 * removeBlemish shows the photo with each spot smoothed in place; compare shows the photo as it
 * was first given.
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
     * Redraws the first photo with every spot blurred by a third of its size and put back at its
     * point, keeping the spot's round edge. The zoom stays as it is.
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
            Bitmap smooth = GaussianBlur.fastblur(spot, Math.max(1, sizes.get(i) / 3));
            int[] mask = new int[spot.getWidth() * spot.getHeight()];
            int[] pixels = new int[mask.length];
            spot.getPixels(mask, 0, spot.getWidth(), 0, 0, spot.getWidth(), spot.getHeight());
            smooth.getPixels(pixels, 0, spot.getWidth(), 0, 0, spot.getWidth(), spot.getHeight());
            for (int j = 0; j < pixels.length; j++) {
                pixels[j] = (mask[j] & 0xff000000) | (pixels[j] & 0x00ffffff);
            }
            smooth.setPixels(pixels, 0, spot.getWidth(), 0, 0, spot.getWidth(), spot.getHeight());
            canvas.drawBitmap(smooth, points.get(i).x, points.get(i).y, null);
            smooth.recycle();
        }
        showBitmap(result);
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
