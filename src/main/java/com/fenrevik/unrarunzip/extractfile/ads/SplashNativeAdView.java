/*
 * Full-screen native ad for the splash screen, with its own close button. The constructor inflates
 * the layout and wires the button to the close listener. loadAd requests an ad from the
 * remote-config unit and forwards load, failure and click events. populateAd binds the headline,
 * body, call to action and either video or tiled images. The button reads the close listener at
 * click time, so it can be set at any point after construction.
 */
package com.fenrevik.unrarunzip.extractfile.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class SplashNativeAdView extends RelativeLayout {
	public interface OnCloseListener {
		void onClose();
	}
	private UnifiedNativeAdView adView;
	private Context context;
	/**
	 * Null until setListener is called; a click while it is null does nothing.
	 */
	private OnCloseListener closeListener;

	public SplashNativeAdView(Context context) {
		super(context);
		initView(context);
	}
	/**
	 * Public, but the constructor already calls it; another call inflates the layout a second time
	 * into this view.
	 */
	public void initView(final Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.native_splash_view, this);

		adView = (UnifiedNativeAdView) view.findViewById(R.id.native_splash_ad_view);

		// A click only notifies the listener; hiding or removing this view is left to it.
		findViewById(R.id.native_splash_action_bar_close_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (closeListener != null) {
					closeListener.onClose();
				}
			}
		});
	}

	public void loadAd(final AdListener listener) {
		// The unit id is read from remote config at call time.
		AdLoader.Builder builder = new AdLoader.Builder(context, RemoteConfig.getInstance().getString(RemoteConfig.nativeSplashAdUnit));
		builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
			@Override
			public void onUnifiedNativeAdLoaded(final UnifiedNativeAd nativeAd) {
				populateAd(nativeAd);
			}
		});
		// Clicks are forwarded as well as load results, so the caller can react when the user
		// opens the ad.
		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdClicked() {
				if (listener != null) {
					listener.onAdClicked();
				}
			}

			@Override
			public void onAdLoaded() {
				if (listener != null) {
					listener.onAdLoaded();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (listener != null) {
					listener.onAdFailedToLoad(errorCode);
				}
			}

		}).build();
		adLoader.loadAd(InterstitialAdManager.buildAdRequest());
	}

	private void populateAd(UnifiedNativeAd nativeAd) {
		adView.setHeadlineView(adView.findViewById(R.id.native_splash_ad_headline));
		adView.setBodyView(adView.findViewById(R.id.native_splash_ad_body));
		adView.setCallToActionView(adView.findViewById(R.id.native_splash_ad_call_to_action));

		((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView)adView.getBodyView()).setText(nativeAd.getBody());
		((Button)adView.getCallToActionView()).setText(nativeAd.getCallToAction());

		MediaView mediaView = (MediaView) adView.findViewById(R.id.native_splash_ad_media_video);
		ImageView mainImageView = (ImageView) adView.findViewById(R.id.native_splash_ad_media_image);
		// An ad with video content shows it in the media view; otherwise the image view
		// shows tiled images.
		if (nativeAd.getVideoController().hasVideoContent()) {
			// A height of 0 means the image view has not been laid out, and the media view then
			// keeps its height from the layout. Otherwise the media view's layout params are
			// edited in place, so the video takes the image's height.
			if (mainImageView.getHeight() != 0) {
				ViewGroup.LayoutParams mediaLayoutParams = mediaView.getLayoutParams();
				mediaLayoutParams.height = mainImageView.getHeight();
			}
			adView.setMediaView(mediaView);
			mainImageView.setVisibility(View.GONE);
		} else {
			adView.setImageView(mainImageView);
			mediaView.setVisibility(View.GONE);
			tileImages(context, mainImageView, nativeAd.getImages());
		}

		// Bound after the asset views are registered, so the ad attaches to them.
		adView.setNativeAd(nativeAd);
	}

	// Repeats the images side by side across the holder's width when a single one would be too narrow.
	public void tileImages(Context context, ImageView holder, List<NativeAd.Image> images) {
		if (images != null && images.size() > 0) {

			int wContainer = holder.getWidth();
			if (wContainer <= 0) {
				wContainer = context.getResources().getDisplayMetrics().widthPixels;
			}
			int hItem = (int) (200 * context.getResources().getDisplayMetrics().density);
			// For example, density 1.5 gives hItem 300, and a 160x120 image gives wItem 300 / 120
			// * 160 = 400; in a 720 px holder 800 < 720 fails, so the image is set directly
			// without a bitmap.
			int wItem = (int) ((float) hItem / (float)images.get(0).getDrawable().getIntrinsicHeight() * images.get(0).getDrawable().getIntrinsicWidth());
			if (wItem*2 < wContainer) {
				Bitmap bitmap = Bitmap.createBitmap(wContainer, hItem, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bitmap);
				c.drawColor(Color.WHITE);
				int n = wContainer / wItem;
				// Truncation can leave a white strip at the right: wContainer 1080 and wItem 250
				// give n 4 and space 80 / 3 = 26, so the last tile ends at 1078.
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
	 * Replaces any earlier listener; passing null stops clicks from notifying anyone.
	 */
	public void setListener(OnCloseListener listener) {
		closeListener = listener;
	}
}
