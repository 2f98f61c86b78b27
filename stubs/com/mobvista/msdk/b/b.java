// Stand-in for the MobVista ad SDK's settings store (shortened name b): settings by app id, and a default one.
package com.mobvista.msdk.b;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b {
	static final Map<String, a_2> settings = new ConcurrentHashMap<>();
	private static final a_2 defaults = new a_2();

	public static void a() {
	}

	public static a_2 b(String appId) {
		return appId == null ? null : settings.get(appId);
	}

	public static a_2 b() {
		return defaults;
	}
}
