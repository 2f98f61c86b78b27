// Stand-in for Firebase Messaging's service: a started Service that hands a delivered message
// (action com.google.firebase.MESSAGING_EVENT, data as string extras) to onMessageReceived, and a new token
// (action com.google.firebase.messaging.NEW_TOKEN, extra "token") to onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
	public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
			onNewToken(intent.getStringExtra("token"));
		} else if (intent != null && intent.getExtras() != null) {
			Map<String, String> data = new HashMap<>();
			for (String key : intent.getExtras().keySet()) {
				if (!"from".equals(key)) {
					data.put(key, intent.getStringExtra(key));
				}
			}
			onMessageReceived(new RemoteMessage(intent.getStringExtra("from"), data));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
