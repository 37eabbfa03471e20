package br.com.tapps.tpnlibrary;

import android.os.Handler;

import org.love2d.android.GameActivity;

/**
 * Holds the game's activity for the plug-ins. The host hands it over with setActivity before it
 * loads any plug-in.
 */
public class TPNEnvironment {

    /**
     * A single static field, so each setActivity replaces the activity for every plug-in.
     */
    private static GameActivity activity;

    public static void setActivity(GameActivity gameActivity) {
        activity = gameActivity;
    }

    public static GameActivity getActivity() {
        return activity;
    }

    /**
     * Posts the runnable to the activity's main thread, so it runs after the current call
     * returns even when that call is already on the main thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        // setActivity must be called first. Posting always defers the runnable, even when the
        // caller is already on the main thread.
        new Handler(activity.getMainLooper()).post(runnable);
    }
}
