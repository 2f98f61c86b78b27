// Stand-in for the MobVista ad SDK's settings refresh (shortened name c): stores the default setting for the app id.
package com.mobvista.msdk.b;

import android.content.Context;

public class c {
	public void a(Context context, String appId, String appKey) {
		if (appId != null) {
			b.settings.put(appId, b.b());
		}
	}
}
