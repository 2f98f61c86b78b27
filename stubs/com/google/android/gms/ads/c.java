// Stand-in for Google Mobile Ads' ad request (shortened name c) and its builder c.a_2.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class c {
	/** No-fill error code the stand-in reports for every load. */
	static final int NO_FILL = 3;

	/** An ad service is not served here, so every load fails with no fill, on the main thread. */
	static void reportNoFill(final com.google.android.gms.ads.a_2 listener) {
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

	public static class a_2 {
		public a_2 b(String testDevice) {
			return this;
		}

		public c a() {
			return new c();
		}
	}
}
