/*
 * Checks the TPNAdZone plug-in. init takes maps of interstitial and incentivized ids keyed by
 * screen, plus the screen used for every incentivized ad. The tests then follow cache results,
 * readiness answers and show events through GameHost.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdZoneTest {
    private final GameHost host = new GameHost().load(new plugin.tpnadzone.LuaLoader());

    private void init() {
        // The pause screen maps to an empty id, and caching it is expected to report
        // isAvailable=false.
        host.call("init", Map.of("interstitialIds", Map.of("menu", "az-menu", "pause", ""),
                "incentivizedIds", Map.of("shop", "az-shop"), "incentivizedScreen", "shop"), host.listener);
    }

    @Test
    public void aMissingSettingIsRefused() {
        // Without incentivizedScreen, init fails with a NullPointerException whose message names
        // the setting.
        Exception missing = assertThrows(NullPointerException.class, () -> host.call("init",
                Map.of("interstitialIds", Map.of(), "incentivizedIds", Map.of()), host.listener));
        assertEquals("Missing incentivizedScreen", missing.getMessage());
    }

    @Test
    public void interstitialShowsOncePerCache() {
        init();
        host.call("cacheInterstitial", "menu");
        host.call("cacheInterstitial", "pause");
        host.idle();
        assertEquals(List.of("interstitial availability screen=menu isAvailable=true",
                "interstitial availability screen=pause isAvailable=false"), host.takeEvents());
        assertTrue(host.ask("hasInterstitialReady", "menu"));
        assertFalse(host.ask("hasInterstitialReady", "pause"));
        host.call("showInterstitial", "menu");
        host.idle();
        // The close event is expected between video started and video ended.
        assertEquals(List.of("video started", "interstitial closed screen=menu", "video ended"), host.takeEvents());
        assertFalse(host.ask("hasInterstitialReady", "menu"));
        host.call("showInterstitial", "menu");
        host.idle();
        // A second show without a new cache produces no events at all.
        assertTrue(host.events.isEmpty());
    }

    @Test
    public void incentivizedUsesTheConfiguredScreenAndRewards() {
        init();
        // The screens passed to cacheIncentivized and showIncentivized are ignored, and the events
        // carry the configured shop screen.
        host.call("cacheIncentivized", "any");
        host.idle();
        host.call("showIncentivized", "other");
        host.idle();
        assertEquals(List.of("incentivized availability screen=shop isAvailable=true", "video started",
                "incentivized closed screen=shop rewarded=true", "video ended"), host.takeEvents());
    }
}
