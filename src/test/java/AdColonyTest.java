/*
 * Drives the AdColony Lua plug-in through GameHost against the AdColony stub and checks the
 * listener events it sends and the answers of its readiness queries. Each test calls init, then
 * cache and show calls, and runs idle so that the stub's posted callbacks have arrived before
 * takeEvents reads them. The stub fills a request only for a non-empty zone id, expires an unshown
 * ad after an hour and rewards only zones named with AdColony.rewardZone. The tests therefore
 * steer outcomes through the zone ids they pass and the time they let pass.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.adcolony.sdk.AdColony;
import com.naef.jnlua.LuaRuntimeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdColonyTest {
    private final GameHost host = new GameHost().load(new plugin.tpnadcolony.LuaLoader());

    /**
     * The interstitial zone id is the parameter because an empty id is how the stub is told that
     * no ad fills. The rewarded zone stays fixed at vz-rewarded.
     */
    private void init(String interstitialZone) {
        host.call("init", Map.of("appId", "app", "interstitialZoneID", interstitialZone, "rewardedZoneID", "vz-rewarded"), host.listener);
        host.idle();
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        init("vz-interstitial");
        host.call("cacheInterstitial", "menu");
        host.idle();
        assertEquals(List.of("interstitial availability isAvailable=true"), host.takeEvents());
        assertTrue(host.ask("hasInterstitialReady", "menu"));
        host.call("showInterstitial", "menu");
        host.idle();
        assertEquals(List.of("interstitial closed"), host.takeEvents());
        // A shown ad no longer counts as ready, so each show needs a fresh cache.
        assertFalse(host.ask("hasInterstitialReady", "menu"));
    }

    @Test
    public void anInterstitialThatIsNotThereClosesAtOnce() {
        // An empty zone id makes the stub answer every request with onRequestNotFilled.
        init("");
        host.call("showInterstitial", "menu");
        // No idle runs before this check, so the plug-in is expected to report the close at once,
        // inside the show call, when it has no ad.
        assertEquals(List.of("interstitial closed"), host.takeEvents());
        host.call("cacheInterstitial", "menu");
        host.idle();
        assertEquals(List.of("interstitial availability isAvailable=false"), host.takeEvents());
        assertFalse(host.ask("hasInterstitialReady", "menu"));
    }

    @Test
    public void incentivizedInterstitialClosesWithTheReward() {
        // The stub rewards a view only for zones added here.
        AdColony.rewardZone("vz-rewarded");
        init("vz-interstitial");
        host.call("cacheIncentivizedInterstitial");
        host.idle();
        assertEquals(List.of("incentivizedInterstitial availability isAvailable=true"), host.takeEvents());
        assertTrue(host.ask("hasIncentivizedInterstitialReady"));
        host.call("showIncentivizedInterstitial");
        host.idle();
        // rewarded=true comes from the AdColonyReward(true) that the stub's show hands the reward
        // listener before onClosed.
        assertEquals(List.of("incentivizedInterstitial closed rewarded=true"), host.takeEvents());
        assertFalse(host.ask("hasIncentivizedInterstitialReady"));
    }

    @Test
    public void expiredAdsAreNoLongerReadyAndAnInterstitialClosesAtOnce() {
        init("vz-interstitial");
        host.call("cacheInterstitial", "menu");
        host.call("cacheIncentivizedInterstitial");
        host.idle();
        host.takeEvents();
        // One hour equals the stub's EXPIRY_MS of 60 * 60 * 1000 = 3,600,000 ms. The delayed
        // expire task therefore runs and marks both unshown ads expired.
        host.passTime(Duration.ofHours(1));
        assertFalse(host.ask("hasInterstitialReady", "menu"));
        assertFalse(host.ask("hasIncentivizedInterstitialReady"));
        // The expired ad's show returns false, and the plug-in still reports a close, as it does
        // for a missing ad.
        host.call("showInterstitial", "menu");
        host.idle();
        assertEquals(List.of("interstitial closed"), host.takeEvents());
    }

    @Test
    public void withoutAListenerEventsAreDropped() {
        // No listener is passed to init, and the test expects none of the later events to reach
        // host.events.
        host.call("init", Map.of("appId", "app", "interstitialZoneID", "vz-interstitial", "rewardedZoneID", "vz-rewarded"));
        host.call("cacheInterstitial", "menu");
        host.idle();
        host.call("showInterstitial", "menu");
        host.idle();
        assertTrue(host.events.isEmpty());
    }

    @Test
    public void badArgumentsAreRefused() {
        // A string where init wants its settings table fails with the standard Lua argument error.
        LuaRuntimeException settings = assertThrows(LuaRuntimeException.class, () -> host.call("init", "app"));
        assertEquals("bad argument #1 (table expected, got string)", settings.getMessage());
        init("vz-interstitial");
        // cacheInterstitial without its screen name is refused as well.
        assertThrows(LuaRuntimeException.class, () -> host.call("cacheInterstitial"));
    }
}
