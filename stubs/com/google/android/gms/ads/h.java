// Stand-in for Google Mobile Ads' interstitial (shortened name h): it never loads, so it never shows.
package com.google.android.gms.ads;

import android.content.Context;

public class h {
	private a_2 listener;

	public h(Context context) {
	}

	public void a(String adUnitId) {
	}

	public void a(a_2 listener) {
		this.listener = listener;
	}

	public void a(c request) {
		c.reportNoFill(listener);
	}

	public boolean a() {
		return false;
	}

	public void b() {
	}
}
