// Stand-in for Google Mobile Ads' banner view (shortened name e): an empty view that never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class e extends FrameLayout {
	private a_2 listener;

	public e(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(d size) {
	}

	public void setAdListener(a_2 listener) {
		this.listener = listener;
	}

	public void a(c request) {
		c.reportNoFill(listener);
	}
}
