/*
 * Adapts the AppLovin incentivized interstitial to the RewardAdapter contract: loadAd creates and
 * preloads one ad and reports the result to the load listener, and showAd plays it while
 * forwarding display, click and close events to the show listener. Calls must come in order:
 * setLoadListener, then loadAd, then showAd, because showAd does nothing until loadAd has created
 * the ad. The Activity is held weakly, and any step finding it collected skips its SDK call. The
 * fullyWatched flag is shared between the playback and display listeners of the current show.
 */
package com.mobvista.msdk.reward.adapter;

import android.app.Activity;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.mobvista.msdk.base.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class ApplovinAdapter implements RewardAdapter {
	private AppLovinIncentivizedInterstitial incentivizedAd;
	/**
	 * Held weakly so the adapter does not keep the Activity alive; each use checks get() for null
	 * before passing it to the SDK.
	 */
	private WeakReference<Activity> activityRef;
	private AdLoadListener loadListener;
	private String placementId;
	private AdShowListener showListener;
	private boolean fullyWatched;

	public ApplovinAdapter(String placementId, Activity activity) {
		this.placementId = placementId;
		this.activityRef = new WeakReference<Activity>(activity);
	}

	/**
	 * A missing class makes Class.forName throw ClassNotFoundException, which is caught, so
	 * callers get false rather than an exception.
	 */
	public final static boolean isSdkAvailable() {
		try {
			Class.forName("com.applovin.adview.AppLovinIncentivizedInterstitial");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public final boolean isReady() {
		// False until loadAd has created the ad, and false if the readiness query throws.
		try {
			if (incentivizedAd != null) {
				return incentivizedAd.isAdReadyToDisplay();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public final void showAd(final AdShowListener showListener) {
		try {
			this.showListener = showListener;
			// Each show starts unwatched, so a close without playback end reports false.
			fullyWatched = false;

			AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {
				public final void userRewardVerified(final AppLovinAd ad, final Map map) {
					// Currency and amount are only logged; no reward data reaches the show
					// listener, which learns of completion from adHidden.
					String currency = (String) map.get("currency");
					String amountGivenString = (String) map.get("amount");

					Log.e("ApplovinAdapter", "userRewardVerified()" + "Rewarded " + amountGivenString + " " + currency);
				}

				public final void userOverQuota(final AppLovinAd ad, final Map map) {
					Log.e("ApplovinAdapter", "userOverQuota()");
				}

				public final void userRewardRejected(final AppLovinAd ad, final Map map) {
					Log.e("ApplovinAdapter", "userRewardRejected()");
				}

				public final void validationRequestFailed(final AppLovinAd ad, final int responseCode) {
					Log.e("ApplovinAdapter", "validationRequestFailed responseCode:" + responseCode);
				}

				public final void userDeclinedToViewAd(final AppLovinAd ad) {
					Log.e("ApplovinAdapter", "userDeclinedToViewAd()");
				}
			};

			AppLovinAdVideoPlaybackListener playbackListener = new AppLovinAdVideoPlaybackListener() {
				public final void videoPlaybackBegan(AppLovinAd ad) {
					Log.e("ApplovinAdapter", "videoPlaybackBegan()");
				}

				public final void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
					// Only recorded here, at playback end; adHidden later reports it as the
					// completion flag.
					ApplovinAdapter.this.fullyWatched = fullyWatched;
					Log.e("ApplovinAdapter", "videoPlaybackEnded()" + "  percentViewed:" + percentViewed
							+ "  fullyWatched:" + fullyWatched);
				}
			};

			AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
				public final void adDisplayed(final AppLovinAd ad) {
					// Reaching the screen is what counts as show success here, before any playback
					// has ended.
					if (ApplovinAdapter.this.showListener != null) {
						ApplovinAdapter.this.showListener.onVideoShowSuccess();
					}
					Log.e("ApplovinAdapter", "adDisplayed()");
				}

				public final void adHidden(final AppLovinAd ad) {
					Log.e("ApplovinAdapter", "adHidden()");
					try {
						if (ApplovinAdapter.this.showListener != null) {
							// Passes null as the second argument; a close that comes before
							// videoPlaybackEnded reports false.
							ApplovinAdapter.this.showListener.onVideoPlayComplete(fullyWatched, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
				public final void adClicked(final AppLovinAd ad) {
					Log.e("ApplovinAdapter", "adClicked()");
					if (ApplovinAdapter.this.showListener != null) {
						// Reports the placementId given to the constructor.
						ApplovinAdapter.this.showListener.onVideoAdClicked(placementId);
					}
				}
			};

			// With no loaded ad or a collected Activity, showAd returns without calling any
			// listener, so the caller gets no callback at all.
			if (incentivizedAd != null) {
				if (activityRef != null && activityRef.get() != null) {
					incentivizedAd.show(activityRef.get(), rewardListener, playbackListener, displayListener,
							clickListener);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void loadAd() {
		try {
			// A collected Activity also takes the else branch and gets the same SDK-missing
			// message.
			if (isSdkAvailable() && activityRef != null && activityRef.get() != null) {
				// Each call creates a fresh ad that replaces any earlier one, so isReady and
				// showAd always refer to the latest preload.
				incentivizedAd = AppLovinIncentivizedInterstitial.create(activityRef.get());
				incentivizedAd.preload(new AppLovinAdLoadListener() {
					@Override
					public final void adReceived(AppLovinAd applovinAd) {
						// loadListener is read when the callback fires, so a listener set after
						// loadAd but before the callback still gets the result.
						if (loadListener != null) {
							loadListener.onVideoLoadSuccess();
						}
					}

					@Override
					public final void failedToReceiveAd(int errorCode) {
						if (loadListener != null) {
							// The listener gets a fixed text; the SDK error code is only logged,
							// and only when a listener is set.
							loadListener.onVideoLoadFail("load fail");
							Log.e("ApplovinAdapter", "load error code " + errorCode);
						}
					}
				});
			} else if (loadListener != null) {
				LogUtil.d("ApplovinAdapter", "Applovin onVideoLoadFail");
				loadListener.onVideoLoadFail("please check AppLovin SDK in your project");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void setLoadListener(AdLoadListener loadListener) {
		this.loadListener = loadListener;
	}
}
