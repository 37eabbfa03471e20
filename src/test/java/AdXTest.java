/*
 * Checks the TPNAdX plug-in through GameHost: interstitial caching and showing, a rewarded video,
 * and the banner view's placement, clicks and hiding. The events the plug-in sends to
 * host.listener are read back with takeEvents after idle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdXTest {
    private final GameHost host = new GameHost().load(new plugin.tpnadxfactory.TPNAdX());

    {
        // This sits in the instance initializer, so every test starts with the plug-in initialised
        // and its listener set.
        host.call("init", Map.of("appId", "ca-app", "bannerId", "ca-banner", "interstitialId", "ca-interstitial"), host.listener);
    }

    @Test
    public void aCacheBeforeTheAdObjectsExistRunsOnceTheyDo() {
        // The first cache and show report events without a screen, while the repeats report
        // screen=menu. The assertions fix both forms as expected.
        host.call("cacheInterstitial", "menu");
        host.idle();
        assertEquals(List.of("interstitial availability isAvailable=true"), host.takeEvents());
        host.call("cacheInterstitial", "menu");
        host.idle();
        assertEquals(List.of("interstitial availability screen=menu isAvailable=true"), host.takeEvents());
        host.call("showInterstitial", "menu");
        host.idle();
        assertEquals(List.of("interstitial closed"), host.takeEvents());
        host.call("showInterstitial", "menu");
        host.idle();
        assertEquals(List.of("interstitial closed screen=menu"), host.takeEvents());
    }

    @Test
    public void incentivizedPlaysAndClosesWithTheRewardOnce() {
        // Gives the stub a reward, so the first watched video closes with rewarded=true.
        RewardedVideoAd.setReward("coins", 10);
        // The events carry ca-rewarded, the id given here, not the shop screen later passed to
        // showIncentivized.
        host.call("cacheIncentivized", "ca-rewarded");
        host.idle();
        assertEquals(List.of("incentivized availability screen=ca-rewarded isAvailable=true"), host.takeEvents());
        host.call("showIncentivized", "shop");
        host.idle();
        // A second show without a new cache is expected to close at once with rewarded=false and
        // no video events.
        host.call("showIncentivized", "shop");
        host.idle();
        assertEquals(List.of("video started", "video ended", "incentivized closed screen=ca-rewarded rewarded=true",
                "incentivized closed screen=ca-rewarded rewarded=false"), host.takeEvents());
    }

    @Test
    public void bannerShowsAtItsPlaceTakesClicksAndHides() {
        // 10 and 20 become the banner's left and top margins. With tablet, the banner is expected
        // to have a 728 minimum width.
        host.call("showBanner", 10, 20, "tablet");
        host.idle();
        assertEquals(List.of("banner availability isAvailable=true"), host.takeEvents());
        AdView banner = host.findView(AdView.class);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(List.of(10, 20), List.of(params.leftMargin, params.topMargin));
        assertTrue(banner.isShown());
        assertEquals(728, banner.getMinimumWidth());
        // The click is reported synchronously, with no idle, as banner clicked followed by
        // interface blocked.
        banner.performClick();
        assertEquals(List.of("banner clicked", "interface blocked"), host.takeEvents());
        host.call("hideBanner");
        host.idle();
        assertEquals(View.GONE, banner.getVisibility());
        // Without coordinates the banner is expected back at margins 0, 0 and visible again.
        host.call("showBanner");
        host.idle();
        params = (RelativeLayout.LayoutParams) host.findView(AdView.class).getLayoutParams();
        assertEquals(List.of(0, 0, View.VISIBLE), List.of(params.leftMargin, params.topMargin, banner.getVisibility()));
    }
}
