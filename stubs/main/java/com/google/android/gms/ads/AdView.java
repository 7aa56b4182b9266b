// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): no ad is ever
// served, every load answers "no fill", and nothing goes to the network.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * The banner: an empty view that takes its place in a layout and never shows an ad.
 */
public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** No fill: the banner stays empty. */
    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
