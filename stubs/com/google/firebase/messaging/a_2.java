// Stand-in for Firebase Messaging's entry point (shortened name a_2): keeps the topics subscribed to.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class a_2 {
	public static final Set<String> topics = Collections.synchronizedSet(new HashSet<String>());
	private static final a_2 instance = new a_2();

	public static a_2 a() {
		return instance;
	}

	public void a(String topic) {
		topics.add(topic);
	}
}
