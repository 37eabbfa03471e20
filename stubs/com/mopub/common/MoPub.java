// Stand-in for the MoPub SDK: the activity lifecycle calls, which it logs under "MoPub".
package com.mopub.common;

import android.app.Activity;
import android.util.Log;

public class MoPub {
    public static void onCreate(Activity activity) {
        Log.d("MoPub", "onCreate");
    }

    public static void onStart(Activity activity) {
        Log.d("MoPub", "onStart");
    }

    public static void onResume(Activity activity) {
        Log.d("MoPub", "onResume");
    }

    public static void onPause(Activity activity) {
        Log.d("MoPub", "onPause");
    }

    public static void onStop(Activity activity) {
        Log.d("MoPub", "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.d("MoPub", "onDestroy");
    }
}
