// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): no ad is ever
// served, every load answers "no fill", and nothing goes to the network.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
