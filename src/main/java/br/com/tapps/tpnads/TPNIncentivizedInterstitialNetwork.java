/*
 * Contract for one rewarded interstitial: cache, show and readiness query.
 */
package br.com.tapps.tpnads;

public interface TPNIncentivizedInterstitialNetwork {
    void cacheIncentivizedInterstitial();

    void showIncentivizedInterstitial();

    boolean hasIncentivizedInterstitialReady();
}
