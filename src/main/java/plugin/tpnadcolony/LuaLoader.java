/*
 * Adapts AdColony interstitial and rewarded ads to the TPNAdNetwork interfaces. init reads the app
 * and zone IDs and configures the SDK, and addWrappers creates the wrappers that every listener
 * reports to. Cache calls request an ad, and the listener callbacks store the filled ad, set a
 * ready flag and report load, click and close events. The ready flags are cleared on close or
 * expiry, and show methods check them first. The lifecycle hooks are empty.
 */
package plugin.tpnadcolony;

import android.os.Bundle;
import android.util.Log;

import br.com.tapps.tpnads.IncentivizedInterstitialWrapper;
import br.com.tapps.tpnads.InterstitialWrapper;
import br.com.tapps.tpnads.TPNAdNetwork;
import br.com.tapps.tpnads.TPNIncentivizedInterstitialNetwork;
import br.com.tapps.tpnads.TPNInterstitialNetwork;
import br.com.tapps.tpnlibrary.TPNEnvironment;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedInterstitialNetwork {

    /**
     * Rewarded ad from the last filled request. Only meaningful while hasRwAd is true.
     */
    private AdColonyInterstitial rwAd;
    private AdColonyReward reward;
    /**
     * Interstitial from the last filled request. Only meaningful while hasAd is true.
     */
    private AdColonyInterstitial ad;
    private String rewardedZoneID, interstitialZoneID, appId;
    private boolean hasAd = false;
    private boolean hasRwAd = false;
    private InterstitialWrapper interstitialWrapper;
    private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void cacheIncentivizedInterstitial() {
        // The reward listener is registered globally with AdColony. Its onReward, not onClosed, is
        // what reports the end of a rewarded ad.
        AdColony.setRewardListener(new IncentivisedInterstitialListener());
        AdColony.requestInterstitial(rewardedZoneID, new RewardListener());

    }

    @Override
    public void showIncentivizedInterstitial() {
        // When no rewarded ad is ready, nothing is shown and no wrapper callback is made.
        if (hasIncentivizedInterstitialReady())
            rwAd.show();
    }

    @Override
    public boolean hasIncentivizedInterstitialReady() {
        return hasRwAd;
    }

    @Override
    public void showInterstitial(String placementID) {
        if(hasInterstitialReady(placementID)) {
            ad.show();
        } else {
            // When no ad is ready, closing is reported at once, so a caller waiting for the close
            // event can continue.
            interstitialWrapper.notifyInterstitialClosed();
        }
    }

    @Override
    public void cacheInterstitial(String placementID) {
        // placementID is ignored. The zone always comes from init.
        AdColony.requestInterstitial(interstitialZoneID, new InterstitialListener());
    }

    @Override
    public boolean hasInterstitialReady(String placementID) {
        return hasAd;
    }

    private class IncentivisedInterstitialListener implements AdColonyRewardListener {

        @Override
        public void onReward(AdColonyReward adColonyReward) {
            // Reports the close together with whether the reward was granted.
            incentivizedInterstitialWrapper.notifyClosed(adColonyReward.success());
            reward = adColonyReward;
        }
    }

    private class RewardListener extends AdColonyInterstitialListener {

        @Override
        public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
            rwAd = adColonyInterstitial;
            hasRwAd = true;
            incentivizedInterstitialWrapper.notifyLoaded(true);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            Log.e("AdColony", "Could not get add for zone" + zone.toString());
            incentivizedInterstitialWrapper.notifyLoaded(false);
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            // Only the flag is cleared here, because the close is reported through onReward.
            hasRwAd = false;
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            incentivizedInterstitialWrapper.notifyClicked();
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            // An expired ad can no longer be shown.
            if (ad == rwAd) hasRwAd = false;
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
        }
    }

    private class InterstitialListener extends AdColonyInterstitialListener {

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            LuaLoader.this.ad = ad;
            hasAd = true;
            interstitialWrapper.notifyInterstitialLoaded(true);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            Log.e("AdColony", "Could not get add for zone" + zone.toString());
            interstitialWrapper.notifyInterstitialLoaded(false);
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            interstitialWrapper.notifyInterstitialClosed();
            hasAd = false;
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            interstitialWrapper.notifyClicked();
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            // An expired ad can no longer be shown.
            if (ad == LuaLoader.this.ad) hasAd = false;
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
        }
    }

    @Override
    protected void init(Bundle bundle) {
        // Expects the keys "appId", "interstitialZoneID" and "rewardedZoneID" in the bundle.
        appId = bundle.getString("appId");
        interstitialZoneID = bundle.getString("interstitialZoneID");
        rewardedZoneID = bundle.getString("rewardedZoneID");

        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, so requests made immediately after init may run before
                // configuration is done.
                AdColony.configure(TPNEnvironment.getActivity(), appId, rewardedZoneID, interstitialZoneID);
            }
        });
    }

    @Override
    protected void addWrappers() {
        // The listeners call these wrapper fields, so they must be set before any ad callback
        // arrives.
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add(incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper(this));
    }
}
