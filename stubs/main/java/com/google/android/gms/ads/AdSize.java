// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): no ad is ever
// served, every load answers "no fill", and nothing goes to the network.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
