// Stand-in for Google Mobile Ads' public InterstitialAd: the interstitial h under its public method names.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd extends h {
	public InterstitialAd(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		a(adUnitId);
	}

	public void setAdListener(AdListener listener) {
		a(listener);
	}

	public void loadAd(c request) {
		a(request);
	}
}
