// Stand-in for FirebaseMessaging: keeps the topics subscribed to.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
	public static final Set<String> topics = Collections.synchronizedSet(new HashSet<String>());
	private static final FirebaseMessaging instance = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	/**
	 * Only records the topic in memory; the server never hears of it.
	 */
	public void subscribeToTopic(String topic) {
		topics.add(topic);
	}
}
