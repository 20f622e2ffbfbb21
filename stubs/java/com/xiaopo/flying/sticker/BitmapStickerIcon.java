/*
 * Stand-in for the xiaopo StickerView library (not served from a registry here): a small working sticker layer.
 * Only the members this app calls.
 */
package com.xiaopo.flying.sticker;

import android.graphics.drawable.Drawable;

/** A sticker made from a drawable; placement comes from StickerView, so the gravity is not used. */
public class BitmapStickerIcon extends Sticker {

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        super(drawable);
    }
}
