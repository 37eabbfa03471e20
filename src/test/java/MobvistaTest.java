/*
 * Checks the TPNMobvista plug-in. init hands the app id and key to the SDK stub, which logs them
 * under MobVistaSDK. Interstitial and rewarded ads, keyed by placement id, report availability and
 * close events. The instance initializer initialises each test's host and idles once.
 */
import static org.junit.Assert.assertEquals;

import com.mobvista.msdk.out.MVRewardVideoHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MobvistaTest {
    private final GameHost host = new GameHost().load(new plugin.tpnmobvista.LuaLoader());

    {
        host.call("init", Map.of("appId", "mv-app", "appKey", "mv-key"), host.listener);
        host.idle();
    }

    @Test
    public void initHandsTheSdkTheAppIdAndKey() {
        // get(0) requires init's line to be the first one logged under the tag.
        assertEquals("init appId=mv-app appKey=mv-key", ShadowLog.getLogsForTag("MobVistaSDK").get(0).msg);
    }

    @Test
    public void interstitialLoadsAndCloses() {
        host.call("cacheInterstitial", "mv-interstitial");
        host.idle();
        host.call("showInterstitial", "mv-interstitial");
        host.idle();
        // A second show of the same placement still reports a close.
        host.call("showInterstitial", "mv-interstitial");
        host.idle();
        assertEquals(List.of("interstitial availability screen=mv-interstitial isAvailable=true",
                "interstitial closed screen=mv-interstitial", "interstitial closed screen=mv-interstitial"), host.takeEvents());
    }

    @Test
    public void incentivizedClosesWithTheCompleteViewFlagUnderTheShownPlacement() {
        // Gives the stub a reward, so the first completed view closes with rewarded=true.
        MVRewardVideoHandler.setReward("gems", 5);
        host.call("cacheIncentivized", "mv-other");
        host.call("cacheIncentivized", "mv-rewarded");
        host.idle();
        host.call("showIncentivized", "mv-rewarded");
        // Caching mv-other between the two shows leaves mv-rewarded's events under its own
        // placement.
        host.call("cacheIncentivized", "mv-other");
        host.idle();
        // No idle follows, so the close without reward is expected inside this call.
        host.call("showIncentivized", "mv-rewarded");
        assertEquals(List.of("incentivized availability screen=mv-other isAvailable=true",
                "incentivized availability screen=mv-rewarded isAvailable=true",
                "incentivized closed screen=mv-rewarded rewarded=true", "incentivized availability screen=mv-other isAvailable=true",
                "incentivized closed screen=mv-rewarded rewarded=false"), host.takeEvents());
    }

    @Test
    public void incentivizedThatFailsToShowClosesWithoutReward() {
        host.call("cacheIncentivized", "mv-rewarded");
        host.idle();
        // The activity is destroyed before the show, which is expected to fail and close without
        // reward.
        host.controller.pause().stop().destroy();
        host.call("showIncentivized", "mv-rewarded");
        host.idle();
        assertEquals(List.of("incentivized availability screen=mv-rewarded isAvailable=true",
                "incentivized closed screen=mv-rewarded rewarded=false"), host.takeEvents());
    }
}
