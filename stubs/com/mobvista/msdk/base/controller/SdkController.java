// Stand-in for the MobVista ad SDK's controller: the context and app id/key given at init.
package com.mobvista.msdk.base.controller;

import android.content.Context;

public class SdkController {
	private static final SdkController instance = new SdkController();
	private Context context;
	private String appId;
	private String appKey;

	public static SdkController getInstance() {
		return instance;
	}

	public void init(Context context, String appId, String appKey) {
		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
	}

	public Context getContext() {
		return context;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}
}
