/*
 * Connects the MoPub SDK to the TPN ad framework for one banner, one interstitial and one rewarded
 * video unit. init reads the unit ids from the settings. On the UI thread it builds the
 * interstitial and its listener, sets up rewarded video when an id is given and reports an app
 * open; without an interstitialId it returns before any of this. Cache, show and readiness calls
 * act on these single objects and ignore any placement id. showBanner reads position and unit id
 * from the Lua stack and posts a runnable that creates the banner view once inside an overlay
 * layout. Activity lifecycle callbacks are forwarded to MoPub.
 */
package plugin.tpnmopub;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import br.com.tapps.tpnads.BannerWrapper;
import br.com.tapps.tpnads.IncentivizedInterstitialWrapper;
import br.com.tapps.tpnads.InterstitialWrapper;
import br.com.tapps.tpnads.TPNAdNetwork;
import br.com.tapps.tpnads.TPNBannerNetwork;
import br.com.tapps.tpnads.TPNIncentivizedInterstitialNetwork;
import br.com.tapps.tpnads.TPNInterstitialNetwork;
import br.com.tapps.tpnlibrary.TPNEnvironment;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.naef.jnlua.LuaState;

import java.util.Set;

import org.love2d.android.GameActivity;

public class LuaLoader extends TPNAdNetwork implements TPNBannerNetwork, TPNInterstitialNetwork, TPNIncentivizedInterstitialNetwork {

    private BannerWrapper bannerWrapper;
    private InterstitialWrapper interstitialWrapper;
    private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;
    private MoPubView banner_view;
    private RelativeLayout banner_layout;
    private MoPubInterstitial interstitial;
    private MoPubRewardedVideoListener rewardedVideoListener;

    private String interstitialToken;
    /**
     * Stays null unless the settings contain incentivizedInterstitialId. init's runnable tests it
     * to decide whether to set up rewarded video at all.
     */
    private String incentivizedInterstitialToken = null;

    @Override
    public void onCreate() {
        MoPub.onCreate(TPNEnvironment.getActivity());
    }

    @Override
    public void onStart() {
        MoPub.onStart(TPNEnvironment.getActivity());
    }

    @Override
    public void onResume() {
        MoPub.onResume(TPNEnvironment.getActivity());
    }

    @Override
    public void onPause() {
        MoPub.onPause(TPNEnvironment.getActivity());
    }

    @Override
    public void onStop() {
        MoPub.onStop(TPNEnvironment.getActivity());
    }

    /**
     * The interstitial and banner are destroyed and set to null before MoPub.onDestroy. Later null
     * checks in show, cache and hide then treat them as absent.
     */
    @Override
    public void onDestroy() {
        if (interstitial != null){
            interstitial.destroy();
            interstitial = null;
        }
        if (banner_view != null){
            banner_view.destroy();
            banner_view = null;
        }
        MoPub.onDestroy(TPNEnvironment.getActivity());
    }

    @Override
    public void cacheIncentivizedInterstitial() {
        // incentivizedInterstitialInitialized only becomes true at the end of init's UI-thread
        // setup. Until then, or when no rewarded id is configured, cache and show do nothing and
        // the ready check returns false.
        if(incentivizedInterstitialInitialized){
            MoPubRewardedVideos.loadRewardedVideo(incentivizedInterstitialToken);
        }
    }

    @Override
    public void showIncentivizedInterstitial() {
        if(incentivizedInterstitialInitialized){
            MoPubRewardedVideos.showRewardedVideo(incentivizedInterstitialToken);
        }
    }

    @Override
    public boolean hasIncentivizedInterstitialReady() {
        if(incentivizedInterstitialInitialized){
            return MoPubRewardedVideos.hasRewardedVideo(incentivizedInterstitialToken);
        }
        return false;
    }

