// Stand-in for Google Mobile Ads' native ad image (shortened name b.b_2).
package com.google.android.gms.ads.formats.b;

import android.graphics.drawable.Drawable;

public abstract class b_2 {
	public abstract Drawable a();
}
