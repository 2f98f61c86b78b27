// Stand-in for Google Mobile Ads' native AdLoader and its Builder: loads never fill.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
	private final AdListener listener;

	private AdLoader(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.reportNoFill(listener);
	}

	public static class Builder {
		private AdListener listener;

		public Builder(Context context, String adUnitId) {
		}

		/**
		 * Unlike the real builder, this drops the native-ad callback, so no ad ever reaches it.
		 */
		public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded) {
			return this;
		}

		public Builder withAdListener(AdListener listener) {
			this.listener = listener;
			return this;
		}

		public AdLoader build() {
			return new AdLoader(listener);
		}
	}
}
