// Stand-in for the NativeX SDK: a session is verified when its id is non-empty, and a placement
// fetches when its name is non-empty, unless the example or a test has said with setAdAvailable
// that there is no ad; fetching it again while it is ready answers ALREADY_FETCHED. Rewards are the
// ad server's to know, so the example or a test sets them with setRewards; a shown ad with rewards
// set redeems them.
package com.nativex.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nativex.monetization.business.reward.Reward;
import com.nativex.monetization.communication.RedeemRewardData;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.RewardListener;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MonetizationManager {
    private static final Set<String> readyPlacements = new HashSet<>();
    private static List<Reward> rewards;
    private static RewardListener rewardListener;
    private static boolean adAvailable = true;

    /** Stand-in setting: whether the ad server has an ad to serve. */
    public static void setAdAvailable(boolean available) {
        adAvailable = available;
    }

    /** Stand-in setting: the rewards that the ad server grants for a watched ad. */
    public static void setRewards(Reward... serverRewards) {
        rewards = Arrays.asList(serverRewards);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void createSession(Activity activity, String sessionId, SessionListener listener) {
        post(() -> listener.createSessionCompleted(!sessionId.isEmpty(), true, sessionId));
    }

    public static void fetchAd(Activity activity, String placement, OnAdEventV2 listener) {
        post(() -> {
            if (placement.isEmpty() || !adAvailable) {
                listener.onEvent(AdEvent.NO_AD, new AdInfo(placement), "");
                return;
            }
            listener.onEvent(readyPlacements.add(placement) ? AdEvent.FETCHED : AdEvent.ALREADY_FETCHED, new AdInfo(placement), "");
        });
    }

    public static boolean isAdReady(String placement) {
        return readyPlacements.contains(placement);
    }

    public static void showReadyAd(Activity activity, String placement, OnAdEventV2 listener) {
        boolean ready = readyPlacements.remove(placement);
        post(() -> {
            AdInfo adInfo = new AdInfo(placement);
            if (!ready) {
                listener.onEvent(AdEvent.NO_AD, adInfo, "");
                return;
            }
            listener.onEvent(AdEvent.BEFORE_DISPLAY, adInfo, "");
            listener.onEvent(AdEvent.VIDEO_COMPLETED, adInfo, "");
            if (rewards != null && rewardListener != null) rewardListener.onRedeem(new RedeemRewardData(rewards));
            listener.onEvent(AdEvent.DISMISSED, adInfo, "");
        });
    }

    public static void setRewardListener(RewardListener listener) {
        rewardListener = listener;
    }
}
