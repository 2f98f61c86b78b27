// Stand-in for Google Mobile Ads' VideoController.
package com.google.android.gms.ads;

public abstract class VideoController {
	public abstract boolean hasVideoContent();
}
