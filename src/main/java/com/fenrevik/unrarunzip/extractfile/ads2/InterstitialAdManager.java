/*
 * Holds the app's single interstitial and builds the ad requests and banners used by the ad views.
 * init creates the interstitial and loads it. showInterstitial shows it only when it is loaded and
 * outside a one-minute cooldown, and reloads it after each close. A non-null listener gets
 * onAdClosed on every path, either when the ad closes or at once when nothing is shown.
 */
package com.fenrevik.unrarunzip.extractfile.ads2;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.fenrevik.unrarunzip.extractfile.config.RemoteConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdManager {
	private static InterstitialAdManager instance;
	private InterstitialAd interstitial;
	/**
	 * Starts at construction time, so no interstitial is shown in the first minute after
	 * getInstance first runs.
	 */
	private long lastShownTime = System.currentTimeMillis();

	private InterstitialAdManager() {
	}
	public static InterstitialAdManager getInstance() {
		if (instance == null) {
			instance = new InterstitialAdManager();
		}
		return instance;
	}

	public static void loadBanner(final Context context, final FrameLayout container) {
		// Replaces any earlier banner; the container's visibility then follows the latest load
		// result.
		container.removeAllViews();
		AdView adView = new AdView(context);
		adView.setAdUnitId(RemoteConfig.getInstance().getString(RemoteConfig.bannerAdUnit));
		adView.setAdSize(AdSize.BANNER);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int i) {
				container.setVisibility(View.GONE);
			}

			@Override
			public void onAdLoaded() {
				container.setVisibility(View.VISIBLE);
			}
		});
		adView.loadAd(buildAdRequest());
		container.addView(adView);
	}

	/**
	 * Every native, banner and interstitial load in these files uses this request, so a change
	 * here affects all of them.
	 */
	public static AdRequest buildAdRequest() {
		return new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID")
				.build();
	}

	private void loadInterstitial() {
		// Does nothing until init has created the interstitial.
		if (interstitial != null) {
			interstitial.loadAd(buildAdRequest());
		}
	}
	public void init(Context context) {
		// Each call replaces the interstitial with a new one and starts loading it.
		interstitial = new InterstitialAd(context);
		interstitial.setAdUnitId(RemoteConfig.getInstance().getString(RemoteConfig.interstitialAdUnit));
		loadInterstitial();
	}
	// Shows the interstitial at most once per minute; within the cooldown the listener is told right away.
	public void showInterstitial(final AdListener listener) {
		// If an ad was shown at time t, a call at t + 30000 ms takes the else branch and only
		// notifies the listener.
		if (System.currentTimeMillis() - lastShownTime > 60000) {
			if (interstitial != null && interstitial.isLoaded()) {
				// Stamped when the ad is shown, not when it closes, so the cooldown counts from
				// display.
				lastShownTime = System.currentTimeMillis();
				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						if (listener != null) {
							listener.onAdClosed();
						}
						// Reloads after each close so the next call past the cooldown has an ad
						// ready.
						loadInterstitial();
					}
				});
				interstitial.show();
				return;
			}
			// No interstitial to show: the listener is told at once, as within the cooldown.
			if (listener != null) {
				listener.onAdClosed();
			}
		} else {
			if (listener != null) {
				listener.onAdClosed();
			}
			return;
		}
	}
}
