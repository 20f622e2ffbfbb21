/*
 * Stand-in for Google Mobile Ads (not served from a registry here). There is no ad server: an interstitial load is
 * answered as the SDK answers when no ad fills (InterstitialAd), a native-ad load is never answered, nothing is ever
 * loaded and show() does nothing. Only the members this app calls.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    }

    /** Never answered: no ad server. */
    public void loadAd(String adUnitId, AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
