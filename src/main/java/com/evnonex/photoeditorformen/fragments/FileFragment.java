/*
 * Shared base for the editing fragments. onAttach reads the display width in pixels and resolves
 * the active and inactive tool colours. The load and save helpers only forward to the static
 * methods of FileHandlerActivity. Subclasses read width in onCreateView to scale the loaded photo,
 * so it has to be set by attach first.
 */
package com.evnonex.photoeditorformen.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.activities.FileHandlerActivity;

/**
 * Base of the tool fragments: the screen width, the tool colours, and loading, saving and freeing
 * bitmaps.
 */
public class FileFragment extends Fragment {

    /**
     * Display width in pixels; it stays 0 until onAttach runs.
     */
    public int width;
    public int activeColor, textDeactiveColor, drawableDeactiveColor;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        width = context.getResources().getDisplayMetrics().widthPixels;
        activeColor = ContextCompat.getColor(context, R.color.activeColor);
        textDeactiveColor = ContextCompat.getColor(context, R.color.textColorSecondary);
        // Text and drawable inactive colours resolve to the same resource.
        drawableDeactiveColor = ContextCompat.getColor(context, R.color.textColorSecondary);
    }

    public Bitmap getScaledBitamp(String path, int size) {
        return FileHandlerActivity.getScaledBitamp(path, size);
    }

    public String saveImageToSdcard(Context context, String name, int quality, Bitmap bitmap) {
        return FileHandlerActivity.saveImageToSdcard(context, name, quality, bitmap);
    }

    /**
     * Frees bitmap; a null or already freed bitmap is left alone.
     */
    public void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Has the same effect as recycleBitmap, which it calls.
     */
    public void clearBitmap(Bitmap bitmap) {
        recycleBitmap(bitmap);
    }
}
