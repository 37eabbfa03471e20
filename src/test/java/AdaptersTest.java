/*
 * Tests the reward adapters for AppLovin and NativeX directly, with no Lua plug-in loaded. Each
 * adapter gets AdaptersExample.Listener as its load and show listener, and the checks read the
 * callback names that listener records in calls. GameHost supplies only the activity and idle.
 * Static settings on the SDK stubs steer load success, and tests that change ad availability put
 * it back in a finally block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.mobvista.msdk.reward.adapter.ApplovinAdapter;
import com.mobvista.msdk.reward.adapter.NativeXAdapter;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.business.reward.Reward;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private final GameHost host = new GameHost();
    private final AdaptersExample.Listener listener = new AdaptersExample.Listener();

    @Test
    public void applovinLoadsAndReportsTheFullyWatchedFlag() {
        ApplovinAdapter adapter = new ApplovinAdapter("al-placement", host.activity);
        adapter.setLoadListener(listener);
        assertFalse(adapter.isReady());
        // The stub's preload posts its result, so isReady turns true only after idle.
        adapter.loadAd();
        host.idle();
        assertTrue(adapter.isReady());
        adapter.showAd(listener);
        host.idle();
        // The true after onVideoPlayComplete matches the fully-watched flag that the AppLovin stub
        // passes to videoPlaybackEnded.
        assertEquals(List.of("onVideoLoadSuccess", "onVideoShowSuccess", "onVideoPlayComplete true"), listener.calls);
    }

    @Test
    public void applovinWithNoAdFailsToLoad() {
        // With no ad, the stub calls failedToReceiveAd with its NO_FILL code, and the adapter is
        // expected to report onVideoLoadFail with the text load fail.
        AppLovinIncentivizedInterstitial.setAdAvailable(false);
        try {
            ApplovinAdapter adapter = new ApplovinAdapter("al-placement", host.activity);
            adapter.setLoadListener(listener);
            adapter.loadAd();
            host.idle();
            assertFalse(adapter.isReady());
            assertEquals(List.of("onVideoLoadFail load fail"), listener.calls);
        } finally {
            // The flag is static, so it is restored even when an assertion fails.
            AppLovinIncentivizedInterstitial.setAdAvailable(true);
        }
    }

    @Test
    public void nativeXLoadsOnAVerifiedSessionAndCompletesOnTheRedeemedReward() {
        MonetizationManager.setRewards(new Reward("gems", "nx-gems", 5));
        NativeXAdapter adapter = new NativeXAdapter(host.activity);
        adapter.setLoadListener(listener);
        // An empty session id is expected to load nothing and call no listener method.
        adapter.initSession("", "nx-placement");
        host.idle();
        assertTrue(listener.calls.isEmpty());
        assertFalse(adapter.isReady());
        adapter.initSession("nx-session", "nx-placement");
        host.idle();
        assertTrue(adapter.isReady());
        adapter.showAd(listener);
        host.idle();
        // Showing consumes the ad, so the second show is expected to report onVideoPlayError
        // NO_AD.
        assertFalse(adapter.isReady());
        adapter.showAd(listener);
        host.idle();
        assertEquals(List.of("onVideoLoadSuccess", "onVideoShowSuccess", "onVideoPlayComplete true", "onVideoPlayError NO_AD"), listener.calls);
    }

    @Test
    public void nativeXLoadsWhenTheFetchAnswersAndFetchesAReadyAdOnce() {
        NativeXAdapter adapter = new NativeXAdapter(host.activity);
        adapter.setLoadListener(listener);
        // With no ad available, this first initSession is expected to report onVideoLoadFail
        // NO_AD.
        MonetizationManager.setAdAvailable(false);
        try {
            adapter.initSession("nx-session", "nx-empty");
            host.idle();
        } finally {
            MonetizationManager.setAdAvailable(true);
        }
        adapter.initSession("nx-session", "nx-fetched");
        host.idle();
        // A repeat on nx-fetched, whose ad is already fetched, is expected to report one more load
        // success.
        adapter.initSession("nx-session", "nx-fetched");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs at most ten posted tasks one by one. A task that kept reposting itself would then
        // leave the looper busy and fail the isIdle check.
        for (int task = 0; task < 10 && !looper.isIdle(); task++) looper.runOneTask();
        assertTrue(looper.isIdle());
        assertEquals(List.of("onVideoLoadFail NO_AD", "onVideoLoadSuccess", "onVideoLoadSuccess"), listener.calls);
    }
}
