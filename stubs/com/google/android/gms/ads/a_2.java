// Stand-in for Google Mobile Ads' ad listener (shortened name a_2): no-op callbacks that callers override.
package com.google.android.gms.ads;

public class a_2 {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClicked() {
	}

	public void onAdClosed() {
	}
}
