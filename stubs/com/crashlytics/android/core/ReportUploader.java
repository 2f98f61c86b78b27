// Stand-in for Crashlytics' report uploader, for the headers it gives an invalid report file.
package com.crashlytics.android.core;

import java.util.HashMap;
import java.util.Map;

class ReportUploader {
	static final Map<String, String> HEADER_INVALID_CLS_FILE = new HashMap<>();
}
