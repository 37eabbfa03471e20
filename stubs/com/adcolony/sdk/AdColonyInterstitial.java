// Stand-in for the AdColony SDK: a filled ad, which show plays through unless it has expired.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean shown, expired;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    void expire() {
        if (shown) return;
        expired = true;
        listener.onExpiring(this);
    }

    public boolean show() {
        if (expired) return false;
        shown = true;
        // Opened, rewarded and closed in one posted task, whereas in AdColony onClosed waits for
        // the viewer's dismissal.
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onOpened(this);
            if (AdColony.rewardListener != null && AdColony.rewardedZones.contains(zoneId)) {
                AdColony.rewardListener.onReward(new AdColonyReward(true));
            }
            listener.onClosed(this);
        });
        return true;
    }
}
