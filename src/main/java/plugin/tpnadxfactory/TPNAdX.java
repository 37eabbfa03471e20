/*
 * Connects the Google Mobile Ads banner, interstitial and rewarded video objects to the wrapper
 * classes that report ad events back to the caller. init reads the unit ids from the bundle, then
 * on the UI thread creates the rewarded and interstitial objects and runs any cache requests that
 * runAfterInit queued before they existed. Show and hide calls are posted to the UI thread, and
 * the banner view and its full-screen container are created lazily on the first showBanner. SDK
 * callbacks arrive in the listener classes and are forwarded to bannerWrapper, interstitialWrapper
 * and incentivizedWrapper, which addWrappers creates.
 */
package plugin.tpnadxfactory;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import br.com.tapps.tpnads.BannerWrapper;
import br.com.tapps.tpnads.IncentivizedWrapper;
import br.com.tapps.tpnads.InterstitialWrapper;
import br.com.tapps.tpnads.TPNAdNetwork;
import br.com.tapps.tpnads.TPNBannerNetwork;
import br.com.tapps.tpnads.TPNIncentivizedNetwork;
import br.com.tapps.tpnads.TPNInterstitialNetwork;
import br.com.tapps.tpnlibrary.TPNEnvironment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.naef.jnlua.LuaState;

import java.util.ArrayList;

public class TPNAdX extends TPNAdNetwork implements TPNBannerNetwork, TPNInterstitialNetwork, TPNIncentivizedNetwork
{
	private RewardedVideoAd mRewardedVideoAd;
	private BannerWrapper bannerWrapper;
	private InterstitialWrapper interstitialWrapper;
	private IncentivizedWrapper incentivizedWrapper;
	private RelativeLayout bannerLayout;
	private AdView bannerView;
	/**
	 * Cleared at each show and set by onRewarded, so the close callback reports whether a reward
	 * was earned during the current showing.
	 */
	private boolean giveReward;
	/**
	 * Id from the latest cacheIncentivized call; the load and every rewarded callback use this
	 * single value.
	 */
	private String incentivizedId;

	private String bannerId;
	private String interstitialId;
	private InterstitialAd interstitialView;
	/**
	 * Work requested before init's UI-thread runnable built the ad objects, guarded by its own
	 * monitor in both runAfterInit and init.
	 */
	private ArrayList<Runnable> queuedRunnables = new ArrayList<>();

