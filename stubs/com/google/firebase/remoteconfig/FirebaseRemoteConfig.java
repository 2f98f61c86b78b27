// Stand-in for Firebase Remote Config: values come from the app's defaults XML
// (defaultsMap/entry/key/value); with no network a fetch finishes unsuccessful and activating changes nothing.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
	private static FirebaseRemoteConfig instance;
	private final Map<String, String> values = new HashMap<>();

	public static synchronized FirebaseRemoteConfig getInstance() {
		if (instance == null) {
			instance = new FirebaseRemoteConfig();
		}
		return instance;
	}

	/**
	 * Settings are ignored in this stub.
	 */
	public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
	}

	public void setDefaults(int xmlResId) {
		try {
			Context context = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			XmlResourceParser parser = context.getResources().getXml(xmlResId);
			String tag = null;
			String key = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName();
				} else if (event == XmlPullParser.END_TAG) {
					tag = null;
				} else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
					key = parser.getText().trim();
				} else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
					values.put(key, parser.getText().trim());
				}
			}
			parser.close();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read remote config defaults", e);
		}
	}

	/**
	 * No request is made and cacheExpiration is ignored; the task always reports failure.
	 */
	public Task<Void> fetch(long cacheExpiration) {
		return new Task<>(false);
	}

	/**
	 * Always false here, since nothing is ever fetched.
	 */
	public boolean activateFetched() {
		return false;
	}

	public String getString(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}
}
