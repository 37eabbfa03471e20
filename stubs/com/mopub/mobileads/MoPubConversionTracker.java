// Stand-in for the MoPub SDK: reports the app's opening, which it logs under "MoPub".
package com.mopub.mobileads;

import android.app.Activity;
import android.util.Log;

public class MoPubConversionTracker {
    public void reportAppOpen(Activity activity) {
        Log.d("MoPub", "reportAppOpen");
    }
}
