/*
 * Adapts the AdZone SDK to the interstitial and rewarded interfaces, keeping one AdRequest per
 * screen name. init reads screen-to-zone-id maps from the bundle, then on the UI thread starts
 * AdZone and calls onInit, which runs the cache requests queued by runOnUiThreadAfterInit and sets
 * that queue to null to mark initialization done. cacheInterstitial and cacheIncentivized create
 * an AdRequest for a screen and store it, and showAd later takes it out of its map and shows it,
 * so each cached request is shown at most once. Listener callbacks on each request report
 * availability, clicks and closes to the wrappers.
 */
package plugin.tpnadzone;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.tapps.tpnads.IncentivizedWrapper;
import br.com.tapps.tpnads.InterstitialWrapper;
import br.com.tapps.tpnads.TPNAdNetwork;
import br.com.tapps.tpnads.TPNIncentivizedNetwork;
import br.com.tapps.tpnads.TPNInterstitialNetwork;
import br.com.tapps.tpnlibrary.TPNEnvironment;

import com.fractionalmedia.sdk.AdRequest;
import com.fractionalmedia.sdk.AdRequestListener;
import com.fractionalmedia.sdk.AdZone;
import com.fractionalmedia.sdk.AdZoneError;
import com.fractionalmedia.sdk.InitializationListener;
import com.fractionalmedia.sdk.RewardedAdRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork
{
	/**
	 * Raw maps from screen name to zone id, cast to String on lookup; a screen missing from the
	 * map yields a null zone id.
	 */
	private HashMap incentivizedIds;
	private HashMap interstitialIds;
	/**
	 * The single screen that all rewarded requests are stored and reported under; the id arguments
	 * of cacheIncentivized and showIncentivized are not used for lookups.
	 */
	private String incentivizedScreen;
	private InterstitialWrapper interstitialWrapper;
	private IncentivizedWrapper incentivizedWrapper;

	/**
	 * Requests are put here on the UI thread once created and removed by showAd when shown.
	 */
	private HashMap<String, AdRequest> interstitialRequests = new HashMap<>();
	private HashMap<String, AdRequest> incentivizedRequests = new HashMap<>();

	// Set to null once initialization has run; afterwards runnables go straight to the UI thread
	private ArrayList<Runnable> afterInitRunnables = new ArrayList<>();

	private void onInit()
	{
		TPNEnvironment.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Uses the same monitor as runOnUiThreadAfterInit, so each runnable is either
				// queued before the drain or posted after it.
				synchronized(LuaLoader.this)
				{
					if(afterInitRunnables != null)
					{
						for(Runnable r : afterInitRunnables)
							r.run();

						// Later onInit calls find null and do nothing.
						afterInitRunnables = null;
					}
				}
			}
		});
	}

	private void runOnUiThreadAfterInit(Runnable runnable)
	{
		synchronized(LuaLoader.this)
		{
			if(afterInitRunnables != null)
				afterInitRunnables.add(runnable);
			else
				TPNEnvironment.runOnUiThread(runnable);
		}
	}

	@Override
	protected void init(Bundle bundle)
	{
		interstitialIds = (HashMap)bundle.getSerializable("interstitialIds");
		incentivizedIds = (HashMap)bundle.getSerializable("incentivizedIds");
		incentivizedScreen = bundle.getString("incentivizedScreen");

		// Each key is required, and init throws before starting the SDK if any is absent.
		if (interstitialIds == null) throw new NullPointerException("Missing interstitialIds");
		if (incentivizedIds == null) throw new NullPointerException("Missing incentivizedIds");
		if (incentivizedScreen == null) throw new NullPointerException("Missing incentivizedScreen");

		TPNEnvironment.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Both the success and failure callbacks call onInit, so queued work runs whether
				// or not the start succeeded.
				AdZone.Start(
						TPNEnvironment.getActivity().getApplication(),
						new InitializationListener()
						{
							@Override
							public void onSuccess()
							{
								Log.d("TPAds", "AdZone initialized successfully.");
								onInit();
							}

							@Override
							public void onFailure(AdZoneError adZoneError)
							{
								Log.d("TPAds", "AdZone init failure: " + adZoneError.toString());
								onInit();
							}
						},
						null);

				// onInit also runs right after Start returns, so the queue drains without waiting
				// for a callback; the null check turns the later callback's call into a no-op.
				onInit();
			}
		});
	}

	@Override
	protected void addWrappers()
	{
		wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
		wrappers.add(incentivizedWrapper = new IncentivizedWrapper(this));
	}

	private void showAd(HashMap<String, AdRequest> requests, String screen)
	{
		// For a screen that is unknown or not yet cached, nothing is shown and no wrapper is
		// notified.
		final AdRequest adRequest = requests.get(screen);

		if(adRequest != null)
		{
			TPNEnvironment.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Paired with notifyVideoEnded in each request listener's OnCollapsed.
					notifyVideoStarted();
					adRequest.Show();
				}
			});

			// Removed on the calling thread right after posting, so hasAd reports false for this
			// screen until it is cached again.
			requests.remove(screen);
		}
	}

	private boolean hasAd(HashMap<String, AdRequest> requests, String screen)
	{
		AdRequest adRequest = requests.get(screen);
		// Ready means the request exists and is in READYTOSHOW; a request that is still loading or
		// already removed gives false.
		return adRequest != null && adRequest.getAdRequestState() == AdRequest.AdZoneAdRequestState.READYTOSHOW;
	}

	@Override
	public void showInterstitial(String interstitialScreen)
	{
		showAd(interstitialRequests, interstitialScreen);
	}

	@Override
	public boolean hasInterstitialReady(String interstitialScreen)
	{
		return hasAd(interstitialRequests, interstitialScreen);
	}

	@Override
	public void cacheInterstitial(final String interstitialScreen)
	{
		// The zone id is looked up on the calling thread, while the runnable creates the request
		// only after onInit has drained the queue.
		final String adZoneId = (String)interstitialIds.get(interstitialScreen);

		runOnUiThreadAfterInit(new Runnable()
		{
			@Override
			public void run()
			{
				AdRequest adRequest = AdZone.Interstitial(TPNEnvironment.getActivity().getApplicationContext(), adZoneId, new AdRequestListener()
				{
					@Override
					public void OnLoaded(AdRequest adRequest)
					{
						interstitialWrapper.notifyAvailabilityChanged(interstitialScreen, true);
					}

					@Override
					public void OnFailed(AdRequest adRequest, AdZoneError adZoneError)
					{
						Log.d("TPAds", "Failed to load interstitial for screen " + interstitialScreen + "with id " + adZoneId + ": " + adZoneError.toString());
						interstitialWrapper.notifyAvailabilityChanged(interstitialScreen, false);
					}

					@Override
					public void OnClicked(AdRequest adRequest)
					{
						interstitialWrapper.notifyClicked();
					}

					@Override
					public void OnExpanded(AdRequest adRequest)
					{
					}

					@Override
					public void OnCollapsed(AdRequest adRequest)
					{
						// Collapse is treated as the close for both ad kinds and is reported with
						// the screen captured at cache time.
						interstitialWrapper.notifyClosed(interstitialScreen);
						notifyVideoEnded();
					}
				});

				// A second cache for the same screen replaces the stored request.
				interstitialRequests.put(interstitialScreen, adRequest);
			}
		});
	}

	@Override
	public void cacheIncentivized(@NonNull String incentivizedId)
	{
		// Copied from the field so the listener reports under the screen in effect at cache time.
		final String screen = incentivizedScreen;
		final String adZoneId = (String)incentivizedIds.get(screen);

		runOnUiThreadAfterInit(new Runnable()
		{
			@Override
			public void run()
			{
				AdRequest adRequest = AdZone.Rewarded(TPNEnvironment.getActivity().getApplicationContext(), adZoneId, new RewardedAdRequestListener()
				{
					// The flag belongs to one request, starts false and is set only by
					// shouldRewardUser, so a reward from one request never carries to another.
					private boolean shouldReward = false;

					@Override
					public void shouldRewardUser()
					{
						shouldReward = true;
					}

					@Override
					public void OnLoaded(AdRequest adRequest)
					{
						incentivizedWrapper.notifyAvailabilityChanged(screen, true);
					}

					@Override
					public void OnFailed(AdRequest adRequest, AdZoneError adZoneError)
					{
						incentivizedWrapper.notifyAvailabilityChanged(screen, false);
					}

					@Override
					public void OnClicked(AdRequest adRequest)
					{
						incentivizedWrapper.notifyClicked(screen);
					}

					@Override
					public void OnExpanded(AdRequest adRequest)
					{
					}

					@Override
					public void OnCollapsed(AdRequest adRequest)
					{
						Log.d("TPAds", "AdZone incentivized closed.");
						// Reports the reward state recorded during this showing together with the
						// close.
						incentivizedWrapper.notifyClosed(screen, shouldReward);
						notifyVideoEnded();
					}
				});

				incentivizedRequests.put(screen, adRequest);
			}
		});
	}

	@Override
	public void showIncentivized(@NonNull String incentivizedScreen)
	{
		// Uses the screen from init, matching the key that cacheIncentivized stored the request
		// under.
		showAd(incentivizedRequests, this.incentivizedScreen);
	}
}
