// Stand-in for Google Mobile Ads' video controller (shortened name k).
package com.google.android.gms.ads;

public abstract class k {
	public abstract boolean b();
}
