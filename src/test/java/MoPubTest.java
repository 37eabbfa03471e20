/*
 * Checks the TPNMoPub plug-in: init with and without an interstitial id, interstitial and rewarded
 * playback, the banner with its autorefresh setting, and the activity lifecycle. Lifecycle calls
 * are checked by reading the MoPub stub's log lines under the MoPub tag. Every test but the first
 * uses the init helper.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MoPubTest {
    private final GameHost host = new GameHost().load(new plugin.tpnmopub.LuaLoader());

    private void init() {
        host.call("init", Map.of("interstitialId", "mp-interstitial", "incentivizedInterstitialId", "mp-rewarded"), host.listener);
        host.idle();
    }

    @Test
    public void withoutAnInterstitialIdNothingIsCreated() {
        // Without interstitialId, neither cache is expected to report availability or make an ad
        // ready. A show is expected to report only a close.
        host.call("init", Map.of("incentivizedInterstitialId", "mp-rewarded"), host.listener);
        host.call("cacheInterstitial", "menu");
        host.call("cacheIncentivizedInterstitial");
        host.call("showInterstitial", "menu");
        host.idle();
        assertEquals(List.of("interstitial closed"), host.takeEvents());
        assertFalse(host.ask("hasInterstitialReady", "menu"));
        assertFalse(host.ask("hasIncentivizedInterstitialReady"));
    }

    @Test
    public void interstitialAndRewardedVideoPlay() {
        init();
        host.call("cacheInterstitial", "menu");
        host.call("cacheIncentivizedInterstitial");
        host.idle();
        assertTrue(host.ask("hasInterstitialReady", "menu"));
        assertTrue(host.ask("hasIncentivizedInterstitialReady"));
        host.call("showInterstitial", "menu");
        // Both shows are issued before a single idle, so their posted callbacks interleave in the
        // order checked below.
        host.call("showIncentivizedInterstitial");
        host.idle();
        // the plug-in posts its interstitial calls, which the SDK posts again
        assertEquals(List.of("incentivizedInterstitial availability isAvailable=true", "interstitial availability isAvailable=true",
                "video started", "video ended", "incentivizedInterstitial closed rewarded=true", "interstitial closed"), host.takeEvents());
    }

    @Test
    public void bannerShowsWithItsAutorefreshAndHides() {
        init();
        // Autorefresh set before the banner exists is expected to apply once the banner is shown.
        host.call("setAutorefresh", false);
        // 5 and 50 become the banner's left and top margins, and mp-banner is its ad unit.
        host.call("showBanner", 5, 50, "mp-banner", true);
        host.idle();
        MoPubView banner = host.findView(MoPubView.class);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(List.of(5, 50), List.of(params.leftMargin, params.topMargin));
        assertFalse(banner.getAutorefreshEnabled());
        // With no idle, the new setting is expected to reach the existing banner at once.
        host.call("setAutorefresh", true);
        assertTrue(banner.getAutorefreshEnabled());
        banner.performClick();
        // The availability event from showing the banner is taken only here, together with the
        // click.
        assertEquals(List.of("banner availability isAvailable=true", "banner clicked"), host.takeEvents());
        host.call("hideBanner");
        host.idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void theActivityLifecycleReachesMoPubAndDestroyEndsTheAds() {
        init();
        host.call("cacheInterstitial", "menu");
        host.call("showBanner", 0, 0, "mp-banner", false);
        host.idle();
        MoPubView banner = host.findView(MoPubView.class);
        // Cleared so the check sees only the lifecycle calls below, not log lines from init,
        // caching or the banner.
        ShadowLog.clear();
        // Each lifecycle step is expected to reach the SDK in order, one log line per step.
        host.controller.pause().resume().pause().stop().destroy();
        assertEquals(List.of("onPause", "onResume", "onPause", "onStop", "onDestroy"),
                ShadowLog.getLogsForTag("MoPub").stream().map(item -> item.msg).collect(Collectors.toList()));
        // After destroy, the cached interstitial is no longer ready, and a click on the old banner
        // sends no event.
        assertFalse(host.ask("hasInterstitialReady", "menu"));
        host.takeEvents();
        banner.performClick();
        assertTrue(host.events.isEmpty());
    }
}
