package com.fenrevik.unrarunzip.extractfile;

import android.app.Application;

import com.fenrevik.unrarunzip.extractfile.ads2.MobVistaManager;
import com.fenrevik.unrarunzip.extractfile.config.RemoteConfig;

public class BaseApplication extends Application {
	@Override
	public void onCreate() {
		// Runs once per process before any activity, so remote config and ads are ready first.
		super.onCreate();
		RemoteConfig.init();
		MobVistaManager.init(this);
	}
}
