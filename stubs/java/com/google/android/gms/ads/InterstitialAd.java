/*
 * Stand-in for the ad service's interstitial (Google Mobile Ads is not served here). It has no ad to
 * show, so show() reports the ad closed at once and the listener asks for the next one.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
        if (listener != null)
            listener.onAdClosed();
    }
}
