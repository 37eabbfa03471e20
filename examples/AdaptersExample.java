/*
 * Drives two reward adapters directly through their load, readiness and show calls under
 * Robolectric, with one Listener per test recording every callback. Each test first sets a reward
 * on the network class, builds a GameHost only for its activity and main looper, and then
 * alternates adapter calls with host.idle(). The idle() calls let anything posted to the main
 * thread run before the next step is printed, so each callback line appears under the step that
 * caused it.
 */
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.mobvista.msdk.reward.adapter.AdLoadListener;
import com.mobvista.msdk.reward.adapter.AdShowListener;
import com.mobvista.msdk.reward.adapter.ApplovinAdapter;
import com.mobvista.msdk.reward.adapter.NativeXAdapter;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.business.reward.Reward;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the reward adapters as the Mobvista SDK does: mvn test -Dtest=AdaptersExample. Each
 * adapter is created with the activity, loads, is asked isReady and shows; every listener call is
 * printed and kept.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersExample {

    /** Listens to an adapter as the SDK would, keeping each call as a line. */
    public static class Listener implements AdLoadListener, AdShowListener {
        /**
         * Kept in arrival order, so a test can check the sequence of callbacks; repeated callbacks
         * stay as separate entries.
         */
        public final List<String> calls = new ArrayList<>();

        /**
         * Prints each call indented under the step heading the test printed, then records it, so
         * the console output and calls always match.
         */
        private void called(String call) {
            System.out.println("  " + call);
            calls.add(call);
        }

        @Override
        public void onVideoLoadSuccess() {
            called("onVideoLoadSuccess");
        }

        @Override
        public void onVideoLoadFail(String errorMsg) {
            called("onVideoLoadFail " + errorMsg);
        }

        @Override
        public void onVideoShowSuccess() {
            called("onVideoShowSuccess");
        }

        @Override
        public void onVideoPlayComplete(boolean isCompleteView, String rewardInfo) {
            // Only the completion flag goes into the line; rewardInfo is dropped, so two
            // completions with different rewards read the same.
            called("onVideoPlayComplete " + isCompleteView);
        }

        @Override
        public void onVideoAdClicked(String placementId) {
            called("onVideoAdClicked " + placementId);
        }

        @Override
        public void onVideoPlayError(String errorMsg) {
            called("onVideoPlayError " + errorMsg);
        }
    }

    @Test
    public void applovin() {
        // Sets the reward on the AppLovin class before the adapter exists, so it is in place for
        // every later step.
        AppLovinIncentivizedInterstitial.setReward("coins", "10");
        GameHost host = new GameHost();
        Listener listener = new Listener();
        ApplovinAdapter adapter = new ApplovinAdapter("al-placement", host.activity);
        adapter.setLoadListener(listener);
        System.out.println("loadAd:");
        adapter.loadAd();
        // loadAd may only post its work; idle runs it so the load callbacks have fired before
        // isReady is asked.
        host.idle();
        System.out.println("  isReady -> " + adapter.isReady());
        System.out.println("showAd:");
        // The same Listener serves as load and show listener, so its calls list holds both kinds
        // in one order.
        adapter.showAd(listener);
        host.idle();
    }

    @Test
    public void nativeX() {
        MonetizationManager.setRewards(new Reward("gems", "nx-gems", 5));
        GameHost host = new GameHost();
        Listener listener = new Listener();
        NativeXAdapter adapter = new NativeXAdapter(host.activity);
        adapter.setLoadListener(listener);
        System.out.println("initSession with an empty session id:");
        // An empty session id comes first so its outcome is printed, then a real id on the same
        // adapter, whose load listener is already set.
        adapter.initSession("", "nx-placement");
        host.idle();
        System.out.println("initSession(\"nx-session\", \"nx-placement\"):");
        adapter.initSession("nx-session", "nx-placement");
        host.idle();
        System.out.println("  isReady -> " + adapter.isReady());
        System.out.println("showAd:");
        adapter.showAd(listener);
        host.idle();
    }
}
