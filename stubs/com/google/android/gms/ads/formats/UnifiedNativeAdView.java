// Stand-in for Google Mobile Ads' UnifiedNativeAdView: a FrameLayout that keeps the asset views it is given.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
	private View headlineView;
	private View bodyView;
	private View callToActionView;
	private View iconView;

	public UnifiedNativeAdView(Context context) {
		super(context);
	}

	public UnifiedNativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeadlineView(View view) {
		headlineView = view;
	}

	public View getHeadlineView() {
		return headlineView;
	}

	public void setBodyView(View view) {
		bodyView = view;
	}

	public View getBodyView() {
		return bodyView;
	}

	public void setCallToActionView(View view) {
		callToActionView = view;
	}

	public View getCallToActionView() {
		return callToActionView;
	}

	public void setIconView(View view) {
		iconView = view;
	}

	public View getIconView() {
		return iconView;
	}

	/**
	 * Unlike the real view, this keeps no image or media view.
	 */
	public void setImageView(View view) {
	}

	public void setMediaView(MediaView view) {
	}

	/**
	 * The ad is ignored; the real view registers it to track impressions and clicks.
	 */
	public void setNativeAd(UnifiedNativeAd nativeAd) {
	}
}
