package com.evnonex.photoeditorformen.util;

import android.graphics.Bitmap;

/**
 * Blurs bitmaps with three passes of a box blur in each direction, which comes close to a
 * Gaussian. Colours are weighted by alpha, so transparent pixels don't darken their neighbours.
 */
public class GaussianBlur {

    /**
     * Returns a new ARGB_8888 bitmap blurred by radius pixels; src is left untouched. Radius 0
     * gives an unblurred copy.
     */
    public static Bitmap fastblur(Bitmap src, int radius) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            float[] alpha = new float[w * h];
            float[] channel = new float[w * h];
            float[] line = new float[Math.max(w, h)];
            for (int i = 0; i < pixels.length; i++) {
                alpha[i] = pixels[i] >>> 24;
            }
            blur(alpha, w, h, radius, line);
            for (int shift = 0; shift <= 16; shift += 8) {
                for (int i = 0; i < pixels.length; i++) {
                    channel[i] = ((pixels[i] >> shift) & 0xff) * (pixels[i] >>> 24);
                }
                blur(channel, w, h, radius, line);
                for (int i = 0; i < pixels.length; i++) {
                    int value = alpha[i] > 0 ? Math.min(255, Math.round(channel[i] / alpha[i])) : 0;
                    pixels[i] = (pixels[i] & ~(0xff << shift)) | (value << shift);
                }
            }
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = (pixels[i] & 0x00ffffff) | (Math.min(255, Math.round(alpha[i])) << 24);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static void blur(float[] values, int w, int h, int radius, float[] line) {
        for (int pass = 0; pass < 3; pass++) {
            for (int y = 0; y < h; y++) {
                box(values, y * w, 1, w, radius, line);
            }
            for (int x = 0; x < w; x++) {
                box(values, x, w, h, radius, line);
            }
        }
    }

    /** Averages each of the n values from start (step stride) over radius on both sides, edges repeated. */
    private static void box(float[] values, int start, int stride, int n, int radius, float[] line) {
        float sum = 0;
        for (int k = -radius; k <= radius; k++) {
            sum += values[start + Math.min(n - 1, Math.max(0, k)) * stride];
        }
        for (int i = 0; i < n; i++) {
            line[i] = sum / (2 * radius + 1);
            sum += values[start + Math.min(n - 1, i + radius + 1) * stride]
                    - values[start + Math.max(0, i - radius) * stride];
        }
        for (int i = 0; i < n; i++) {
            values[start + i * stride] = line[i];
        }
    }
}
