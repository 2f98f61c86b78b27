// Stand-in for the MobVista ad SDK's settings store: settings by app id, and a default one.
package com.mobvista.msdk.b;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SettingStore {
	static final Map<String, AppSetting> settings = new ConcurrentHashMap<>();
	private static final AppSetting defaults = new AppSetting();

	public static void load() {
	}

	public static AppSetting getAppSetting(String appId) {
		return appId == null ? null : settings.get(appId);
	}

	public static AppSetting getDefaultSetting() {
		return defaults;
	}
}
