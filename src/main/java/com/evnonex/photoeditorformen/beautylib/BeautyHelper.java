package com.evnonex.photoeditorformen.beautylib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.List;

/**
 * Make-up palettes and the pixel blends, outlines and eye operations of the beauty tools. A blend writes its
 * result into the second array and keeps that array's alpha, so a transparent mask pixel stays transparent.
 */
public class BeautyHelper {

    public static final int[] colorPaletteLip = {0xFFC2185B, 0xFFD32F2F, 0xFFB71C1C, 0xFFE91E63, 0xFFAD1457,
            0xFFFF5252, 0xFFF06292, 0xFF8E2442, 0xFFC05A5A, 0xFF9C27B0};
    public static final int[] colorPaletteBlush = {0xFFFF8A80, 0xFFF48FB1, 0xFFFF7043, 0xFFE57373, 0xFFEC407A,
            0xFFFFAB91, 0xFFD81B60, 0xFFBA68C8};
    public static final int[] colorPaletteBase = {0xFFFFEBD7, 0xFFF6D5B8, 0xFFEFC9A0, 0xFFE3B58A, 0xFFD4A276,
            0xFFC28E60, 0xFFA9744A, 0xFF8A5A36};
    public static final int[] colorPaletteEyeColor = {0xFF1E88E5, 0xFF43A047, 0xFF8D6E63, 0xFF78909C, 0xFF7E57C2,
            0xFF00ACC1, 0xFFFFB300, 0xFF6D4C41, 0xFF26A69A, 0xFF3949AB};

    public static void colorBlendMultiply(int[] src, int[] dst) {
        for (int i = 0; i < dst.length; i++) {
            if (Color.alpha(dst[i]) != 0) {
                dst[i] = multiply(src[i], dst[i]);
            }
        }
    }

    public static void colorBlendSoftLight(int[] src, int[] dst) {
        for (int i = 0; i < dst.length; i++) {
            int d = dst[i];
            if (Color.alpha(d) != 0) {
                dst[i] = Color.argb(Color.alpha(d), softLight(Color.red(src[i]), Color.red(d)),
                        softLight(Color.green(src[i]), Color.green(d)), softLight(Color.blue(src[i]), Color.blue(d)));
            }
        }
    }

    /**
     * Multiplies the skin by the foundation mask, passes times; white in the mask leaves the skin as it is.
     */
    public static void colorBlendBase(int[] src, int[] dst, int width, int height, int passes) {
        for (int i = 0; i < width * height; i++) {
            if (Color.alpha(dst[i]) != 0) {
                int color = src[i];
                for (int p = 0; p < passes; p++) {
                    color = multiply(color, dst[i]);
                }
                dst[i] = color;
            }
        }
    }

    /**
     * Gives each lens pixel the colour, darkened where the lens is faint; the lens shape lies in the alpha.
     */
    public static void eyeColorBlendMultiply(int[] pix, int color) {
        for (int i = 0; i < pix.length; i++) {
            int a = Color.alpha(pix[i]);
            pix[i] = Color.argb(a, Color.red(color) * a / 255, Color.green(color) * a / 255, Color.blue(color) * a / 255);
        }
    }

    /**
     * The closed outline through the landmarks, in bitmap coordinates.
     */
    public static Path drawPath(List<Landmark> landmarks) {
        Path path = new Path();
        for (Landmark landmark : landmarks) {
            PointF p = landmark.getPosition();
            if (path.isEmpty()) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        path.close();
        return path;
    }

    /**
     * Magnifies the part of bitmap in rect around the eye's centre, more at the centre and not at all at the
     * edge of the circle rect holds, by progress percent, and draws it back with paint.
     */
    public static void enlargeEyes(Canvas canvas, Bitmap bitmap, List<Landmark> eye, Rect rect, int progress, Paint paint) {
        PointF c = centre(eye);
        int w = rect.width(), h = rect.height();
        int[] in = new int[w * h], out = new int[w * h];
        bitmap.getPixels(in, 0, w, rect.left, rect.top, w, h);
        float radius2 = Math.min(w, h) * Math.min(w, h) / 4f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = rect.left + x - c.x, dy = rect.top + y - c.y;
                float d2 = (dx * dx + dy * dy) / radius2;
                float k = d2 < 1 ? 1 - progress / 100f * (1 - d2) : 1;
                int sx = Math.min(w - 1, Math.max(0, Math.round(c.x + dx * k) - rect.left));
                int sy = Math.min(h - 1, Math.max(0, Math.round(c.y + dy * k) - rect.top));
                out[y * w + x] = in[sy * w + sx];
            }
        }
        canvas.drawBitmap(Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888), rect.left, rect.top, paint);
    }

    /**
     * Draws rect of source back lightened by amount inside the eye; eyePath covers what is outside the eye.
     */
    public static void brightenEyes(Canvas canvas, Canvas tmpCanvas, Bitmap source, Path eyePath, Rect rect,
                                    Paint pathPaint, Paint rectPaint, Paint paint, int amount) {
        Bitmap eye = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
        canvas.drawBitmap(lighten(tmpCanvas, eye, eyePath, pathPaint, rectPaint, amount), rect.left, rect.top, paint);
    }

    /**
     * The eye bag lightened by progress inside the bag, transparent outside it; bagPath covers the outside.
     */
    public static Bitmap removeDarkCircles(Canvas tmpCanvas, Bitmap bag, Path bagPath, Paint pathPaint, Paint rectPaint, int progress) {
        return lighten(tmpCanvas, bag, bagPath, pathPaint, rectPaint, progress);
    }

    private static Bitmap lighten(Canvas tmpCanvas, Bitmap patch, Path outside, Paint pathPaint, Paint rectPaint, int amount) {
        Bitmap result = Bitmap.createBitmap(patch.getWidth(), patch.getHeight(), Bitmap.Config.ARGB_8888);
        tmpCanvas.setBitmap(result);
        rectPaint.setColorFilter(new LightingColorFilter(0xFFFFFF, Color.rgb(amount, amount, amount)));
        tmpCanvas.drawBitmap(patch, 0, 0, rectPaint);
        tmpCanvas.drawPath(outside, pathPaint);
        return result;
    }

    static PointF centre(List<Landmark> landmarks) {
        PointF c = new PointF();
        for (Landmark landmark : landmarks) {
            c.offset(landmark.getPosition().x / landmarks.size(), landmark.getPosition().y / landmarks.size());
        }
        return c;
    }

    private static int multiply(int src, int mask) {
        return Color.argb(Color.alpha(mask), Color.red(src) * Color.red(mask) / 255,
                Color.green(src) * Color.green(mask) / 255, Color.blue(src) * Color.blue(mask) / 255);
    }

    private static int softLight(int s, int b) {
        float x = s / 255f, f = b / 255f;
        return Math.round(255 * ((1 - 2 * f) * x * x + 2 * f * x));
    }
}
