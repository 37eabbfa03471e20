/*
 * Loads each ad or notification plug-in into a fresh GameHost and calls its Lua module functions
 * in the order a game would, printing each answer and each listener event. Calls that may post
 * work to the main thread are followed by idle(), and passTime() advances the shadow clock so
 * scheduled alarms come due. The tests also drive edge cases: calls before anything is cached,
 * empty ids, missing settings and wrong argument types, catching RuntimeException where a call is
 * expected to be refused. Where a test needs a second configuration it builds a new GameHost and
 * plug-in instance, because the listener is kept per loaded network.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.adcolony.sdk.AdColony;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Runs each plug-in as the game would: mvn test -Dtest=HostExample, or one of them with
 * -Dtest=HostExample#adColony. Prints what comes back and each event that reaches the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Reads every notification posted so far from the shadow NotificationManager, so one posted
     * earlier is printed again after later time steps; the custom table is read back from the
     * content intent's "custom" bundle extra.
     */
    private static void printNotifications(GameHost host) {
        NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("  posted: " + notification.extras.getString(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + ", lines "
                    + List.of(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) + ", custom "
                    + shadowOf(notification.contentIntent).getSavedIntent().getBundleExtra("custom"));
        }
    }

    @Test
    public void notifications() {
        // load invokes the plug-in, leaving its module table at stack index 1, where every later
        // call looks up the function by name.
        GameHost host = new GameHost().load(new plugin.notifications.LuaLoader());
        host.call("requestNotificationPermissions");
        host.call("setApplicationIconBadgeNumber", 3);
        host.call("registerForPushNotifications");
        System.out.println("scheduleNotification(5, {...}) and (10, {...})");
        // Map and List arguments become Lua tables through GameHost.push: iconColor becomes the
        // array {1, 0.5, 0, 1} and led a nested table with timeOn and timeOff.
        host.call("scheduleNotification", 5, Map.of("alert", "Your crops are ready", "iconColor", List.of(1, 0.5, 0, 1),
                "useLargeIcon", true, "led", Map.of("timeOn", 500, "timeOff", 2000), "custom", Map.of("level", 3)));
        host.call("scheduleNotification", 10, Map.of("alert", "The market is open"));
        // Two 5-second steps, seconds being 5 then 10, so each scheduled delay has come due by one
        // of the two printouts.
        for (int seconds = 5; seconds <= 10; seconds += 5) {
            host.passTime(Duration.ofSeconds(5));
            System.out.println("after " + seconds + " seconds:");
            printNotifications(host);
        }
        try {
            // A table as the first argument where a number of seconds was used above; if the
            // plug-in raises an error, its message is printed instead of failing the test.
            host.call("scheduleNotification", Map.of(), Map.of("alert", "at a date"));
        } catch (RuntimeException e) {
            System.out.println("scheduleNotification({}, ...) refused: " + e.getMessage());
        }
        host.call("scheduleNotification", 5, Map.of("alert", "Cancelled before it fires"));
        // After the cancel, time passes beyond the 5-second delay, so the next printout shows
        // whether the cancelled notification was posted.
        host.call("cancelNotification");
        host.passTime(Duration.ofSeconds(5));
        System.out.println("after cancelNotification and 5 seconds:");
        printNotifications(host);
    }

    @Test
    public void adColony() {
        // Marks the rewarded zone on the AdColony class before the plug-in is loaded and init
        // runs.
        AdColony.rewardZone("vz-rewarded");
        GameHost host = new GameHost().load(new plugin.tpnadcolony.LuaLoader());
        // host.listener goes in as init's second argument, so the network stores it and every
        // event lands in host.events and on the console.
        host.call("init", Map.of("appId", "app-1", "interstitialZoneID", "vz-interstitial", "rewardedZoneID", "vz-rewarded"), host.listener);
        host.idle();
        System.out.println("showInterstitial with nothing loaded:");
        // Called before any cache call, to print what the plug-in does with nothing loaded.
        host.call("showInterstitial", "menu");
        System.out.println("cacheInterstitial, then showInterstitial:");
        host.call("cacheInterstitial", "menu");
        host.idle();
        // ask prints the boolean the module returns, after idle has let the cache complete.
        host.ask("hasInterstitialReady", "menu");
        host.call("showInterstitial", "menu");
        host.idle();
        System.out.println("cacheIncentivizedInterstitial, then showIncentivizedInterstitial:");
        host.call("cacheIncentivizedInterstitial");
        host.idle();
        host.ask("hasIncentivizedInterstitialReady");
        host.call("showIncentivizedInterstitial");
        host.idle();
        System.out.println("an empty interstitial zone:");
        // A fresh host and plug-in instance, because the earlier one is already initialised; the
        // new GameHost also hands its activity to TPNEnvironment.
        host = new GameHost().load(new plugin.tpnadcolony.LuaLoader());
        // An empty interstitial zone id, to print how the plug-in handles caching with it.
        host.call("init", Map.of("appId", "app-1", "interstitialZoneID", "", "rewardedZoneID", "vz-rewarded"), host.listener);
        host.call("cacheInterstitial", "menu");
        host.idle();
    }

    @Test
    public void adX() {
        RewardedVideoAd.setReward("coins", 10);
        // AdX's entry class is TPNAdX rather than a LuaLoader, but it is loaded the same way, as a
        // JavaFunction.
        GameHost host = new GameHost().load(new plugin.tpnadxfactory.TPNAdX());
        host.call("init", Map.of("appId", "ca-app", "bannerId", "ca-banner", "interstitialId", "ca-interstitial"), host.listener);
        System.out.println("cacheInterstitial before the ad objects exist, then showInterstitial:");
        // No idle() follows init, so anything init posts to the main thread has not run yet when
        // cacheInterstitial is called.
        host.call("cacheInterstitial", "menu");
        host.idle();
        host.call("showInterstitial", "menu");
        host.idle();
        System.out.println("showInterstitial with nothing loaded:");
        host.call("showInterstitial", "menu");
        host.idle();
        System.out.println("cacheIncentivized, then showIncentivized twice:");
        host.call("cacheIncentivized", "ca-rewarded");
        host.idle();
        host.call("showIncentivized", "shop");
        host.idle();
        // A second show with no new cache in between.
        host.call("showIncentivized", "shop");
        host.idle();
        System.out.println("showBanner(10, 20, \"phone\"), a click on it, hideBanner:");
        // printBanner reads 10 and 20 back as the banner's left and top margins.
        host.call("showBanner", 10, 20, "phone");
        host.idle();
        View banner = printBanner(host, AdView.class);
        // performClick runs any click listener the plug-in set on the AdView before the banner is
        // hidden.
        banner.performClick();
        host.call("hideBanner");
        host.idle();
        printBanner(host, AdView.class);
    }

    /** Prints where the banner of the given class stands in the activity. */
    private static View printBanner(GameHost host, Class<? extends View> bannerClass) {
        // Assumes the plug-in placed the banner in a RelativeLayout; the layout-params cast fails
        // otherwise.
        View banner = host.findView(bannerClass);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        System.out.println("  banner at " + params.leftMargin + ", " + params.topMargin + (banner.isShown() ? ", shown" : ", hidden"));
        return banner;
    }

    @Test
    public void moPub() {
        System.out.println("init without interstitialId, then showInterstitial:");
        GameHost host = new GameHost().load(new plugin.tpnmopub.LuaLoader());
        // init with an empty settings table, so no interstitialId reaches the plug-in before
        // showInterstitial.
        host.call("init", Map.of(), host.listener);
        host.call("showInterstitial", "menu");
        host.idle();
        System.out.println("init with both ids:");
        host = new GameHost().load(new plugin.tpnmopub.LuaLoader());
        host.call("init", Map.of("interstitialId", "mp-interstitial", "incentivizedInterstitialId", "mp-rewarded"), host.listener);
        host.idle();
        host.call("cacheInterstitial", "menu");
        host.idle();
        host.ask("hasInterstitialReady", "menu");
        host.call("showInterstitial", "menu");
        host.idle();
        host.call("cacheIncentivizedInterstitial");
        host.idle();
        host.ask("hasIncentivizedInterstitialReady");
        host.call("showIncentivizedInterstitial");
        host.idle();
        System.out.println("showBanner(0, 50, \"mp-banner\", false), setAutorefresh(false), hideBanner:");
        // The fourth argument, false, is passed on as the plug-in reads it from the Lua stack.
        host.call("showBanner", 0, 50, "mp-banner", false);
        host.idle();
        MoPubView banner = (MoPubView) printBanner(host, MoPubView.class);
        host.call("setAutorefresh", false);
        System.out.println("  autorefresh: " + banner.getAutorefreshEnabled());
        host.call("hideBanner");
        host.idle();
        printBanner(host, MoPubView.class);
        System.out.println("the activity pauses, resumes, pauses, stops and is destroyed:");
        // Walks the game activity through the lifecycle callbacks that
        // TPNAdNetwork.followLifecycle registered, then asks hasInterstitialReady after the
        // activity is destroyed.
        host.controller.pause().resume().pause().stop().destroy();
        host.ask("hasInterstitialReady", "menu");
        // MoPub log lines are printed last, from Robolectric's ShadowLog, after every call has
        // run.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MoPub")) System.out.println("  MoPub: " + item.msg);
    }

    @Test
    public void adZone() {
        GameHost host = new GameHost().load(new plugin.tpnadzone.LuaLoader());
        try {
            // The settings lack incentivizedIds; if init raises an error, its message is printed.
            host.call("init", Map.of("interstitialIds", Map.of()), host.listener);
        } catch (RuntimeException e) {
            System.out.println("init without incentivizedIds refused: " + e.getMessage());
        }
        // pause maps to an empty id, so caching it shows how the plug-in treats an empty id next
        // to a real one.
        host.call("init", Map.of("interstitialIds", Map.of("menu", "az-menu", "pause", ""),
                "incentivizedIds", Map.of("shop", "az-shop"), "incentivizedScreen", "shop"), host.listener);
        host.call("cacheInterstitial", "menu");
        host.call("cacheInterstitial", "pause");
        host.idle();
        host.ask("hasInterstitialReady", "menu");
        host.call("showInterstitial", "menu");
        host.idle();
        // Asked again after the show, to print whether a shown ad still counts as ready.
        host.ask("hasInterstitialReady", "menu");
        host.call("cacheIncentivized", "shop");
        host.idle();
        host.call("showIncentivized", "shop");
        host.idle();
    }

    @Test
    public void mobvista() {
        MVRewardVideoHandler.setReward("gems", 5);
        GameHost host = new GameHost().load(new plugin.tpnmobvista.LuaLoader());
        host.call("init", Map.of("appId", "mv-app", "appKey", "mv-key"), host.listener);
        host.idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobVistaSDK")) System.out.println("  MobVistaSDK: " + item.msg);
        host.call("cacheInterstitial", "mv-interstitial");
        host.idle();
        host.call("showInterstitial", "mv-interstitial");
        host.idle();
        host.call("cacheIncentivized", "mv-rewarded");
        host.idle();
        host.call("showIncentivized", "mv-rewarded");
        host.idle();
        System.out.println("showIncentivized when it is not ready:");
        // A second show with no cache in between, printing how the plug-in answers when nothing is
        // ready.
        host.call("showIncentivized", "mv-rewarded");
        host.idle();
    }
}
