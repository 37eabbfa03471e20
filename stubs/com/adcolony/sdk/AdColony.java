// Stand-in for the AdColony SDK: a request fills when its zone id is non-empty, and an ad not
// shown within an hour expires. Which zones reward is the ad server's to know, so the example or
// a test names them with rewardZone.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class AdColony {
    static final Set<String> rewardedZones = new HashSet<>();
    private static final long EXPIRY_MS = 60 * 60 * 1000;
    static AdColonyRewardListener rewardListener;

    /** Stand-in setting: the ad server rewards views of this zone. */
    public static void rewardZone(String zoneId) {
        rewardedZones.add(zoneId);
    }

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        Log.d("AdColony", "configure " + appId + " zones " + String.join(",", zoneIds));
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (zoneId == null || zoneId.isEmpty()) {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
                return;
            }
            AdColonyInterstitial ad = new AdColonyInterstitial(zoneId, listener);
            listener.onRequestFilled(ad);
            handler.postDelayed(ad::expire, EXPIRY_MS);
        });
        return true;
    }
}
