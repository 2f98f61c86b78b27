// Stand-in for the MobVista ad SDK's controller (shortened name a_2): the context and app id/key given at init.
package com.mobvista.msdk.base.controller;

import android.content.Context;

public class a_2 {
	private static final a_2 instance = new a_2();
	private Context context;
	private String appId;
	private String appKey;

	public static a_2 d() {
		return instance;
	}

	public void a(Context context, String appId, String appKey) {
		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
	}

	public Context i() {
		return context;
	}

	public String k() {
		return appId;
	}

	public String l() {
		return appKey;
	}
}
