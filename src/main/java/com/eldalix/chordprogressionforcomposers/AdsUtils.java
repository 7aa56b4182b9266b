package com.eldalix.chordprogressionforcomposers;

/**
 * Ad unit ids of the app's ads (the ads SDK's published test units).
 */
public class AdsUtils {
    public enum AdsCodes {
        BANNER("ca-app-pub-3940256099942544/6300978111"),
        INTERSTITIAL("ca-app-pub-3940256099942544/1033173712"),
        APP_OPEN("ca-app-pub-3940256099942544/9257395921");

        private final String ads;

        AdsCodes(String ads) {
            this.ads = ads;
        }

        public String getAds() {
            return ads;
        }
    }
}
