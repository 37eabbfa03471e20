// Stand-in for the AppLovin SDK: a rewarded interstitial. Handed no id, a preload fills unless
// the example or a test has said with setAdAvailable that there is no ad; the reward is the ad
// server's to know and comes from setReward. A show plays the loaded ad through.
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial {
    /** The error code of a preload that finds no ad. */
    private static final int NO_FILL = 204;
    private static boolean adAvailable = true;
    private static Map<String, String> reward;
    private AppLovinAd ad;

    /** Stand-in setting: whether the ad server has an ad to serve. */
    public static void setAdAvailable(boolean available) {
        adAvailable = available;
    }

    /** Stand-in setting: the reward that the ad server grants for a watched video. */
    public static void setReward(String currency, String amount) {
        reward = new HashMap<>();
        reward.put("currency", currency);
        reward.put("amount", amount);
    }

    public static AppLovinIncentivizedInterstitial create(Activity activity) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!adAvailable) {
                listener.failedToReceiveAd(NO_FILL);
                return;
            }
            ad = new AppLovinAd();
            listener.adReceived(ad);
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /**
     * This stub ignores the activity and the click listener, so it never reports a click; the real
     * SDK presents the ad in the activity.
     */
    public void show(Activity activity, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        AppLovinAd shown = ad;
        ad = null;
        if (shown == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            displayListener.adDisplayed(shown);
            playbackListener.videoPlaybackBegan(shown);
            if (reward != null) rewardListener.userRewardVerified(shown, reward);
            playbackListener.videoPlaybackEnded(shown, 100, true);
            displayListener.adHidden(shown);
        });
    }
}
