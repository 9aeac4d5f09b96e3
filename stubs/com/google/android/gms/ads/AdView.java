/* Stand-in for Google Mobile Ads' AdView: a plain empty View; no ad network is reachable, so a
 * load never fills it and its listener is never called. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requests nothing, unlike the real AdView.
     */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
