// Stand-in for Google Mobile Ads' AdListener: no-op callbacks that callers override.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClicked() {
	}

	public void onAdClosed() {
	}
}
