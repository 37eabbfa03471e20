// Stand-in for the AdZone SDK: one ad, loaded when made and shown once. A rewarded ad that plays
// through rewards the user.
package com.fractionalmedia.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public enum AdZoneAdRequestState {
        LOADING,
        READYTOSHOW,
        FAILED,
        SHOWN
    }

    private final AdRequestListener listener;
    private AdZoneAdRequestState state = AdZoneAdRequestState.LOADING;

    AdRequest(String adZoneId, AdRequestListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adZoneId == null || adZoneId.isEmpty()) {
                state = AdZoneAdRequestState.FAILED;
                listener.OnFailed(this, new AdZoneError("no zone id"));
            } else {
                state = AdZoneAdRequestState.READYTOSHOW;
                listener.OnLoaded(this);
            }
        });
    }

    public AdZoneAdRequestState getAdRequestState() {
        return state;
    }

    public void Show() {
        boolean ready = state == AdZoneAdRequestState.READYTOSHOW;
        if (ready) state = AdZoneAdRequestState.SHOWN;
        // Expanded, the reward and collapsed fire together here, with nothing played; the real ad
        // stays on screen until the user dismisses it.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ready) {
                listener.OnFailed(this, new AdZoneError("not ready to show"));
                return;
            }
            listener.OnExpanded(this);
            if (listener instanceof RewardedAdRequestListener) ((RewardedAdRequestListener) listener).shouldRewardUser();
            listener.OnCollapsed(this);
        });
    }
}
