/*
 * Stand-in for Google Mobile Ads (not served from a registry here). There is no ad server: an interstitial load is
 * answered as the SDK answers when no ad fills (InterstitialAd), a native-ad load is never answered, nothing is ever
 * loaded and show() does nothing. Only the members this app calls.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public abstract class UnifiedNativeAd extends NativeAd {
    public abstract NativeAd.Image getIcon();

    public abstract VideoController getVideoController();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
