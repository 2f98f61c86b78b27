// Stand-in for Google Mobile Ads' AdRequest and its Builder.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
	/** No-fill error code the stand-in reports for every load. */
	static final int NO_FILL = 3;

	/** An ad service is not served here, so every load fails with no fill, on the main thread. */
	static void reportNoFill(final AdListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdFailedToLoad(NO_FILL);
			}
		});
	}

	public static class Builder {
		public Builder addTestDevice(String testDevice) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
