// Stand-in for Crashlytics' report headers (shortened name ap).
package com.crashlytics.android.c;

import java.util.HashMap;
import java.util.Map;

class ap {
	static final Map<String, String> a_5 = new HashMap<>();
}
