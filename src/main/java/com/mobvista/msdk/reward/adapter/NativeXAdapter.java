/*
 * Adapts NativeX to the RewardAdapter contract by chaining callbacks: initSession stores the
 * placement and opens a session, createSessionCompleted fetches the ad once the session is
 * verified, and onEvent turns fetch and show events into load or show listener calls. showAd
 * displays the ready ad with this adapter as event listener and sets a reward listener whose
 * redeem callback reports completion. ERROR and NO_AD are routed by state: to the show listener
 * once showAd has set one, otherwise to the load listener.
 */
package com.mobvista.msdk.reward.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.business.reward.Reward;
import com.nativex.monetization.communication.RedeemRewardData;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.RewardListener;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;

import java.lang.ref.WeakReference;

public final class NativeXAdapter implements RewardAdapter, OnAdEventV2, SessionListener {
	private AdLoadListener loadListener;
	private AdShowListener showListener;
	private String placementId;
	private WeakReference<Activity> activityRef;
	/**
	 * Set from the session result; it decides whether createSessionCompleted fetches an ad or
	 * reports a load failure.
	 */
	private boolean verified;

	public NativeXAdapter(Activity activity) {
		this.activityRef = new WeakReference<Activity>(activity);
	}

	public final static boolean isSdkAvailable() {
		try {
			Class.forName("com.nativex.monetization.MonetizationManager");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public final boolean isReady() {
		// With no placement yet, meaning initSession has not run or was rejected, nothing is ready.
		if (!TextUtils.isEmpty(placementId)) {
			return MonetizationManager.isAdReady(placementId);
		}
		return false;
	}

	/**
	 * Returns silently, with no listener call, when the session or placement is empty. The
	 * placement is stored before the session starts so that the fetch and isReady can use it.
	 */
	public final void initSession(String sessionId, String placementId) {
		try {
			if (isSdkAvailable()) {
				if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(placementId)) {
					return;
				}

				this.placementId = placementId;

				if (activityRef != null && activityRef.get() != null) {
					// Passes this adapter as SessionListener, so the flow continues in
					// createSessionCompleted.
					MonetizationManager.createSession(activityRef.get(), sessionId, this);
				}
			} else if (loadListener != null) {
				loadListener.onVideoLoadFail("please check NativeX SDK in your project");
			}
		} catch (Exception e) {
			// Any exception from the SDK is reported as a load failure.
			if (loadListener != null) {
				loadListener.onVideoLoadFail("load NativeX Exception");
			}
			e.printStackTrace();
		}
	}

	@Override
	public final void onEvent(AdEvent adEvent, AdInfo adInfo, String message) {
		try {
			final String TAG = "NativeXAdapter";

			switch (adEvent) {
				// An ad already fetched is loaded, as a fetched one is. For ALREADY_SHOWN the
				// placement is shown again with this same adapter as listener.
				case ALREADY_FETCHED:
					Log.e(TAG, " event ALREADY_FETCHED : " + adInfo.getPlacement());
					if (loadListener != null) {
						loadListener.onVideoLoadSuccess();
					}
					break;

				case FETCHED:
					Log.e(TAG, " event FETCHED : " + adInfo.getPlacement());
					if (loadListener != null) {
						loadListener.onVideoLoadSuccess();
					}
					break;

				case ALREADY_SHOWN:
					Log.e(TAG, " event ALREADY_SHOWN : " + adInfo.getPlacement());
					if (activityRef != null && activityRef.get() != null) {
						MonetizationManager.showReadyAd(activityRef.get(), placementId, this);
					}
					break;

				case DISMISSED:
					Log.e(TAG, " event DISMISSED");
					break;

				// Before any show, ERROR and NO_AD answer the fetch, so the load fails.
				case ERROR:
					// showListener is never cleared, so once showAd has run, every later ERROR or
					// NO_AD goes to the show listener, even one from a later fetch.
					if (showListener != null) {
						showListener.onVideoPlayError("showFail");
					} else if (loadListener != null) {
						loadListener.onVideoLoadFail("NativeX onVideoLoadFail");
					}
					Log.e(TAG, " event ERROR");
					break;

				case NO_AD:
					Log.e(TAG, " event NO_AD");
					if (showListener != null) {
						showListener.onVideoPlayError("NO_AD");
					} else if (loadListener != null) {
						loadListener.onVideoLoadFail("NO_AD");
					}
					break;

				case BEFORE_DISPLAY:
					Log.e(TAG, " event BEFORE_DISPLAY");
					if (showListener != null) {
						// The event before display is the only show-success signal.
						showListener.onVideoShowSuccess();
					}
					break;

				case VIDEO_COMPLETED:
					// Only logged; completion is reported from onRedeem instead.
					Log.e(TAG, " event VIDEO_COMPLETED");
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void showAd(AdShowListener showListener) {
		// The listener is stored even when the show is skipped, and a collected Activity or empty
		// placement skips it with no callback.
		this.showListener = showListener;
		if (activityRef != null && activityRef.get() != null && !TextUtils.isEmpty(placementId)) {
			try {
				// This adapter is the event listener, so BEFORE_DISPLAY, ERROR and NO_AD for this
				// show reach onEvent. The reward listener is set only after this call returns.
				MonetizationManager.showReadyAd(activityRef.get(), placementId, this);
				MonetizationManager.setRewardListener(new RewardListener() {

					@Override
					public void onRedeem(RedeemRewardData data) {
						Log.e("NativeXAdapter", "onRedeem()");
						// Null data gives no completion callback. Any non-null data, even with an
						// empty reward list, reports completed true with a null second argument.
						if (data != null) {
							for (Reward r : data.getRewards()) {
								Log.d("SampleApp", "Reward: rewardName:" + r.getRewardName() + " rewardId:"
										+ r.getRewardId() + " amount:" + Double.toString(r.getAmount()));
							}
							if (NativeXAdapter.this.showListener != null) {
								NativeXAdapter.this.showListener.onVideoPlayComplete(true, null);
							}
						}
					}

				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void setLoadListener(AdLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	@Override
	public final void createSessionCompleted(boolean isVerified, boolean isFirstInitialization, String sessionId) {
		try {
			verified = isVerified;
			Log.e("NativeXAdapter", "init status:" + verified);
			if (verified) {
				// Request the ad; this adapter receives the placement's callbacks, and the load
				// succeeds or fails with the fetch
				if (activityRef != null && activityRef.get() != null) {
					// Uses the placement stored by initSession before the session was created.
					MonetizationManager.fetchAd(activityRef.get(), placementId, this);
				}

			} else {
				if (loadListener != null) {
					Log.e("NativeXAdapter", "NativeX onVideoLoadFail");
					// An unverified session fails the load only when a listener is set; otherwise
					// nothing is reported.
					loadListener.onVideoLoadFail("NativeX onVideoLoadFail");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
