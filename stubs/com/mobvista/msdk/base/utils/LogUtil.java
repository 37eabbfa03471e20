// Stand-in for the Mobvista SDK's logger.
package com.mobvista.msdk.base.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
