/*
 * Stand-in for Google Mobile Ads (not served from a registry here). There is no ad server: a load is answered as the
 * SDK answers when no ad fills, with onAdFailedToLoad(3) on the main thread a second later (a network round trip;
 * callers that load again at once on a failure don't spin). Nothing is ever loaded and show() does nothing. Only the
 * members this app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    /** The SDK's error code for a request that no ad fills. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Answered with no fill after a second: no ad server. */
    public void loadAd(AdRequest request) {
        handler.postDelayed(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        }, 1000);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
