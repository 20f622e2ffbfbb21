/*
 * Stand-in for Google Mobile Ads (not served from a registry here). There is no ad server: a load is never
 * answered, nothing is ever loaded and show() does nothing. Only the members this app calls.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
