/* Stand-in for Google Mobile Ads' InterstitialAd: no ad network is reachable, so it is never
 * loading or loaded, show() does nothing and its listener is never called. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Requests nothing, unlike the real InterstitialAd.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }
}
