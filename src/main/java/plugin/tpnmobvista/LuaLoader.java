/*
 * Connects the MobVista SDK to the TPN ad framework for interstitial and rewarded video
 * placements. init reads the app id and key and starts the SDK on the UI thread, and addWrappers
 * creates the two wrappers that every listener reports to. Each cache call builds a handler for
 * one placement, stores it in a map keyed by placement id and starts loading it on the UI thread.
 * A later show for that placement looks up that stored handler. Interstitial listeners capture
 * their own placement id, while one shared rewarded listener depends on the SDK's unit id or on
 * shownRewardedPlacementId.
 */
package plugin.tpnmobvista;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.tapps.tpnads.IncentivizedWrapper;
import br.com.tapps.tpnads.InterstitialWrapper;
import br.com.tapps.tpnads.TPNAdNetwork;
import br.com.tapps.tpnads.TPNIncentivizedNetwork;
import br.com.tapps.tpnads.TPNInterstitialNetwork;
import br.com.tapps.tpnlibrary.TPNEnvironment;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.InterstitialListener;
import com.mobvista.msdk.out.MVInterstitialHandler;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.RewardVideoListener;

import java.util.HashMap;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork {

    private String TAG = "TPNMobvista";
    private String mAppId;
    private String mAppKey;

    private IncentivizedWrapper incentivizedWrapper;
    private InterstitialWrapper interstitialWrapper;
    /**
     * Handlers keyed by placement id. Caching the same id again replaces the earlier handler, so
     * show uses the newest one.
     */
    private HashMap<String, MVRewardVideoHandler> rewardedVideoAds;
    private HashMap<String, MVInterstitialHandler> interstitialAds;
    /**
     * Placement reported on rewarded close, since the SDK close callback carries no unit id. Once
     * a video is shown only showing overwrites it, so the last placement shown wins.
     */
    private String shownRewardedPlacementId;


    @Override
    protected void init(Bundle settings) {
        // Both credentials are stored in fields because the runnable below reads them later, when
        // it runs on the UI thread after init has returned.
        mAppId = settings.getString("appId");
        mAppKey = settings.getString("appKey");
        // The maps are created here, so cache and show calls rely on init having run first.
        rewardedVideoAds = new HashMap<String, MVRewardVideoHandler>();
        interstitialAds = new HashMap<String ,MVInterstitialHandler >();
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
                sdk.init(sdk.getMVConfigurationMap(mAppId,mAppKey),TPNEnvironment.getActivity());
            }
        });

    }

    @Override
    protected void addWrappers() {
        // The wrappers are kept in fields because the listeners report load, close and click
        // events through them, so they must exist before any ad callback arrives.
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add(incentivizedWrapper = new IncentivizedWrapper(this));
    }

    @Override
    public void showInterstitial(String interstitialPlacementId) {
        // Uses the handler that cacheInterstitial stored under this placement id. A placement that
        // was never cached has no entry.
        interstitialAds.get(interstitialPlacementId).show();
    }

    @Override
    public void cacheInterstitial(final String interstitialPlacementId) {
        // The SDK takes its settings as a property map, and only unit_id is set here, with the
        // placement id passed as the MobVista unit id.
        HashMap<String,Object> properties = new HashMap<>();
        // Each cache call gets its own listener that captures the placement id, because these
        // interstitial callbacks carry no unit id to identify the placement.
        InterstitialListener interstitialListener = new InterstitialListener() {
            //广告加载成功回调
            @Override
            public void onInterstitialLoadSuccess() {
                interstitialWrapper.notifyAvailabilityChanged(interstitialPlacementId, true);
                Log.e(TAG, "onInterstitialLoadSuccess, screen: " + interstitialPlacementId);
            }

            @Override
            public void onInterstitialLoadFail(String errorMsg) {
                interstitialWrapper.notifyAvailabilityChanged(interstitialPlacementId, false);
                Log.e(TAG ,"onInterstitialLoadFail errorMsg:"+errorMsg);
            }

            @Override
            public void onInterstitialShowSuccess() {
                Log.e(TAG ,"onInterstitialShowSuccess");
            }

            @Override
            public void onInterstitialShowFail(String errorMsg) {
                // A failed show is reported as a close, so the caller sees the interstitial flow
                // end.
                interstitialWrapper.notifyClosed(interstitialPlacementId);
                Log.e(TAG ,"onInterstitialShowFail errorMsg:"+errorMsg);
            }

            @Override
            public void onInterstitialClosed() {
                interstitialWrapper.notifyClosed(interstitialPlacementId);
                Log.e(TAG , "onInterstitialClosed");
            }

            @Override
            public void onInterstitialAdClick() {
                interstitialWrapper.notifyClicked();
                Log.e(TAG ,"onInterstitialAdClick");
            }
        };
        properties.put("unit_id",interstitialPlacementId);
        final MVInterstitialHandler interstitialAd = new MVInterstitialHandler(TPNEnvironment.getActivity(),properties);
        interstitialAd.setInterstitialListener(interstitialListener);
        // The handler is stored before preload is posted, so a show that follows a load success
        // finds it. A second cache for the same id replaces the map entry.
        interstitialAds.put(interstitialPlacementId,interstitialAd);
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.preload();
            }
        });
    }


    /**
     * One listener is shared by all rewarded handlers. Load and click callbacks carry the unit id,
     * which cacheIncentivized set to the placement id, so that id is passed straight to the
     * wrapper as the placement.
     */
    private RewardVideoListener mRewardedVideoAdListener = new RewardVideoListener() {
        @Override
        public void onVideoLoadSuccess(String unitId) {
            incentivizedWrapper.notifyAvailabilityChanged(unitId, true);
            Log.e(TAG,"onVideoLoadSuccess, unitId: "+unitId);
        }

        @Override
        public void onVideoLoadFail(String unitId) {
            incentivizedWrapper.notifyAvailabilityChanged(unitId,false);
        }

        @Override
        public void onShowFail(String errorMsg) {
            // A video that fails to show closes with no reward, so the caller is not left waiting.
            incentivizedWrapper.notifyClosed(shownRewardedPlacementId,false);
            Log.e(TAG,"onShowFail="+errorMsg);
        }

        @Override
        public void onAdShow() {
            Log.e(TAG,"onAdShow");
        }

        @Override
        public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
            // The placement comes from shownRewardedPlacementId rather than the callback, and the
            // complete-view flag is passed as the reward decision.
            incentivizedWrapper.notifyClosed(shownRewardedPlacementId,isCompleteView);
            Log.e(TAG,"reward info :RewardName:"+rewardName+"RewardAmout:"+rewardAmount);
            Log.e(TAG,"Is complete view: "+isCompleteView);
        }

        @Override
        public void onVideoAdClicked(String unitId) {
            Log.e(TAG,"onVideoAdClicked");
            incentivizedWrapper.notifyClicked(unitId);
        }
    };

    @Override
    public void cacheIncentivized(@NonNull final String rewardedPlacementId) {
        // The placement id doubles as the MobVista unit id, which is what lets the shared
        // listener's unitId name a placement.
        final MVRewardVideoHandler rewardedVideoAd = new MVRewardVideoHandler(TPNEnvironment.getActivity(),rewardedPlacementId);
        rewardedVideoAd.setRewardVideoListener(mRewardedVideoAdListener);
        // Set by the first cache only, for a close that comes before any show. Later caches leave
        // it, so caching while a video plays does not take over the placement that its close reports.
        if (shownRewardedPlacementId == null) shownRewardedPlacementId = rewardedPlacementId;
        rewardedVideoAds.put(rewardedPlacementId,rewardedVideoAd);
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedVideoAd.load();
            }
        });
    }

    @Override
    public void showIncentivized(@NonNull String rewardedPlacementId) {
        // Only a handler that reports ready is shown. Otherwise the wrapper gets an immediate
        // close with no reward for this placement.
        if (rewardedVideoAds.get(rewardedPlacementId).isReady()){
            // the close callback reports the placement that is actually being shown
            shownRewardedPlacementId = rewardedPlacementId;
            rewardedVideoAds.get(rewardedPlacementId).show(rewardedPlacementId);
        }else {
            incentivizedWrapper.notifyClosed(rewardedPlacementId,false);
        }
    }

    @Override
    public boolean hasInterstitialReady(String interstitialPlacementId) {
        return false;
    }
}
