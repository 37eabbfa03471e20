// Stand-in for the Mobvista SDK: a rewarded video for one unit id, which loads when the id is
// non-empty and plays through on show, unless the activity it was made with has been destroyed.
// Its reward is the ad server's to know, so the example or a test sets it with setReward.
package com.mobvista.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MVRewardVideoHandler {
    private static String rewardName;
    private static float rewardAmount;
    private final Activity activity;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    /** Stand-in setting: the reward that the ad server grants for a watched video. */
    public static void setReward(String name, float amount) {
        rewardName = name;
        rewardAmount = amount;
    }

    public MVRewardVideoHandler(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = !unitId.isEmpty();
            if (ready) listener.onVideoLoadSuccess(unitId);
            else listener.onVideoLoadFail(unitId);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(String rewardId) {
        boolean wasReady = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!wasReady || activity.isDestroyed()) {
                listener.onShowFail(wasReady ? "activity destroyed" : "not ready");
                return;
            }
            listener.onAdShow();
            listener.onAdClose(true, rewardName, rewardAmount);
        });
    }
}
