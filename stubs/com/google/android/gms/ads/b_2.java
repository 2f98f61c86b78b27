// Stand-in for Google Mobile Ads' native ad loader (shortened name b_2) and its builder b_2.a_2: loads never fill.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.l;

public class b_2 {
	private final com.google.android.gms.ads.a_2 listener;

	private b_2(com.google.android.gms.ads.a_2 listener) {
		this.listener = listener;
	}

	public void a(c request) {
		c.reportNoFill(listener);
	}

	public static class a_2 {
		private com.google.android.gms.ads.a_2 listener;

		public a_2(Context context, String adUnitId) {
		}

		public a_2 a(l.a_2 onLoaded) {
			return this;
		}

		public a_2 a(com.google.android.gms.ads.a_2 listener) {
			this.listener = listener;
			return this;
		}

		public b_2 a() {
			return new b_2(listener);
		}
	}
}
