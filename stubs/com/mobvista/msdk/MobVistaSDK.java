// Stand-in for the MobVista ad SDK: init keeps the context and app id/key for the SDK's internals; nothing is fetched.
package com.mobvista.msdk;

import android.content.Context;

import com.mobvista.msdk.base.controller.SdkController;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {
	public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
		Map<String, String> map = new HashMap<>();
		map.put("appId", appId);
		map.put("appKey", appKey);
		return map;
	}

	public void init(Map<String, String> configuration, Context context) {
		SdkController.getInstance().init(context.getApplicationContext(), configuration.get("appId"), configuration.get("appKey"));
	}

	public void reportUser(MobVistaUser user) {
	}

	public void preload(Map<String, Object> properties) {
	}
}
