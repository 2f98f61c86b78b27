/*
 * Native ad row for the recent list. The constructor adds an empty ad view as its only child and
 * inflates the row layout detached. loadAd requests an ad from the remote-config unit. On the
 * first ad, populateAd attaches the row, then binds the text and an icon and hands the ad to the
 * ad view. The loaded flag records the outcome of the latest load for callers that check isLoaded.
 */
package com.fenrevik.unrarunzip.extractfile.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.ads2.InterstitialAdManager;
import com.fenrevik.unrarunzip.extractfile.config.RemoteConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

public class RecentListNativeAdView extends FrameLayout {
	private UnifiedNativeAdView adView;
	private Context context;
	/**
	 * Stays off screen until the first ad arrives, so an unfilled row shows only the transparent
	 * ad view.
	 */
	private FrameLayout container;
	/**
	 * Set by the ad listener on each result, so it reflects only the most recent load; a failure
	 * after a success turns it back to false.
	 */
	private boolean loaded = false;

	public RecentListNativeAdView(Context context) {
		super(context);
		initView(context);
	}
	private void initView(final Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent so it can be attached to the ad view later rather than to
		// this view.
		container = (FrameLayout) inflater.inflate(R.layout.native_item_recent_list, null);

		adView = new UnifiedNativeAdView(context);
		adView.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
		addView(adView);
	}

	private void populateAd(UnifiedNativeAd nativeAd) {
		// A second ad reuses the container already attached by the first.
		if (container.getParent() == null)
			adView.addView(container);

		// The lookups must follow the attach step above, because before it the ad view has no such
		// children.
		adView.setIconView(adView.findViewById(R.id.native_item_recent_icon));
		adView.setHeadlineView(adView.findViewById(R.id.native_item_recent_head_line));
		adView.setBodyView(adView.findViewById(R.id.native_item_recent_body));
		adView.setCallToActionView(adView.findViewById(R.id.native_item_recent_call_to_action));

		((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView)adView.getBodyView()).setText(nativeAd.getBody());
		((Button)adView.getCallToActionView()).setText(nativeAd.getCallToAction());

		// An ad without an icon falls back to tiling its images into the icon view, as a bitmap
		// 200 dp tall whatever the icon view's size.
		if (nativeAd.getIcon() != null) {
			((ImageView)adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
		} else {
			tileImages(context, (ImageView)adView.getIconView(), nativeAd.getImages());
		}

		adView.bringChildToFront(container);
		adView.setNativeAd(nativeAd);
	}

	public void loadAd(final AdListener listener) {
		AdLoader.Builder builder = new AdLoader.Builder(context, RemoteConfig.getInstance().getString(RemoteConfig.nativeRecentTabAdUnit));
		builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
			@Override
			public void onUnifiedNativeAdLoaded(final UnifiedNativeAd nativeAd) {
				populateAd(nativeAd);
			}
		});
		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Set before the caller is notified, so isLoaded already returns true inside the
				// caller's onAdLoaded.
				loaded = true;
				if (listener != null) {
					listener.onAdLoaded();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				loaded = false;
				if (listener != null) {
					listener.onAdFailedToLoad(errorCode);
				}
			}

		}).build();
		// Each call starts a fresh request, and a later ad rebinds the same row.
		adLoader.loadAd(InterstitialAdManager.buildAdRequest());
	}

	// Repeats the images side by side across the holder's width when a single one would be too narrow.
	public void tileImages(Context context, ImageView holder, List<NativeAd.Image> images) {
		if (images != null && images.size() > 0) {
			int wContainer = holder.getWidth();
			if (wContainer <= 0) {
				wContainer = context.getResources().getDisplayMetrics().widthPixels;
			}
			int hItem = (int) (200 * context.getResources().getDisplayMetrics().density);
			// For example, density 3 gives hItem 600, and a 300x300 image gives wItem 600; in a
			// 1080 px holder 1200 < 1080 fails, so the first image is shown alone.
			int wItem = (int) ((float) hItem / (float)images.get(0).getDrawable().getIntrinsicHeight() * images.get(0).getDrawable().getIntrinsicWidth());
			if (wItem*2 < wContainer) {
				Bitmap bitmap = Bitmap.createBitmap(wContainer, hItem, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bitmap);
				c.drawColor(Color.WHITE);
				int n = wContainer / wItem;
				// With wContainer 1440 and wItem 600, n is 2 and space is 240 / 1 = 240, so the
				// tiles span 0 to 600 and 840 to 1440.
				int space = (int) ((float)(wContainer - n * wItem)/ (float)(n-1));
				for (int i = 0; i < n; i++) {
					NativeAd.Image image;
					if (i < images.size()) {
						image = images.get(i);
					} else {
						image = images.get(images.size() - 1);
					}
					Drawable itemImage = image.getDrawable();
					itemImage.setBounds(i * wItem + i*space, 0, (i + 1) * wItem + i*space, hItem);
					itemImage.draw(c);
				}
				holder.setImageBitmap(bitmap);
			} else {
				holder.setImageDrawable(images.get(0).getDrawable());
			}
		}
	}

	/**
	 * Reports only the latest load's result, not whether the row is attached or visible.
	 */
	public boolean isLoaded() {
		return loaded;
	}
}
