// Stand-in for Google Mobile Ads' unified native ad (shortened name l); the stand-in never delivers one.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.k;

import java.util.List;

public abstract class l {
	public abstract String a();

	public abstract List<com.google.android.gms.ads.formats.b.b_2> b();

	public abstract String c();

	public abstract com.google.android.gms.ads.formats.b.b_2 d();

	public abstract String e();

	public abstract k j();

	public interface a_2 {
		void a(l nativeAd);
	}
}
