// Stand-in for Google Mobile Ads' ad size (shortened name d); only the banner size is used.
package com.google.android.gms.ads;

public class d {
	public static final d a = new d();
}