	@Override
	protected void init(Bundle bundle)
	{
		// bannerId is set only when the key is present and otherwise stays null, while
		// interstitialId is read unconditionally.
		if (bundle.containsKey("bannerId")) bannerId = bundle.getString("bannerId");
		interstitialId = bundle.getString("interstitialId");

		TPNEnvironment.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The ad objects are created on the UI thread; a non-null interstitialView
				// afterwards is what tells runAfterInit to stop queueing.
				mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(TPNEnvironment.getActivity());
				mRewardedVideoAd.setRewardedVideoAdListener(mRewardedVideoAdListener);

				interstitialView = new InterstitialAd(TPNEnvironment.getActivity());
				interstitialView.setAdListener(new InterstitialListener());
				interstitialView.setAdUnitId(interstitialId);

				// Run everything that was requested before the ad objects existed
				synchronized (queuedRunnables)
				{
					for (Runnable r : queuedRunnables)
					{
						r.run();
					}

					queuedRunnables.clear();
				}
			}
		});

		MobileAds.initialize(TPNEnvironment.getActivity(), bundle.getString("appId"));
	}

	/**
	 * Runs the runnable on the UI thread once the ad objects exist, and queues it otherwise. The
	 * queue is locked while it is checked and while the UI thread drains it, so no runnable is
	 * lost between the two.
	 */
	private void runAfterInit(Runnable runnable)
	{
		synchronized (queuedRunnables)
		{
			// interstitialView is assigned only inside init's UI runnable, so null means the queue
			// has not been drained yet.
			if (interstitialView != null)
			{
				TPNEnvironment.runOnUiThread(runnable);
			}
			else
			{
				queuedRunnables.add(runnable);
			}
		}
	}

	private AdRequest createAdRequest()
	{
		// Every interstitial and banner load uses this request, tagged for child-directed
		// treatment; the rewarded load builds its own untagged request.
		return new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
	}

	@Override
	public void showInterstitial(final String interstitialScreen)
	{
		TPNEnvironment.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// showInterstitial is not queued behind init: if the object is missing or nothing
				// has loaded, the wrapper is told at once that the ad closed, so the caller gets a
				// close event either way.
				if (interstitialView == null || !interstitialView.isLoaded())
				{
					interstitialWrapper.notifyClosed(interstitialScreen);
				}
				else
				{
					interstitialView.show();
				}
			}
		});
	}

	@Override
	public void cacheInterstitial(final String interstitialScreen)
	{
		runAfterInit(new Runnable()
		{
			@Override
			public void run()
			{
				// If an ad is already loaded, no new request is made and availability is reported
				// immediately; otherwise availability arrives later through InterstitialListener.
				if (interstitialView.isLoaded())
					interstitialWrapper.notifyAvailabilityChanged(interstitialScreen, true);
				else
					interstitialView.loadAd(createAdRequest());
			}
		});
	}

	@Override
	public boolean hasInterstitialReady(String interstitialScreen)
	{
		return false;
	}

	@Override
	public void showBanner(LuaState luaState)
	{
		int x = 0, y = 0;
		String size = "phone";

		// Lua arguments are optional: x and y default to 0 and size to "phone", and non-numeric
		// values at positions 1 or 2 are ignored rather than raising an error.
		if (luaState.isNumber(1)) x = luaState.checkInteger(1);
		if (luaState.isNumber(2)) y = luaState.checkInteger(2);
		if (luaState.isString(3)) size = luaState.checkString(3);

		TPNEnvironment.runOnUiThread(new ShowBannerPoster(x, y, size));
	}

	@Override
	public void hideBanner()
	{
		TPNEnvironment.runOnUiThread(new HideBannerPoster());
	}

	@Override
	public void setAutorefresh(boolean enabled)
	{

	}

	@Override
	protected void addWrappers()
	{
		// Each wrapper is also kept in a field, because the show methods and listeners call it
		// directly.
		wrappers.add(bannerWrapper = new BannerWrapper(this));
		wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
		wrappers.add(incentivizedWrapper = new IncentivizedWrapper(this));
	}

	@Override
	public void cacheIncentivized(@NonNull String incentivizedId)
	{
		// The runnable reads this field when it runs rather than capturing the argument, and
		// showIncentivized and the listener use the same field.
		this.incentivizedId = incentivizedId;

		runAfterInit(new Runnable()
		{
			@Override
			public void run()
			{
				mRewardedVideoAd.loadAd(TPNAdX.this.incentivizedId, new AdRequest.Builder().build());
			}
		});
	}

	@Override
	public void showIncentivized(@NonNull final String incentivizedScreen)
	{
		TPNEnvironment.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Cleared before showing so a reward from an earlier showing cannot carry into
				// this one's close callback.
				giveReward = false;

				if (mRewardedVideoAd.isLoaded())
					mRewardedVideoAd.show();
				else
					incentivizedWrapper.notifyClosed(incentivizedId, false);
			}
		});
	}

	/**
	 * Creates the banner on first use and positions it on every call. Later calls reuse the same
	 * AdView, so size matters only on the first call: exactly "tablet" gives LEADERBOARD, and any
	 * other string gives BANNER.
	 */
	private class ShowBannerPoster implements Runnable
	{
		private int x, y;
		private String size;

		public ShowBannerPoster(int x, int y, String size)
		{
			this.x = x;
			this.y = y;
			this.size = size;
		}

		@Override
		public void run()
		{
			// A full-screen RelativeLayout is added over the activity content once and reused, so
			// margins can place the banner at x, y.
			if (bannerLayout == null)
			{
				bannerLayout = new RelativeLayout(TPNEnvironment.getActivity());
				TPNEnvironment.getActivity().addContentView(bannerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			if (bannerView == null)
			{
				bannerView = new AdView(TPNEnvironment.getActivity());
				bannerView.setAdUnitId(bannerId);
				bannerView.setAdSize(size.equals("tablet") ? AdSize.LEADERBOARD : AdSize.BANNER);
				bannerView.setAdListener(new BannerListener());
				bannerLayout.addView(bannerView);
				bannerView.loadAd(createAdRequest());
			}
			// Fresh params on each call let repeated showBanner calls move the banner; for
			// example, (10, 20) sets leftMargin 10 and topMargin 20.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = x;
			params.topMargin = y;
			bannerView.setLayoutParams(params);
			bannerView.setVisibility(View.VISIBLE);
		}
	}

	private class HideBannerPoster implements Runnable
	{
		@Override
		public void run()
		{
			// Hiding before any show does nothing; the view is set to GONE, not removed, so the
			// next showBanner reuses it without loading again.
			if (bannerView != null)
			{
				bannerView.setVisibility(View.GONE);
			}
		}
	}

	private RewardedVideoAdListener mRewardedVideoAdListener = new RewardedVideoAdListener()
	{
		@Override
		public void onRewarded(RewardItem rewardItem)
		{
			// Only records the reward; the wrapper learns of it in onRewardedVideoAdClosed through
			// giveReward.
			giveReward = true;
			Log.d("AdX", "onRewarded! currency: " + rewardItem.getType() + "  amount: " + rewardItem.getAmount());
		}

		@Override
		public void onRewardedVideoAdLeftApplication()
		{
			incentivizedWrapper.notifyClicked(incentivizedId);
			Log.d("AdX", "onRewardedVideoAdLeftApplication");
		}

		@Override
		public void onRewardedVideoAdClosed()
		{
			incentivizedWrapper.notifyClosed(incentivizedId, giveReward);
			Log.d("AdX", "onRewardedVideoAdLeftApplication");
		}

		@Override
		public void onRewardedVideoAdFailedToLoad(int errorCode)
		{
			incentivizedWrapper.notifyAvailabilityChanged(incentivizedId, false);
			Log.d("AdX", "onRewardedVideoAdFailedToLoad, error: " + errorCode);
		}

		@Override
		public void onRewardedVideoAdLoaded()
		{
			incentivizedWrapper.notifyAvailabilityChanged(incentivizedId, true);
			Log.d("AdX", "onRewardedVideoAdLoaded");
		}

		@Override
		public void onRewardedVideoAdOpened()
		{
			Log.d("AdX", "onRewardedVideoAdOpened");
		}

		@Override
		public void onRewardedVideoStarted()
		{
			Log.d("AdX", "onRewardedVideoStarted");
			// Paired with notifyVideoEnded in onRewardedVideoCompleted.
			notifyVideoStarted();
		}

		@Override
		public void onRewardedVideoCompleted()
		{
			Log.d("AdX", "onRewardedVideoCompleted");
			notifyVideoEnded();
		}
	};

	private class BannerListener extends AdListener
	{
		@Override
		public void onAdLoaded()
		{
			super.onAdLoaded();
			bannerWrapper.notifyBannerLoaded(true);
			// The layout refresh is posted to the UI thread and checks bannerLayout, so the newly
			// loaded banner is measured inside its container.
			TPNEnvironment.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (bannerLayout != null)
					{
						bannerLayout.requestLayout();
					}
				}
			});
		}

		@Override
		public void onAdFailedToLoad(int errorCode)
		{
			super.onAdFailedToLoad(errorCode);
			bannerWrapper.notifyBannerLoaded(false);
		}

		@Override
		public void onAdOpened()
		{
			super.onAdOpened();
			bannerWrapper.notifyClicked();
			// A banner open reports both a click and an interface block.
			notifyBlockInterface();
		}
	}

	private class InterstitialListener extends AdListener
	{
		@Override
		public void onAdClosed()
		{
			super.onAdClosed();
			Log.d("AdX", "onAdClosed");
			// Interstitial events carry a null screen because a single InterstitialAd serves every
			// screen.
			interstitialWrapper.notifyClosed(null);
		}

		@Override
		public void onAdLoaded()
		{
			super.onAdLoaded();
			Log.d("AdX", "onAdLoaded");
			interstitialWrapper.notifyAvailabilityChanged(null, true);
		}

		@Override
		public void onAdFailedToLoad(int errorCode)
		{
			super.onAdFailedToLoad(errorCode);
			Log.d("AdX", "onAdFailedToLoad, error code:" + errorCode);

			interstitialWrapper.notifyAvailabilityChanged(null, false);
		}

		@Override
		public void onAdOpened()
		{
			Log.d("AdX", "onAdOpened");
		}

		@Override
		public void onAdLeftApplication()
		{
			Log.d("AdX", "onAdLeftApplication");
			// Leaving the app is what is reported as an interstitial click.
			interstitialWrapper.notifyClicked();
		}
	}
}
