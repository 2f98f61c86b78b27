// Stand-in for Firebase Messaging's RemoteMessage: sender, data and no notification part.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
	private final String from;
	private final Map<String, String> data;

	public RemoteMessage(String from, Map<String, String> data) {
		this.from = from;
		this.data = data;
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}

	/** Data messages only: the notification part is absent. */
	public Notification getNotification() {
		return null;
	}

	public interface Notification {
		String getBody();
	}
}
