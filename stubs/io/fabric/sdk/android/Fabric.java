// Stand-in for Fabric, for the logger that Crashlytics uses.
package io.fabric.sdk.android;

public class Fabric {
	private static final Logger logger = new Logger();

	public static Logger getLogger() {
		return logger;
	}
}
