// Stand-in for the Mobvista SDK: an interstitial for the "unit_id" of its properties, which
// preloads when that id is non-empty and plays through on show.
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class MVInterstitialHandler {
    private final Object unitId;
    private InterstitialListener listener;
    private boolean ready;

    public MVInterstitialHandler(Context context, Map<String, Object> properties) {
        unitId = properties.get("unit_id");
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = unitId != null && !unitId.toString().isEmpty();
            if (ready) listener.onInterstitialLoadSuccess();
            else listener.onInterstitialLoadFail("no unit id");
        });
    }

    public void show() {
        boolean wasReady = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!wasReady) {
                listener.onInterstitialShowFail("not ready");
                return;
            }
            listener.onInterstitialShowSuccess();
            listener.onInterstitialClosed();
        });
    }
}
