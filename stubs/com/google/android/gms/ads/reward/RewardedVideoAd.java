// Stand-in for Google Mobile Ads: a rewarded video that loads when it has an ad unit id and plays
// through on show. Its reward is the ad server's to know, so the example or a test sets it with
// setReward; with none set, the video rewards nothing.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static RewardItem reward;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    /** Stand-in setting: the reward that the ad server grants for a watched video. */
    public static void setReward(String type, int amount) {
        reward = new RewardItem(type, amount);
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = adUnitId != null && !adUnitId.isEmpty();
            if (loaded) listener.onRewardedVideoAdLoaded();
            else listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewardedVideoCompleted();
            if (reward != null) listener.onRewarded(reward);
            listener.onRewardedVideoAdClosed();
        });
    }
}
