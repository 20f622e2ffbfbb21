/*
 * Stand-in for Google Mobile Ads (not served from a registry here). There is no ad server: a load is never
 * answered, nothing is ever loaded and show() does nothing. Only the members this app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    /** Kept as the SDK keeps it; nothing calls it, as no ad server answers. */
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Never answered: no ad server. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