    @Override
    protected void init(Bundle settings) {
        // Without an interstitial id nothing is set up: interstitial stays null and rewarded video
        // stays uninitialized, even if incentivizedInterstitialId is present.
        if(!settings.containsKey("interstitialId")){
            return;
        }

        interstitialToken = settings.getString("interstitialId");

        if(settings.containsKey("incentivizedInterstitialId")){
            incentivizedInterstitialToken = settings.getString("incentivizedInterstitialId");
        }

        // Object creation happens on the UI thread after init returns, so interstitial and the
        // rewarded flag are set some time after init itself.
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity activity = TPNEnvironment.getActivity();

                interstitial = new MoPubInterstitial(activity, interstitialToken);
                interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                        interstitialWrapper.notifyInterstitialLoaded(true);
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                        interstitialWrapper.notifyInterstitialLoaded(false);
                        Log.d("tapps", "onInterstitialFailed -- MoPubInterstitial: " + interstitial.toString() + " MoPubErrorCode: " + errorCode.toString());
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial interstitial) {
                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial interstitial) {
                        interstitialWrapper.notifyClicked();
                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                        interstitialWrapper.notifyInterstitialClosed();
                    }
                });

                if(incentivizedInterstitialToken != null) {
                    MoPubRewardedVideos.initializeRewardedVideo(activity);
                    MoPub.onCreate(activity);
                    // giveReward carries the outcome from completion to close. Example: start sets
                    // false, completion with a successful reward sets true, and close reports
                    // notifyClosed(true). If a playback error comes after completion it resets the
                    // flag to false, so close reports no reward.
                    rewardedVideoListener = new MoPubRewardedVideoListener() {
                        @Override
                        public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                            Log.d("Corona","LuaLoader - onRewardedVideoLoadSuccess");
                            incentivizedInterstitialWrapper.notifyLoaded(true);
                        }

                        @Override
                        public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                            Log.d("Corona","LuaLoader - onRewardedVideoLoadFailure " + errorCode);
                            incentivizedInterstitialWrapper.notifyLoaded(false);
                        }

                        @Override
                        public void onRewardedVideoStarted(@NonNull String adUnitId) {
                            Log.d("Corona","LuaLoader - onRewardedVideoStarted");
                            giveReward = false;
                            notifyVideoStarted();
                        }

                        @Override
                        public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                            Log.d("Corona","LuaLoader - onRewardedVideoPlaybackError " + errorCode);
                            giveReward = false;
                        }

                        @Override
                        public void onRewardedVideoClosed(@NonNull String adUnitId) {
                            Log.d("Corona","LuaLoader - onRewardedVideoClosed");
                            notifyVideoEnded();
                            incentivizedInterstitialWrapper.notifyClosed(giveReward);
                            // The flag is cleared after reporting, so a later close that has no
                            // new completion reports no reward.
                            giveReward = false;
                        }

                        @Override
                        public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
                            Log.d("Corona","LuaLoader - onRewardedVideoCompleted " + reward);
                            giveReward = reward.isSuccessful();
                        }
                    };
                    MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
                    // Set last, after the listener is registered, so cache and show only reach
                    // MoPubRewardedVideos once results can be reported back.
                    incentivizedInterstitialInitialized = true;
                }

                MoPubConversionTracker tracker = new MoPubConversionTracker();
                tracker.reportAppOpen(activity);

            }
        });
    }

    @Override
    public void showInterstitial(final String placementId) {
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When no interstitial exists or none is loaded, a close is reported at once so
                // the caller's flow ends without waiting for the SDK.
                if (interstitial != null && interstitial.isReady()) {
                    interstitial.show();
                } else {
                    interstitialWrapper.notifyInterstitialClosed();
                }
            }
        });
    }

    @Override
    public void cacheInterstitial(final String placementId) {
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // the interstitial is only created when an interstitial id was configured
                if (interstitial != null) {
                    interstitial.load();
                }
            }
        });
    }

    @Override
    public boolean hasInterstitialReady(String placementId) {
        // Read directly on the calling thread. Before init's runnable has created the
        // interstitial, this returns false.
        return interstitial != null && interstitial.isReady();
    }

    /**
     * Remembered so that a banner created later by ShowBannerPoster takes the current setting.
     * setAutorefresh also applies it at once to an existing banner.
     */
    private boolean autoRefreshEnabled;

    @Override
    public void setAutorefresh(boolean enabled) {
        this.autoRefreshEnabled = enabled;
        if (banner_view != null) {
            banner_view.setAutorefreshEnabled(enabled);
        }
    }

    @Override
    public void showBanner(LuaState L) {
        // Lua arguments 1 to 4 are read here. x and y become the banner's left and top margins,
        // and the third argument is the banner unit id.
        int x = L.checkInteger(1);
        int y = L.checkInteger(2);
        String identifier = L.checkString(3);
        boolean drawBefore = L.checkBoolean(4);
        TPNEnvironment.runOnUiThread(new ShowBannerPoster(x,y,identifier,drawBefore));
    }

    @Override
    public void hideBanner() {
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (banner_view != null) {
                    // GONE hides the view without destroying it, and a later showBanner makes the
                    // same view visible again.
                    banner_view.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Runs on the UI thread. The overlay layout and the MoPubView are created once and reused, so
     * each later show only changes the unit id, position and refresh setting before loading a new
     * ad.
     */
    private class ShowBannerPoster implements Runnable {
        private String id;
        private int x;
        private int y;

        private ShowBannerPoster(int x, int y, String id, boolean drawBefore) {
            this.x = x;
            this.y = y;
            this.id = id;
        }

        FrameLayout coronaView;
        int width;
        int height;

        @Override
        public void run() {
            GameActivity activity = TPNEnvironment.getActivity();
            if (banner_layout == null) {
                banner_layout = new RelativeLayout(activity);
                // The overlay fills the window on top of the existing content, so the banner's
                // margins are measured from the overlay's top-left corner.
                activity.addContentView(banner_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (banner_view == null) {
                banner_view = new MoPubView(activity);
                banner_view.setBannerAdListener(new MoPubView.BannerAdListener() {
                    @Override
                    public void onBannerLoaded(MoPubView banner) {
                        bannerWrapper.notifyBannerLoaded(true);
                    }

                    @Override
                    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                        bannerWrapper.notifyBannerLoaded(false);
                    }

                    @Override
                    public void onBannerClicked(MoPubView banner) {
                        bannerWrapper.notifyClicked();
                    }
                });
                banner_layout.addView(banner_view);
            }
            // Applied on every show, so one view can switch units. For example, showBanner with x
            // 10 and y 20 places the banner 10 pixels from the left and 20 from the top of the
            // overlay.
            banner_view.setAdUnitId(id);
            banner_view.setAutorefreshEnabled(autoRefreshEnabled);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = x;
            params.topMargin = y;
            banner_view.setLayoutParams(params);
            banner_view.setVisibility(View.VISIBLE);
            banner_view.loadAd();
        }
    }

    @Override
    protected void addWrappers() {
        // Kept in fields because the interstitial, banner and rewarded listeners report through
        // them.
        wrappers.add( bannerWrapper = new BannerWrapper(this) );
        wrappers.add( interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add( incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper(this));
    }

    private boolean incentivizedInterstitialInitialized = false;
    /**
     * Written by the rewarded listener callbacks and read when the video closes.
     */
    private boolean giveReward = false;

}
