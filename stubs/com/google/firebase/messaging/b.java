// Stand-in for Firebase Messaging's remote message (shortened name b): sender, data and no notification part.
package com.google.firebase.messaging;

import java.util.Map;

public class b {
	private final String from;
	private final Map<String, String> data;

	public b(String from, Map<String, String> data) {
		this.from = from;
		this.data = data;
	}

	public String a() {
		return from;
	}

	public Map<String, String> b() {
		return data;
	}

	/** Data messages only: the notification part is absent. */
	public a_3 c() {
		return null;
	}

	public interface a_3 {
		String a();
	}
}
