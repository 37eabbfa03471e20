/*
 * Contract for interstitials that are cached, shown and queried by screen name.
 */
package br.com.tapps.tpnads;

public interface TPNInterstitialNetwork {
    void showInterstitial(String interstitialScreen);

    void cacheInterstitial(String interstitialScreen);

    boolean hasInterstitialReady(String interstitialScreen);
}
