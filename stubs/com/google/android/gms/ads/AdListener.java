/* Stand-in for Google Mobile Ads' AdListener: ad events with empty default handlers. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
