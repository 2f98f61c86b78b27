/*
 * Shows one native ad in the exit dialog layout. The constructor inflates the layout and finds the
 * ad view. loadAd requests an ad from the unit named in remote config. When an ad arrives,
 * populateAd binds its headline, body and call to action, plus either its video or its tiled
 * images. Load success and failure go on to the caller's listener, but the ad content reaches the
 * view only through the loaded callback.
 */
package com.fenrevik.unrarunzip.extractfile.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.ads2.InterstitialAdManager;
import com.fenrevik.unrarunzip.extractfile.config.RemoteConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

public class ExitNativeAdView extends FrameLayout {
	/**
	 * Found inside the inflated layout; populateAd searches it with its own findViewById, so every
	 * asset view it registers must be a child of it.
	 */
	private UnifiedNativeAdView adView;
	/**
	 * Kept from construction for the ad loader and for tiling, which reads display metrics from
	 * it.
	 */
	private Context context;

	public ExitNativeAdView(Context context) {
		super(context);
		initView(context);
	}
	private void initView(final Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this view as parent, so the layout becomes its child and the returned view
		// is this view itself.
		View view = inflater.inflate(R.layout.native_ads_exit, this);

		adView = (UnifiedNativeAdView) view.findViewById(R.id.native_unified_ad_view);
	}
	private void populateAd(UnifiedNativeAd nativeAd) {
		adView.setHeadlineView(adView.findViewById(R.id.native_unified_title));
		adView.setBodyView(adView.findViewById(R.id.native_unified_content));
		adView.setCallToActionView(adView.findViewById(R.id.native_unified_callToAction));

		((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView)adView.getBodyView()).setText(nativeAd.getBody());
		((Button)adView.getCallToActionView()).setText(nativeAd.getCallToAction());

		MediaView mediaView = (MediaView) adView.findViewById(R.id.native_unified_iv_content_video);
		ImageView mainImageView = (ImageView) adView.findViewById(R.id.native_unified_iv_content);
		// An ad with video content shows it in the media view; otherwise the image view
		// shows tiled images.
		if (nativeAd.getVideoController().hasVideoContent()) {
			adView.setMediaView(mediaView);
			mainImageView.setVisibility(View.GONE);
		} else {
			adView.setImageView(mainImageView);
			mediaView.setVisibility(View.GONE);
			tileImages(context, mainImageView, nativeAd.getImages());
		}

		// Called only after the asset views are set, so the ad is bound to the views it tracks.
		adView.setNativeAd(nativeAd);
	}

	public void loadAd(final AdListener listener) {
		// The unit id is read on each call, so a remote config change applies to the next load.
		AdLoader.Builder builder = new AdLoader.Builder(context, RemoteConfig.getInstance().getString(RemoteConfig.nativeExitDialogAdUnit));
		builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
			@Override
			public void onUnifiedNativeAdLoaded(final UnifiedNativeAd nativeAd) {
				populateAd(nativeAd);
			}
		});
		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (listener != null) {
					listener.onAdFailedToLoad(errorCode);
				}
			}

			@Override
			public void onAdLoaded() {
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		}).build();
		// Each call builds a new loader and request, so a second call can populate the view again,
		// the later ad replacing the earlier texts.
		adLoader.loadAd(InterstitialAdManager.buildAdRequest());
	}

	// Repeats the images side by side across the holder's width when a single one would be too narrow.
	public void tileImages(Context context, ImageView holder, List<NativeAd.Image> images) {
		if (images != null && images.size() > 0) {

			// Falls back to the full screen width while the holder has not been laid out yet and
			// its width is 0.
			int wContainer = holder.getWidth();
			if (wContainer <= 0) {
				wContainer = context.getResources().getDisplayMetrics().widthPixels;
			}
			// Tiles are 200 dp tall, and wItem keeps the first image's aspect ratio at that
			// height; for example, density 2 gives hItem 400, and a 100x200 image gives wItem 400
			// / 200 * 100 = 200.
			int hItem = (int) (200 * context.getResources().getDisplayMetrics().density);
			int wItem = (int) ((float) hItem / (float)images.get(0).getDrawable().getIntrinsicHeight() * images.get(0).getDrawable().getIntrinsicWidth());
			// Tiling needs room for at least two tiles, which also keeps n - 1 at one or more in
			// the spacing division.
			if (wItem*2 < wContainer) {
				Bitmap bitmap = Bitmap.createBitmap(wContainer, hItem, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bitmap);
				c.drawColor(Color.WHITE);
				int n = wContainer / wItem;
				// The leftover width is spread over the n - 1 gaps so the last tile ends at the
				// right edge; with wContainer 1080 and wItem 200, n is 5, space is 80 / 4 = 20,
				// and tile 4 spans 880 to 1080.
				int space = (int) ((float)(wContainer - n * wItem)/ (float)(n-1));
				for (int i = 0; i < n; i++) {
					NativeAd.Image image;
					// With fewer images than tiles, the last image repeats to fill the rest.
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
}
