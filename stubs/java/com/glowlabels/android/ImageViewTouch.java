/*
 * Stand-in for com.glowlabels ImageViewTouch (not served from a registry here): the served it.sephiroth
 * ImageViewTouch with the one member this app adds a call to.
 */
package com.glowlabels.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows bitmap with the given matrix; reset first drops any zoom and pan. */
    public void setImageBitmapReset(Bitmap bitmap, boolean reset, Matrix matrix) {
        if (reset) {
            resetMatrix();
        }
        setImageBitmap(bitmap, matrix, ZOOM_INVALID, ZOOM_INVALID);
    }

    /** Shows bitmap as a BitmapDrawable, which callers read back through getDrawable(). */
    @Override
    public void setImageBitmap(Bitmap bitmap, Matrix matrix, float minZoom, float maxZoom) {
        setImageDrawable(bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null, matrix, minZoom, maxZoom);
    }
}
