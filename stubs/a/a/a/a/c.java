// Stand-in for the Fabric logger used by Crashlytics (shortened name c): writes to the Android log.
package a.a.a.a;

import android.util.Log;

public class c {
	private static final c logger = new c();

	public static c g() {
		return logger;
	}

	public void a(String tag, String message) {
		Log.d(tag, message);
	}
}
