// Stand-in for the MobVista offer wall: no wall is served here; starting one keeps its properties as the last wall shown.
package com.mobvista.msdk.out;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MvWallHandler {
	public static Map<String, Object> lastShown;
	private final Map<String, Object> properties;

	public MvWallHandler(Map<String, Object> properties, Context context) {
		this.properties = properties;
	}

	public static Map<String, Object> getWallProperties(String unitId) {
		Map<String, Object> map = new HashMap<>();
		map.put("unit_id", unitId);
		return map;
	}

	public void startWall() {
		lastShown = properties;
	}
}
