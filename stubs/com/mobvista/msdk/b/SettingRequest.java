// Stand-in for the MobVista ad SDK's settings refresh: stores the default setting for the app id.
package com.mobvista.msdk.b;

import android.content.Context;

public class SettingRequest {
	public void refresh(Context context, String appId, String appKey) {
		if (appId != null) {
			SettingStore.settings.put(appId, SettingStore.getDefaultSetting());
		}
	}
}
