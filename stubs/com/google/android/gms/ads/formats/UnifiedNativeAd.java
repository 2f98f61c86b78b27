// Stand-in for Google Mobile Ads' UnifiedNativeAd; the stand-in never delivers one.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public abstract class UnifiedNativeAd {
	public abstract String getHeadline();

	public abstract List<NativeAd.Image> getImages();

	public abstract String getBody();

	public abstract NativeAd.Image getIcon();

	public abstract String getCallToAction();

	public abstract VideoController getVideoController();

	public interface OnUnifiedNativeAdLoadedListener {
		void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd);
	}
}
