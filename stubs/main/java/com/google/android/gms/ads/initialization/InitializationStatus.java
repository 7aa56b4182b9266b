// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): no ad is ever
// served, every load answers "no fill", and nothing goes to the network.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
