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
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.l;

import java.util.List;

public class SplashNativeAdView extends RelativeLayout {
	public interface OnCloseListener {
		void onClose();
	}
	private UnifiedNativeAdView adView;
	private Context context;
	private OnCloseListener closeListener;

	public SplashNativeAdView(Context context) {
		super(context);
		initView(context);
	}
	public void initView(final Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.native_splash_view, this);

		adView = (UnifiedNativeAdView) view.findViewById(R.id.native_splash_ad_view);

		((View)findViewById(R.id.native_splash_action_bar_close_btn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is read at click time, so setListener may be called after setup.
				if (closeListener != null) {
					closeListener.onClose();
				}
			}
		});
	}

	public void loadAd(final a_2 listener) {
		b_2.a_2 builder = new b_2.a_2(context, RemoteConfig.getInstance().getString(RemoteConfig.nativeSplashAdUnit));
		builder.a(new l.a_2() {
			@Override
			public void a(final l nativeAd) {
				populateAd(nativeAd);
			}
		});
		// Forwards clicks as well as load and failure; a null listener is allowed.
		com.google.android.gms.ads.b_2 adLoader = builder.a(new a_2() {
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

		}).a();
		adLoader.a(InterstitialAdManager.buildAdRequest());
	}

	private void populateAd(l nativeAd) {
		// Asset views are assigned before setNativeAd so the ad view has them when the ad is
		// bound.
		adView.setHeadlineView(adView.findViewById(R.id.native_splash_ad_headline));
		adView.setBodyView(adView.findViewById(R.id.native_splash_ad_body));
		adView.setCallToActionView(adView.findViewById(R.id.native_splash_ad_call_to_action));

		((TextView)adView.getHeadlineView()).setText(nativeAd.a());
		((TextView)adView.getBodyView()).setText(nativeAd.c());
		((Button)adView.getCallToActionView()).setText(nativeAd.e());

		MediaView mediaView = (MediaView) adView.findViewById(R.id.native_splash_ad_media_video);
		ImageView mainImageView = (ImageView) adView.findViewById(R.id.native_splash_ad_media_image);
		// The result of nativeAd.j().b() picks the media view; otherwise the image view shows
		// tiled images.
		if (nativeAd.j().b()) {
			// Gives the media view the image view's measured height so the layout keeps its size;
			// a height of 0 means it is not laid out yet.
			if (mainImageView.getHeight() != 0) {
				ViewGroup.LayoutParams mediaLayoutParams = mediaView.getLayoutParams();
				mediaLayoutParams.height = mainImageView.getHeight();
			}
			adView.setMediaView(mediaView);
			mainImageView.setVisibility(View.GONE);
		} else {
			adView.setImageView(mainImageView);
			mediaView.setVisibility(View.GONE);
			tileImages(context, mainImageView, nativeAd.b());
		}

		adView.setNativeAd(nativeAd);
	}

	// Repeats the images side by side across the holder's width when a single one would be too narrow.
	public void tileImages(Context context, ImageView holder, List<com.google.android.gms.ads.formats.b.b_2> images) {
		if (images != null && images.size() > 0) {

			int wContainer = holder.getWidth();
			// Before layout the width is 0, so the screen width is used instead.
			if (wContainer <= 0) {
				wContainer = context.getResources().getDisplayMetrics().widthPixels;
			}
			int hItem = (int) (200 * context.getResources().getDisplayMetrics().density);
			// Keeps the first image's aspect ratio: with density 2, hItem is 400, and a 100x200
			// image gives wItem 400/200*100 = 200.
			int wItem = (int) ((float) hItem / (float)images.get(0).a().getIntrinsicHeight() * images.get(0).a().getIntrinsicWidth());
			// Tiles only when at least two copies fit; this also keeps n at 2 or more, so n-1
			// below is never zero.
			if (wItem*2 < wContainer) {
				Bitmap bitmap = Bitmap.createBitmap(wContainer, hItem, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bitmap);
				c.drawColor(Color.WHITE);
				int n = wContainer / wItem;
				// Spreads the leftover evenly: wContainer 1080, wItem 200 gives n 5 and space
				// (1080-1000)/4 = 20, so the last tile ends at 1080.
				int space = (int) ((float)(wContainer - n * wItem)/ (float)(n-1));
				for (int i = 0; i < n; i++) {
					com.google.android.gms.ads.formats.b.b_2 image;
					// Images beyond the list reuse the last one.
					if (i < images.size()) {
						image = images.get(i);
					} else {
						image = images.get(images.size() - 1);
					}
					Drawable itemImage = image.a();
					itemImage.setBounds(i * wItem + i*space, 0, (i + 1) * wItem + i*space, hItem);
					itemImage.draw(c);
				}
				holder.setImageBitmap(bitmap);
			} else {
				holder.setImageDrawable(images.get(0).a());
			}
		}
	}

	public void setListener(OnCloseListener listener) {
		closeListener = listener;
	}
}
