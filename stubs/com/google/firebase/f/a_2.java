// Stand-in for Firebase Remote Config (shortened name a_2): values come from the app's defaults XML
// (defaultsMap/entry/key/value); with no network a fetch finishes unsuccessful and activating changes nothing.
package com.google.firebase.f;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.c.g;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
	private static a_2 instance;
	private final Map<String, String> values = new HashMap<>();

	public static synchronized a_2 a() {
		if (instance == null) {
			instance = new a_2();
		}
		return instance;
	}

	public void a(e settings) {
	}

	public void a(int xmlResId) {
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

	public g<Void> a(long cacheExpiration) {
		return new g<>(false);
	}

	public boolean b() {
		return false;
	}

	public String a(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}
}
