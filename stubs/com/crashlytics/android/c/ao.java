// Stand-in for Crashlytics' report interface (shortened name ao), so that z.java compiles.
package com.crashlytics.android.c;

import java.io.File;
import java.util.Map;

interface ao {
	String a();

	String b();

	File c();

	File[] d();

	Map<String, String> e();

	void f();

	a_2 g();

	enum a_2 {
		JAVA
	}
}
