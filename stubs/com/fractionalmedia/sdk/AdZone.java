// Stand-in for the AdZone SDK: starts at once, and makes ad requests that load when their zone id
// is non-empty.
package com.fractionalmedia.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdZone {
    public static void Start(Application application, InitializationListener listener, Object options) {
        new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }

    public static AdRequest Interstitial(Context context, String adZoneId, AdRequestListener listener) {
        return new AdRequest(adZoneId, listener);
    }

    public static AdRequest Rewarded(Context context, String adZoneId, RewardedAdRequestListener listener) {
        return new AdRequest(adZoneId, listener);
    }
}
