/*
 * Stand-in for Google Mobile Ads (not served from a registry here). There is no ad server: an interstitial load is
 * answered as the SDK answers when no ad fills (InterstitialAd), a native-ad load is never answered, nothing is ever
 * loaded and show() does nothing. Only the members this app calls.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.List;

/** The assets every native ad format has. */
public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract List<Image> getImages();

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
