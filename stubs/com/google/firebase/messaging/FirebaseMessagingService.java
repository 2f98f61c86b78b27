// Stand-in for Firebase Messaging's service: a started Service that hands a delivered message
// (action com.google.firebase.MESSAGING_EVENT, data as string extras) to a(b), and a new token
// (action com.google.firebase.messaging.NEW_TOKEN, extra "token") to a(String).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
	public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

	public void a(b message) {
	}

	public void a(String token) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
			a(intent.getStringExtra("token"));
		} else if (intent != null && intent.getExtras() != null) {
			Map<String, String> data = new HashMap<>();
			for (String key : intent.getExtras().keySet()) {
				if (!"from".equals(key)) {
					data.put(key, intent.getStringExtra(key));
				}
			}
			a(new b(intent.getStringExtra("from"), data));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
