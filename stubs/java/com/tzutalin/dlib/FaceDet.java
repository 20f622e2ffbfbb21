/*
 * Stand-in for dlib's FaceDet (com.tzutalin.dlib, a native face-landmark detector not served from a registry
 * here; a real detector would outgrow its callers). It does not look at the pixels: detect always reports one
 * face in the middle of the bitmap, with the 68 landmarks in the usual iBUG order placed from a fixed
 * proportional template scaled to that box. The model file given to the constructor is not read.
 */
package com.tzutalin.dlib;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaceDet {

    /** x, y of each landmark as fractions of the face box: jaw, brows, nose, eyes, outer and inner mouth. */
    private static final float[] TEMPLATE = {
            0.00f, 0.20f, 0.01f, 0.33f, 0.03f, 0.46f, 0.06f, 0.58f, 0.11f, 0.70f, 0.19f, 0.80f, 0.28f, 0.88f,
            0.38f, 0.95f, 0.50f, 0.97f, 0.62f, 0.95f, 0.72f, 0.88f, 0.81f, 0.80f, 0.89f, 0.70f, 0.94f, 0.58f,
            0.97f, 0.46f, 0.99f, 0.33f, 1.00f, 0.20f,
            0.08f, 0.08f, 0.15f, 0.03f, 0.24f, 0.02f, 0.32f, 0.04f, 0.40f, 0.07f,
            0.60f, 0.07f, 0.68f, 0.04f, 0.76f, 0.02f, 0.85f, 0.03f, 0.92f, 0.08f,
            0.50f, 0.18f, 0.50f, 0.28f, 0.50f, 0.37f, 0.50f, 0.46f,
            0.40f, 0.53f, 0.45f, 0.55f, 0.50f, 0.56f, 0.55f, 0.55f, 0.60f, 0.53f,
            0.17f, 0.21f, 0.23f, 0.17f, 0.30f, 0.17f, 0.36f, 0.22f, 0.30f, 0.24f, 0.23f, 0.24f,
            0.64f, 0.22f, 0.70f, 0.17f, 0.77f, 0.17f, 0.83f, 0.21f, 0.77f, 0.24f, 0.70f, 0.24f,
            0.33f, 0.72f, 0.39f, 0.68f, 0.45f, 0.66f, 0.50f, 0.67f, 0.55f, 0.66f, 0.61f, 0.68f,
            0.67f, 0.72f, 0.61f, 0.78f, 0.55f, 0.81f, 0.50f, 0.82f, 0.45f, 0.81f, 0.39f, 0.78f,
            0.36f, 0.72f, 0.45f, 0.70f, 0.50f, 0.71f, 0.55f, 0.70f, 0.64f, 0.72f, 0.55f, 0.74f,
            0.50f, 0.75f, 0.45f, 0.74f
    };

    public FaceDet(String landmarkModelPath) {
    }

    /**
     * One face whose square box is half the shorter side of the bitmap, centred.
     */
    public List<VisionDetRet> detect(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2;
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        ArrayList<Point> landmarks = new ArrayList<>();
        for (int i = 0; i < TEMPLATE.length; i += 2) {
            landmarks.add(new Point(left + Math.round(TEMPLATE[i] * size), top + Math.round(TEMPLATE[i + 1] * size)));
        }
        return Collections.singletonList(new VisionDetRet(left, top, left + size, top + size, landmarks));
    }
}
