// Stand-in for Crashlytics' report interface, so that SessionReport.java compiles.
package com.crashlytics.android.core;

import java.io.File;
import java.util.Map;

interface Report {
	String getFileName();

	String getIdentifier();

	File getFile();

	File[] getFiles();

	Map<String, String> getCustomHeaders();

	void remove();

	Type getType();

	enum Type {
		JAVA
	}
}
